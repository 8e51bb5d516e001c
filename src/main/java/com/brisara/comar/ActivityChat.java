/*
 * Displays the agent's chat and sends new messages. onCreate reads codeAgent from the intent and,
 * when online, starts AsyncGetChat for that agent. callMessage repeats the same fetch, and
 * generateList shows the result scrolled to its last entry. send posts the typed text with a local
 * timestamp through AsyncSentSmsChat. The toolbar's back arrow opens ActivityMain, and the logout
 * menu item asks for confirmation before deleting the local database.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActivityChat extends AppCompatActivity {

    String FORM = "activityChat";
    String codeAgent;           // Codice Agente

    Toolbar toolbar;
    TextView titlePage;
    EditText message;
    ListView listMessage;
    /**
     * Set to this instance in every onCreate, so it refers to the most recently created chat
     * activity.
     */
    static ActivityChat instanceActivityChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        message = findViewById(R.id.message);

        //Setting Actionbar
        instanceActivityChat = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        //Setting AppTitle
        titlePage = findViewById(R.id.titlePage);
        titlePage.setText("Chat");

        // Get Data By Bundle
        Intent intent = getIntent();
        codeAgent = intent.getStringExtra("codeAgent");
        listMessage  = findViewById(R.id.listMessage);

        //Call Async
        if(Utility.isConnectingToInternet(this)){

            new AsyncGetChat(this, codeAgent).execute();
        }else{

            Utility.smallToastDanger(this,  getResources().getString(R.string.NO_COPERTURA));
        }
    }

    /**
     * Repeats the onCreate fetch with the same connectivity check, so the message list can be
     * reloaded without recreating the activity.
     */
    public void callMessage(){

        if(Utility.isConnectingToInternet(this)){

            new AsyncGetChat(this, codeAgent).execute();
        }else{

            Utility.smallToastDanger(this,  getResources().getString(R.string.NO_COPERTURA));
        }
    }

    /**
     * Empty text does nothing, while whitespace-only text is still sent. Offline, the typed text
     * stays in the field.
     */
    public void send(View view){

        if(!message.getText().toString().isEmpty()){

            if(Utility.isConnectingToInternet(this)){

                Calendar calendar = Calendar.getInstance();
                // The pattern ends with a space and another space is added when joining, so date
                // and time are separated by two spaces.
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd ");
                String date = originalFormat.format(calendar.getTime());
                // The fields are not zero-padded, so at 9:05:03 the time part becomes "9:5:3".
                String time =  calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
                String dateTime = date + " " + time;
                String msg = message.getText().toString();

                // The text was already copied into msg, so clearing the field does not change what
                // gets sent.
                message.setText("");
                new AsyncSentSmsChat(this, codeAgent, msg, dateTime).execute();
            }else{

                Utility.smallToastDanger(this, getResources().getString(R.string.NO_COPERTURA));
            }
        }
    }

    public void generateList(AdapterMessage clientAdapter){

        listMessage.setAdapter(clientAdapter);
        // Scrolls to the last entry; with an empty adapter the index passed is -1.
        listMessage.setSelection(listMessage.getAdapter().getCount() - 1);
    }

    /**
     * Asks for confirmation. On confirm, it deletes the local database and, only if that
     * succeeded, opens ActivityLogin with NEW_TASK and CLEAR_TASK so no earlier screen remains
     * reachable. The close icon only dismisses the dialog.
     */
    public void logout(){

        final AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        View mView = getLayoutInflater().inflate(R.layout.alert_layout, null);
        alert.setView(mView);

        final TextView alert_poweroff = (TextView) mView.findViewById(R.id.alert_poweroff);
        alert_poweroff.setText(getResources().getString(R.string.CONFIRM_LOGOUT));

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        //Button
        final ImageView check = (ImageView) mView.findViewById(R.id.check);
        final ImageView close = (ImageView) mView.findViewById(R.id.close);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DBManager dbManager = new DBManager(ActivityChat.this);
                dbManager.openDB();

                //Cancelliamo il Db per ricrearlo
                boolean delete = deleteDatabase("comar_sqlite_database");
                if (delete){

                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else{
                    Utility.smallToastDanger(ActivityChat.this, getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();
                alertDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });
    }

    /**
     * Opens a new ActivityMain with codeAgent instead of finishing this activity.
     */
    public void back(){

        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation_only_logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true only for the logout item it handles; any other item returns false, leaving
        // it unhandled here.
        switch (item.getItemId()){
            case R.id.logout:
                logout();
                return true;
            default:
                return false;
        }
    }
}
