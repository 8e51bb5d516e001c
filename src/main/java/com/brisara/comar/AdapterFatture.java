/*
 * Shows ModelFatture rows (number, date, ditta letter, residuo) with a checkbox marking whether
 * each one is already in ActivityFatture's modelItemSuspended list. Checking a box opens a dialog
 * where the user types the amount paid or ticks a box for the whole residuo. Confirming stores
 * that amount on the model and adds it to the list, and unchecking removes it. Confirming, closing
 * and unchecking each then call manageSospeso(1, ...) with the activity's
 * modelCurrentSospesiGlobal and counter, so all shared state lives on the static
 * ActivityFatture.instanceActivityFatture, which must exist while the list is shown.
 */
package com.brisara.comar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class AdapterFatture extends ArrayAdapter<ModelFatture> {

    private ArrayList<ModelFatture> dataSet;
    Context context;
    String codeAgent; //not used
    private int lastPosition = -1;

    // View lookup cache
    private static class ViewHolder {
        LinearLayout itemRow;
        TextView nDoc;
        TextView datadoc;
        TextView ditta;
        TextView totDoc;
        CheckBox action;
    }

    public AdapterFatture(ArrayList<ModelFatture> data, Context context, String codeAgent) {
        super(context, R.layout.row_current_suspended, data);
        this.dataSet = data;
        this.context = context;
        this.codeAgent = codeAgent;
    }

    @NonNull
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        final ModelFatture dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_current_suspended, parent, false);


        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nDoc = convertView.findViewById(R.id.ndoc);
        viewHolder.datadoc = convertView.findViewById(R.id.dataDoc);
        viewHolder.ditta = convertView.findViewById(R.id.ditta);
        viewHolder.totDoc = convertView.findViewById(R.id.toDoc);
        viewHolder.itemRow = convertView.findViewById(R.id.itemRow);
        viewHolder.action = convertView.findViewById(R.id.action);

        lastPosition = position;

        viewHolder.nDoc.setText(dataModel.getNumFatt());
        viewHolder.datadoc.setText(dataModel.getDataFatt());
        // Only the exact string "1" shows C in the dark primary colour; any other value shows R in
        // the dark accent colour.
        if (dataModel.getDitta().equals("1")) {
            viewHolder.ditta.setText("C");
            viewHolder.ditta.setTextColor(convertView.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            viewHolder.ditta.setText("R");
            viewHolder.ditta.setTextColor(convertView.getResources().getColor(R.color.colorAccentDark));

        }
        // Shows the getResiduo amount, formatted and suffixed with the euro sign.
        viewHolder.totDoc.setText(Utility.formattingValue(String.valueOf(dataModel.getResiduo())) + " €");

        boolean checked = false;

        // The box state is recomputed from the shared list on every bind, matching by ID equality,
        // so a recycled row never keeps the previous row's tick.
        for (int x = 0; x < ActivityFatture.instanceActivityFatture.modelItemSuspended.size(); x++) {

            ModelFatture fatt =  ActivityFatture.instanceActivityFatture.modelItemSuspended.get(x);

            if (dataModel.getID().equals(fatt.getID())) {
                checked = true;
            }
        }

        if (checked) {
            viewHolder.action.setChecked(true);
        } else {
            viewHolder.action.setChecked(false);
        }

        // An OnClickListener is used rather than a checked-change listener, so the setChecked
        // calls made while binding do not fire it; by the time onClick runs, the box already shows
        // its new state.
        viewHolder.action.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                if(viewHolder.action.isChecked()){
                    //DA aprire dialog per inserimento importo
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFatture.instanceActivityFatture,5);
                    LayoutInflater inflater = ActivityFatture.instanceActivityFatture.getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.alert_sospesi_old,null);
                    builder.setView(dialogView);

                    final EditText importo = dialogView.findViewById(R.id.importo);
                    // The hint shows the residuo only as a suggestion; it is not text, so an
                    // untouched field still counts as empty when confirming.
                    importo.setHint(Utility.formattingValue(Utility.formattingStringToDouble(String.valueOf(dataModel.getResiduo()))));

                    final AlertDialog alertDialog = builder.create();
                    // The dialog is not cancelable, so back presses and outside taps do not close
                    // it; only the check and close icons do.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                    final CheckBox all = dialogView.findViewById(R.id.all);
                    // Ticking all clears and disables the amount field so the full residuo is
                    // used; unticking restores the hint and refocuses the field.
                    all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked){
                                importo.setText("");
                                importo.setHint("");
                                importo.setEnabled(false);
                            }else{
                                importo.setHint(Utility.formattingValue(Utility.formattingStringToDouble(String.valueOf(dataModel.getResiduo()))));
                                importo.setEnabled(true);
                                importo.requestFocus();
                            }
                        }
                    });

                    ImageView check = dialogView.findViewById(R.id.check);
                    ImageView close = dialogView.findViewById(R.id.close);

                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // && binds tighter than ||, so this passes when the field has text or
                            // when all is ticked.
                            if (!importo.getText().toString().isEmpty() && importo.getText().toString() != null || all.isChecked()){
                                if (all.isChecked()){
                                    dataModel.setImportoPagato(dataModel.getResiduo());
                                } else {
                                    try {
                                        // Commas are turned into dots so "12,50" parses as 12.5;
                                        // unparsable input shows a toast and returns, leaving the
                                        // dialog open and nothing added.
                                        dataModel.setImportoPagato(Double.parseDouble(importo.getText().toString().replace(',', '.')));
                                    } catch (NumberFormatException e) {
                                        Utility.smallToastDanger(context,context.getResources().getString(R.string.SELECT_ESITO));
                                        return;
                                    }
                                }
                                Utility.hideSoftKeyboard(ActivityFatture.instanceActivityFatture);
                                // The amount is set on dataModel before it is added, so the stored
                                // entry carries the paid amount.
                                ActivityFatture.instanceActivityFatture.addItemToSuspededEnd(dataModel);
                                alertDialog.dismiss();
                                ActivityFatture.instanceActivityFatture.manageSospeso(1,ActivityFatture.instanceActivityFatture.modelCurrentSospesiGlobal,ActivityFatture.instanceActivityFatture.counter);
                            }else {
                                Utility.smallToastDanger(context,context.getResources().getString(R.string.SELECT_ESITO));
                            }
                        }
                    });
                    // Closing drops the entry without adding the row's model, yet still calls
                    // manageSospeso the same way a confirm does.
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.hideSoftKeyboard(ActivityFatture.instanceActivityFatture);
                            alertDialog.dismiss();
                            ActivityFatture.instanceActivityFatture.manageSospeso(1,ActivityFatture.instanceActivityFatture.modelCurrentSospesiGlobal,ActivityFatture.instanceActivityFatture.counter);
                        }
                    });

                }else{
                    // Unchecking removes this model from the shared list without any dialog.
                    Utility.hideSoftKeyboard(ActivityFatture.instanceActivityFatture);
                    ActivityFatture.instanceActivityFatture.removeItemToSuspededEnd(dataModel);
                    ActivityFatture.instanceActivityFatture.manageSospeso(1,ActivityFatture.instanceActivityFatture.modelCurrentSospesiGlobal,ActivityFatture.instanceActivityFatture.counter);
                }

            }
        });

        convertView.setTag(viewHolder);

        return convertView;
    }
}
