package com.brisara.comar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.provider.FirebaseInitProvider;

import comar.server.Server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * What the job tests share: the backend stand-in with its seed data, Firebase started as the
 * platform starts it, every AsyncTask run on the calling thread so that a job's steps come in
 * order, and the labels the printer stand-in received.
 */
final class AppHarness {

    static final File LABELS = new File(System.getProperty("zebra.out", "target/printer"));

    private AppHarness() {
    }

    static void start() throws java.io.IOException {
        Server.start();
        Server.reset();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.brisara.comar.firebaseinitprovider");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File[] old = LABELS.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }

    /** Opens an Activity as Android would for this intent. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the screen that {@code from} started last, which must be of the given type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started: " + intent);
        }
        return open(type, intent);
    }

    /** Runs what is posted to the main thread until the condition holds (print threads), at most 20 s. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Logs an agent in from the login screen; returns the screen the login opened. */
    static Activity loginAgent(String username, String password) {
        ActivityLogin login = open(ActivityLogin.class, new Intent());
        ((TextInputLayout) login.findViewById(R.id.username)).getEditText().setText(username);
        ((TextInputLayout) login.findViewById(R.id.password)).getEditText().setText(password);
        login.accedi(null);
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /** The agent home, reached by logging in the seed data's agent A01. */
    static ActivityMain home() {
        ActivityMain home = (ActivityMain) loginAgent("mrossi", "comar2024");
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The labels the printer stand-in received since start(), oldest first. */
    static List<String> labels() {
        File[] files = LABELS.listFiles();
        List<String> labels = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
            for (File file : files) {
                try {
                    labels.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return labels;
    }

    /** Runs the steps with a printer that can't take a label (zebra.out names a file, not a folder). */
    static void withFailingPrinter(Runnable steps) throws java.io.IOException {
        File notAFolder = File.createTempFile("printer", ".zpl");
        String folder = System.getProperty("zebra.out");
        System.setProperty("zebra.out", notAFolder.getPath());
        try {
            steps.run();
        } finally {
            System.setProperty("zebra.out", folder);
            notAFolder.delete();
        }
    }

    /** The labels, once the print thread has closed the link and dismissed its progress dialog (nothing it posts reaches the next test). */
    static List<String> printed(int count) {
        waitFor(() -> labels().size() == count && !ShadowDialog.getLatestDialog().isShowing());
        return labels();
    }

    /** Whether a wait dialog with this message opened since the test began. */
    static boolean waited(String message) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog && message.equals(String.valueOf(shadowOf((ProgressDialog) shown).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /** What the printer pairing screen stores for a printer, with Bluetooth on. */
    static void pairPrinter() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.openDB();
        Map<String, String> device = new HashMap<>();
        device.put("name", "Zebra ZQ520");
        device.put("address", "AC:3F:A4:10:20:30");
        db.insertDevice(device);
        db.closeDB();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The text of the latest toast, plain or styled (Utility's coloured toasts carry a TextView), or null. */
    static String toast() {
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** The text of the TextView with this id, in a row or a dialog. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id on a screen. */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The dialog shown last. */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
