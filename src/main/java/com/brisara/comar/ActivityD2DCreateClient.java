/*
 * Collects a new door-to-door client's personal and delivery details, can compute the Italian
 * fiscal code from them, and passes the result to the order screen. onCreate binds the form and
 * fills both province pickers from DBManager. It then wires the listeners: choosing a province
 * reloads the matching city picker, the birth-date icon opens a date picker, the CF start icon
 * runs CodiceFiscale, and the floating button runs validationField. validationField checks the
 * fields in a fixed order and, on success, calls saveClient. saveClient resolves the delivery
 * province code and starts ActivityD2DNewOrder with a map of client fields. The agent code
 * received in the launching intent is forwarded both to the previous sale screen and to the order
 * screen.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.brisara.comar.fiscalCode.codicefiscale.CodiceFiscale;
import com.brisara.comar.fiscalCode.database.AndroidCFDB;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ActivityD2DCreateClient extends AppCompatActivity {

    Toolbar toolbar;
    TextView titlePage;

    FloatingActionButton fabAdd;

    /**
     * One input layout per form field; validationField and saveClient read the values from their
     * inner edit texts.
     */
    TextInputLayout name, lastname, email, cf, bornDate, bornProvince,bornCity, tel,cap,addressDelivery, cityDelivery, provDelivery;
    /**
     * Inner editors of the province and city layouts, cast from getEditText, so those layouts must
     * contain autocomplete editors.
     */
    AutoCompleteTextView autoCompleteBornProvince, autocompleteBornCity, autocompleteDeliveryCity, autoCompleteDeliveryProvince;
    /**
     * The two province adapters are built once over the same list, while the two city adapters are
     * rebuilt each time a province is chosen.
     */
    ArrayAdapter<String> adapterProvince, adapterCity, adapterCityDelivery, adapterProvDelivery;
    /**
     * When checked, the birth fields and gender are hidden and the fiscal code has to be typed by
     * hand.
     */
    CheckBoxMaterial cfEstero;
    MaterialButtonToggleGroup gender;

    /**
     * Assigned in onCreate and used as the Context for toasts and for the fiscal-code database, so
     * it refers to the most recently created instance.
     */
    static ActivityD2DCreateClient instanceActivityD2DCreateClient;

    String codeAgent;
    /**
     * Sent to the order screen under the extra "FROM" to identify this screen as the caller.
     */
    String FROM = "ActivityD2DCreateClient";
    private AndroidCFDB database;
    /**
     * Set to "0" or "1" only by the CF start-icon handler and copied into the client map by
     * saveClient. If the code was typed by hand, it keeps its earlier value, which is null on a
     * fresh screen.
     */
    String sex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d2d_create_client);

        instanceActivityD2DCreateClient = this;

        toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is shown through the titlePage text view rather than the action bar title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        titlePage = findViewById(R.id.titlePage);
        titlePage.setText(this.getResources().getString(R.string.TITLE_D2D_CREATE_CLIENT));

        //getting data from previous activity
        Intent myIntent = getIntent();
        // getStringExtra returns null when the extra is absent; the value is only forwarded to
        // later screens, never checked here.
        codeAgent = myIntent.getStringExtra("codeAgent");

        //binding views
        name = (TextInputLayout) findViewById(R.id.name);
        lastname = (TextInputLayout) findViewById(R.id.lastname);
        email = (TextInputLayout) findViewById(R.id.email);
        tel = (TextInputLayout) findViewById(R.id.tel);
        cf =(TextInputLayout) findViewById(R.id.cf);
        cap = (TextInputLayout) findViewById(R.id.cap);
        addressDelivery = (TextInputLayout) findViewById(R.id.addressDelivery);
        bornDate = (TextInputLayout) findViewById(R.id.bornDate);
        bornProvince = (TextInputLayout) findViewById(R.id.bornProvince);
        cfEstero = (CheckBoxMaterial) findViewById(R.id.cfEstero);
        bornCity = (TextInputLayout) findViewById(R.id.bornCity);
        gender = (MaterialButtonToggleGroup) findViewById(R.id.gender);
        autoCompleteBornProvince = (AutoCompleteTextView) bornProvince.getEditText();
        autocompleteBornCity = (AutoCompleteTextView) bornCity.getEditText();
        //Editable text editing disable
        bornDate.getEditText().setEnabled(false);

        provDelivery = (TextInputLayout) findViewById(R.id.deliveryProv);
        cityDelivery = (TextInputLayout) findViewById(R.id.deliveryCity);
        autoCompleteDeliveryProvince = (AutoCompleteTextView) provDelivery.getEditText();
        autocompleteDeliveryCity = (AutoCompleteTextView) cityDelivery.getEditText();

        // Shared by the date listener and the picker launcher, so reopening the picker starts on
        // the last chosen date, or on today the first time.
        final Calendar myCalendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
            int monthOfYear, int dayOfMonth) {

                // DatePicker months are zero-based like Calendar.MONTH, so they are stored
                // unchanged, and the formatter adds one when printing. Choosing 5 March 1990
                // passes monthOfYear 2 and writes "05/03/1990".
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ITALY);

                bornDate.getEditText().setText(sdf.format(myCalendar.getTime()));
            }

        };

        bornDate.setStartIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ActivityD2DCreateClient.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //Manage provinces and cities listener
        final DBManager manager = new DBManager(this);
        manager.openDB();

        // Every province name is loaded once to feed both province pickers, and the database is
        // closed as soon as the list is built.
        Cursor cursor = manager.d2dShowProv();

        ArrayList<String> listProv = new ArrayList<String>();

        while (cursor.moveToNext()){
            // The column index for the province name comes from Utility.d2dProvince.
            listProv.add(new String(cursor.getString(Utility.d2dProvince("name"))));
        }
        cursor.close();
        manager.closeDB();

        // Each province picker gets its own adapter over the same province list.
        adapterProvince = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, listProv);
        adapterProvDelivery = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, listProv);
        autoCompleteBornProvince.setAdapter(adapterProvince);
        autoCompleteDeliveryProvince.setAdapter(adapterProvDelivery);

        // Choosing a birth province looks up its row by name, then loads that province's cities
        // into the birth city picker. A new adapter replaces the old one on each choice. If
        // several rows match the name, the last row's cities are the ones left in place. City text
        // the user has already typed is not cleared.
        autoCompleteBornProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DBManager manager = new DBManager(ActivityD2DCreateClient.this);
                manager.openDB();

                // Reading the item from the clicked list's own adapter gives the shown name even
                // after typing has filtered the dropdown.
                String provName = (String) parent.getAdapter().getItem(position);

                Cursor provCursor = manager.d2dGetProvByName(String.valueOf(provName));

                while (provCursor.moveToNext()){
                    // The province id is the key used to fetch that province's cities.
                    String idProv = provCursor.getString(Utility.d2dProvince("id_province"));

                    Cursor cityCursor = manager.d2dGetCityByProvId(idProv);

                    ArrayList<String> listCity = new ArrayList<String>();

                    while(cityCursor.moveToNext()){
                        listCity.add(new String(cityCursor.getString(Utility.d2dCity("name" ) ) ) );
                    }
                    cityCursor.close();

                    adapterCity = new ArrayAdapter<String>(ActivityD2DCreateClient.this, R.layout.autocomplete_list_item, listCity);
                    autocompleteBornCity.setAdapter(adapterCity);
                }
                provCursor.close();
                manager.closeDB();
            }
        });

        // Same lookup as the birth province listener, but it feeds the delivery city picker
        // instead.
        autoCompleteDeliveryProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DBManager manager = new DBManager(ActivityD2DCreateClient.this);
                manager.openDB();

                String provName = (String) parent.getAdapter().getItem(position);

                Cursor provCursor = manager.d2dGetProvByName(String.valueOf(provName));

                while (provCursor.moveToNext()){
                    String idProv = provCursor.getString(Utility.d2dProvince("id_province"));

                    Cursor cityCursor = manager.d2dGetCityByProvId(idProv);
                    ArrayList<String> listCity = new ArrayList<String>();

                    while(cityCursor.moveToNext()){
                        listCity.add(new String(cityCursor.getString(Utility.d2dCity("name" ) ) ));
                    }
                    cityCursor.close();

                    adapterCityDelivery = new ArrayAdapter<String>(ActivityD2DCreateClient.this, R.layout.autocomplete_list_item, listCity);
                    autocompleteDeliveryCity.setAdapter(adapterCityDelivery);
                }
                provCursor.close();
                manager.closeDB();
            }
        });

        //On click on fab [>] listener
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        // All checks and the hand-off to the order screen go through validationField.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validationField();
            }
        });

        //On click on check CF estero listener
        cfEstero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checked, birth data and gender are hidden and gender no longer requires a
                // selection, because the code will be typed by hand. Unchecking restores them and
                // the CF helper text.
                CheckBoxMaterial cb = (CheckBoxMaterial)v;
                if(cb.isChecked()){
                    bornDate.setVisibility(View.GONE);
                    bornProvince.setVisibility(View.GONE);
                    bornCity.setVisibility(View.GONE);
                    gender.setVisibility(View.GONE);
                    gender.setSelectionRequired(false);
                    cf.setHelperText("");
                } else {
                    bornDate.setVisibility(View.VISIBLE);
                    bornProvince.setVisibility(View.VISIBLE);
                    bornCity.setVisibility(View.VISIBLE);
                    gender.setVisibility(View.VISIBLE);
                    gender.setSelectionRequired(true);
                    cf.setHelperText(getResources().getString(R.string.HELPER_CF));
                }

            }
        });

        //On click on start icon CF
        cf.setStartIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CF is generated only when checkbox cf estero is not checked
                if(!cfEstero.isChecked()){
                    if(!checkFilled(ActivityD2DCreateClient.this.name.getEditText().getText().toString())){
                        Utility.smallToastDanger(instanceActivityD2DCreateClient, getResources().getString(R.string.D2D_HINT_NOME_FILL));
                        return;
                    }
                    if(!checkFilled(ActivityD2DCreateClient.this.lastname.getEditText().getText().toString())){
                        Utility.smallToastDanger(instanceActivityD2DCreateClient, getResources().getString(R.string.D2D_HINT_COGNOME_FILL));
                        return;
                    }
                    if(!checkFilled(ActivityD2DCreateClient.this.bornDate.getEditText().getText().toString())){
                        Utility.smallToastDanger(instanceActivityD2DCreateClient, getResources().getString(R.string.D2D_HINT_BORNDATE_FILL));
                        return;
                    }
                    if(!checkFilled(ActivityD2DCreateClient.this.bornProvince.getEditText().getText().toString())){
                        Utility.smallToastDanger(ActivityD2DCreateClient.this, getResources().getString(R.string.D2D_HINT_BORN_PROV_FILL));
                        return;
                    }
                    if(!checkFilled(ActivityD2DCreateClient.this.bornCity.getEditText().getText().toString())){
                        Utility.smallToastDanger(ActivityD2DCreateClient.this, getResources().getString(R.string.D2D_HINT_BORN_CITY_FILL));
                        return;
                    }

                    // The birth date text is "dd/MM/yyyy", so the split yields day, month and
                    // year; "05/03/1990" gives 5, 3 and 1990 after parsing.
                    String[] arrDate = bornDate.getEditText().getText().toString().trim().split("/");
                    //gender created
                    MaterialButton genderButton = findViewById(gender.getCheckedButtonId());
                    String genderText = genderButton.getText().toString();
                    String genderCF = "";
                    switch (genderText){
                        case "Maschio":
                            sex = "0";
                            genderCF = "M";
                            break;
                        case "Femmina":
                            sex = "1";
                            genderCF = "F";
                            break;
                    }
                    //creating CF algorithm
                    try {
                        // The database is opened again on each tap. An IOException is only
                        // printed, and the field keeps its previous value.
                        database = new AndroidCFDB(instanceActivityD2DCreateClient);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The birth city is passed untrimmed, whereas name and surname are trimmed.
                    CodiceFiscale cod = new CodiceFiscale(name.getEditText().getText().toString().trim(),
                            ActivityD2DCreateClient.this.lastname.getEditText().getText().toString().trim(),
                            Integer.parseInt(arrDate[0]), Integer.parseInt(arrDate[1]),Integer.parseInt(arrDate[2]),
                            genderCF,
                            ActivityD2DCreateClient.this.bornCity.getEditText().getText().toString(),
                            database);
                    try {
                        // Any failure while computing is printed and leaves the CF field
                        // unchanged.
                        String cf = cod.calcola();
                        ActivityD2DCreateClient.this.cf.getEditText().setText(cf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // When the foreign-code box is checked, tapping the icon only shows a reminder
                    // to enter the code by hand.
                    Utility.smallToastDanger(instanceActivityD2DCreateClient, getResources().getString(R.string.D2D_CF_MANUALLY));
                }
            }
        });

    }

    /**
     * Returns true for any non-empty text, so a value made only of spaces counts as filled. The
     * argument must not be null.
     */
    public boolean checkFilled(String el){
        boolean check;

        if(!el.isEmpty()){
            check = true;
        }else{
            check = false;
        }

        return check;
    }

    /**
     * Shows a confirmation dialog from a custom layout. Confirming deletes the local database
     * named "comar_sqlite_database" and restarts at ActivityLogin, while the close icon only
     * dismisses the dialog.
     */
    public void logout(){
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, 5);
        LayoutInflater inflaterPoweroff = getLayoutInflater();
        View dialogViewPoweroff = inflaterPoweroff.inflate(R.layout.alert_layout, null);
        dialogBuilder.setView(dialogViewPoweroff);

        TextView alert_poweroff = (TextView) dialogViewPoweroff.findViewById(R.id.alert_poweroff);
        alert_poweroff.setText(getResources().getString(R.string.CONFIRM_LOGOUT));

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        ImageView check = (ImageView) dialogViewPoweroff.findViewById(R.id.check);
        ImageView close = (ImageView) dialogViewPoweroff.findViewById(R.id.close);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager manager = new DBManager(ActivityD2DCreateClient.this);
                manager.openDB();

                //delete DB logged user
                boolean delete = deleteDatabase("comar_sqlite_database");
                if(delete){
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity of the current
                    // task, so Back cannot return to this form after logging out.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    Utility.smallToastDanger(ActivityD2DCreateClient.this, getResources().getString(R.string.ERROR_LOGOUT));
                }
                manager.closeDB();

                alertDialog.dismiss();

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Starts the new-sale screen with the agent code. This activity is not finished, so it stays
     * on the back stack underneath.
     */
    public void back(){
        //Manage the navigation bar at the top left
        Intent intent = new Intent(getApplicationContext(), ActivityD2DNewSell.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    /**
     * Checks name, surname, email, fiscal code, delivery address, province, city and postal code
     * in that order. The first empty one gets a toast and an alert end icon, and the call ends
     * there. The phone field is not checked and may be empty. The fiscal-code length is tested
     * only when all of these are filled.
     */
    public void validationField() {
        //validation
        if(!checkFilled(this.name.getEditText().getText().toString())) {
            Utility.smallToastDanger(instanceActivityD2DCreateClient, getResources().getString(R.string.D2D_HINT_NOME_FILL));
            this.name.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            this.name.setEndIconDrawable(getResources().getDrawable(R.drawable.bs_ic_alert));
            return;
        }
        if(!checkFilled(this.lastname.getEditText().getText().toString())) {
            Utility.smallToastDanger(instanceActivityD2DCreateClient, getResources().getString(R.string.D2D_HINT_COGNOME_FILL));
            this.lastname.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            this.lastname.setEndIconDrawable(getResources().getDrawable(R.drawable.bs_ic_alert));
            return;
        }
        if(!checkFilled(this.email.getEditText().getText().toString())) {
            Utility.smallToastDanger(instanceActivityD2DCreateClient, getResources().getString(R.string.D2D_HINT_EMAIL_FILL));
            this.email.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            this.email.setEndIconDrawable(getResources().getDrawable(R.drawable.bs_ic_alert));
            return;
        }
        if(!checkFilled(this.cf.getEditText().getText().toString())){
            Utility.smallToastDanger(ActivityD2DCreateClient.this, getResources().getString(R.string.D2D_HINT_CF_FILL));
            this.cf.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            this.cf.setEndIconDrawable(getResources().getDrawable(R.drawable.bs_ic_alert));
            return;
        }
        if(!checkFilled(this.addressDelivery.getEditText().getText().toString())) {
            Utility.smallToastDanger(ActivityD2DCreateClient.this, getResources().getString(R.string.D2D_HINT_ADDRESS_DELIVERY_FILL));
            this.addressDelivery.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            this.addressDelivery.setEndIconDrawable(getResources().getDrawable(R.drawable.bs_ic_alert));
            return;
        }
        if(!checkFilled(this.provDelivery.getEditText().getText().toString())) {
            Utility.smallToastDanger(ActivityD2DCreateClient.this, getResources().getString(R.string.D2D_HINT_PROVINCE_DELIVERY_FILL));
            this.provDelivery.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            this.provDelivery.setEndIconDrawable(getResources().getDrawable(R.drawable.bs_ic_alert));
            return;
        }
        if(!checkFilled(this.cityDelivery .getEditText().getText().toString())) {
            Utility.smallToastDanger(ActivityD2DCreateClient.this, getResources().getString(R.string.D2D_HINT_CITY_DELIVERY_FILL));
            this.cityDelivery.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            this.cityDelivery.setEndIconDrawable(getResources().getDrawable(R.drawable.bs_ic_alert));
            return;
        }
        if(!checkFilled(this.cap.getEditText().getText().toString())) {
            Utility.smallToastDanger(ActivityD2DCreateClient.this, getResources().getString(R.string.D2D_HINT_CAP_DELIVERY_FILL));
            this.cap.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            this.cap.setEndIconDrawable(getResources().getDrawable(R.drawable.bs_ic_alert));
            return;
        }

        // The length is checked on the raw text, including when the foreign-code box is ticked. A
        // 16-character code passes, while 15 or 17 characters fail, as would a 16-character code
        // followed by a trailing space.
        if(cf.getEditText().getText().toString().length()!=16){
            Utility.smallToastDanger(ActivityD2DCreateClient.this, getResources().getString(R.string.D2D_HINT_CF_LENGTH));
            return;
        }else{
            //save and go to activity create order
            saveClient(name.getEditText().getText().toString(),
                    lastname.getEditText().getText().toString(),
                    email.getEditText().getText().toString(),
                    tel.getEditText().getText().toString(),
                    cf.getEditText().getText().toString(),
                    addressDelivery.getEditText().getText().toString(),
                    cityDelivery.getEditText().getText().toString(),
                    provDelivery.getEditText().getText().toString(),
                    cap.getEditText().getText().toString());
        }
    }

    /**
     * Resolves the delivery province name to its code, builds the client map from the given values
     * and opens the order screen.
     */
    public void saveClient(String name, String lastname, String email, String tel, String cf, String delAddress,
                            String delCity, String delProv, String delCap){
        //get code of the delivery province
        final DBManager manager = new DBManager(this);
        manager.openDB();

        Cursor cursor = manager.d2dGetProvByName(delProv);
        String codeProv = "";

        // If several rows match, the last row's code is kept; if none match, codeProv stays an
        // empty string.
        while(cursor.moveToNext()){
            codeProv = cursor.getString(Utility.d2dProvince("code"));
        }
        cursor.close();
        manager.closeDB();

        //client data map
        Map<String, String> maClient = new HashMap<String, String>();
        // client_code and id_anag are put with null values, so those keys are present in the map.
        maClient.put("client_code", null);
        maClient.put("id_anag", null);
        maClient.put("nome", name);
        maClient.put("cognome", lastname);
        // The business name is the name and surname joined by one space; "Anna" and "Bianchi" give
        // "Anna Bianchi".
        maClient.put("ragione_sociale", name +" "+ lastname);
        maClient.put("email", email);
        maClient.put("tel", tel);
        maClient.put("cf", cf);
        maClient.put("indirizzo", delAddress);
        maClient.put("citta",delCity);
        // Holds the province code looked up above, not the name shown in the form.
        maClient.put("provincia", codeProv);
        maClient.put("cap", delCap);
        maClient.put("sex", sex);

        //go to new order activity with client data
        Intent intent = new Intent(getApplicationContext(), ActivityD2DNewOrder.class);
        intent.putExtra("codeAgent",codeAgent);
        intent.putExtra("FROM",FROM);
        // HashMap implements Serializable, so the cast lets the whole map travel as a single
        // intent extra.
        intent.putExtra("mapClient", (Serializable) maClient);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is handled only for its logout item.
        getMenuInflater().inflate(R.menu.navigation_only_logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.logout:
                logout();
                return true;
        }
        // Any other item id returns false, so default menu handling continues.
        return false;
    }

}
