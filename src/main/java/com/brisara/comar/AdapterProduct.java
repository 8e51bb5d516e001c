/*
 * Binds each product row of a list to a ModelProduct and turns the row's checkbox into the entry
 * point for editing that product's order line. getView fills the labels, sets the checkbox from
 * the model's checked flag, and attaches a click listener that opens dialogs through the static
 * ActivityProductToSell.instanceActivityProductToSell. Confirming a quantity writes it into the
 * model and calls addItemToOrder then refreshList on that activity. Unchecking offers three
 * choices: modify, remove, or cancel. Modify and remove also delete the product's stored order row
 * through DBManager. The activity instance must be set before any checkbox is tapped.
 */
package com.brisara.comar;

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
 *Questo è L'Adapter, che ti permette di gestire ogni elemento della lista del prodotto.
 */
public class AdapterProduct extends ArrayAdapter<ModelProduct> {

    /**
     * The same list handed to super, so the adapter displays exactly these model objects and the
     * dialogs below mutate them in place.
     */
    private ArrayList<ModelProduct> dataSet;
    /**
     * Used for error toasts, string lookups and for opening DBManager; dialogs are built on the
     * activity instance instead.
     */
    Context mContext;
    String codeAgent;

    // View lookup cache
    public static class ViewHolder {
        /**
         * Widgets of one row, looked up in getView; the holder travels with its row view through
         * the view tag.
         */
        TextView txtPrezzo;
        TextView txtCodArticle;
        TextView txtQuantita;
        TextView txtFamiglia;
        TextView txtDescArticle;
        LinearLayout itemRow;
        CheckBox select;
        TextView txtUm;
    }

    /**
     * Both the list and the context are passed to ArrayAdapter together with the row layout, which
     * getView inflates for new rows.
     */
    public AdapterProduct(ArrayList<ModelProduct> data, Context context,String codeAgent) {
        super(context, R.layout.row_product_order, data);
        this.dataSet = data;
        this.mContext=context;
        this.codeAgent=codeAgent;
    }

    private int lastPosition = -1;

    /**
     * Returns the row for position, reusing convertView when the list recycles one, and rebinds
     * every label, the checkbox state and the click listener on each call so a recycled row never
     * keeps data from a previous product.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ModelProduct dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view

        final ViewHolder viewHolder; // view lookup cache stored in tag

        // A fresh row gets a new holder; its tag is set at the end of this method.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_product_order, parent, false);


        } else {
            // Relies on the tag set at the end of an earlier call for this same view; without that
            // tag this would be null and the lookups below would fail.
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // The lookups run on both paths, so the holder always refers to the widgets of the current
        // convertView.
        viewHolder.txtCodArticle = (TextView) convertView.findViewById(R.id.codArticle);
        viewHolder.txtQuantita = (TextView) convertView.findViewById(R.id.quantita);
        viewHolder.txtFamiglia = (TextView) convertView.findViewById(R.id.famiglia);
        viewHolder.txtDescArticle = (TextView) convertView.findViewById(R.id.descArticle);
        viewHolder.txtPrezzo = (TextView) convertView.findViewById(R.id.prezzo);
        viewHolder.itemRow = (LinearLayout) convertView.findViewById(R.id.itemRow);
        viewHolder.txtUm = (TextView) convertView.findViewById(R.id.um);
        viewHolder.select=(CheckBox)convertView.findViewById(R.id.select);






        lastPosition = position;

        viewHolder.txtCodArticle.setText( dataModel.getCodeArticle());

        // Shows remaining, ordered and deposit amounts; both getCodeQuantita and getQtaToOrder
        // must parse as integers or parseInt throws. Example: quantity "10" and to-order "3"
        // display as "7 (3) / " followed by the formatted deposit value.
        viewHolder.txtQuantita.setText(String.valueOf(Integer.parseInt(dataModel.getCodeQuantita())-Integer.parseInt(dataModel.getQtaToOrder()))+" ("+dataModel.getQtaToOrder()+") / "+Utility.formattingValueIntero(dataModel.getQtaDeposit()));
        viewHolder.txtFamiglia.setText(dataModel.getFamiglia());

        // Price is shown as stored, followed by a space and a currency sign.
        viewHolder.txtPrezzo.setText(dataModel.getPrice() + " "+'\u20AC');
        viewHolder.txtDescArticle.setText(dataModel.getDescriptionArticle());

        viewHolder.txtUm.setText(dataModel.getUm());

        // Both branches are needed because a recycled checkbox may still show the previous
        // product's state.
        if(dataModel.getChecked()){
            viewHolder.select.setChecked(true);
        }
        else{
            viewHolder.select.setChecked(false);
        }




        // setOnClickListener replaces the listener left by an earlier bind, so the captured
        // dataModel and viewHolder always belong to the product now shown in this row.
        viewHolder.select.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // By the time onClick runs the checkbox has already toggled, so true means the
                // user just ticked an unticked product and false means they unticked an ordered
                // one.
                if(viewHolder.select.isChecked()==true){

                    // Dialogs need an activity window, so they are built on the static activity
                    // instance rather than on mContext.
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ActivityProductToSell.instanceActivityProductToSell, 5);

                    LayoutInflater inflater= ActivityProductToSell.instanceActivityProductToSell.getLayoutInflater();

                    final View alertView=inflater.inflate(R.layout.alert_quantita,null);
                    alertDialogBuilder.setView(alertView);




                    final EditText quauntita=(EditText)alertView.findViewById(R.id.quantita) ;
                    // The hint shows the available quantity, and the filter is built with the
                    // bounds 0 and that same quantity.
                    quauntita.setHint(dataModel.getCodeQuantita().toString());

                    quauntita.setFilters(new InputFilter[]{ new MinMaxFilter(0, Integer.parseInt(dataModel.getCodeQuantita()))});




                    final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    // Not cancelable, so back or outside taps cannot close it; one of the two
                    // icons must handle it, which keeps the checkbox and model in step.
                    alertDialog.setCancelable(false);
                    alertDialog.show();




                    ImageView checkViewAlert=(ImageView)alertView.findViewById(R.id.check);

                    ImageView closeViewAlert=(ImageView)alertView.findViewById(R.id.close);

                    checkViewAlert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty field only shows a toast and leaves the dialog open, so the
                            // product stays unsaved until a quantity is typed or the dialog is
                            // closed.
                            if(quauntita.getText().toString().isEmpty() || quauntita.getText().toString()==null){
                                Utility.smallToastDanger(mContext,mContext.getResources().getString(R.string.INSERT_QUANTITA));

                            }else{


                                dataModel.setChecked(true);

                                Utility.hideSoftKeyboard(ActivityProductToSell.instanceActivityProductToSell);


                                // The quantity is stored on the model before addItemToOrder, so
                                // the activity receives the product with its new amount;
                                // refreshList then redraws the row with the updated totals.
                                dataModel.setQtaToOrder(quauntita.getText().toString());

                                ActivityProductToSell.instanceActivityProductToSell.addItemToOrder(dataModel);
                                ActivityProductToSell.instanceActivityProductToSell.refreshList();



                                alertDialog.dismiss();

                            }



                        }
                    });

                    // Closing without a quantity undoes the tick on both the checkbox and the
                    // model, so the next bind shows the product unchecked.
                    closeViewAlert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Utility.hideSoftKeyboard(ActivityProductToSell.instanceActivityProductToSell);


                            viewHolder.select.setChecked(false);

                            dataModel.setChecked(false);

                            ActivityProductToSell.instanceActivityProductToSell.refreshList();



                            alertDialog.dismiss();




                        }
                    });




                }else{

                    // Unticking an ordered product opens a three-choice dialog: check modifies the
                    // quantity, close removes the product, and annulla keeps it as it was.
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ActivityProductToSell.instanceActivityProductToSell, 5);

                    LayoutInflater inflater= ActivityProductToSell.instanceActivityProductToSell.getLayoutInflater();

                    final View alertView=inflater.inflate(R.layout.alert_multiple_action,null);

                    alertDialogBuilder.setView(alertView);

                    final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                    CardView checkViewAlert=(CardView)alertView.findViewById(R.id.check);

                    CardView closeViewAlert=(CardView)alertView.findViewById(R.id.close);

                    CardView cancel=(CardView)alertView.findViewById(R.id.annulla);

                    checkViewAlert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Modify first restores the tick and takes the product out of the
                            // order, then reopens the quantity dialog so it can be added back with
                            // a new amount.
                            viewHolder.select.setChecked(true);
                            ActivityProductToSell.instanceActivityProductToSell.removeItemToOrder(dataModel);


                            alertDialog.dismiss();


                            /*inserimento quantita*/


                            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ActivityProductToSell.instanceActivityProductToSell, 5);

                            LayoutInflater inflater= ActivityProductToSell.instanceActivityProductToSell.getLayoutInflater();

                            final View alertView=inflater.inflate(R.layout.alert_quantita,null);
                            alertDialogBuilder.setView(alertView);




                            final EditText quauntita=(EditText)alertView.findViewById(R.id.quantita) ;
                            quauntita.setHint(dataModel.getCodeQuantita().toString());

                            quauntita.setFilters(new InputFilter[]{ new MinMaxFilter(0, Integer.parseInt(dataModel.getCodeQuantita()))});




                            final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();





                            ImageView checkViewAlert=(ImageView)alertView.findViewById(R.id.check);

                            ImageView closeViewAlert=(ImageView)alertView.findViewById(R.id.close);

                            // The stored order row for this article is deleted as soon as the
                            // quantity dialog opens, before the user confirms or closes it.
                            DBManager dbManager = new DBManager(mContext);
                            dbManager.openDB();
                            dbManager.deleteProductToOrder(dataModel.getCodeArticle());
                            dbManager.closeDB();

                            checkViewAlert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same validation as the first quantity dialog: an empty field
                                    // keeps the dialog open with a toast.
                                    if(quauntita.getText().toString().isEmpty() || quauntita.getText().toString()==null){
                                        Utility.smallToastDanger(mContext,mContext.getResources().getString(R.string.INSERT_QUANTITA));

                                    }else{





                                        dataModel.setChecked(true);

                                        Utility.hideSoftKeyboard(ActivityProductToSell.instanceActivityProductToSell);


                                        dataModel.setQtaToOrder(quauntita.getText().toString());

                                        ActivityProductToSell.instanceActivityProductToSell.addItemToOrder(dataModel);
                                        ActivityProductToSell.instanceActivityProductToSell.refreshList();





                                        alertDialog.dismiss();

                                    }



                                }
                            });

                            closeViewAlert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Utility.hideSoftKeyboard(ActivityProductToSell.instanceActivityProductToSell);


                                    // Closing here resets the quantity to "0"; with quantity "10"
                                    // the row then shows "10 (0) / " after refreshList.
                                    dataModel.setQtaToOrder("0");
                                    viewHolder.select.setChecked(false);

                                    dataModel.setChecked(false);

                                    ActivityProductToSell.instanceActivityProductToSell.refreshList();



                                    alertDialog.dismiss();




                                }
                            });




                        }
                    });

                    closeViewAlert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {




                            // Remove deletes the stored row, zeroes the quantity, clears both
                            // checked states and drops the product from the activity's order
                            // before the list is refreshed.
                            DBManager dbManager = new DBManager(mContext);
                            dbManager.openDB();
                            dbManager.deleteProductToOrder(dataModel.getCodeArticle());

                            dbManager.closeDB();


                            Utility.hideSoftKeyboard(ActivityProductToSell.instanceActivityProductToSell);

                            dataModel.setQtaToOrder("0");
                            viewHolder.select.setChecked(false);

                            dataModel.setChecked(false);

                            ActivityProductToSell.instanceActivityProductToSell.removeItemToOrder(dataModel);

                            ActivityProductToSell.instanceActivityProductToSell.refreshList();


                            alertDialog.dismiss();




                        }
                    });

                    // Cancel restores the tick that the click removed and leaves the order and the
                    // database unchanged.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.select.setChecked(true);
                            Utility.hideSoftKeyboard(ActivityProductToSell.instanceActivityProductToSell);
                            ActivityProductToSell.instanceActivityProductToSell.refreshList();
                            alertDialog.dismiss();
                        }
                    });



                }
            }
        });








        // Return the completed view to render on screen

        convertView.setTag(viewHolder);
        // The holder is attached to the row before it is returned, so the reuse branch can read it
        // back on the next call.
        return convertView;
    }

}
