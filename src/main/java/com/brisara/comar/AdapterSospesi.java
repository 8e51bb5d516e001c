/*
 * Lists a client's outstanding documents with company, entry, document number, due date and
 * formatted total, each with a checkbox. Ticking a checkbox opens a payment dialog where the user
 * types an amount or chooses to pay the whole total. On confirm the record's paid amount is set,
 * it is passed to ActivitySospesiClienti, and it is added to a local selection. Unticking removes
 * the record from both. The selection list is the shared state that decides each checkbox's ticked
 * state when rows are rebound, and all dialogs run on the static
 * ActivitySospesiClienti.instanceActivityDetailClient.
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
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterSospesi extends ArrayAdapter<ModelSospesi> implements View.OnClickListener {

    /**
     * Same list handed to ArrayAdapter as its backing data, read through getItem.
     */
    private ArrayList<ModelSospesi> dataSet;
    Context context;
    String codeAgent;

    // View lookup cache
    private static class ViewHolder {

        TextView ditta;
        TextView partita;
        TextView nDoc;
        TextView scadc;
        TextView totDoc;
        CheckBox action;


    }

    public AdapterSospesi(ArrayList<ModelSospesi> data, Context context, String codeAgent) {
        super(context, R.layout.row_sospesi_list, data);
        this.dataSet = data;
        this.context = context;
        this.codeAgent = codeAgent;

    }


    @Override
    public void onClick(View v) {

        int position = (Integer) v.getTag();
        Object object = getItem(position);
        ModelSospesi dataModel = (ModelSospesi) object;
        CheckBox box = (CheckBox) v;

        switch (v.getId()) {


        }
    }

    private int lastPosition = -1;
    /**
     * Records confirmed in the payment dialog. Because rows are recycled, a checkbox's state is
     * rebuilt from this list on each bind and not from the view.
     */
    private ArrayList<ModelSospesi> selectedItems = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ModelSospesi dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        AdapterSospesi.ViewHolder viewHolder; // view lookup cache stored in tag

        // Inflation and view lookup happen only for a new row; the holder is kept in the row's tag
        // for reuse.
        if (convertView == null) {

            viewHolder = new AdapterSospesi.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_sospesi_list, parent, false);

            viewHolder.ditta = (TextView) convertView.findViewById(R.id.ditta);
            viewHolder.partita = (TextView) convertView.findViewById(R.id.partita);
            viewHolder.nDoc = (TextView) convertView.findViewById(R.id.ndoc);
            viewHolder.scadc = (TextView) convertView.findViewById(R.id.scaDoc);
            viewHolder.totDoc = (TextView) convertView.findViewById(R.id.toDoc);
            viewHolder.action = (CheckBox) convertView.findViewById(R.id.action);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdapterSospesi.ViewHolder) convertView.getTag();
        }

        lastPosition = position;

        // Maps the company code to a display label. Codes other than "1" and "2" leave the
        // TextView as it was, which in a recycled row is the previous record's label.
        switch (dataModel.getDitta()) {
            case "1":
                viewHolder.ditta.setText("ACME");
                break;
            case "2":
                viewHolder.ditta.setText("RENT");
                break;
        }

        viewHolder.partita.setText(dataModel.getPartita());
        viewHolder.nDoc.setText(dataModel.getNDoc());
        viewHolder.scadc.setText(dataModel.getScad());

        // The stored total is parsed to a double, reformatted with Utility.formattingValue, and
        // shown with a euro sign.
        viewHolder.totDoc.setText(Utility.formattingValue(Utility.formattingStringToDouble(dataModel.getTotDoc())) + " €");

        // Re-derives the tick from selectedItems; contains relies on ModelSospesi equality to find
        // the record.
        viewHolder.action.setChecked(selectedItems.contains(dataModel));
        final ViewHolder finalViewHolder=viewHolder;
        // The click listener runs after the checkbox has toggled, so isChecked reports the new
        // state: ticked opens the payment dialog, unticked removes the record.
        viewHolder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (finalViewHolder.action.isChecked()){


                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySospesiClienti.instanceActivityDetailClient, 5);

                    LayoutInflater inflater = ActivitySospesiClienti.instanceActivityDetailClient.getLayoutInflater();
                    final View alertDialog = inflater.inflate(R.layout.alert_sospesi_old, null);

                    builder.setView(alertDialog);



                    final EditText importo = (EditText) alertDialog.findViewById(R.id.importo);
                    // The hint shows the document total as the amount to pay.
                    importo.setHint(dataModel.getTotDoc());



                    final AlertDialog alertDialog1 = builder.create();
                    // The dialog cannot be dismissed by back or an outside tap, so it ends only
                    // through confirm or close, which keep the checkbox and selection in step.
                    alertDialog1.setCancelable(false);


                    alertDialog1.show();

                    CheckBox all=(CheckBox) alertDialog.findViewById(R.id.all);

                    // Ticking "all" clears and disables the amount field, since the whole total
                    // will be used; unticking restores the hint and focus.
                    all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked){

                                importo.setText("");
                                importo.setHint("");
                                importo.setEnabled(false);

                            }else{
                                importo.setHint(dataModel.getTotDoc());
                                importo.setEnabled(true);
                                importo.requestFocus();
                            }
                        }
                    });


                    ImageView check = (ImageView) alertDialog.findViewById(R.id.check);
                    ImageView cancel = (ImageView) alertDialog.findViewById(R.id.close);


                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Accepts when either an amount was typed or "all" is ticked;
                            // otherwise a toast asks for input and the dialog stays open.
                            if (!importo.getText().toString().isEmpty() && importo.getText().toString() != null || all.isChecked()){

                                if (all.isChecked()){
                                    // Paying everything records the document total itself as the
                                    // paid amount.
                                    dataModel.setImportoPagato(dataModel.getTotDoc());
                                }else{
                                    dataModel.setImportoPagato(importo.getText().toString());
                                }

                                Utility.hideSoftKeyboard(ActivitySospesiClienti.instanceActivityDetailClient);

                                // The activity is told first, then the record joins selectedItems
                                // so later rebinds show it ticked.
                                ActivitySospesiClienti.instanceActivityDetailClient.addItemToSuspededEnd(dataModel);
                                selectedItems.add(dataModel);

                                alertDialog1.dismiss();

                            }else{
                                java.lang.String toastDanger = context.getResources().getString(R.string.SELECT_ESITO);
                                Utility.smallToastDanger(context, toastDanger);
                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utility.hideSoftKeyboard(ActivitySospesiClienti.instanceActivityDetailClient);
                            // Closing without confirming unticks the box, since the record was
                            // never added to the selection.
                            finalViewHolder.action.setChecked(false);
                            alertDialog1.dismiss();
                        }
                    });
                }else{

                    Utility.hideSoftKeyboard(ActivitySospesiClienti.instanceActivityDetailClient);

                    // Unticking removes the record from the activity's list and from the local
                    // selection so both stay consistent.
                    ActivitySospesiClienti.instanceActivityDetailClient.removeItemToSuspededEnd(dataModel);
                    selectedItems.remove(dataModel);

                }

            }
        });


        return convertView;
    }
}
