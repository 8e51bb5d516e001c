/*
 * Robolectric tests that drive the app's screens through start routing, agent and client login,
 * password recovery, the forced first-login change, the agent home's article download and
 * navigation, logout, chat and push handling. Each test begins from AppHarness.start() with coarse
 * location granted, opens activities, taps views found by their visible text, and drains the main
 * looper so posted work runs. It then asserts on toasts, on the intents each activity started, on
 * the local SQLite tables read through DBManager and DBHelper, and on the data and recorded calls
 * that Server exposes. Each database helper opens and closes its own handle, so no connection is
 * left open between asserts.
 */
package com.brisara.comar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;

import comar.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Start, accounts, agent home, navigation, chat and push. */
@RunWith(RobolectricTestRunner.class)
public class AccountsAndHomeTest {

    @Before
    public void setUp() throws Exception {
        // The harness starts first and the grant follows, so every test sees the permission
        // already given and the home shows no location request.
        AppHarness.start();
        // The agent allowed location on an earlier start, so the home asks nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The splash opens the screen that the stored agent or client calls for. */
    @Test
    public void splashRoutesStoredAccounts() {
        // This account must change its password on first login, so the splash sends it to the new
        // password and e-mail form with its code A02.
        AppHarness.loginAgent("lbianchi", "primoaccesso");
        assertStarted(splash(), ActivityNewPwdEmail.class, "A02");
        // Deleting the database forgets the stored agent, so the next login is the only account
        // the splash can find.
        DBHelper.deleteDatabase(app());
        AppHarness.loginAgent("mrossi", "comar2024");
        assertStarted(splash(), ActivityMain.class, "A01");
        // The agent from the previous login is still stored, yet a client identifier in the
        // CLIENTE preferences sends the splash to the client home, with no codeAgent extra.
        app().getSharedPreferences("CLIENTE", 0).edit().putString("identificativo", "CLI001").commit();
        assertStarted(splash(), ActivityMainClient.class, null);
    }

    /** The right password opens the agent home; a wrong one, an empty field, a ban or no network
     *  give the app's message and open nothing. */
    @Test
    public void agentLogin() {
        ActivityMain home = AppHarness.home();
        assertEquals("A01", home.codeAgent);

        ActivityLogin login = AppHarness.open(ActivityLogin.class, new Intent());
        // Each row holds a username, a password and the name of the string resource expected as
        // the toast; the names are resource names and are used exactly as spelled.
        String[][] tries = {{"mrossi", "comar2023", "ERROR_LOGIN"}, {"nessuno", "comar2024", "ERROR_LOGIN"},
                {"mrossi", "", "FIELD_EMPTY"}, {"gverdi", "bloccata1", "BANNDED_ACCOUNT"}};
        for (String[] t : tries) {
            field(login, R.id.username).setText(t[0]);
            field(login, R.id.password).setText(t[1]);
            // accedi is called directly with a null View, as the login button would call it.
            login.accedi(null);
            // The login's result is posted to the main looper, so it must run before the toast and
            // the started intent are read.
            ShadowLooper.idleMainLooper();
            // The username is the assert message, so a failure names the row that broke.
            assertEquals(t[0], string(t[2]), AppHarness.toast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // A null active network makes the connectivity manager report no connection; the username
        // field still holds the last row's username.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        field(login, R.id.password).setText("comar2024");
        login.accedi(null);
        assertEquals(string("NO_COPERTURA"), AppHarness.toast());
    }

    /** From the start, the client tab logs a client in and opens the client home. */
    @Test
    public void clientLoginOpensClientHome() {
        // With nothing stored, the splash opens the login.
        ActivityLogin login = AppHarness.next(splash(), ActivityLogin.class);
        // Tab 1 is the client tab; clicking its view shows the client form and hides the agent
        // one.
        login.tab.getTabAt(1).view.performClick();
        assertEquals(View.VISIBLE, login.client.getVisibility());
        assertEquals(View.GONE, login.agent.getVisibility());
        field(login, R.id.identificativo).setText("CLI001");
        field(login, R.id.passwordClienti).setText("cliente2");
        login.accediClient(null);
        ShadowLooper.idleMainLooper();
        // A wrong client password gives the same message as a wrong agent password.
        assertEquals(string("ERROR_LOGIN"), AppHarness.toast());
        field(login, R.id.passwordClienti).setText("cliente1");
        login.accediClient(null);
        ShadowLooper.idleMainLooper();
        AppHarness.next(login, ActivityMainClient.class);
        // The client login stores both the client's identifier and the code of its agent; the
        // splash routing reads the identifier.
        SharedPreferences prefs = app().getSharedPreferences("CLIENTE", 0);
        assertEquals("CLI001", prefs.getString("identificativo", ""));
        assertEquals("A01", prefs.getString("codeAgent", ""));
    }

    /** The lost-password form asks for a code, the code is checked, the new password is saved and
     *  then logs in. */
    @Test
    public void lostPasswordSetsANewOne() {
        ActivityLogin login = AppHarness.open(ActivityLogin.class, new Intent());
        tap(login, "Password dimenticata?");
        ActivityLostPwd lost = AppHarness.next(login, ActivityLostPwd.class);
        ((EditText) lost.findViewById(R.id.username)).setText("mrossi");
        ((EditText) lost.findViewById(R.id.email)).setText("mario.rossi@example.it");
        tap(lost, "Invia");
        ActivitySecureCodeAndPassword form = AppHarness.next(lost, ActivitySecureCodeAndPassword.class);
        assertEquals("A01", form.codeAgent);

        // The code issued for A01 is read back, and the wrong guess is picked to differ from it:
        // if the code is 123456, the guess is 654321, otherwise 123456.
        String code = Server.secureCode("A01");
        form.secureCodeText.setText(code.equals("123456") ? "654321" : "123456");
        tap(form, "Verifica");
        assertEquals(string("VERIFY_FAILED"), AppHarness.toast());
        // After a failed check the password field stays hidden, so no new password can be set.
        assertEquals(View.GONE, form.passwordText.getVisibility());
        form.secureCodeText.setText(code);
        // The right code swaps the code field for the password fields and changes the title.
        tap(form, "Verifica");
        assertEquals(View.VISIBLE, form.passwordText.getVisibility());
        assertEquals(View.GONE, form.secureCodeText.getVisibility());
        assertEquals(string("INSERT_PASSWORD"), form.titolo.getText().toString());

        // A confirmation that differs by one character is refused and the form stays on the
        // password step.
        form.passwordText.setText("Estate2024");
        form.confirmPasswordText.setText("Estate2025");
        tap(form, "Conferma");
        assertEquals(string("PWD_DIVERSE"), AppHarness.toast());
        form.confirmPasswordText.setText("Estate2024");
        tap(form, "Conferma");
        // After saving, the form shows only the login button and the GO_LOGIN title.
        assertEquals(View.VISIBLE, form.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, form.passwordText.getVisibility());
        assertEquals(string("GO_LOGIN"), form.titolo.getText().toString());
        tap(form, "Vai al login");
        AppHarness.next(form, ActivityLogin.class);

        // loginAgent returns the activity the login opened, so the new password reaching the agent
        // home proves it was saved.
        assertTrue(AppHarness.loginAgent("mrossi", "Estate2024") instanceof ActivityMain);
    }

    /** lostPassword.php's refusals each give their own message and open nothing. */
    @Test
    public void lostPasswordRefusals() {
        ActivityLostPwd lost = AppHarness.open(ActivityLostPwd.class, new Intent());
        // Each row holds a username, an e-mail and the expected resource: a mismatched e-mail, an
        // account that must still change its password, a banned account and an empty e-mail.
        String[][] tries = {{"mrossi", "altro@example.it", "USER_NOT_EXIST"},
                {"lbianchi", "luca.bianchi@example.it", "USER_MUST_CHANGE_PASSWORD"},
                {"gverdi", "giulia.verdi@example.it", "USER_BANNED"}, {"mrossi", "", "FIELD_EMPTY"}};
        for (String[] t : tries) {
            ((EditText) lost.findViewById(R.id.username)).setText(t[0]);
            ((EditText) lost.findViewById(R.id.email)).setText(t[1]);
            tap(lost, "Invia");
            assertEquals(t[0], string(t[2]), AppHarness.toast());
            // A refusal must not start the code form.
            assertNull(shadowOf(lost).getNextStartedActivity());
        }
    }

    /** A first login must set an e-mail and a new password; then the agent home opens and the new
     *  password logs in. */
    @Test
    public void firstLoginForcesNewPassword() throws Exception {
        // loginAgent returns the opened activity; for this account it is the forced change form,
        // hence the cast.
        ActivityNewPwdEmail form = (ActivityNewPwdEmail) AppHarness.loginAgent("lbianchi", "primoaccesso");
        form.emailText.setText("luca@example.it");
        form.newPwdText.setText("Autunno24");
        tap(form, "Conferma");
        // The confirmation field is still empty, so the form refuses before comparing passwords.
        assertEquals(string("FIELD_EMPTY"), AppHarness.toast());
        form.confirmNewPwdText.setText("Autunno25");
        tap(form, "Conferma");
        assertEquals(string("PWD_DIVERSE"), AppHarness.toast());
        assertNull(shadowOf(form).getNextStartedActivity());
        form.confirmNewPwdText.setText("Autunno24");
        tap(form, "Conferma");
        // tap already drains the looper once; this second drain runs the work that the first pass
        // queued before the next activity is read.
        ShadowLooper.idleMainLooper();
        ActivityMain home = AppHarness.next(form, ActivityMain.class);
        assertEquals("Luca Bianchi", home.fullName);
        // The local agent row marks the change as done in pwd_change and stores the new e-mail,
        // and the server's agent record gets the same e-mail.
        assertEquals("1", agentColumn("A02", "pwd_change"));
        assertEquals("luca@example.it", agentColumn("A02", "email"));
        assertEquals("luca@example.it", agent("A02").getString("email"));

        assertTrue(AppHarness.loginAgent("lbianchi", "Autunno24") instanceof ActivityMain);
    }

    /** The agent home reads the agent's name and plate, downloads the day's articles once a day,
     *  and the menu's sync loads them again. */
    @Test
    public void agentHomeLoadsArticles() throws Exception {
        // AppHarness.home() gives the home of agent A01, whose name and plate come from the local
        // agent row.
        ActivityMain home = AppHarness.home();
        assertEquals("Mario Rossi", home.fullName);
        assertEquals("AB123CD", home.targa);
        // The home downloads the articles of the shared deposit "00" and of the agent's own
        // deposit; for example, three articles in deposits 00, A01 and A02 give served = 2.
        int served = 0;
        JSONArray articles = Server.data().getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            String deposit = articles.getJSONObject(i).getString("deposito");
            served += deposit.equals("00") || deposit.equals("A01") ? 1 : 0;
        }
        // Without this guard, an empty download would pass the count check as 0 = 0.
        assertTrue(served > 0);
        assertEquals(served, articleCount());
        // day_access holds today's date after the download, which is what keeps it to once a day.
        assertEquals(Utility.getCurrentDate(), agentColumn("A01", "day_access"));
        assertEquals("A01", Server.recorded("getDataDeposito").getJSONObject(0).getString("codeDeposito"));

        // Reopening the home on the same day must not download again, so the recorded call count
        // stays at 1.
        tap(home, "Home");
        AppHarness.next(home, ActivityMain.class);
        assertEquals(1, Server.recorded("getDataDeposito").length());

        // The table is emptied first, so a matching count afterwards can only come from the sync.
        DBManager db = db();
        db.deleteAllArticle();
        db.closeDB();
        shadowOf(home).clickMenuItem(R.id.sync);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // R.id.check is the dialog's confirm button; confirming closes the dialog and runs the
        // download.
        confirm.findViewById(R.id.check).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confirm.isShowing());
        assertEquals(served, articleCount());
        // The sync downloads again even on the same day, giving a second recorded call.
        assertEquals(2, Server.recorded("getDataDeposito").length());
    }

    /** Without Play services the token task fails and its failure branch uploads nothing; given a
     *  token, AsyncSaveTokenToAgent stores it on the agent. */
    @Test
    public void pushTokenBranches() throws Exception {
        ActivityMain home = AppHarness.home();
        // Without Play services the token request fails, and its failure branch logs this message
        // under the tag "TAG"; waiting for it makes sure the branch has run.
        AppHarness.waitFor(() -> ShadowLog.getLogsForTag("TAG").stream()
                .anyMatch(log -> log.msg.equals("getInstanceId failed")));
        assertEquals(0, Server.recorded("saveTokenToAgent").length());

        // The task is given the token directly, bypassing the token request, and the server's
        // record for A01 must then hold it.
        new AsyncSaveTokenToAgent(home.codeAgent, home, "fcm-7f3a").execute();
        assertEquals("fcm-7f3a", agent("A01").getString("token"));
    }

    /** The home tiles and bottom bar open their screens with the agent's code. */
    @Test
    public void homeTilesAndBottomBar() {
        ActivityMain home = AppHarness.home();
        // Each row is a tile's label and the activity it must start; every intent carries the
        // agent's code, and the Home tile starts the home again.
        Object[][] tiles = {{"Clienti", ActivityClient.class}, {"Carico", ActivityTentataVendita.class},
                {"Ordini da evadere", ActivityEvadere.class}, {"Magazzino", ActivityStore.class},
                {"Porta a porta", ActivityD2D.class}, {"Home", ActivityMain.class}};
        for (Object[] tile : tiles) {
            tap(home, (String) tile[0]);
            assertStarted(home, (Class<?>) tile[1], "A01");
        }
        // The bottom bar's target and chat items start their screens with the code too.
        home.findViewById(R.id.action_target).performClick();
        assertStarted(home, ActivityTarget.class, "A01");
        home.findViewById(R.id.action_chat).performClick();
        assertStarted(home, ActivityChat.class, "A01");
        // The home item on the home itself starts nothing.
        home.findViewById(R.id.action_home).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The zone screen, reached from the stock screen, opens its tiles; its logout forgets the agent. */
    @Test
    public void zoneTilesAndLogout() {
        ActivityMain home = AppHarness.home();
        // The zone screen has no home tile, so it is reached through the stock screen.
        tap(home, "Magazzino");
        ActivityStore store = AppHarness.next(home, ActivityStore.class);
        tap(store, "Zona");
        ActivityZone zone = AppHarness.next(store, ActivityZone.class);
        Object[][] tiles = {{"Home", ActivityMain.class}, {"Clienti", ActivityClient.class},
                {"Carico", ActivityTentataVendita.class}, {"Magazzino", ActivityStore.class},
                {"Zona", ActivityZone.class}};
        for (Object[] tile : tiles) {
            tap(zone, (String) tile[0]);
            assertStarted(zone, (Class<?>) tile[1], "A01");
        }
        // Esci asks for confirmation; confirming opens the login without a code and leaves the
        // local agent table empty.
        tap(zone, "Esci");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check).performClick();
        assertStarted(zone, ActivityLogin.class, null);
        assertEquals(0, agentRows());
    }

    /** Logout from the agent home deletes the local database and opens the login. */
    @Test
    public void logoutFromHome() {
        ActivityMain home = AppHarness.home();
        shadowOf(home).clickMenuItem(R.id.logout);
        // R.id.close dismisses the dialog without logging out, so nothing starts.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.close).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(home).clickMenuItem(R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check).performClick();
        assertStarted(home, ActivityLogin.class, null);
        // Logging out deletes the whole local database file, so the splash afterwards finds no
        // agent and opens the login.
        assertFalse(app().getDatabasePath("comar_sqlite_database").exists());
        assertStarted(splash(), ActivityLogin.class, null);
    }

    /** Logout from the client home forgets the client, so the next start opens the login. */
    @Test
    public void logoutFromClientHome() {
        ActivityLogin login = AppHarness.next(splash(), ActivityLogin.class);
        field(login, R.id.identificativo).setText("CLI001");
        field(login, R.id.passwordClienti).setText("cliente1");
        login.accediClient(null);
        ShadowLooper.idleMainLooper();
        ActivityMainClient client = AppHarness.next(login, ActivityMainClient.class);
        shadowOf(client).clickMenuItem(R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check).performClick();
        assertStarted(client, ActivityLogin.class, null);
        // The default "x" separates the two outcomes: "" comes back only if logout wrote an empty
        // identifier, while a removed key would give "x".
        assertEquals("", app().getSharedPreferences("CLIENTE", 0).getString("identificativo", "x"));
        assertStarted(splash(), ActivityLogin.class, null);
    }

    /** The chat shows the conversation (office messages left, the agent's right) and a sent
     *  message joins it. */
    @Test
    public void chatShowsAndSendsMessages() throws Exception {
        ActivityMain home = AppHarness.home();
        home.findViewById(R.id.action_chat).performClick();
        ActivityChat chat = AppHarness.next(home, ActivityChat.class);
        ListView list = chat.listMessage;
        // Agent A01 starts with three messages, the first from the office and the second from the
        // agent.
        assertEquals(3, list.getAdapter().getCount());
        // Messages from earlier days show the full date and time; the date argument is a regular
        // expression, and these dates have no special characters.
        assertRow(list, 0, "Buongiorno Mario, domani consegna straordinaria a Milano.", "06/05/2024 09:05", Gravity.LEFT);
        assertRow(list, 1, "Ricevuto, passo in sede alle 8.", "06/05/2024 09:12", Gravity.RIGHT);

        chat.message.setText("Consegna fatta, rientro.");
        tap(chat, "Invia");
        ShadowLooper.idleMainLooper();
        // A successful send clears the input field.
        assertEquals("", chat.message.getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        assertRow(list, 3, "Consegna fatta, rientro.",
                "\\d\\d:\\d\\d", Gravity.RIGHT);
        // The send request recorded by Server carries the text as typed.
        assertEquals("Consegna fatta, rientro.", Server.recorded("sentMessageChat").getJSONObject(0).getString("message"));
    }

    /** An empty message is not sent; an agent without messages gets NO_MESSAGE. */
    @Test
    public void chatEmptyCases() throws Exception {
        // Agent A02 has no messages, so the chat shows NO_MESSAGE and never sets an adapter on the
        // list.
        ActivityChat chat = AppHarness.open(ActivityChat.class, new Intent().putExtra("codeAgent", "A02"));
        assertEquals(string("NO_MESSAGE"), AppHarness.toast());
        assertNull(chat.listMessage.getAdapter());
        // Tapping send with an empty field must make no request.
        tap(chat, "Invia");
        assertEquals(0, Server.recorded("sentMessageChat").length());
    }

    /** A push posts a notification that opens the agent's chat, and an open chat reloads the
     *  conversation. */
    @Test
    public void pushNotifiesAndRefreshesOpenChat() throws Exception {
        ActivityMain home = AppHarness.home();
        home.findViewById(R.id.action_chat).performClick();
        ActivityChat chat = AppHarness.next(home, ActivityChat.class);
        assertEquals(3, chat.listMessage.getAdapter().getCount());
        // The message is stored on the server before the push, so the chat's reload finds a fourth
        // row.
        sendFromAnotherDevice("A01", "Scarico alle 15.");

        // The bundle mimics a push as delivered; the gcm.notification keys carry the title and
        // body that the asserts below expect on the notification.
        Bundle push = new Bundle();
        push.putString("google.message_id", "0:1715000000%chat");
        push.putString("from", "123456789012");
        push.putString("codeAgent", "A01");
        push.putString("gcm.n.e", "1");
        push.putString("gcm.notification.title", "Comar chat");
        push.putString("gcm.notification.body", "Nuovo messaggio dalla sede");
        // The service is created through Robolectric and called directly, with no delivery channel
        // involved.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(push));

        // The notification posted with id 0 is the one checked.
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("Comar chat", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nuovo messaggio dalla sede", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must open the chat of the agent named in the push.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivityChat.class.getName(), opens.getComponent().getClassName());
        assertEquals("A01", opens.getStringExtra("codeAgent"));

        // The open chat reloads on another thread, so the test polls until the list reaches four
        // rows instead of asserting at once.
        AppHarness.waitFor(() -> chat.listMessage.getAdapter().getCount() == 4);
        assertRow(chat.listMessage, 3, "Scarico alle 15.",
                "\\d\\d:\\d\\d", Gravity.RIGHT);
        // The refresh thread ends with its work; it does not stay parked in its looper.
        AppHarness.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(MyFirebaseMessagingService.class.getName() + "$")));
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static Context app() {
        // The Robolectric application context, shared by every helper.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Resolves a string resource by its name, so the tables of tries can hold names; an unknown
     * name yields id 0 and getString then throws.
     */
    private static String string(String name) {
        return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
    }

    /** Opens the launcher and lets its fade end. */
    private static ActivityStartApplication splash() {
        // setup() runs the activity through create, start and resume; the splash's fade then needs
        // two seconds of main looper time before it starts the next screen.
        ActivityStartApplication splash = Robolectric.buildActivity(ActivityStartApplication.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return splash;
    }

    /**
     * Each call consumes the next started intent, so repeated calls check the starts in order;
     * getStringExtra gives null when no code is passed.
     */
    private static void assertStarted(Activity from, Class<?> type, String codeAgent) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        assertEquals(codeAgent, next.getStringExtra("codeAgent"));
    }

    /**
     * The layout ids point at TextInputLayout wrappers, so the EditText inside is returned.
     */
    private static EditText field(Activity activity, int id) {
        return (EditText) ((TextInputLayout) activity.findViewById(id)).getEditText();
    }

    /** Clicks the shown view with this text, as a person taps it. */
    private static void tap(Activity activity, String text) {
        // The search starts at the decor view, so it covers the whole window, dialogs excepted.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            // Failing here names the missing label instead of giving a NullPointerException.
            throw new AssertionError("no view \"" + text + "\"");
        }
        view.performClick();
        // The click's posted work runs before the caller's asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search returning the first shown TextView, buttons included, whose text equals
     * the label exactly; hidden views are skipped, so a hidden form's matching label cannot be
     * tapped.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row's text, its date (a pattern: today shows only the hour) and its side. */
    private static void assertRow(ListView list, int position, String message, String date, int gravity) {
        // A null convertView makes the adapter build a fresh row for this position.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(message, ((TextView) row.findViewById(R.id.message)).getText().toString());
        String shown = ((TextView) row.findViewById(R.id.date)).getText().toString();
        // matches must cover the whole text, and the shown text becomes the failure message.
        assertTrue(shown, shown.matches(date));
        // The mask keeps only the horizontal part, so LEFT and RIGHT are compared whatever
        // vertical gravity the row also has.
        assertEquals(gravity, ((LinearLayout) row.findViewById(R.id.row)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    /**
     * Returns an open manager; each caller closes it after its query.
     */
    private static DBManager db() {
        DBManager db = new DBManager(app());
        db.openDB();
        return db;
    }

    private static String agentColumn(String code, String column) {
        DBManager db = db();
        // The last row is read, and the assert fails when the agent has none.
        Cursor cursor = db.showAgentData(code);
        assertTrue(cursor.moveToLast());
        // Utility.agent gives the cursor index of the named column.
        String value = cursor.getString(Utility.agent(column));
        cursor.close();
        db.closeDB();
        return value;
    }

    private static int agentRows() {
        DBManager db = db();
        Cursor cursor = db.showAgent();
        int rows = cursor.getCount();
        cursor.close();
        db.closeDB();
        return rows;
    }

    private static long articleCount() {
        DBHelper helper = new DBHelper(app());
        // Counts every row of the article table, whatever its deposit.
        long count = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "article");
        helper.close();
        return count;
    }

    /**
     * Searches the server's agents array by code and fails the test when the code is absent.
     */
    private static JSONObject agent(String code) throws Exception {
        JSONArray agents = Server.data().getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            if (agents.getJSONObject(i).getString("code").equals(code)) {
                return agents.getJSONObject(i);
            }
        }
        throw new AssertionError("no agent " + code);
    }

    /** The agent writes from another device: the stand-in stores the message as the app's send does. */
    private static void sendFromAnotherDevice(String codeAgent, String message) throws Exception {
        // Builds the multipart body by hand with the boundary "----b" and three parts, codeAgent,
        // message and the current local time as yyyy-MM-dd HH:mm:ss.
        String b = "----b";
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"codeAgent\"\r\n\r\n" + codeAgent
                + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"message\"\r\n\r\n" + message
                + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"dateTime\"\r\n\r\n"
                + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()) + "\r\n--" + b + "--";
        // Posts synchronously to sentMessageChat.php on GlobalVariable.HOST, port 8880, and closes
        // the response to release the connection.
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/sentMessageChat.php")
                .post(RequestBody.create(MediaType.parse("multipart/form-data; boundary=" + b), body)).build())
                .execute().close();
    }
}
