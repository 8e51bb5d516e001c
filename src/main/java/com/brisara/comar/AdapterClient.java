/*
 * Shows each client as a list row with company name, VAT number, a one-letter company badge,
 * client code and address. The client code gets a destination suffix when one exists. Tapping a
 * row opens ActivityDetailClient with the client's identifiers and the agent code as intent
 * extras.
 */
package com.brisara.comar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterClient extends ArrayAdapter<ModelClient> {

    private ArrayList<ModelClient> dataSet;
    Context context;
    String codeAgent;
    /**
     * Caches the row's views. It is refilled on every bind and kept as the row's tag.
     */
    private static class ViewHolder {
        LinearLayout rowItem;
        TextView txtRagSocClient, ditta, txtCode, txtPiva, txtIndirizzoClient;

    }

    public AdapterClient(ArrayList<ModelClient> data, Context context, String codeAgent) {
        super(context, R.layout.row_client_list, data);
        this.dataSet = data;
        this.context = context;
        this.codeAgent = codeAgent;


    }
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ModelClient dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final AdapterClient.ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new AdapterClient.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_client_list, parent, false);

        } else {
            viewHolder = (AdapterClient.ViewHolder) convertView.getTag();

        }
        viewHolder.ditta = convertView.findViewById(R.id.ditta);
        viewHolder.txtRagSocClient = convertView.findViewById(R.id.ragSocClient);
        viewHolder.txtCode = convertView.findViewById(R.id.code);
        viewHolder.txtPiva = convertView.findViewById(R.id.piva);
        viewHolder.txtIndirizzoClient = convertView.findViewById(R.id.indirizzoClient);
        viewHolder.rowItem = convertView.findViewById(R.id.rowItem);
        convertView.setTag(viewHolder);
        lastPosition = position;

        viewHolder.txtRagSocClient.setText(dataModel.getRagSocClient());
        viewHolder.txtPiva.setText("Piva: " + dataModel.getPiva());
        // Ditta "1" shows a "C" badge in the primary dark colour; any other value shows "R" in the
        // accent dark colour.
        if(dataModel.getDitta().equals("1")){
            viewHolder.ditta.setText("C");
            viewHolder.ditta.setTextColor(convertView.getResources().getColor(R.color.colorPrimaryDark));
        }else{
            viewHolder.ditta.setText("R");
            viewHolder.ditta.setTextColor(convertView.getResources().getColor(R.color.colorAccentDark));
        }

        // A destination code that is empty or the literal text "null" counts as absent. Example:
        // code "C10" with destination "3" displays "C10-3", while with no destination it displays
        // just "C10".
        if(dataModel.getCodDest().equals("null") || dataModel.getCodDest().isEmpty()){
            viewHolder.txtCode.setText(dataModel.getCodeClient());
        }else{
            viewHolder.txtCode.setText(dataModel.getCodeClient() + "-" + dataModel.getCodDest());
        }

        viewHolder.txtIndirizzoClient.setText(dataModel.getIndirizzoClient());

        // The listener captures this row's model, so the extras always describe the tapped client.
        // The "fromClient" extra tells the detail screen where it was opened from.
        viewHolder.rowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ActivityDetailClient.class);
                i.putExtra("codeAgent", codeAgent);
                i.putExtra("codeClient", dataModel.getCodeClient());
                i.putExtra("codeDitta", dataModel.getDitta());
                i.putExtra("codeDest", dataModel.getCodDest());
                i.putExtra("codeListino", dataModel.getCodeListino());
                i.putExtra("fromClient", "fromClient");
                context.startActivity(i);
            }
        });

        convertView.setTag(viewHolder);

        return convertView;
    }
}
