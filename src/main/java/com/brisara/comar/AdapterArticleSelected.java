/*
 * Shows the articles a user can pick for an order as rows with a checkbox, and turns each checkbox
 * tap into a dialog flow that edits the row's model and the order held by ActivitySelectItem.
 * getView fills a recycled or newly inflated row from its ModelArticleSelected, then attaches a
 * click listener that reads the checkbox's new state. Ticking opens a quantity prompt, and
 * confirming it adds the item to the order. Unticking opens a three-way choice: change the
 * quantity (remove, then re-add), drop the item, or keep it. Each dialog is built on the static
 * ActivitySelectItem instance, and each path ends by refreshing that activity's list.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Context;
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

/**
 * Binds ModelArticleSelected rows to the row_select_item layout; codeClient is kept only for the
 * selling restriction checked in the checkbox listener.
 */
public class  AdapterArticleSelected extends ArrayAdapter<ModelArticleSelected> {

    /**
     * The same list handed to the ArrayAdapter superclass, so getItem returns these objects and
     * changes to them reach the caller's list.
     */
    private ArrayList<ModelArticleSelected> dataSet;
    Context mContext;
    /**
     * Client code compared against "1000" to exempt that client from the G3 selling restriction.
     */
    String codeClient;
    // View lookup cache
    public static class ViewHolder{
        /**
         * Holds the row's views; it is stored as the row's tag so a recycled row can get back its
         * holder.
         */
        TextView txtCodArticle;
        LinearLayout rowItem;
        TextView txtQuantitaPrice;
        TextView txtDescArticle;
        CheckBox select;


    }


    /**
     * The data list becomes the adapter's backing list, and the context is used for toasts and
     * resource strings.
     */
    public AdapterArticleSelected(ArrayList<ModelArticleSelected> data, Context context, String codeClient) {
        super(context, R.layout.row_select_item, data);
        this.dataSet = data;
        this.mContext=context;
        this.codeClient=codeClient;
        System.out.println("CODE CLIENTI => " + codeClient);

    }


    /**
     * Records the position of the most recent bind; it starts at -1 before any row is bound.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Get the data item for this position
        final ModelArticleSelected dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final  ViewHolder viewHolder; // view lookup cache stored in tag

        // A null view means there is no recycled row to reuse, so a fresh holder and layout are
        // created; otherwise the holder saved by setTag at the end of an earlier bind is reused.
        if (view == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.row_select_item, parent, false);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The lookups run on every bind, not only on inflation, so the holder always points at the
        // views of the row now being filled.
        viewHolder.txtCodArticle = (TextView) view.findViewById(R.id.codArticle);
        viewHolder.rowItem = (LinearLayout) view.findViewById(R.id.rowItem);
        viewHolder.txtQuantitaPrice = (TextView) view.findViewById(R.id.quantitaPrice);
        viewHolder.txtDescArticle = (TextView) view.findViewById(R.id.descArticle);
        viewHolder.select = (CheckBox) view.findViewById(R.id.select);
        lastPosition = position;

        viewHolder.txtCodArticle.setText(dataModel.getCodeArticle());
        // Shows the remaining stock, the quantity already ordered in parentheses, and the price.
        // For example, codeQuantita "10", qtaToOrder "3" and prezzo "5,00 €" give "7 (3) x 5,00
        // €". Both quantities must be integer strings, or parseInt throws NumberFormatException.
        viewHolder.txtQuantitaPrice.setText(String.valueOf(Integer.parseInt(dataModel.getCodeQuantita()) - Integer.parseInt(dataModel.getQtaToOrder())) + " (" + dataModel.getQtaToOrder() + ")" + " x " + dataModel.getPrezzo());
        viewHolder.txtDescArticle.setText(dataModel.getDescriptionArticle());
        // The checkbox is set from the model on every bind, so a recycled row does not keep the
        // previous item's tick.
        if(dataModel.getChecked())
            viewHolder.select.setChecked(true);
        else
            viewHolder.select.setChecked(false);
        // A CheckBox toggles itself before its click listener runs, so isChecked inside onClick is
        // the state the user just chose.
        viewHolder.select.setOnClickListener(


                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Blocks selection when the activity's grouping is "G3" and the article is
                        // flagged "1" and "true", unless the client code is "1000". In that case
                        // the tick is undone and a toast is shown, and the model is left
                        // unchanged.
                        if(ActivitySelectItem.instanceActivitySelectItem.RAGGRUPPAMENTO.equals("G3") && dataModel.getIsComar().equals("1") && dataModel.getValorizzato().equals("true") && !codeClient.equals("1000"))
                        {
                            viewHolder.select.setChecked(false);
                            Utility.smallToastDanger(mContext,mContext.getResources().getString(R.string.NOT_SELL));
                        }
                        else {
                            // A true state here means the user has just ticked an unticked row, so
                            // a quantity is asked for before the item joins the order.
                            if(viewHolder.select.isChecked()) {
                                // The dialog is built on the static ActivitySelectItem instance
                                // rather than mContext, so that activity must exist while rows are
                                // clicked.
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySelectItem.instanceActivitySelectItem, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                LayoutInflater inflater = ActivitySelectItem.instanceActivitySelectItem.getLayoutInflater();
                                View myView = inflater.inflate(R.layout.alert_quantita, null);
                                dialogBuilder.setView(myView);
                                final EditText quauntita = (EditText) myView.findViewById(R.id.quantita);
                                // The hint shows the full stock value, and the filter is built
                                // with bounds 0 and that same stock value.
                                quauntita.setHint(dataModel.getCodeQuantita().toString());
                                quauntita.setFilters(new InputFilter[]{new MinMaxFilter(0, Integer.parseInt(dataModel.getCodeQuantita()))});
                                final AlertDialog alertDialog = dialogBuilder.create();
                                // A non-cancelable dialog cannot be closed with back or an outside
                                // touch, so the tick is only kept or reverted through the check
                                // and close icons.
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                ImageView check = (ImageView) myView.findViewById(R.id.check);
                                ImageView close = (ImageView) myView.findViewById(R.id.close);
                                check.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An empty entry keeps the dialog open and shows a toast,
                                        // so an item is only added with some quantity text.
                                        if (!quauntita.getText().toString().isEmpty() && quauntita.getText().toString() != null) {
                                            dataModel.setChecked(true);
                                            Utility.hideSoftKeyboard(ActivitySelectItem.instanceActivitySelectItem);
                                            dataModel.setQtaToOrder(quauntita.getText().toString());
                                            ActivitySelectItem.instanceActivitySelectItem.addItemToOrder(dataModel);
                                            ActivitySelectItem.instanceActivitySelectItem.refreshList();
                                            alertDialog.dismiss();
                                        } else {
                                            Utility.smallToastDanger(mContext, mContext.getResources().getString(R.string.INSERT_QUANTITA));
                                        }
                                    }
                                });
                                // Closing without a quantity undoes both the tick and the model
                                // flag, so the row does not show a selection that was never added
                                // to the order.
                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Utility.hideSoftKeyboard(ActivitySelectItem.instanceActivitySelectItem);
                                        viewHolder.select.setChecked(false);
                                        dataModel.setChecked(false);
                                        ActivitySelectItem.instanceActivitySelectItem.refreshList();
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                            else{
                                // Reached when a ticked row is unticked. The three cards let the
                                // user re-enter the quantity (check), remove the item (close) or
                                // keep it as it was (annulla).
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySelectItem.instanceActivitySelectItem, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                LayoutInflater inflater = ActivitySelectItem.instanceActivitySelectItem.getLayoutInflater();
                                View myView= inflater.inflate(R.layout.alert_multiple_action,null);
                                dialogBuilder.setView(myView);
                                final  AlertDialog alertDialog = dialogBuilder.create();
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                final CardView check  = (CardView)myView.findViewById(R.id.check);
                                final CardView close  = (CardView)myView.findViewById(R.id.close);
                                final CardView cancel  = (CardView)myView.findViewById(R.id.annulla);
                                check.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Re-ticks the row and removes the item first, so the
                                        // quantity entered in the next dialog is added again as a
                                        // fresh entry rather than on top of the old one.
                                        viewHolder.select.setChecked(true);
                                        ActivitySelectItem.instanceActivitySelectItem.removeItemToOrder(dataModel);
                                        alertDialog.dismiss();

                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySelectItem.instanceActivitySelectItem,  AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                        LayoutInflater inflater =   ActivitySelectItem.instanceActivitySelectItem.getLayoutInflater();
                                        View myView= inflater.inflate(R.layout.alert_quantita,null);
                                        dialogBuilder.setView(myView);
                                        final EditText quantity= (EditText) myView.findViewById(R.id.quantita);
                                        quantity.setHint(dataModel.getCodeQuantita().toString());
                                        quantity.setFilters(new InputFilter[]{new MinMaxFilter(0, Integer.parseInt(dataModel.getCodeQuantita()))});
                                        final  AlertDialog alertDialog = dialogBuilder.create();
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();

                                        ImageView check  = (ImageView)myView.findViewById(R.id.check);
                                        ImageView close =(ImageView)myView.findViewById(R.id.close);
                                        check.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Same confirm logic as the first quantity prompt,
                                                // and the item removed just before is added back
                                                // with the new quantity.
                                                if(!quantity.getText().toString().isEmpty() && quantity.getText().toString()!=null) {

                                                        dataModel.setChecked(true);
                                                        Utility.hideSoftKeyboard(ActivitySelectItem.instanceActivitySelectItem);
                                                        dataModel.setQtaToOrder(quantity.getText().toString());
                                                        ActivitySelectItem.instanceActivitySelectItem.addItemToOrder(dataModel);
                                                        ActivitySelectItem.instanceActivitySelectItem.refreshList();
                                                        alertDialog.dismiss();
                                                }
                                                else
                                                    Utility.smallToastDanger(mContext,mContext.getResources().getString(R.string.INSERT_QUANTITA));

                                            }
                                        });
                                        // Leaving the second prompt resets the quantity to "0" and
                                        // unticks the row. The item is not re-added, because it
                                        // was already removed before this prompt opened.
                                        close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Utility.hideSoftKeyboard(ActivitySelectItem.instanceActivitySelectItem);
                                                dataModel.setQtaToOrder("0");
                                                viewHolder.select.setChecked(false);
                                                dataModel.setChecked(false);
                                                ActivitySelectItem.instanceActivitySelectItem.refreshList();
                                                alertDialog.dismiss();
                                            }
                                        });
                                    }
                                });
                                // Drops the item completely by resetting its quantity to "0",
                                // clearing the tick and flag, and removing it from the activity's
                                // order.
                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Utility.hideSoftKeyboard(ActivitySelectItem.instanceActivitySelectItem);
                                        dataModel.setQtaToOrder("0");
                                        viewHolder.select.setChecked(false);
                                        dataModel.setChecked(false);
                                        ActivitySelectItem.instanceActivitySelectItem.removeItemToOrder(dataModel);
                                        ActivitySelectItem.instanceActivitySelectItem.refreshList();
                                        alertDialog.dismiss();
                                    }
                                });
                                // Undoes the untick the user just made, and the order and model
                                // stay unchanged.
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        viewHolder.select.setChecked(true);
                                        Utility.hideSoftKeyboard(ActivitySelectItem.instanceActivitySelectItem);
                                        ActivitySelectItem.instanceActivitySelectItem.refreshList();
                                        alertDialog.dismiss();
                                    }
                                });
                            }


                        }
                    }
                });


        // Saves the holder so the else branch at the top of getView can fetch it when this row is
        // recycled.
        view.setTag(viewHolder);
        // Return the completed view to render on screen
        return view;
    }
}
