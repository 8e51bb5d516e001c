/*
 * Lets the user pick a Bluetooth device. On creation it reads the stored device from the local
 * database and, if there is one, lists it through AdapterLinkedDevice; otherwise it starts
 * Bluetooth discovery and lists what is found through AdapterDevice. Discovery results arrive
 * through deviceListReciver, which appends each device to the shared modelDevice list and rebuilds
 * the list adapter, closing the progress dialog opened in discoverDevice. The selected flag set by
 * the database read picks the page title and hides the sync menu item. codeAgent from the
 * launching intent is handed to the adapters and back to ActivityMain.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class ActivityBluetoothDevice extends AppCompatActivity {
    ListView listaDevice;
    BluetoothAdapter bluetoothAdapter; //variabel global
    ArrayList<ModelDevice> modelDevice;
    AdapterDevice adapter;
    AdapterLinkedDevice adapterLinkedDevice;
    /**
     * Static reference set in onCreate, so it points at the most recently created screen.
     */
    static ActivityBluetoothDevice instanceActivityBluetoothDevice;
    String codeAgent;
    String nameDevice;
    String addressDevice;
    /**
     * Becomes true as soon as the device table returns a row, and nothing here sets it back to
     * false.
     */
    boolean selected = false;

    Toolbar toolbar;
    TextView titlePage;

    private final BroadcastReceiver deviceListReciver = new BroadcastReceiver() { //untuk discover device bluetooth
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            System.out.println("EVENT =>"+action);
            //state differents event from adapter
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ignored
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // ignored
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice deviceEvent = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Every found device is stored, even one whose name is null, so the list can show
                // unnamed entries.
                modelDevice.add(new ModelDevice(deviceEvent.getName(), deviceEvent.getAddress()));

                // getName can return null, so the name is checked before comparing it.
                if(deviceEvent.getName()!=null) {
                    // A device named exactly "zebra" (case-sensitive) shows the list right away
                    // instead of waiting for discovery to finish. Devices found later are still
                    // added to modelDevice but only appear when the adapter is rebuilt again.
                    if (deviceEvent.getName().equals("zebra")) {
                        adapter = new AdapterDevice(modelDevice,ActivityBluetoothDevice.this, codeAgent);
                        listaDevice.setAdapter(adapter);
                        Utility.stopDialog();
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                // When discovery ends, every device collected so far is shown and the dialog is
                // closed.
                adapter = new AdapterDevice(modelDevice,ActivityBluetoothDevice.this, codeAgent);
                listaDevice.setAdapter(adapter);
                Utility.stopDialog();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_device);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        modelDevice =new ArrayList<ModelDevice>();
        instanceActivityBluetoothDevice=this;
        titlePage = (TextView) findViewById(R.id.titlePage);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Drawable backI =  getResources().getDrawable(R.drawable.bs_ic_back);
        toolbar.setNavigationIcon(backI);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // codeAgent is passed on to both adapters and to ActivityMain in back().
        codeAgent=this.getIntent().getStringExtra("codeAgent");
        //listview printer
        listaDevice = (ListView) findViewById(R.id.listDevice);
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        Cursor cursor = dbManager.showDevice();

        // Only the last row's name and address survive the loop. With three stored rows, the third
        // one is shown; with none, selected stays false and discovery starts.
        while(cursor.moveToNext()) {
            nameDevice=cursor.getString(Utility.device("name"));
            addressDevice=cursor.getString(Utility.device("address"));
            selected=true;

        }
        cursor.close();
        dbManager.closeDB();

        // A stored device skips discovery entirely, so the receiver is never registered on this
        // path.
        if(selected){
            titlePage.setText(getResources().getString(R.string.BT_LINKED));
            modelDevice.add(new ModelDevice(nameDevice, addressDevice));
            adapterLinkedDevice = new AdapterLinkedDevice(modelDevice,ActivityBluetoothDevice.this, codeAgent);
            listaDevice.setAdapter(adapterLinkedDevice);
        }else {
            titlePage.setText(getResources().getString(R.string.SEARCH_BT));
            discoverDevice();
        }
    }

    public void discoverDevice(){
        Utility.startDialog(getResources().getString(R.string.FIND_DEVICE),this);
        // Discovery starts before the receiver is registered. The started and state-change events
        // are ignored by the receiver anyway. When it can't start (Bluetooth off), no finished
        // event will close the dialog, so it is closed here.
        if (!bluetoothAdapter.startDiscovery()) {
            Utility.stopDialog();
        }
        // Register the broadcast receiver for different Bluetooth action which will be broadcast during discovery
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentfilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentfilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentfilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(deviceListReciver, intentfilter);
    }
    @Override
    protected void onDestroy() {
        // A discovery started here ends with the screen, and its receiver is released; without
        // one, unregisterReceiver throws and there is nothing to cancel.
        try {
            unregisterReceiver(deviceListReciver);
            // Discovery is cancelled only after unregistering succeeds. When the receiver was
            // never registered, the exception skips this call.
            bluetoothAdapter.cancelDiscovery();
        } catch (IllegalArgumentException notRegistered) {
        }
        super.onDestroy();
    }

    /**
     * Rereads the stored device like onCreate does, but adds it to modelDevice without clearing
     * the list, so entries from earlier discovery or earlier syncs stay in front of it.
     */
    public void sync(){
        DBManager dbManager = new DBManager(ActivityBluetoothDevice.this);
        dbManager.openDB();
        Cursor cursor = dbManager.showDevice();

        while(cursor.moveToNext()) {
            nameDevice=cursor.getString(Utility.device("name"));
            addressDevice=cursor.getString(Utility.device("address"));
            selected=true;

        }
        cursor.close();
        dbManager.closeDB();
        if(selected){
            modelDevice.add(new ModelDevice(nameDevice, addressDevice));
            adapterLinkedDevice = new AdapterLinkedDevice(modelDevice,ActivityBluetoothDevice.this, codeAgent);
            listaDevice.setAdapter(adapterLinkedDevice);

        }else {
            // With still no stored device, discovery runs again and registers the receiver again.
            discoverDevice();
        }

    }

    /**
     * Opens ActivityMain with the agent code. This screen is not finished, so it stays on the back
     * stack.
     */
    public void back(){

        Intent intent = new Intent(this,ActivityMain.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.navigation_printer, menu);

        // The sync item is hidden only when a device was already stored at the time the menu is
        // built.
        if(selected){

            MenuItem item = menu.findItem(R.id.sync);
            item.setVisible(false);
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        if (id == R.id.logout) {
            logout();

            return true;
        }else if(id==R.id.sync){
            sync();
            return true;
        }


        // Returning false leaves ids other than logout and sync to default handling.
        return false;
    }
    public void logout(){

        // The layout alert_layout supplies the message text and the check and close icons used as
        // buttons.
        AlertDialog.Builder alert = new AlertDialog.Builder(this, 5);
        LayoutInflater inflater = getLayoutInflater();
        View AlertStock = inflater.inflate(R.layout.alert_layout, null);
        alert.setView(AlertStock);

        TextView shutdown = (TextView) AlertStock.findViewById(R.id.alert_poweroff);
        shutdown.setText(getResources().getString(R.string.CONFIRM_LOGOUT));

        final android.app.AlertDialog a = alert.create();
        a.show();
        ImageView check = (ImageView) AlertStock.findViewById(R.id.check);
        ImageView close = (ImageView) AlertStock.findViewById(R.id.close);

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager dbManager = new DBManager(ActivityBluetoothDevice.this);
                dbManager.openDB();
                // Removes the whole app database by name and reports whether it was deleted.
                boolean deleted = deleteDatabase("comar_sqlite_database");
                if(deleted){
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    // Clearing the task opens the login screen as the only activity, so back
                    // navigation cannot return to screens from the logged-out session.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    Utility.smallToastDanger(ActivityBluetoothDevice.this,getResources().getString(R.string.ERROR_LOGOUT));
                }
                // The database manager is closed and the dialog dismissed whether or not the
                // delete succeeded.
                dbManager.closeDB();
                a.dismiss();
            }

        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel just dismisses the dialog and leaves the database untouched.
                a.dismiss();
            }
        });
    }
}
