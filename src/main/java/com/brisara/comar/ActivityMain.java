/*
 * Home screen for an agent. On creation it sends the Firebase instance token to the server for the
 * agent, and it loads the agent's name and targa from the local database. On the first launch of a
 * day it also clears local article and pending-order data and starts a fresh article download.
 * Menu and bottom-navigation entries open other screens, printing, daily reports and article sync,
 * and each one passes on the agent code received in the launching intent. The codeAgent, fullName
 * and targa fields are set in onCreate and read later by the navigation methods and by printXE, so
 * those methods rely on onCreate having run.
 */
package com.brisara.comar;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivityMain extends AppCompatActivity {

    /**
     * Set in onCreate to the most recently created instance, so other classes can call back into
     * it.
     */
    public static ActivityMain instanceMain;
    /**
     * Holds the same activity as a Context and is assigned in onCreate after the permission
     * request.
     */
    static Context activityMainContext;
    String FROM = "ActivityMain";
    Toolbar toolbar;
    BluetoothAdapter bluetoothAdapter;
    String codeAgent;
    String fullName;
    String targa;
    String firebaseToken;
    BottomNavigationView bottomNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instanceMain = this;

        // The token arrives asynchronously. The listener reads codeAgent when it runs, and
        // codeAgent is assigned further down in onCreate from the intent extra. On failure the
        // exception is only logged and no token is saved.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("TAG", "getInstanceId failed", task.getException());
                    return;
                }
                String token = task.getResult().getToken();
                firebaseToken = token;

                // The token is sent to the server only when a connection is available; otherwise
                // it is kept only in firebaseToken for this instance.
                if (Utility.isConnectingToInternet(ActivityMain.this)) {
                    new AsyncSaveTokenToAgent(codeAgent, ActivityMain.this, firebaseToken).execute();
                }
            }
        });

        // Coarse location is requested with request code 4 when it is not yet granted. The request
        // is asynchronous, and onCreate carries on without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 4);
        }

        activityMainContext = this;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        toolbar = findViewById(R.id.toolbar);

        // BOTTOM NAVIGATION
        bottomNav = findViewById(R.id.bottom_nav);
        // Home is selected before the listener is attached, so this selection does not trigger
        // goTarget or goChat.
        bottomNav.setSelectedItemId(R.id.action_home);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_home:
                        // the user is already home, don't do anything
                        break;
                    case R.id.action_target:
                        goTarget();
                        break;
                    case R.id.action_chat:
                        goChat();
                        break;
                    default:
                        // Returning false for unknown items tells the view not to show them as
                        // selected.
                        return false;
                }
                return true;
            }
        });

        // The toolbar must be installed as the action bar before getSupportActionBar is called on
        // the next line; otherwise that call has no toolbar to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.mipmap.ic_comar);

        // The agent code comes only from the launching intent, and a missing extra leaves it null.
        // Every screen started from here passes it on under the same key.
        codeAgent = getIntent().getStringExtra("codeAgent");
        DBManager dataBaseManager = new DBManager(this);
        dataBaseManager.openDB();

        Cursor cursor = dataBaseManager.showAgentData(codeAgent);

        // If the cursor has more than one row, the last row's name and targa are the ones kept.
        while (cursor.moveToNext()) {
            fullName = cursor.getString(Utility.agent("name"));
            targa = cursor.getString(Utility.agent("targa"));
            String deposito = cursor.getString(Utility.agent("deposito"));

            // When the stored access day is missing or differs from today, local articles and
            // pending products are cleared and a new article download starts. Today's date is then
            // stored, so later launches on the same day skip this block. The date is written right
            // after the download is started, not after it finishes.
            if (cursor.getString(Utility.agent("day_access")) == null || !(cursor.getString(Utility.agent("day_access")).equals(Utility.getCurrentDate()))) {
                dataBaseManager.deleteAllArticle();
                dataBaseManager.deleteAllProductToOrder();
                new AsyncOnlyDownloadArticle(codeAgent, this, FROM).execute();
                dataBaseManager.updateAgentDayAccess(codeAgent, Utility.getCurrentDate());
            }
        }

        // The cursor and the database are closed here, while the download has only been started.
        cursor.close();
        dataBaseManager.closeDB();

    }

    /**
     * Asks for confirmation in a custom dialog. On confirm the whole local database is deleted and
     * the login screen replaces the task; on failure an error toast is shown and the user stays
     * here.
     */
    public void logout() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, 5);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alert_layout, null);
        alertDialogBuilder.setView(alertLayout);
        TextView tv = alertLayout.findViewById(R.id.alert_poweroff);
        tv.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        ImageView ok = alertLayout.findViewById(R.id.check);
        ImageView cancel = alertLayout.findViewById(R.id.close);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager dataBaseManager = new DBManager(ActivityMain.this);
                dataBaseManager.openDB();
                boolean result = DBHelper.deleteDatabase(ActivityMain.this);
                if (result) {
                    Intent i = new Intent(getApplicationContext(), ActivityLogin.class);
                    // NEW_TASK with CLEAR_TASK removes every activity of the task, so back cannot
                    // return to screens of the logged-out agent.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    Utility.smallToastDanger(ActivityMain.this, getResources().getString(R.string.ERROR_LOGOUT));
                }
                dataBaseManager.closeDB();
                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }


    public void door2door(View view) {
        Intent i = new Intent(getApplicationContext(), ActivityD2D.class);
        i.putExtra("codeAgent", codeAgent);
        startActivity(i);
    }

    public void activityDocument(View view) {
        Intent i = new Intent(getApplicationContext(), ActivityTentataVendita.class);
        i.putExtra("codeAgent", codeAgent);
        startActivity(i);
    }

    public void activityStore(View view) {
        Intent i = new Intent(getApplicationContext(), ActivityStore.class);
        i.putExtra("codeAgent", codeAgent);
        startActivity(i);
    }

    public void activityHome(View view) {
        // Launches a fresh instance of this same activity, so onCreate runs again, instanceMain is
        // repointed and the day-access check repeats.
        Intent i = new Intent(getApplicationContext(), ActivityMain.class);
        i.putExtra("codeAgent", codeAgent);
        startActivity(i);
    }

    public void activityClient(View view) {
        Intent i = new Intent(getApplicationContext(), ActivityClient.class);
        i.putExtra("codeAgent", codeAgent);
        startActivity(i);
    }

    public void activityEvadere(View view) {
        Intent i = new Intent(getApplicationContext(), ActivityEvadere.class);
        i.putExtra("codeAgent", codeAgent);
        startActivity(i);
    }

    /**
     * Both report methods need a connection; without one a toast is shown and no task starts.
     */
    public void summary() {
        if (Utility.isConnectingToInternet(this)) {
            new AsyncGenerateSummaryDaily(this, codeAgent).execute();
        } else {
            Utility.smallToastDanger(this, getResources().getString(R.string.NO_COPERTURA));
        }
    }

    public void xe() {
        if (Utility.isConnectingToInternet(this)) {
            new AsyncGenerateXe(this, codeAgent).execute();
        } else {
            Utility.smallToastDanger(this, getResources().getString(R.string.NO_COPERTURA));
        }
    }

    /**
     * Looks up the saved printer address, then prints the given rows on a background thread. The
     * printout carries the agent's name and targa and the current time formatted as day-month-year
     * hour:minute.
     */
    public void printXE(ArrayList<ModelDataXe> xeArray, int totQta) {
        String macAddress = "";
        SimpleDateFormat sdfPrint = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Calendar cal = Calendar.getInstance();
        DBManager dataBaseManager = new DBManager(this);
        dataBaseManager.openDB();
        Cursor cursorDevice = dataBaseManager.showDevice();
        // With no saved device, or with Bluetooth off, macAddress stays empty and nothing is
        // printed.
        if (cursorDevice.getCount() == 0) {
            Utility.smallToastDanger(this, getResources().getString(R.string.NONE_PRINTER));
        } else {
            // The adapter is fetched again here instead of reusing the value set in onCreate.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.isEnabled()) {
                // With several saved devices, the address from the last row is used.
                while (cursorDevice.moveToNext()) {
                    macAddress = cursorDevice.getString(Utility.device("address"));
                }
            }
        }
        cursorDevice.close();
        dataBaseManager.closeDB();
        if (macAddress.isEmpty()) {
            return;
        }

        String date = sdfPrint.format(cal.getTime());
        // The progress dialog is opened on the UI thread before the print thread starts.
        Utility.startDialog("Stampa Documento di trasporto in corso...", this);
        // A final copy is needed because macAddress is reassigned above and an anonymous class can
        // capture only effectively final locals.
        String finalMacAddress = macAddress;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread its own Looper, so a message queue exists on it while
                // ClassPrintXe runs. Looper.loop then blocks this thread until the looper is quit.
                Looper.prepare();
                ClassPrintXe cPrint = new ClassPrintXe(finalMacAddress, ActivityMain.this, xeArray, fullName, targa, date, totQta);
                cPrint.doConnectionTest();
                Looper.loop();
                Looper.myLooper().quit();
            }
        });

        thread.start();
    }

    /**
     * Request code 1000 links the enable prompt to the check in onActivityResult. When Bluetooth
     * is already on, the device picker opens directly.
     */
    public void printer() {
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1000);
        } else {
            Intent i = new Intent(this, ActivityBluetoothDevice.class);
            i.putExtra("codeAgent", codeAgent);
            startActivity(i);
        }
    }

    /**
     * After confirmation and with a connection, deletes local articles only, unlike onCreate,
     * which also clears pending products, and then starts a new download. Without a connection
     * nothing is deleted.
     */
    public void updateArticle() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, 5);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alert_layout, null);
        alertDialogBuilder.setView(alertLayout);
        TextView tv = alertLayout.findViewById(R.id.alert_poweroff);
        tv.setText(getResources().getString(R.string.DELET_ALREADY_SELL));
        final AlertDialog alertDialogPay = alertDialogBuilder.create();
        alertDialogPay.show();

        ImageView ok = alertLayout.findViewById(R.id.check);
        ImageView cancel = alertLayout.findViewById(R.id.close);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, so it is gone whether the sync starts or the
                // no-coverage toast appears.
                alertDialogPay.dismiss();
                if (Utility.isConnectingToInternet(ActivityMain.this)) {
                    DBManager dataBaseManager = new DBManager(ActivityMain.this);
                    dataBaseManager.openDB();
                    dataBaseManager.deleteAllArticle();
                    new AsyncOnlyDownloadArticle(codeAgent, ActivityMain.this, FROM).execute();
                    dataBaseManager.closeDB();
                } else {
                    Utility.smallToastDanger(ActivityMain.this, getString(R.string.NO_COPERTURA));
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogPay.dismiss();
            }
        });
    }

    public void goChat() {
        Intent i = new Intent(getApplicationContext(), ActivityChat.class);
        i.putExtra("codeAgent", codeAgent);
        startActivity(i);
    }

    public void goTarget() {
        Intent i = new Intent(getApplicationContext(), ActivityTarget.class);
        i.putExtra("codeAgent", codeAgent);
        startActivity(i);
    }

    /**
     * The picker opens whenever Bluetooth is on when the result arrives, whatever resultCode says.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the user accepted but Bluetooth is still off, the enable prompt is shown again.
        // Declining leaves it closed.
        if (requestCode == 1000) {
            if (bluetoothAdapter.isEnabled()) {
                Intent i = new Intent(this, ActivityBluetoothDevice.class);
                i.putExtra("codeAgent", codeAgent);
                startActivity(i);
            } else if (resultCode == RESULT_OK) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1000);
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.navigation_main, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click; unknown items return false so the
        // default handling continues.
        switch (item.getItemId()) {
            case R.id.printer:
                printer();
                return true;
            case R.id.summary:
                summary();
                return true;
            case R.id.sync:
                updateArticle();
                return true;
            case R.id.logout:
                logout();
                return true;
            case R.id.xe:
                xe();
                return true;
            default:
                return false;
        }
    }


}
