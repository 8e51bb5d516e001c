/*
 * Binds a list of orders with the client-row layout, filling in business name and address, and
 * opens ActivityDetailClient for the tapped row. The intent carries the agent code from the
 * constructor, the row's getCodeClient and getCodeListino values and a fixed fromClient marker.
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

public class AdapterD2DOrder extends ArrayAdapter<ModelD2DOrder> {

    private static class ViewHolder {
        TextView txtRagSocClient;
        TextView txtCode;
        TextView txtIndirizzoClient;
        LinearLayout rowItem;

    }

    Context context;
    String codeAgent;

    private ArrayList<ModelD2DOrder> dataSet;
    private int lastPosition = -1;

    public AdapterD2DOrder(ArrayList<ModelD2DOrder> data, Context context, String codeAgent) {
        // The client-list row layout is reused, so these rows share their view ids with
        // AdapterD2DClient.
        super(context, R.layout.row_d2d_client_list, data);
        this.dataSet = data;
        this.context = context;
        this.codeAgent = codeAgent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ModelD2DOrder dataModel = getItem(position);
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
        convertView.setTag(viewHolder);

        lastPosition = position;

        // Only the business name and address are filled in for an order row.
        viewHolder.txtRagSocClient.setText(dataModel.getRagSocClient());
        viewHolder.txtIndirizzoClient.setText(dataModel.getIndirizzoClient());

        viewHolder.rowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras come from the model bound to this row; "fromClient" is passed as both key
                // and value.
                Intent intent = new Intent(context, ActivityDetailClient.class);
                intent.putExtra("codeAgent", codeAgent);
                intent.putExtra("codeClient", dataModel.getCodeClient());
                intent.putExtra("codeListino", dataModel.getCodeListino());
                intent.putExtra("fromClient","fromClient");


                context.startActivity(intent);
            }
        });

        // Saved so the recycled-view branch above can get the holder back.
        convertView.setTag(viewHolder);

        return convertView;
    }
}
