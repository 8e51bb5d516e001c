/*
 * Lists the articles of a past order (ModelArticleSelected) with a checkbox each, for choosing
 * items to order again. Each row shows the remaining quantity, the quantity to order in
 * parentheses, and the price. Ticking a box opens a quantity dialog whose input is bounded by
 * MinMaxFilter between 0 and the article's code quantity; confirming stores the quantity, marks
 * the item checked and adds it to ActivityPastOrder's modelArticleItemToOrder list. Unticking a
 * selected item opens a three-way dialog to change the quantity, drop the item or cancel. All
 * dialogs and list changes go through the static ActivityPastOrder.instancePastOrder, and each
 * handler refreshes the screen by setting adapretGlobal on listaItem again.
 */
package com.brisara.comar;

import android.text.InputFilter;
import android.content.Context;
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

public class AdapterPastArticle extends ArrayAdapter<ModelArticleSelected> {
    private ArrayList<ModelArticleSelected> dataSet;
    Context mContext;

    // View lookup cache
    public static class ViewHolder {
        TextView txtDesc;
        TextView txtQuantitaPrice;
        CheckBox select;
        LinearLayout itemRow;
    }

    public AdapterPastArticle(ArrayList<ModelArticleSelected> data, Context context) {
        // The superclass keeps a reference to the same list, so getItem(position) returns the very
        // model objects the dialogs change.
        super(context, R.layout.row_list_past_order_item, data);
        this.dataSet = data;
        this.mContext = context;
    }

    private int lastPosition = -1;

    /**
     * Recycles or inflates the row, rebinds its texts and checkbox state from the model, and
     * attaches a fresh click listener that holds this position's model and holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // get data item for this position
        final ModelArticleSelected dataModel = getItem(position);
        // check if existing view is being reused, otherwise inflate view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.row_list_past_order_item, parent, false);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        viewHolder.txtDesc = (TextView) convertView.findViewById(R.id.descArticle);
        viewHolder.txtQuantitaPrice = (TextView) convertView.findViewById(R.id.txtQuantitaPrice);
        viewHolder.itemRow = (LinearLayout) convertView.findViewById(R.id.itemRow);
        viewHolder.select = (CheckBox) convertView.findViewById(R.id.select);

        lastPosition = position;


        // Both quantities are parsed as integers, so non-numeric text throws
        // NumberFormatException; for code quantity "10" and quantity to order "3" the row reads "7
        // (3) x " followed by the price.
        viewHolder.txtQuantitaPrice.setText(String.valueOf(Integer.parseInt(dataModel.getCodeQuantita()) - Integer.parseInt(dataModel.getQtaToOrder())) + " (" + dataModel.getQtaToOrder() + ")" + " x " + dataModel.getPrezzo());
        viewHolder.txtDesc.setText(dataModel.getDescriptionArticle());

        // The checkbox state comes from the model because rows are recycled; the model's checked
        // flag, not the view, is what records the selection.
        if (dataModel.getChecked() == true) {
            viewHolder.select.setChecked(true);
        } else {
            viewHolder.select.setChecked(false);
        }

        viewHolder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox toggles itself before the click listener runs, so isChecked()
                // already gives the new state: true means the user has just ticked it.
                if (viewHolder.select.isChecked() == true) {
                    //quando l'article viene selezionato per la prima volta
                    final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ActivityPastOrder.instancePastOrder, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    LayoutInflater inflater = ActivityPastOrder.instancePastOrder.getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.alert_quantita, null);
                    alertDialog.setView(dialogView);
                    final EditText quauntita = (EditText) dialogView.findViewById(R.id.quantita);
                    // The hint shows the code quantity, which is also the upper bound given to the
                    // filter below.
                    quauntita.setHint(dataModel.getCodeQuantita().toString());
                    quauntita.setFilters(new InputFilter[]{new MinMaxFilter(0, Integer.parseInt(dataModel.getCodeQuantita()))});
                    final android.app.AlertDialog alert = alertDialog.create();
                    // Not cancelable, so the dialog closes only through the check or close
                    // handlers, each of which leaves the checkbox and the model in step.
                    alert.setCancelable(false);
                    alert.show();

                    ImageView imgCheck = (ImageView) dialogView.findViewById(R.id.check);
                    ImageView imgClose = (ImageView) dialogView.findViewById(R.id.close);
                    imgCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View vista) {
                            // Empty input only shows a toast; the dialog stays open until a
                            // quantity is entered or close is tapped.
                            if (quauntita.getText().toString().isEmpty() || quauntita.getText().toString() == null) {
                                Utility.smallToastDanger(mContext, mContext.getResources().getString(R.string.INSERT_QUANTITA));
                            } else {

                                // Order of steps: mark the model checked, store the typed
                                // quantity, add it to the order list, then re-set the adapter so
                                // the rows redraw from the changed models.
                                dataModel.setChecked(true);
                                Utility.hideSoftKeyboard(ActivityPastOrder.instancePastOrder);
                                dataModel.setQtaToOrder(quauntita.getText().toString());
                                ActivityPastOrder.instancePastOrder.modelArticleItemToOrder.add(dataModel);
                                // Setting the same adapter again makes the list rebuild every row,
                                // so each checkbox is redrawn from its model's flag.
                                ActivityPastOrder.instancePastOrder.listaItem.setAdapter(ActivityPastOrder.instancePastOrder.adapretGlobal);
                                alert.dismiss();
                            }
                        }
                    });

                    // Closing without a quantity unticks both view and model; the item is not
                    // added to the order list.
                    imgClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View vista) {
                            Utility.hideSoftKeyboard(ActivityPastOrder.instancePastOrder);
                            viewHolder.select.setChecked(false);
                            dataModel.setChecked(false);
                            ActivityPastOrder.instancePastOrder.listaItem.setAdapter(ActivityPastOrder.instancePastOrder.adapretGlobal);
                            alert.dismiss();
                        }
                    });


                } else {
                    //quando l'Articolo e già selezionato ed lo deseleziono
                    final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ActivityPastOrder.instancePastOrder, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                    LayoutInflater inflater = ActivityPastOrder.instancePastOrder.getLayoutInflater();
                    // This layout holds three CardViews: check to change the quantity, close to
                    // drop the item, annulla to cancel.
                    final View dialogView = inflater.inflate(R.layout.alert_multiple_action, null);
                    alertDialog.setView(dialogView);


                    final android.app.AlertDialog alert = alertDialog.create();
                    alert.setCancelable(false);
                    alert.show();


                    CardView imgCheck = (CardView) dialogView.findViewById(R.id.check);
                    CardView imgClose = (CardView) dialogView.findViewById(R.id.close);
                    CardView imgCancel = (CardView) dialogView.findViewById(R.id.annulla);
                    // Change quantity: the item leaves the order list and the same quantity dialog
                    // as a first selection opens; the item goes back in only if that dialog is
                    // confirmed.
                    imgCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View vista) {

                            // Ticked again because the click that opened this dialog has already
                            // unticked it.
                            viewHolder.select.setChecked(true);
                            ActivityPastOrder.instancePastOrder.modelArticleItemToOrder.remove(dataModel);

                            alert.dismiss();

                            // These locals shadow the outer dialog's variables, so the handlers
                            // below refer to the new quantity dialog, not the one just dismissed.
                            final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ActivityPastOrder.instancePastOrder, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            LayoutInflater inflater = ActivityPastOrder.instancePastOrder.getLayoutInflater();
                            final View dialogView = inflater.inflate(R.layout.alert_quantita, null);
                            alertDialog.setView(dialogView);
                            final EditText quauntita = (EditText) dialogView.findViewById(R.id.quantita);
                            quauntita.setHint(dataModel.getCodeQuantita().toString());
                            quauntita.setFilters(new InputFilter[]{new MinMaxFilter(0, Integer.parseInt(dataModel.getCodeQuantita()))});
                            final android.app.AlertDialog alert = alertDialog.create();
                            alert.setCancelable(false);
                            alert.show();
                            ImageView imgCheck = (ImageView) dialogView.findViewById(R.id.check);
                            ImageView imgClose = (ImageView) dialogView.findViewById(R.id.close);

                            imgCheck.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View vista) {
                                    if (quauntita.getText().toString().isEmpty() || quauntita.getText().toString() == null) {
                                        Utility.smallToastDanger(mContext, mContext.getResources().getString(R.string.INSERT_QUANTITA));
                                    } else {
                                        dataModel.setChecked(true);
                                        Utility.hideSoftKeyboard(ActivityPastOrder.instancePastOrder);
                                        dataModel.setQtaToOrder(quauntita.getText().toString());
                                        ActivityPastOrder.instancePastOrder.modelArticleItemToOrder.add(dataModel);
                                        ActivityPastOrder.instancePastOrder.listaItem.setAdapter(ActivityPastOrder.instancePastOrder.adapretGlobal);
                                        alert.dismiss();
                                    }
                                }
                            });

                            // Since the item was already removed above, closing here drops it:
                            // quantity "0", view and model unchecked.
                            imgClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View vista) {
                                    Utility.hideSoftKeyboard(ActivityPastOrder.instancePastOrder);
                                    dataModel.setQtaToOrder("0");
                                    viewHolder.select.setChecked(false);
                                    dataModel.setChecked(false);
                                    ActivityPastOrder.instancePastOrder.listaItem.setAdapter(ActivityPastOrder.instancePastOrder.adapretGlobal);
                                    alert.dismiss();
                                }
                            });

                        }
                    });

                    // Drop the item: quantity reset to "0", view and model unchecked, and the item
                    // removed from the order list.
                    imgClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View vista) {
                            Utility.hideSoftKeyboard(ActivityPastOrder.instancePastOrder);
                            dataModel.setQtaToOrder("0");
                            viewHolder.select.setChecked(false);
                            dataModel.setChecked(false);
                            ActivityPastOrder.instancePastOrder.modelArticleItemToOrder.remove(dataModel);
                            ActivityPastOrder.instancePastOrder.listaItem.setAdapter(ActivityPastOrder.instancePastOrder.adapretGlobal);
                            alert.dismiss();
                        }
                    });
                    // Cancel: the box is ticked again and the model is left as it was, so the item
                    // stays in the order list with its earlier quantity.
                    imgCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View vista) {

                            viewHolder.select.setChecked(true);
                            Utility.hideSoftKeyboard(ActivityPastOrder.instancePastOrder);
                            ActivityPastOrder.instancePastOrder.listaItem.setAdapter(ActivityPastOrder.instancePastOrder.adapretGlobal);
                            alert.dismiss();
                        }
                    });
                }
            }
        });
        return result;
    }
}
