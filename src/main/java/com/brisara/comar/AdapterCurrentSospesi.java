/*
 * Lists a client's suspended delivery notes, each with number, date, company badge and amount,
 * plus a checkbox that selects it for payment. Ticking a note opens a dialog to enter the amount
 * paid, or to pay it in full. On confirm, the note is added to the selection list held by
 * ActivityCurrentSuspended. Unticking removes it. Every outcome then calls the activity's
 * manageSospeso with its shared global list and counter. The checkbox state on each bind is worked
 * out from that same activity list, so selections survive scrolling and row reuse.
 */
package com.brisara.comar;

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

import java.util.ArrayList;

/**
 * codeAgent and dataSet are stored by the constructor; rows are read through getItem(position).
 */
public class AdapterCurrentSospesi extends ArrayAdapter<ModelCurrentSospesi> {
    Context context;
    String codeAgent;
    private ArrayList<ModelCurrentSospesi> dataSet;

    public AdapterCurrentSospesi(ArrayList<ModelCurrentSospesi> data, Context context, String codeAgent) {
        super(context, R.layout.row_current_suspended, data);
        this.dataSet = data;
        this.context = context;
        this.codeAgent = codeAgent;


    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ModelCurrentSospesi dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final AdapterCurrentSospesi.ViewHolder viewHolder; // view lookup cache stored in tag

        // A new row is inflated with a fresh holder; a reused row brings its holder back from the
        // tag.
        if (convertView == null) {
            viewHolder = new AdapterCurrentSospesi.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_current_suspended, parent, false);

        } else {
            viewHolder = (AdapterCurrentSospesi.ViewHolder) convertView.getTag();

        }

        viewHolder.nDoc = convertView.findViewById(R.id.ndoc);
        viewHolder.ditta = convertView.findViewById(R.id.ditta);
        viewHolder.datadoc = convertView.findViewById(R.id.dataDoc);
        viewHolder.totDoc = convertView.findViewById(R.id.toDoc);
        viewHolder.itemRow = convertView.findViewById(R.id.itemRow);
        viewHolder.action = convertView.findViewById(R.id.action);

        lastPosition = position;
        viewHolder.nDoc.setText("DDT n°" + " " + dataModel.getNDoc());
        viewHolder.datadoc.setText(dataModel.getDataDoc());
        if(dataModel.getDitta().equals("1")){
            viewHolder.ditta.setText("C");
            viewHolder.ditta.setTextColor(convertView.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            viewHolder.ditta.setText("R");
            viewHolder.ditta.setTextColor(convertView.getResources().getColor(R.color.colorAccentDark));
        }

        // A saldato value of "1" shows the remaining balance, any other value shows the document
        // total. Either string is converted to a double and formatted again, then given a euro
        // sign.
        if(dataModel.getSaldato().equals("1")){
            viewHolder.totDoc.setText(Utility.formattingValue(Utility.formattingStringToDouble(dataModel.getRimanente()))+ " \u20ac");
        }else{
            viewHolder.totDoc.setText(Utility.formattingValue(Utility.formattingStringToDouble(dataModel.getTotDoc())) + " \u20ac");
        }

        // Mark the row as selected if it is already among the chosen suspended items
        boolean present = false;

        // Linear scan of the activity's selected list by ID. The loop does not stop early, and a
        // match anywhere marks the row as selected.
        for(int i = 0; i < ActivityCurrentSuspended.instanceActivityDetailClient.modelItemSuspended.size(); i++){
           ModelCurrentSospesi current = ActivityCurrentSuspended.instanceActivityDetailClient.modelItemSuspended.get(i);

           if(dataModel.getID().equals(current.getID())){
               present = true;
           }

        }

        // Set on every bind, because a recycled row may still be ticked from a different note.
        if(present){
            viewHolder.action.setChecked(true);
        }else{
            viewHolder.action.setChecked(false);
        }

        viewHolder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click has already toggled the box, so checked here means the user has just
                // selected this note.
                if(viewHolder.action.isChecked()){
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityCurrentSuspended.instanceActivityDetailClient, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                LayoutInflater inflater = ActivityCurrentSuspended.instanceActivityDetailClient.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.alert_sospesi_old, null);
                builder.setView(dialogView);

                final EditText importo = (EditText) dialogView.findViewById(R.id.importo);

                // The hint offers the same amount the row shows: the remaining balance when
                // saldato is "1", else the total.
                if(dataModel.getSaldato().equals("1")){
                    importo.setHint(Utility.formattingValue(Utility.formattingStringToDouble(dataModel.getRimanente())));
                }else{
                    importo.setHint(Utility.formattingValue(Utility.formattingStringToDouble(dataModel.getTotDoc())));
                }

                final android.app.AlertDialog alertDialog = builder.create();
                // This dialog leaves cancelability at its default, so back or an outside tap can
                // cancel it. That unticks the row and still refreshes the activity through
                // manageSospeso.
                alertDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(android.content.DialogInterface dialog) {
                        viewHolder.action.setChecked(false);
                        Utility.hideSoftKeyboard(ActivityCurrentSuspended.instanceActivityDetailClient);
                        ActivityCurrentSuspended.instanceActivityDetailClient.manageSospeso(1,ActivityCurrentSuspended.instanceActivityDetailClient.modelCurrentSospesiGlobal, ActivityCurrentSuspended.instanceActivityDetailClient.counter);
                    }
                });
                alertDialog.show();



                final CheckBox all = (CheckBox)dialogView.findViewById(R.id.all);
                // Ticking "all" clears and disables the amount field, since the full amount will
                // be used. Unticking restores the hint and focus.
                all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            importo.setText("");
                            importo.setHint("");
                            importo.setEnabled(false);

                        } else {
                            importo.setHint(Utility.formattingValue(Utility.formattingStringToDouble(dataModel.getSaldato().equals("1") ? dataModel.getRimanente() : dataModel.getTotDoc())));
                            importo.setEnabled(true);
                            importo.requestFocus();
                        }
                    }

                });
                ImageView check = (ImageView) dialogView.findViewById(R.id.check);
                ImageView annulla = (ImageView) dialogView.findViewById(R.id.close);

                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Confirm needs either a typed amount or the "all" box ticked; otherwise a
                        // warning toast appears and the dialog stays open.
                        if((importo.getText().toString().isEmpty() || importo.getText().toString()==null) && !all.isChecked()){
                            Utility.smallToastDanger(context,context.getResources().getString(R.string.SELECT_ESITO));
                        }else{
                            // Paying in full records the same amount that was displayed. Example:
                            // saldato "1" with remaining "40" sets importoPagato to "40", whatever
                            // the total is.
                            if (all.isChecked()) {
                                if(dataModel.getSaldato().equals("1")){
                                    dataModel.setImportoPagato(dataModel.getRimanente());
                                }else{
                                    dataModel.setImportoPagato(dataModel.getTotDoc());
                                }

                            } else {
                                // A partial payment stores the typed text unchanged, with no
                                // reformatting.
                                dataModel.setImportoPagato(importo.getText().toString());
                            }
                            Utility.hideSoftKeyboard(ActivityCurrentSuspended.instanceActivityDetailClient);
                            // The model is added to the selection before manageSospeso runs, so
                            // the refresh sees it.
                            ActivityCurrentSuspended.instanceActivityDetailClient.addItemToSuspededEnd(dataModel);
                            alertDialog.dismiss();
                            ActivityCurrentSuspended.instanceActivityDetailClient.manageSospeso(1,ActivityCurrentSuspended.instanceActivityDetailClient.modelCurrentSospesiGlobal, ActivityCurrentSuspended.instanceActivityDetailClient.counter);

                        }
                    }
                });

                // The close icon only dismisses and refreshes. The checkbox and the selection list
                // keep the state they had when the dialog opened.
                annulla.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.hideSoftKeyboard(ActivityCurrentSuspended.instanceActivityDetailClient);
                        alertDialog.dismiss();
                        ActivityCurrentSuspended.instanceActivityDetailClient.manageSospeso(1,ActivityCurrentSuspended.instanceActivityDetailClient.modelCurrentSospesiGlobal, ActivityCurrentSuspended.instanceActivityDetailClient.counter);

                    }
                });
                }else{
                    // Unticking needs no dialog: the note leaves the selection right away and the
                    // activity is refreshed.
                    Utility.hideSoftKeyboard(ActivityCurrentSuspended.instanceActivityDetailClient);
                    ActivityCurrentSuspended.instanceActivityDetailClient.removeItemToSuspededEnd(dataModel);
                    ActivityCurrentSuspended.instanceActivityDetailClient.manageSospeso(1,ActivityCurrentSuspended.instanceActivityDetailClient.modelCurrentSospesiGlobal, ActivityCurrentSuspended.instanceActivityDetailClient.counter);

                }
            }
        });

        // The holder is saved as the tag so the reuse branch can fetch it on the next bind.
        convertView.setTag(viewHolder);

        return convertView;
    }

    /**
     * Caches the row's views. The fields are refilled on every bind, so they always match the
     * current row.
     */
    private static class ViewHolder {
        TextView nDoc, datadoc, totDoc, ditta;
        LinearLayout itemRow;
        CheckBox action;

    }
}
