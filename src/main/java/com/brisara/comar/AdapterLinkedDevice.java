/*
 * Fills a list of linked devices, one row per ModelDevice, showing its name and address. A long
 * press on a row shows a progress dialog and runs a connection test against that device's address
 * on a new background thread. The delete icon opens a confirmation dialog built on the activity
 * held in ActivityBluetoothDevice.instanceActivityBluetoothDevice. Confirming deletes the device
 * from the database by address and, on success, starts ActivityBluetoothDevice again with the
 * agent code as an extra, so the list is rebuilt from stored data rather than edited in place.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterLinkedDevice extends ArrayAdapter<ModelDevice> {
    /**
     * Keeps the same list that is handed to the superclass, which is where getItem reads rows
     * from.
     */
    private ArrayList<ModelDevice> dataSet;
    Context context;
    /**
     * Agent code forwarded as the "codeAgent" extra when the device screen is started again after
     * a successful delete.
     */
    String codeAgent;

    /**
     * Per-row cache of child views, stored as the row view's tag so a recycled row brings its own
     * holder along.
     */
    private static class ViewHolder {
        TextView txtName;
        TextView txtAddress;
        ImageView delete;
        LinearLayout rowItem;
    }

    public AdapterLinkedDevice(ArrayList<ModelDevice> data, Context context, String codeAgent) {
        // The superclass gets the row layout too, but getView inflates it itself and never calls
        // super.getView.
        super(context, R.layout.row_device_linked_list, data);
        this.dataSet = data;
        this.context = context;
        this.codeAgent = codeAgent;

    }

    private int lastPosition = -1;

    /**
     * Reuses convertView when the list offers one, otherwise inflates a new row; in both cases the
     * holder's views are looked up again, the texts are set, and both listeners are attached anew,
     * replacing those left from the row's previous position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // get data item for this position
        final ModelDevice dataModel = getItem(position);
        // check if existing view is being reused, otherwise inflate view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_device_linked_list, parent, false);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        viewHolder.txtAddress = (TextView) result.findViewById(R.id.device_address);
        viewHolder.txtName = (TextView) result.findViewById(R.id.device_name);
        viewHolder.delete = (ImageView) result.findViewById(R.id.delete);
        viewHolder.rowItem = (LinearLayout) result.findViewById(R.id.rowItem);


        lastPosition = position;

        viewHolder.txtAddress.setText(dataModel.getAddress());
        viewHolder.txtName.setText(dataModel.getName());

        viewHolder.rowItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The progress dialog is shown on the UI thread before any background work begins.
                Utility.startDialog("Configurazione in corso...", context);

                // Test the printer connection on a background thread with its own looper
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Looper.prepare must run before anything on this thread that needs a
                        // Looper, such as a Handler built without an explicit looper; calling it
                        // twice on one thread throws.
                        Looper.prepare();
                        ClassPrinterConnection printerConnection = new ClassPrinterConnection(dataModel.getAddress().toString(), context);
                        // The test call returns before the looper is told to quit, so messages it
                        // posted to this thread's queue are still handled by loop() below.
                        printerConnection.doConnectionTest();
                        // quitSafely() lets loop() process the messages already queued on this
                        // thread and then return, so the thread ends.
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }

                }).start();


                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });


        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View vista) {
                // The dialog is built on the activity in the static field, not on the adapter's
                // context, so that field must refer to a running activity whenever delete is
                // tapped.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityBluetoothDevice.instanceActivityBluetoothDevice, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                LayoutInflater inflater = ActivityBluetoothDevice.instanceActivityBluetoothDevice.getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.alert_layout, null);
                alertDialog.setView(dialogView);
                TextView title = (TextView) dialogView.findViewById(R.id.alert_poweroff);
                title.setText(ActivityBluetoothDevice.instanceActivityBluetoothDevice.getResources().getString(R.string.CONFIRM_DELETE));
                final AlertDialog alert = alertDialog.create();
                alert.show();

                ImageView imgCheck = (ImageView) dialogView.findViewById(R.id.check);
                ImageView imgClose = (ImageView) dialogView.findViewById(R.id.close);


                imgCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vista) {

                        // A new DBManager is created and opened on each confirmation; the row is
                        // identified only by the device address.
                        DBManager dbManager = new DBManager(context);
                        dbManager.openDB();
                        // On success the screen is restarted through a new intent carrying
                        // codeAgent instead of removing the item from dataSet; on failure the
                        // dialog closes and only an error toast appears.
                        if (dbManager.deleteDevice(dataModel.getAddress()) == true) {
                            Utility.longToastSuccess(context, context.getResources().getString(R.string.DELETE_COMPLETE));
                            alert.dismiss();
                            Intent intent = new Intent(context, ActivityBluetoothDevice.class);
                            intent.putExtra("codeAgent", codeAgent);
                            context.startActivity(intent);
                        } else {
                            alert.dismiss();
                            Utility.smallToastDanger(context, context.getResources().getString(R.string.DELETE_ERROR));
                        }
                    }
                });


                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vista) {
                        alert.dismiss();
                    }
                });

            }
        });
        // Same object as result in both branches above.
        return convertView;
    }
}
