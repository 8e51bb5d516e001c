/*
 * Shows the lines of an order being built in ActivityNewOrder, one row per ModelArticleToOrder.
 * Binding also computes and stores each line's subtotal and picks an icon from its gift state. A
 * long press on a row asks for confirmation and then removes the line through the static
 * ActivityNewOrder instance. Tapping the icon opens a dialog with a spinner and an optional
 * quantity field; confirming it updates the model's gift state and quantity, changes the icon and
 * asks the activity to recompute the total.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

/**
 * Binds ModelArticleToOrder lines to the row_item_to_order layout and writes each line's subtotal
 * back into its model.
 */
public class AdapterArticleToOrder extends ArrayAdapter<ModelArticleToOrder> {

    /**
     * The same list given to the ArrayAdapter superclass, so model changes made here reach the
     * caller's list.
     */
    private ArrayList<ModelArticleToOrder> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView txtQuantyPrice;
        TextView txtDescArticle;
        LinearLayout row;
        ImageView gift;
    }

    public AdapterArticleToOrder(ArrayList<ModelArticleToOrder> data, Context context) {
        super(context, R.layout.row_item_to_order, data);
        this.dataSet = data;
        this.mContext=context;

    }


    /**
     * Records the position of the most recent bind; it starts at -1.
     */
    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ModelArticleToOrder dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        // A null convertView means a fresh holder and layout; otherwise the holder saved with
        // setTag before the return is reused.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_to_order, parent, false);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtQuantyPrice = (TextView) convertView.findViewById(R.id.quantityPrice);
        viewHolder.txtDescArticle = (TextView) convertView.findViewById(R.id.descArticle);
        viewHolder.gift =(ImageView)convertView.findViewById(R.id.gift);
        viewHolder.row = (LinearLayout)convertView.findViewById(R.id.row);

        lastPosition = position;

        viewHolder.txtQuantyPrice.setText(dataModel.getCodeQuantita() + " x " + dataModel.getPrezzo());
        viewHolder.txtDescArticle.setText(dataModel.getDescriptionArticle());
       // A price of "/" marks a line with no price, so its subtotal is 0.0. Otherwise the "€" sign
       // is stripped, the text is trimmed and the decimal comma becomes a dot before parsing. For
       // example, "12,50 €" with quantity "4" gives 12.5 × 4 = 50.0. The subtotal is only set for
       // rows that get bound.
       if(!dataModel.getPrezzo().equals("/")) {
           dataModel.setSubTotola(Double.parseDouble(dataModel.getPrezzo().replace("€","").trim().replace(",","."))*Double.parseDouble(dataModel.getCodeQuantita()));
       }
        else
           dataModel.setSubTotola(0.0);

        // Gift state 0 shows the plain gift icon, 1 the with-IVA icon and 2 the without-IVA icon.
        // Any other value leaves whatever image the row already had.
        switch (dataModel.getOmaggio()){
            case 0:
                viewHolder.gift.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_ic_gift));
                break;
            case 1:
                viewHolder.gift.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_ic_with_iva));
                break;
            case 2:
                viewHolder.gift.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_without_iva));
                break;
        }

        // The line is looked up again by the captured position when the press happens, and the
        // handler returns true so the long press is consumed.
        viewHolder.row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                final ModelArticleToOrder item = getItem(position);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityNewOrder.instanceActivityNewOrder, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                LayoutInflater inflater = ActivityNewOrder.instanceActivityNewOrder.getLayoutInflater();
                View myView= inflater.inflate(R.layout.alert_layout,null);
                dialogBuilder.setView(myView);
                TextView msg =(TextView)myView.findViewById(R.id.alert_poweroff) ;
                msg.setText(ActivityNewOrder.instanceActivityNewOrder.getResources().getString(R.string.REMOVE_ORDER));
                final  AlertDialog alertDialog = dialogBuilder.create();
                // This confirmation dialog stays cancelable, so back or an outside touch closes it
                // without removing anything.
                alertDialog.show();
                ImageView check  = (ImageView)myView.findViewById(R.id.check);
                ImageView close =(ImageView)myView.findViewById(R.id.close);
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNewOrder.instanceActivityNewOrder.removeItemToOrder(item);
                        alertDialog.dismiss();
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                return true;
            }
        });

        viewHolder.gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The line's current gift state is saved so the spinner can open on the matching
                // choice.
                int pos = dataModel.getOmaggio();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityNewOrder.instanceActivityNewOrder,  AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                LayoutInflater inflater = ActivityNewOrder.instanceActivityNewOrder.getLayoutInflater();
                final View view= inflater.inflate(R.layout.alert_layout_gift,null);
                dialogBuilder.setView(view);
                final TextView nameGift = (TextView)view.findViewById(R.id.product_name);
                final EditText quantita = (EditText)view.findViewById(R.id.quantita);
                nameGift.setText(dataModel.getDescriptionArticle());
                final  AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                final AppCompatSpinner spinner = (AppCompatSpinner) view.findViewById(R.id.spinner);
                // Spinner index 1 is the only choice that shows the quantity field. That field is
                // bounded from 0 to the line's quantity and is prefilled with the stored gift
                // quantity unless it is "0". Every other index hides the field.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if(i==1) {
                            quantita.setFilters(new InputFilter[]{new MinMaxFilter(0, Integer.parseInt(dataModel.getCodeQuantita()))});
                            quantita.setHint(dataModel.getCodeQuantita());
                            if (!"0".equals(dataModel.getQtaOmaggio()))
                                quantita.setText(dataModel.getQtaOmaggio());
                            quantita.setVisibility(View.VISIBLE);
                        }
                        else
                            quantita.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Only states 0 and 1 preselect a spinner entry, so state 2 leaves the spinner on
                // its default selection.
                switch(pos){
                    case 0:
                        spinner.setSelection(0);
                        break;
                    case 1:
                        spinner.setSelection(1);
                        break;
                }
               ImageView check  = (ImageView)view.findViewById(R.id.check);
                ImageView close =(ImageView)view.findViewById(R.id.close);
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice is matched by its visible label text, so these strings must
                        // match the spinner entries exactly. A label other than the two below
                        // leaves the model unchanged.
                        AppCompatSpinner spinner    = (AppCompatSpinner) view.findViewById(R.id.spinner);
                        String elemt =spinner.getSelectedItem().toString();
                        switch (elemt){
                            case "Omaggio con IVA":
                                // An empty quantity only shows a toast. The dialog still closes at
                                // the dismiss below, with nothing saved.
                                if (!quantita.getText().toString().isEmpty() && quantita.getText().toString() != null) {
                                    dataModel.setOmaggio(1);
                                    dataModel.setQtaOmaggio(quantita.getText().toString());
                                    viewHolder.gift.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_ic_with_iva));
                                    // The activity recomputes the order total after the gift state
                                    // changes.
                                    ActivityNewOrder.instanceActivityNewOrder.updatePriceTotal();
                                } else {
                                    Utility.smallToastDanger(mContext, mContext.getResources().getString(R.string.INSERT_QUANTITA));
                                }
                                break;

                            case "Nessun omaggio":

                                    // Only the gift state is reset here; the earlier gift quantity
                                    // stays in the model and is prefilled the next time index 1 is
                                    // chosen.
                                    dataModel.setOmaggio(0);
                                    viewHolder.gift.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_ic_gift));
                                    ActivityNewOrder.instanceActivityNewOrder.updatePriceTotal();
                                break;

                        }


                        // Runs after every case, so confirming always closes the dialog.
                        alertDialog.dismiss();
                         }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });




            }
        });




        // Return the completed view to render on screen
        convertView.setTag(viewHolder);
        // Returns the row with its holder attached as the tag, so a later bind can reuse it.
        return convertView;
    }

}
