/*
 * Lists past DDT documents with a ditta letter, number and date, and reprints one when its row is
 * tapped. The tap reads saved printers through DBManager and, if Bluetooth is on, picks the last
 * saved address. It then shows a waiting dialog and hands that address and the document's ZPL to
 * ClassPrintDDT on a new thread. When no printer is saved or Bluetooth is off, the tap only shows
 * an error toast.
 */
package com.brisara.comar;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

    public class AdapterHistoryDDT extends ArrayAdapter<ModelHistoryDDT> {
        private ArrayList<ModelHistoryDDT> dataSet;
        Context context;
        String codeAgent;
        private int lastPosition = -1;

        // View lookup cache
        private static class ViewHolder {
            TextView ditta;
            TextView txtNumero;
            TextView txtData;
            ImageView action;
            LinearLayout itemRow;
        }

        public AdapterHistoryDDT(ArrayList<ModelHistoryDDT> data, Context context, String codeAgent) {
            super(context, R.layout.row_history, data);
            this.dataSet = data;
            this.context = context;
            this.codeAgent = codeAgent;
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            final ModelHistoryDDT dataModel = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            final ViewHolder viewHolder; // view lookup cache stored in tag

            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.row_history, parent, false);


            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.ditta = convertView.findViewById(R.id.ditta);
            viewHolder.txtNumero = convertView.findViewById(R.id.numero);
            viewHolder.txtData = convertView.findViewById(R.id.data);
            viewHolder.action = convertView.findViewById(R.id.action);
            viewHolder.itemRow = convertView.findViewById(R.id.itemRow);

            lastPosition = position;
            // Only the exact string "1" shows C in the dark primary colour; any other value shows
            // R in the dark accent colour.
            if(dataModel.getDitta().equals("1")){
                viewHolder.ditta.setText("C");
                viewHolder.ditta.setTextColor(convertView.getResources().getColor(R.color.colorPrimaryDark));

            }else{
                viewHolder.ditta.setText("R");
                viewHolder.ditta.setTextColor(convertView.getResources().getColor(R.color.colorAccentDark));

            }
            // The number is prefixed, so order 42 shows as "DDT n° 42".
            viewHolder.txtNumero.setText("DDT n° "+dataModel.getNumOrder());
            viewHolder.txtData.setText(dataModel.getDate());

            // The listener is bound anew on each bind, so the tap prints the document of the row
            // currently shown, captured in the final dataModel.
            viewHolder.itemRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBManager dbManager = new DBManager(context);
                    dbManager.openDB();

                    String address = "";

                    Cursor cursorDevice = dbManager.showDevice();

                    // An empty device table stops here with a toast, and nothing is printed.
                    if (cursorDevice.getCount() == 0){
                        Utility.smallToastDanger(context,context.getResources().getString(R.string.NONE_PRINTER));
                    }else{
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (mBluetoothAdapter.isEnabled()){
                            // the last saved device is used as printer
                            while (cursorDevice.moveToNext()) {
                                // Each row overwrites address, so after the loop it holds the
                                // address column of the final row.
                                address = cursorDevice.getString(Utility.device("address"));
                            }

                            Utility.startDialog(context.getResources().getString(R.string.PRINT_LABEL), context);

                            // Copied into a final local because the anonymous Runnable can only
                            // capture effectively final variables, and the cursor may be closed
                            // before the thread reads anything.
                            final String finalMacAddress = address;
                            Thread t = new Thread(new Runnable() {
                                public void run() {
                                    // The printing thread gets its own Looper so that code on it
                                    // which needs one, such as creating a Handler, can run;
                                    // Looper.loop() then blocks this thread until that looper is
                                    // quit.
                                    Looper.prepare();
                                    ClassPrintDDT testClass = new ClassPrintDDT(finalMacAddress, context, dataModel.getZpl());
                                    testClass.doConnectionTest();
                                    Looper.loop();
                                    Looper.myLooper().quit();
                                }
                            });
                            t.start();
                        }else{
                            Utility.smallToastDanger(context,context.getResources().getString(R.string.ACTIVE_BLUETOOTH));
                        }
                    }
                    // Cursor and database are closed right after the thread starts, since the
                    // thread only needs the copied address, the context and the ZPL.
                    cursorDevice.close();
                    dbManager.closeDB();
                }
            });

            convertView.setTag(viewHolder);

            return convertView;
        }
    }
