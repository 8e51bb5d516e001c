/*
 * Binds the lines of a new order: it shows quantity times price, computes each line's subtotal
 * into its model and shows an icon for the line's omaggio value. A long press asks for
 * confirmation and then calls removeItemToOrder on the static
 * ActivityD2DNewOrder.instanceActivityD2DNewOrder. Tapping the icon opens a spinner dialog that
 * rewrites the omaggio value and asks the same activity to recompute its total through
 * updatePriceTotal. All dialogs are built on that activity instance, so it must be set and live
 * while the list is on screen.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

public class AdapterD2DArticleToOrder extends ArrayAdapter<ModelD2DArticleToOrder> {

    /**
     * Row view cache kept in the row's tag between getView calls.
     */
    private static class ViewHolder {
        TextView txtQuantyPrice;
        TextView txtDescArticle;
        ImageView gift;

        LinearLayout row;
    }

    Context mContext;

    private ArrayList<ModelD2DArticleToOrder> dataSet;
    private int lastPosition = -1;

    public AdapterD2DArticleToOrder(ArrayList<ModelD2DArticleToOrder> data, Context context) {
        super(context, R.layout.row_item_to_order, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ModelD2DArticleToOrder dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final AdapterD2DArticleToOrder.ViewHolder viewHolder; // view lookup cache stored in tag

        // Reuses the holder from the tag when a row is recycled; otherwise inflates a new row.
        if (convertView == null) {

            viewHolder = new AdapterD2DArticleToOrder.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_to_order, parent, false);

        } else {
            viewHolder = (AdapterD2DArticleToOrder.ViewHolder) convertView.getTag();
        }

        // Child views are looked up on each bind, recycled or not.
        viewHolder.txtQuantyPrice = (TextView) convertView.findViewById(R.id.quantityPrice);
        viewHolder.txtDescArticle = (TextView) convertView.findViewById(R.id.descArticle);
        viewHolder.gift = (ImageView) convertView.findViewById(R.id.gift);
        viewHolder.row = (LinearLayout) convertView.findViewById(R.id.row);

        lastPosition = position;


        // Shows the raw quantity and price strings joined by " x ", for example "4 x 2,50".
        viewHolder.txtQuantyPrice.setText(dataModel.getCodeQuantita() + " x " + dataModel.getPrezzo());
        viewHolder.txtDescArticle.setText(dataModel.getDescriptionArticle());

        // A price of "/" gives a subtotal of 0.0. Otherwise the euro sign and surrounding spaces
        // are dropped and the decimal comma becomes a dot before parsing, so "2,50 €" with
        // quantity "4" gives 2.5 × 4 = 10.0. Other non-numeric text makes parseDouble throw
        // NumberFormatException.
        if (!dataModel.getPrezzo().equals("/")) {
            Double prezzo = Double.parseDouble(dataModel.getPrezzo().replace("€", "").trim().replace(",", "."));
            Double subTotal = prezzo * Double.parseDouble(dataModel.getCodeQuantita());
            // The subtotal is written into the model while the row is rendered, so a line gets its
            // value here once its row has been bound.
            dataModel.setSubTotola(subTotal);
        } else {
            dataModel.setSubTotola(0.0);
        }


        // Values 0, 1 and 2 pick the gift, with-IVA and without-IVA drawables; any other value
        // leaves whatever drawable the recycled view already had.
        switch (dataModel.getOmaggio()) {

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

        // The long press reads the item again through getItem(position) at press time, so it acts
        // on whatever item is at that position then.
        viewHolder.row.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                final ModelD2DArticleToOrder item = getItem(position);

                final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityD2DNewOrder.instanceActivityD2DNewOrder, 5);
                LayoutInflater inflater = ActivityD2DNewOrder.instanceActivityD2DNewOrder.getLayoutInflater();
                View view = inflater.inflate(R.layout.alert_layout, null);
                builder.setView(view);

                TextView message = (TextView) view.findViewById(R.id.alert_poweroff);
                message.setText(ActivityD2DNewOrder.instanceActivityD2DNewOrder.getResources().getString(R.string.REMOVE_ORDER));

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                ImageView check = (ImageView) view.findViewById(R.id.check);
                ImageView close = (ImageView) view.findViewById(R.id.close);
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This adapter does not touch its data here; removal is left to the
                        // activity's removeItemToOrder.
                        ActivityD2DNewOrder.instanceActivityD2DNewOrder.removeItemToOrder(item);
                        alertDialog.dismiss();

                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                // Returning true consumes the long press, so the row's normal click handling does
                // not also run.
                return true;
            }
        });


        viewHolder.gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The value is read when the icon is tapped, so the spinner opens on the line's
                // current omaggio.
                int omaggio = dataModel.getOmaggio();
                final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityD2DNewOrder.instanceActivityD2DNewOrder, 5);
                LayoutInflater inflater = ActivityD2DNewOrder.instanceActivityD2DNewOrder.getLayoutInflater();
                View view = inflater.inflate(R.layout.alert_layout_gift, null);
                builder.setView(view);

                TextView nameProduct = (TextView) view.findViewById(R.id.product_name);

                nameProduct.setText(dataModel.getDescriptionArticle());

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                final AppCompatSpinner spinner = (AppCompatSpinner) view.findViewById(R.id.spinner);

                // Selects the spinner entry whose index equals the omaggio value; any other value
                // keeps the spinner's default selection.
                switch (omaggio) {
                    case 0:
                        spinner.setSelection(0);
                        break;
                    case 1:
                        spinner.setSelection(1);
                        break;
                    case 2:
                        spinner.setSelection(2);
                        break;
                }

                ImageView check = (ImageView) view.findViewById(R.id.check);
                ImageView close = (ImageView) view.findViewById(R.id.close);
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The choice is matched on the entry's label text. "Nessun omaggio" stores
                        // 0 and "Omaggio con IVA" stores 1, and each of these updates the icon and
                        // the activity's total. Any other label closes the dialog without changing
                        // the model.
                        AppCompatSpinner spinner = (AppCompatSpinner) view.findViewById(R.id.spinner);
                        String str = spinner.getSelectedItem().toString();
                        switch (str) {

                            case "Nessun omaggio":
                                dataModel.setOmaggio(0);
                                viewHolder.gift.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_ic_gift));
                                ActivityD2DNewOrder.instanceActivityD2DNewOrder.updatePriceTotal();
                                break;
                            case "Omaggio con IVA":
                                dataModel.setOmaggio(1);
                                viewHolder.gift.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bs_ic_with_iva));
                                ActivityD2DNewOrder.instanceActivityD2DNewOrder.updatePriceTotal();
                                break;
                        }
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


        // Saved so the recycled-view branch above can get the holder back.
        convertView.setTag(viewHolder);

        return convertView;
    }
}
