/*
 * Lists devices by name and address and turns a tap on a row into saving that device. The click
 * handler writes the name and address through DBManager and shows a success or error toast. It
 * then opens ActivityBluetoothDevice on success or ActivityMain on failure, passing the agent code
 * along in both cases.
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

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterDevice extends ArrayAdapter<ModelDevice> {
    private ArrayList<ModelDevice> dataSet;
    Context context;
    /**
     * Agent code forwarded as the codeAgent extra to whichever activity opens after a tap.
     */
    String codeAgent;
    private int lastPosition = -1;

    // View lookup cache
    private static class ViewHolder {
        TextView txtName;
        TextView txtAddress;
        LinearLayout rowItem;
    }

    public AdapterDevice(ArrayList<ModelDevice> data, Context context, String codeAgent) {
        // The superclass keeps data as its backing list, so getItem(position) reads from the same
        // list as dataSet.
        super(context, R.layout.row_device_list, data);
        this.dataSet = data;
        this.context = context;
        this.codeAgent = codeAgent;

    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        final ModelDevice dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_device_list, parent, false);


        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Views are looked up again on every bind, recycled or not, so the holder always points at
        // this row's widgets.
        viewHolder.txtAddress = convertView.findViewById(R.id.device_address);
        viewHolder.txtName = convertView.findViewById(R.id.device_name);
        viewHolder.rowItem = convertView.findViewById(R.id.rowItem);

        lastPosition = position;

        viewHolder.txtAddress.setText(dataModel.getAddress());
        viewHolder.txtName.setText(dataModel.getName());

        // A new listener is attached on each bind, so a recycled row saves the device it currently
        // shows, captured in the final dataModel.
        viewHolder.rowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh DBManager is opened for each tap and closed in both branches before
                // navigating away.
                DBManager dbManager = new DBManager(context);
                dbManager.openDB();
                Map<String, String> queryValues = new HashMap<>();
                queryValues.put("name", dataModel.getName());
                queryValues.put("address", dataModel.getAddress());

                if (dbManager.insertDevice(queryValues)) {
                    dbManager.closeDB();
                    Utility.longToastSuccess(context, "Salvataggio del device avvenuto con successo!");
                    Intent i = new Intent(context, ActivityBluetoothDevice.class);
                    i.putExtra("codeAgent", codeAgent);
                    // No new-task flag is added, so context has to be one that can start
                    // activities directly, such as an Activity.
                    context.startActivity(i);
                } else {
                    dbManager.closeDB();
                    Utility.smallToastDanger(context, "Errore durante il salvataggio del device, riprovare!");
                    Intent i = new Intent(context, ActivityMain.class);
                    i.putExtra("codeAgent", codeAgent);
                    context.startActivity(i);
                }

            }
        });

        convertView.setTag(viewHolder);

        return convertView;
    }
}
