/*
 * Shows each product of a client order in a reusable row with its code, family, description, unit,
 * and quantity code with price in euros. Unlike the order adapter it does not tint rows. A long
 * press asks for confirmation and then has ActivityTentataVenditaClient remove the product from
 * the order. The edit icon opens a quantity dialog limited by the product's maximum quantity; an
 * accepted value is stored on the model, saved through DBManager by article code and followed by a
 * list refresh. All dialogs and callbacks use the static
 * ActivityTentataVenditaClient.instanceTentataVendita, which must be alive while the list is used.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterProductToOrderClient  extends ArrayAdapter<ModelProduct> {

    /**
     * Same list given to ArrayAdapter as its backing data; getItem reads from it.
     */
    private ArrayList<ModelProduct> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView txtDescArticle;
        TextView txtCode;
        TextView txtFamiglia;
        TextView txtQuta;
        TextView txtUm;
        ImageView edit;
        LinearLayout rowItem;

    }

    public AdapterProductToOrderClient(ArrayList<ModelProduct> data, Context context) {
        super(context, R.layout.row_product_to_send, data);
        this.dataSet = data;
        this.mContext = context;

    }

    /**
     * Set to the position of each getView call; within this class it is only written.
     */
    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ModelProduct dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        AdapterProductToOrderClient.ViewHolder viewHolder; // view lookup cache stored in tag

        // A new row is inflated and its children looked up only when no recycled row is offered;
        // the holder rides on the row's tag.
        if (convertView == null) {

            viewHolder = new AdapterProductToOrderClient.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_product_to_send, parent, false);

            viewHolder.txtCode = (TextView) convertView.findViewById(R.id.codArticle);
            viewHolder.txtFamiglia = (TextView) convertView.findViewById(R.id.famiglia);
            viewHolder.txtDescArticle = (TextView) convertView.findViewById(R.id.descArticle);
            viewHolder.txtQuta = (TextView) convertView.findViewById(R.id.quantita);
            viewHolder.txtUm = (TextView) convertView.findViewById(R.id.um);
            viewHolder.edit = (ImageView) convertView.findViewById(R.id.editOrder);
            viewHolder.rowItem = (LinearLayout) convertView.findViewById(R.id.rowItem);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdapterProductToOrderClient.ViewHolder) convertView.getTag();
        }

        lastPosition = position;

        // Shows the quantity code and price separated by a dash with a euro sign, e.g. "2 - 4.50
        // €".
        viewHolder.txtQuta.setText(dataModel.getCodeQuantita() + " - " + dataModel.getPrice() + " €");
        viewHolder.txtDescArticle.setText(dataModel.getDescriptionArticle());
        viewHolder.txtCode.setText(dataModel.getCodeArticle());
        viewHolder.txtFamiglia.setText(dataModel.getFamiglia());
        viewHolder.txtUm.setText(dataModel.getUm());


        // Re-registered on every bind so the captured position matches the product the row now
        // displays.
        viewHolder.rowItem.setOnLongClickListener
                (new View.OnLongClickListener() {
                     @Override
                     public boolean onLongClick(View view) {


                         final ModelProduct dataModel = getItem(position);

                         AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTentataVenditaClient.instanceTentataVendita, 5);

                         LayoutInflater inflater = ActivityTentataVenditaClient.instanceTentataVendita.getLayoutInflater();
                         final View alertDialog = inflater.inflate(R.layout.alert_layout, null);

                         builder.setView(alertDialog);

                         TextView textView = (TextView) alertDialog.findViewById(R.id.alert_poweroff);
                         textView.setText(ActivityTentataVenditaClient.instanceTentataVendita.getResources().getString(R.string.REMOVE_ORDER));


                         final AlertDialog alertDialog1 = builder.create();

                         alertDialog1.show();

                         ImageView check = (ImageView) alertDialog.findViewById(R.id.check);
                         ImageView cancel = (ImageView) alertDialog.findViewById(R.id.close);

                         // Confirm delegates removal to the activity and closes the dialog; the
                         // adapter's list is not edited here.
                         check.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {
                                 ActivityTentataVenditaClient.instanceTentataVendita.removeItemToOrder(dataModel);
                                 alertDialog1.dismiss();
                             }
                         });
                         cancel.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {
                                 alertDialog1.dismiss();
                             }
                         });


                         // Returning false leaves the long press unconsumed for any other handling
                         // of the event.
                         return false;
                     }
                 });



        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final ModelProduct dataModel = getItem(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTentataVenditaClient.instanceTentataVendita, 5);

                LayoutInflater inflater = ActivityTentataVenditaClient.instanceTentataVendita.getLayoutInflater();
                final View alertDialog = inflater.inflate(R.layout.alert_quantita, null);

                builder.setView(alertDialog);

                final EditText quauntita = (EditText) alertDialog.findViewById(R.id.quantita);
                quauntita.setHint(dataModel.getMaxQta().toString());//seto campo default
                // The maximum quantity string is parsed with no empty-string default, so it must
                // hold an integer for the dialog to open. For example, "8" limits input to 0..8.
                quauntita.setFilters(new InputFilter[]{new MinMaxFilter(0, Integer.parseInt(dataModel.getMaxQta()))});

                final AlertDialog alertDialog1 = builder.create();

                alertDialog1.show();
                ImageView check = (ImageView) alertDialog.findViewById(R.id.check);
                ImageView cancel = (ImageView) alertDialog.findViewById(R.id.close);


                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                            // Empty input only shows a warning toast; the dialog stays open so the
                            // user can enter a value.
                            if (quauntita.getText().toString().isEmpty() || quauntita.getText().toString() == null){
                                Utility.smallToastDanger(mContext, mContext.getResources().getString(R.string.INSERT_QUANTITA));
                                return;
                            }else {
                                Utility.hideSoftKeyboard(ActivityTentataVenditaClient.instanceTentataVendita);
                                // Updates the model and then the database row matching the article
                                // code, so the refresh that follows reads the new quantity.
                                dataModel.setQtaEdit(quauntita.getText().toString());

                                // The database is opened only for this one update and closed
                                // straight after.
                                DBManager dbManager = new DBManager(mContext);
                                dbManager.openDB();
                                dbManager.updateProductQuantity(quauntita.getText().toString(),dataModel.getCodeArticle());
                                dbManager.closeDB();

                                ActivityTentataVenditaClient.instanceTentataVendita.refreshList();



                                alertDialog1.dismiss();
                            }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.hideSoftKeyboard(ActivityTentataVenditaClient.instanceTentataVendita);
                        // Cancel refreshes the list as well, so the rows are redrawn even when
                        // nothing was edited.
                        ActivityTentataVenditaClient.instanceTentataVendita.refreshList();
                        alertDialog1.dismiss();
                    }
                });
            }
        });

        return convertView;
    }
}
