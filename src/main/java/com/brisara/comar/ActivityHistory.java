/*
 * Shows a client's DDT history and lets the user narrow it by a date picked from a calendar
 * dialog. onCreate reads the agent, client, destination, company codes and the business name from
 * the launching intent, then requests the history once with a null date. search repeats the
 * request with the date field's text. generateList installs whatever adapter it is handed into the
 * list. The rest is navigation: back to the client detail screen, the bottom-bar screens, and a
 * confirmed logout that deletes the local database and restarts at login.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ActivityHistory extends AppCompatActivity {

    /**
     * Set in onCreate to the instance being created, so it always points at the most recently
     * created history screen.
     */
    static ActivityHistory instanceActivityHistory;
    ListView lista;
    String codeAgent,codeClient,codeDest,codeDitta,ragSoc;
    TextView titlePage;
    Toolbar toolbar;
    TextInputLayout dataDDT;
    String FROM = "activityHistory";
    /**
     * Null when onCreate sends the first request. search overwrites it with the field's text,
     * which is an empty string if no date was picked.
     */
    String dataHystory = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        instanceActivityHistory = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is hidden because titlePage, set below, carries the heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        lista = (ListView) findViewById(R.id.listHistory);
        titlePage = (TextView) findViewById(R.id.titlePage);

        Intent intent = getIntent();
        codeAgent = intent.getStringExtra("codeAgent");
        codeClient = intent.getStringExtra("codeClient");
        codeDest = intent.getStringExtra("codeDest");
        codeDitta = intent.getStringExtra("codeDitta");
        ragSoc = intent.getStringExtra("ragSoc");

        // The business name goes on a second line. If the intent lacks "ragSoc", Java string
        // concatenation prints the word null there.
        titlePage.setText(getResources().getString(R.string.HISTORY_DDT) + "\n" + ragSoc);

        dataDDT = (TextInputLayout)findViewById(R.id.ddtDate);
        // The text box is disabled, so the only way to fill it is through the start icon's date
        // picker below.
        dataDDT.getEditText().setEnabled(false);
        // Shared by the picker's listener and the icon's click handler. The first dialog opens on
        // the current date, and later ones reopen on the last date chosen.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // DatePicker months are zero-based like Calendar.MONTH, so the value passes
                // through unchanged. For example, index 2 is March and is printed as 03 by the
                // pattern below.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "dd/MM/yyyy";
                // The pattern is all numeric, so the Italian locale only fixes the digits and
                // separators. The day and month are zero-padded to two digits.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ITALY);

                dataDDT.getEditText().setText(sdf.format(myCalendar.getTime()));
            }

        };

        // The picker is opened from the field's start icon, not from the field itself, since the
        // field is disabled.
        dataDDT.setStartIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ActivityHistory.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Without a connection no request is made and the list stays as it is, with only a warning
        // toast shown.
        if(Utility.isConnectingToInternet(this)){
            System.out.println("AGENTE => " + codeAgent);
            System.out.println("CLIENTE => " + codeClient);
            System.out.println("DEST => " + codeDest);
            new AsyncGetHistory(this, codeAgent, codeClient, codeDest, dataHystory).execute();
        } else {
            Utility.smallToastDanger(ActivityHistory.this,getResources().getString(R.string.NO_COPERTURA));
        }

    }

    /**
     * Each call replaces the list's adapter, so every search's results replace the previous ones.
     */
    public void generateList(AdapterHistoryDDT adapterHistoryDDT){
        lista.setAdapter(adapterHistoryDDT);
    }

    public void search(View v){
        // The value is stored in the field rather than a local, so it is kept for the activity's
        // lifetime.
        dataHystory = dataDDT.getEditText().getText().toString();
        if(Utility.isConnectingToInternet(this)){
            new AsyncGetHistory(this, codeAgent, codeClient, codeDest, dataHystory).execute();
        } else {
            Utility.smallToastDanger(ActivityHistory.this,getResources().getString(R.string.NO_COPERTURA));
        }
    }

    /**
     * Returns to the client detail screen with the same codes, plus the marker "fromHistory" under
     * "fromClient" to identify where it came from.
     */
    public void back(){
        Intent intent = new Intent(getApplicationContext(),ActivityDetailClient.class);
        intent.putExtra("codeAgent", codeAgent);
        intent.putExtra("codeClient", codeClient);
        intent.putExtra("codeDest", codeDest);
        intent.putExtra("codeDitta", codeDitta);
        intent.putExtra("fromClient", "fromHistory");
        ActivityHistory.this.startActivity(intent);
    }

    /**
     * The bottom-bar screens are given only the agent code, not the client context.
     */
    public void activityHome(View v){
        Intent intent = new Intent(getApplicationContext(),ActivityMain.class);
        intent.putExtra("codeAgent", codeAgent);
        ActivityHistory.this.startActivity(intent);
    }

    public void activityClient(View v){
        Intent intent = new Intent(getApplicationContext(),ActivityClient.class);
        intent.putExtra("codeAgent", codeAgent);
        ActivityHistory.this.startActivity(intent);
    }

    public void activityDocument(View v){
        Intent intent = new Intent(getApplicationContext(),ActivityTentataVendita.class);
        intent.putExtra("codeAgent", codeAgent);
        ActivityHistory.this.startActivity(intent);
    }

    /**
     * Builds a confirmation dialog from alert_layout. Its check icon deletes the database named
     * "comar_sqlite_database" through Activity.deleteDatabase. Its close icon just dismisses the
     * dialog.
     */
    public void logout(){
        AlertDialog.Builder onBock = new AlertDialog.Builder(this,5);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alert_layout,null);
        onBock.setView(alertLayout);

        TextView text = (TextView)alertLayout.findViewById(R.id.alert_poweroff);
        text.setText(getResources().getString(R.string.CONFIRM_LOGOUT));

        final AlertDialog alert = onBock.create();
        alert.show();

        ImageView checkBox = (ImageView)alertLayout.findViewById(R.id.check);
        ImageView close = (ImageView)alertLayout.findViewById(R.id.close);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A DBManager is opened before the delete and closed after it, whichever way the
                // delete turns out.
                DBManager manager = new DBManager(ActivityHistory.this);
                manager.openDB();

                boolean result = deleteDatabase("comar_sqlite_database");
                // deleteDatabase returns false when nothing was deleted. In that case the user
                // stays here and sees an error toast.
                if(result){
                    Intent mainIntent = new Intent(getApplicationContext(),ActivityLogin.class);
                    // NEW_TASK together with CLEAR_TASK empties the task, so Back from the login
                    // screen cannot return to any screen from the session.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivityHistory.this.startActivity(mainIntent);
                } else {
                    Utility.smallToastDanger(ActivityHistory.this,getResources().getString(R.string.ERROR_LOGOUT));
                }

                manager.closeDB();
                alert.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_only_logout, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the logout item is handled here. For anything else false is returned, so the
        // default handling still runs.
        if(id == R.id.logout){
            logout();
            return true;
        }

        return false;
    }

}
