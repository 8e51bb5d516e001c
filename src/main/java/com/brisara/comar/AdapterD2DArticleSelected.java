/*
 * Binds the article rows of the door-to-door item selection list and runs the dialogs that put an
 * article into the order, change its amount, or take it out. Each row shows the stock left after
 * the amount already chosen. Its checkbox opens a quantity dialog when ticked and an
 * edit/remove/cancel dialog when unticked. Every dialog is built on the static
 * ActivityD2DSelectItem.instanceActivityD2DSelectItem, which must hold a live activity while this
 * adapter is shown. Each confirmed action calls that activity's addItemToOrder, removeItemToOrder
 * and refreshList. The model items are changed in place, so their checked flag and amount outlast
 * view recycling.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;

public class AdapterD2DArticleSelected extends ArrayAdapter<ModelD2DArticleSelected> {
    /**
     * Context given by the caller; here it is used for toasts and string resources, while the
     * dialogs use the activity instance.
     */
    Context mContext;
    String codeClient;

    /**
     * Row view cache stored as the row's tag, so a recycled row brings its holder back into
     * getView.
     */
    public static class ViewHolder {
        TextView txtCodArticle;
        TextView txtQuantitaPrice;
        TextView txtDescArticle;
        CheckBox select;

        LinearLayout rowItem;
    }

    private ArrayList<ModelD2DArticleSelected> dataSet;
    private int lastPosition = -1;

    public AdapterD2DArticleSelected(ArrayList<ModelD2DArticleSelected> data, Context context, String codeClient) {
        super(context, R.layout.row_select_item, data);
        this.dataSet = data;
        this.mContext = context;
        this.codeClient = codeClient;
        System.out.println("CODE CLIENTI => " + codeClient);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ModelD2DArticleSelected dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        // A null convertView means there is no row to recycle, so a new holder and layout are
        // made; otherwise the holder comes from the tag set at the end of this method.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_select_item, parent, false);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The child views are looked up on every bind, recycled or not, so the holder always
        // points at this row's widgets.
        viewHolder.txtCodArticle = (TextView) convertView.findViewById(R.id.codArticle);
        viewHolder.rowItem = (LinearLayout) convertView.findViewById(R.id.rowItem);
        viewHolder.txtQuantitaPrice = (TextView) convertView.findViewById(R.id.quantitaPrice);
        viewHolder.txtDescArticle = (TextView) convertView.findViewById(R.id.descArticle);
        viewHolder.select = (CheckBox) convertView.findViewById(R.id.select);

        lastPosition = position;

        viewHolder.txtCodArticle.setText(dataModel.getCodeArticle());
        // Shows the stock still free after the chosen amount, then the chosen amount in brackets,
        // then the price: with quantity "10" and amount to order "3" the text starts "7 (3) x ".
        // Both strings must parse as integers or Integer.parseInt throws NumberFormatException.
        viewHolder.txtQuantitaPrice.setText(String.valueOf(Integer.parseInt(dataModel.getCodeQuantita()) - Integer.parseInt(dataModel.getQtaToOrder())) + " (" + dataModel.getQtaToOrder() + ")" + " x " + dataModel.getPrezzo());
        viewHolder.txtDescArticle.setText(dataModel.getDescriptionArticle());
        // The box is set from the model on every bind because a recycled CheckBox still holds the
        // previous row's state.
        if (dataModel.getChecked())
            viewHolder.select.setChecked(true);
        else
            viewHolder.select.setChecked(false);
        // A click listener is used rather than a change listener, so the setChecked calls in this
        // method and in the dialogs do not fire it.
        viewHolder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already toggled when onClick runs, so isChecked() true means the
                // box was just ticked on an unchosen item, and false means the user is unticking a
                // chosen one.
                if (viewHolder.select.isChecked()) {
                    // Ask for the quantity to order
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityD2DSelectItem.instanceActivityD2DSelectItem, 5);
                    LayoutInflater inflater = ActivityD2DSelectItem.instanceActivityD2DSelectItem.getLayoutInflater();
                    View view = inflater.inflate(R.layout.alert_quantita, null);
                    builder.setView(view);
                    final EditText quauntita = (EditText) view.findViewById(R.id.quantita);
                    quauntita.setHint(dataModel.getCodeQuantita().toString());
                    // The hint shows the full stock, and the input gets a MinMaxFilter built from
                    // 0 and that stock parsed as an integer.
                    quauntita.setFilters(new InputFilter[]{new MinMaxFilter(0, Integer.parseInt(dataModel.getCodeQuantita()))});

                    final AlertDialog alertDialog = builder.create();
                    // Not cancelable, so the dialog closes only through the confirm or close
                    // icons, both of which keep the checkbox and the model in step.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                    ImageView check = (ImageView) view.findViewById(R.id.check);
                    final ImageView close = (ImageView) view.findViewById(R.id.close);
                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty input shows a toast and leaves the dialog open; otherwise the
                            // model is marked, the typed text is stored as the amount to order,
                            // the item goes to the activity's order and the list refresh rebinds
                            // rows with the new remaining count.
                            if (!quauntita.getText().toString().isEmpty() && quauntita.getText().toString() != null) {
                                dataModel.setChecked(true);
                                Utility.hideSoftKeyboard(ActivityD2DSelectItem.instanceActivityD2DSelectItem);
                                dataModel.setQtaToOrder(quauntita.getText().toString());
                                ActivityD2DSelectItem.instanceActivityD2DSelectItem.addItemToOrder(dataModel);
                                ActivityD2DSelectItem.instanceActivityD2DSelectItem.refreshList();
                                alertDialog.dismiss();
                            } else
                                Utility.smallToastDanger(mContext, mContext.getResources().getString(R.string.INSERT_QUANTITA));
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing without confirming undoes the tick on both the widget and
                            // the model, so the item stays out of the order.
                            Utility.hideSoftKeyboard(ActivityD2DSelectItem.instanceActivityD2DSelectItem);
                            viewHolder.select.setChecked(false);
                            dataModel.setChecked(false);
                            ActivityD2DSelectItem.instanceActivityD2DSelectItem.refreshList();
                            alertDialog.dismiss();
                        }
                    });
                } else {
                    // Item already selected: edit the quantity, remove it or cancel
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityD2DSelectItem.instanceActivityD2DSelectItem, 5);
                    LayoutInflater inflater = ActivityD2DSelectItem.instanceActivityD2DSelectItem.getLayoutInflater();
                    View view = inflater.inflate(R.layout.alert_multiple_action, null);
                    builder.setView(view);

                    final AlertDialog alertDialog = builder.create();
                    // Same non-cancelable pattern, with three cards: change the amount, remove the
                    // item, or cancel.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                    CardView check = (CardView) view.findViewById(R.id.check);
                    CardView close = (CardView) view.findViewById(R.id.close);
                    CardView annulla = (CardView) view.findViewById(R.id.annulla);
                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Editing first restores the tick that the click took away and removes
                            // the item from the order, so the quantity dialog below starts from an
                            // item no longer in the order.
                            viewHolder.select.setChecked(true);
                            ActivityD2DSelectItem.instanceActivityD2DSelectItem.removeItemToOrder(dataModel);
                            alertDialog.dismiss();
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityD2DSelectItem.instanceActivityD2DSelectItem, 5);
                            LayoutInflater inflater = ActivityD2DSelectItem.instanceActivityD2DSelectItem.getLayoutInflater();
                            View view = inflater.inflate(R.layout.alert_quantita, null);
                            builder.setView(view);
                            final EditText quauntita = (EditText) view.findViewById(R.id.quantita);
                            quauntita.setHint(dataModel.getCodeQuantita().toString());
                            quauntita.setFilters(new InputFilter[]{new MinMaxFilter(0, Integer.parseInt(dataModel.getCodeQuantita()))});

                            final AlertDialog alertDialogQuantita = builder.create();
                            // Unlike the first quantity dialog this one stays cancelable; the
                            // cancel listener below sends back presses and outside taps through
                            // the close icon.
                            alertDialogQuantita.show();

                            ImageView check = (ImageView) view.findViewById(R.id.check);
                            final ImageView close = (ImageView) view.findViewById(R.id.close);
                            check.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming works like the first quantity dialog and adds the
                                    // item again with the newly typed amount.
                                    if (!quauntita.getText().toString().isEmpty() && quauntita.getText().toString() != null) {
                                        dataModel.setChecked(true);
                                        Utility.hideSoftKeyboard(ActivityD2DSelectItem.instanceActivityD2DSelectItem);
                                        dataModel.setQtaToOrder(quauntita.getText().toString());
                                        ActivityD2DSelectItem.instanceActivityD2DSelectItem.addItemToOrder(dataModel);
                                        ActivityD2DSelectItem.instanceActivityD2DSelectItem.refreshList();
                                        alertDialogQuantita.dismiss();
                                    } else
                                        Utility.smallToastDanger(mContext, mContext.getResources().getString(R.string.INSERT_QUANTITA));
                                }
                            });
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utility.hideSoftKeyboard(ActivityD2DSelectItem.instanceActivityD2DSelectItem);
                                    // Closing resets the amount to "0" and unticks the item;
                                    // removeItemToOrder already ran above, so the item remains out
                                    // of the order.
                                    dataModel.setQtaToOrder("0");
                                    viewHolder.select.setChecked(false);
                                    dataModel.setChecked(false);
                                    ActivityD2DSelectItem.instanceActivityD2DSelectItem.refreshList();
                                    alertDialogQuantita.dismiss();
                                }
                            });
                            // Forwarding cancel to close.performClick makes a dismissed dialog
                            // leave the same state as pressing close.
                            alertDialogQuantita.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    close.performClick();
                                }
                            });
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.hideSoftKeyboard(ActivityD2DSelectItem.instanceActivityD2DSelectItem);
                            // Remove resets the amount to "0", clears the tick on widget and
                            // model, and takes the item out of the order before refreshing.
                            dataModel.setQtaToOrder("0");
                            viewHolder.select.setChecked(false);
                            dataModel.setChecked(false);
                            ActivityD2DSelectItem.instanceActivityD2DSelectItem.removeItemToOrder(dataModel);
                            ActivityD2DSelectItem.instanceActivityD2DSelectItem.refreshList();
                            alertDialog.dismiss();
                        }
                    });
                    annulla.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only ticks the box again, undoing the toggle from the click;
                            // the model and the order stay as they were.
                            viewHolder.select.setChecked(true);
                            Utility.hideSoftKeyboard(ActivityD2DSelectItem.instanceActivityD2DSelectItem);
                            ActivityD2DSelectItem.instanceActivityD2DSelectItem.refreshList();
                            alertDialog.dismiss();
                        }
                    });
                }
            }
        });

        // Stores the holder so the getTag call above finds it when this row is recycled.
        convertView.setTag(viewHolder);

        return convertView;
    }
}
