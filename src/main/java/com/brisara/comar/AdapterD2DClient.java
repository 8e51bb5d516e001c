/*
 * Binds the client list, showing business name, code and full address in each row, and opens
 * ActivityD2DNewOrder for the tapped client. The client's fields are copied into a string map that
 * goes as a Serializable extra, together with the agent code and the FROM value given to the
 * constructor.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterD2DClient extends ArrayAdapter<ModelD2DClient> {

    private static class ViewHolder {
        TextView txtRagSocClient;
        TextView txtCode;
        TextView txtIndirizzoClient;
        LinearLayout rowItem;

    }

    Context context;
    /**
     * Agent code and FROM value are passed unchanged to the new-order screen on each row tap.
     */
    String codeAgent;
    String FROM;
    private ArrayList<ModelD2DClient> dataSet;
    private int lastPosition = -1;

    public AdapterD2DClient(ArrayList<ModelD2DClient> data, Context context, String codeAgent, String FROM) {
        super(context, R.layout.row_d2d_client_list, data);
        this.dataSet = data;
        this.context = context;
        this.FROM = FROM;
        this.codeAgent = codeAgent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ModelD2DClient dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        // Reuses the holder from the tag when a row is recycled; otherwise inflates a new row.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_d2d_client_list, parent, false);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtRagSocClient = (TextView) convertView.findViewById(R.id.ragSocClient);
        viewHolder.txtCode = (TextView) convertView.findViewById(R.id.code);
        viewHolder.txtIndirizzoClient = (TextView) convertView.findViewById(R.id.indirizzoClient);
        viewHolder.rowItem = (LinearLayout) convertView.findViewById(R.id.rowItem);
        // Tagging right after the lookup lets the next recycle of this row find its holder.
        convertView.setTag(viewHolder);

        lastPosition = position;

        viewHolder.txtRagSocClient.setText(dataModel.getBusinnessName());
        viewHolder.txtCode.setText(dataModel.getCodeClient());
        viewHolder.txtIndirizzoClient.setText(dataModel.getFullAddress());

        // The listener captures this bind's dataModel, so binding a recycled row again replaces it
        // with one for the new client.
        viewHolder.rowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each client field goes in under a fixed string key; HashMap accepts null values,
                // so a missing field is stored as null rather than failing.
                Map<String, String> map = new HashMap<>();
                map.put("client_code", dataModel.getCodeClient());
                map.put("id_anag", dataModel.getIdAnag());
                map.put("nome", dataModel.getName());
                map.put("cognome", dataModel.getLastname());
                map.put("ragione_sociale", dataModel.getBusinnessName());
                map.put("email", dataModel.getEmail());
                map.put("tel", dataModel.getPhone());
                map.put("cf", dataModel.getCf());
                map.put("indirizzo", dataModel.getAddress());
                map.put("citta", dataModel.getCity());
                map.put("provincia", dataModel.getProvince());
                map.put("cap", dataModel.getCap());
                map.put("sex", dataModel.getSesso());


                Intent intent = new Intent(context, ActivityD2DNewOrder.class);
                intent.putExtra("codeAgent", codeAgent);
                intent.putExtra("FROM", FROM);
                // HashMap implements Serializable, which is why the cast succeeds and the map can
                // travel as an Intent extra.
                intent.putExtra("mapClient", (Serializable) map);
                context.startActivity(intent);
            }
        });

        convertView.setTag(viewHolder);

        return convertView;
    }
}
