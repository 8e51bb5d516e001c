/*
 * Binds each order line to a row showing article code, description, unit, remaining quantity and
 * price, tinted when its stato is "1". The row checkbox drives the editing. Ticking opens a
 * quantity/price dialog that writes the values into the ModelDataOrder and hands it to
 * ActivityBodyEvadere through its static instance. Unticking opens a three-choice dialog: edit,
 * remove, or keep. Edit and remove delete the article from the local database and take it out of
 * the activity's order, and edit re-adds it once confirmed. The ModelDataOrder objects are shared
 * with the activity, so changes made here show up there directly.
 */
package com.brisara.comar;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class AdapterBodyOrder extends ArrayAdapter<ModelDataOrder> {

    /**
     * Same list instance passed to super; items are read back through getItem(position).
     */
    private ArrayList<ModelDataOrder> dataSet;
    Context mContext;
    String codeAgent;

    // View lookup cache
    public  static class ViewHolder {
        LinearLayout row;
        CheckBox select;
        TextView txtCodeArt,
                txtDescArticle,
                txtUm,
                txtQta,
                txtPrezzo;
        /**
         * The row's layout-default background, captured once when the row is inflated, so a
         * recycled row tinted for stato "1" can be put back to normal.
         */
        Drawable rowBackground;

    }

    public AdapterBodyOrder(ArrayList<ModelDataOrder> data, Context context, String codeAgent) {
        super(context, R.layout.row_body_orde, data);
        this.dataSet = data;
        this.mContext = context;
        this.codeAgent = codeAgent;


    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ModelDataOrder dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        // A null convertView means a new row is inflated with a fresh holder; otherwise the holder
        // is taken from the tag set at the end of a previous call.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_body_orde, parent, false);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // Views are looked up again on every bind, even for reused rows, so every holder field
        // always points into the current convertView.
        viewHolder.txtCodeArt = convertView.findViewById(R.id.codeArt);
        viewHolder.txtDescArticle = convertView.findViewById(R.id.descArticle);
        viewHolder.txtUm = convertView.findViewById(R.id.um);
        viewHolder.txtQta = convertView.findViewById(R.id.qta);
        viewHolder.txtPrezzo = convertView.findViewById(R.id.price);
        viewHolder.select = convertView.findViewById(R.id.select);
        viewHolder.row = convertView.findViewById(R.id.row);
        // The tag is only set at the end of this method, so it is null only on a freshly inflated
        // row, before any stato colour has been applied; that is the one moment the default
        // background can be saved.
        if (convertView.getTag() == null) {
            viewHolder.rowBackground = viewHolder.row.getBackground();
        }

        lastPosition = position;

        viewHolder.txtCodeArt.setText(dataModel.getCodeArticle());
        String strResiduo = dataModel.getQtaResidua();
        String strInput = dataModel.getQtaToDelivery();
        // Both quantities must be whole-number strings or parseInt throws. Example: residual "10"
        // and to-deliver "4" gives qtaFinal 6, shown as "6 (4)".
        int qtaRes = Integer.parseInt(strResiduo);
        int qtaInput = Integer.parseInt(strInput);
        int qtaFinal = qtaRes - qtaInput;
        viewHolder.txtQta.setText(String.valueOf(qtaFinal) + " (" + dataModel.getQtaToDelivery() + ")");
        viewHolder.txtPrezzo.setText(dataModel.getValore() + " " + "\u20ac");
        viewHolder.txtDescArticle.setText(dataModel.getDescArticle());
        viewHolder.txtUm.setText(dataModel.getUm());

        /**
         *
         * Change style by codice stato
         */

        if(dataModel.getStato().equals("1")){
            // Stato "1" marks the line with the partial colour.
            viewHolder.row.setBackgroundResource(R.color.partial);
        } else {
            // Every other stato restores the saved background; without this a recycled row could
            // keep the partial tint from an earlier item.
            viewHolder.row.setBackground(viewHolder.rowBackground);
        }

        // The checkbox is set from the model on each bind, because a recycled row still carries
        // the check state of whatever it showed before.
        if(dataModel.getChecked()){
            viewHolder.select.setChecked(true);

        }else{
            viewHolder.select.setChecked(false);

        }

        // A new listener is attached on each bind and captures this row's dataModel and holder.
        // When onClick runs, the checkbox has already toggled, so isChecked() reports the state
        // the user just chose.
        viewHolder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(viewHolder.select.isChecked()){
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityBodyEvadere.instanceActivityBodyEvadere, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    LayoutInflater inflater = ActivityBodyEvadere.instanceActivityBodyEvadere.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.alert_quantita_price, null);
                    builder.setView(dialogView);



                    final EditText quauntita = (EditText) dialogView.findViewById(R.id.quantita);
                    final EditText prezzo = (EditText) dialogView.findViewById(R.id.price);

                    quauntita.setHint(dataModel.getQtaResidua().toString());
                    // Limits what can be typed in the quantity field to the range 0 to the
                    // residual quantity, via MinMaxFilter.
                    quauntita.setFilters(new InputFilter[]{new  MinMaxFilter (0,Integer.parseInt(dataModel.getQtaResidua()))});
                    prezzo.setHint(dataModel.getValore().toString() + " " + "\u20ac");

                    final android.app.AlertDialog alertDialog = builder.create();
                    // Not cancelable, so the dialog closes only through its check or close icon,
                    // and each of those settles the checkbox and model state.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                    ImageView check = (ImageView) dialogView.findViewById(R.id.check);
                    ImageView annulla = (ImageView) dialogView.findViewById(R.id.close);

                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Both quantity and price must be filled in. Otherwise a warning toast
                            // appears and the dialog stays open.
                            if ((quauntita.getText().toString().isEmpty() || quauntita.getText().toString()==null ) ||
                                    (prezzo.getText().toString().isEmpty() || prezzo.getText().toString()==null) ) {
                                Utility.smallToastDanger(mContext,
                                        mContext.getResources().getString(R.string.INSERT_QUANTITA_PREZZO));
                            }else{


                                // The model is updated before addItemToOrder so the activity
                                // receives the entered quantity and the formatted received price.
                                dataModel.setChecked(true);
                                Utility.hideSoftKeyboard(ActivityBodyEvadere.instanceActivityBodyEvadere);
                                dataModel.setQtaToDelivery(quauntita.getText().toString());
                                dataModel.setPriceRecived(Utility.formattingValue(prezzo.getText().toString()));
                                ActivityBodyEvadere.instanceActivityBodyEvadere.addItemToOrder(dataModel);

                                alertDialog.dismiss();

                            }
                        }
                    });
                    // Closing without confirming unticks the row and clears the model flag,
                    // leaving the order as it was.
                    annulla.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.hideSoftKeyboard(ActivityBodyEvadere.instanceActivityBodyEvadere);
                            viewHolder.select.setChecked(false);
                            dataModel.setChecked(false);
                            alertDialog.dismiss();
                        }
                    });
                } else {

                    // Reached when the user unticks an already-selected row. A three-choice dialog
                    // decides whether the line is edited, removed or kept.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityBodyEvadere.instanceActivityBodyEvadere, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    LayoutInflater inflater = ActivityBodyEvadere.instanceActivityBodyEvadere.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.alert_multiple_action, null);
                    builder.setView(dialogView);

                    final android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                    CardView check = (CardView) dialogView.findViewById(R.id.check);
                    CardView remove = (CardView) dialogView.findViewById(R.id.close);
                    CardView annulla = (CardView) dialogView.findViewById(R.id.annulla);

                    // Edit path: the line is taken out of the order now and is only added back
                    // when the follow-up dialog is confirmed.
                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click has just unticked the box, so it is ticked again while the
                            // line is being edited.
                            viewHolder.select.setChecked(true);
                            ActivityBodyEvadere.instanceActivityBodyEvadere.removeItemToOrder(dataModel);
                            alertDialog.dismiss();
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityBodyEvadere.instanceActivityBodyEvadere, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            LayoutInflater inflater = ActivityBodyEvadere.instanceActivityBodyEvadere.getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.alert_quantita_price, null);
                            builder.setView(dialogView);

                            final EditText quauntita = (EditText) dialogView.findViewById(R.id.quantita);
                            final EditText prezzo = (EditText) dialogView.findViewById(R.id.price);

                            // Hints now show the quantity and received price entered earlier,
                            // rather than the residual and list price.
                            quauntita.setHint(dataModel.getQtaToDelivery().toString());
                            quauntita.setFilters(new InputFilter[]{new  MinMaxFilter (0,Integer.parseInt(dataModel.getQtaResidua()))});

                            prezzo.setHint(dataModel.getPriceRecived().toString() + " " + "\u20ac");

                            final android.app.AlertDialog alertDialog = builder.create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();

                            ImageView check = (ImageView) dialogView.findViewById(R.id.check);
                            ImageView annulla = (ImageView) dialogView.findViewById(R.id.close);
                            // The article's stored row is deleted as soon as the edit dialog
                            // opens, before the user confirms or cancels.
                            DBManager openDB = new DBManager(mContext);
                            openDB.openDB();
                            openDB.deleteProductToOrder(dataModel.getCodeArticle());
                            openDB.closeDB();
                            check.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ((quauntita.getText().toString().isEmpty() || quauntita.getText().toString()==null ) ||
                                            (prezzo.getText().toString().isEmpty() || prezzo.getText().toString()==null) ) {
                                        Utility.smallToastDanger(mContext,
                                                mContext.getResources().getString(R.string.INSERT_QUANTITA_PREZZO));
                                    }else{
                                        dataModel.setChecked(true);
                                        Utility.hideSoftKeyboard(ActivityBodyEvadere.instanceActivityBodyEvadere);
                                        dataModel.setQtaToDelivery(quauntita.getText().toString());
                                        dataModel.setPriceRecived(Utility.formattingValue(prezzo.getText().toString()));
                                        ActivityBodyEvadere.instanceActivityBodyEvadere.addItemToOrder(dataModel);

                                        alertDialog.dismiss();
                                    }
                                }
                            });
                            annulla.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utility.hideSoftKeyboard(ActivityBodyEvadere.instanceActivityBodyEvadere);
                                    // Cancelling the edit leaves the line out of both the activity
                                    // order and the database, with its quantity to deliver reset
                                    // to "0" so the row shows the full residual again.
                                    dataModel.setQtaToDelivery("0");
                                    viewHolder.select.setChecked(false);
                                    dataModel.setChecked(false);
                                    alertDialog.dismiss();
                                }
                            });

                        }
                    });
                    // Remove path: deletes the stored row, zeroes the quantity, unticks, and drops
                    // the line from the activity's order.
                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DBManager openDB = new DBManager(mContext);
                            openDB.openDB();
                            openDB.deleteProductToOrder(dataModel.getCodeArticle());
                            openDB.closeDB();
                            Utility.hideSoftKeyboard(ActivityBodyEvadere.instanceActivityBodyEvadere);
                            dataModel.setQtaToDelivery("0");
                            viewHolder.select.setChecked(false);
                            dataModel.setChecked(false);
                            ActivityBodyEvadere.instanceActivityBodyEvadere.removeItemToOrder(dataModel);
                            alertDialog.dismiss();
                        }
                    });
                    // Keep path: only re-ticks the box the click had cleared. The model and the
                    // order are left unchanged.
                    annulla.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.select.setChecked(true);
                            Utility.hideSoftKeyboard(ActivityBodyEvadere.instanceActivityBodyEvadere);
                            alertDialog.dismiss();
                        }
                    });

                }


            }
        });
        // Storing the holder here makes it available to the reuse branch and makes later getTag()
        // checks non-null.
        convertView.setTag(viewHolder);

        return convertView;
    }
}
