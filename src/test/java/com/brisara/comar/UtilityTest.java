/*
 * Tests Utility against the DBManager and Android classes under Robolectric: its column-index
 * lookups must match the cursors the queries return, its number formatting must parse back,
 * splitLotti must split order rows by lot without changing totals, getZplCode must encode a bitmap
 * as a ZPL graphic field, and a toast must work from a thread with no Looper. Each test builds its
 * own data; row() makes insert maps in which every key holds "0", so a test sets only the fields
 * it checks.
 */
package com.brisara.comar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private static Map<String, String> row(String... keys) {
        Map<String, String> data = new HashMap<>();
        for (String key : keys) {
            data.put(key, "0");
        }
        return data;
    }

    /** Every column of a DBManager cursor sits where Utility says, for the three table layouts. */
    @Test
    public void columnIndexesMatchDbManagerCursors() {
        // Opened on the test application, so inserted rows go into the tables the queries below
        // read.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.openDB();

        // id first; the aggregate query adds somma at 19
        Map<String, String> article = row("cod_ditta", "key_articolo", "key_deposito", "cod_famiglia",
                "desc_articolo", "scorta_minima", "scorta_massima", "esaurito", "inesaurimento", "deposito",
                "quantita", "iva_article", "um", "tipocf", "clifor", "comar", "PREZZO");
        article.put("key_articolo", "X-ABC");
        article.put("quantita", "12.000");
        db.insertArticle(article);
        Cursor articles = db.showAllArticle();
        articles.moveToFirst();
        // Every column is checked, so a column added to the query or table without updating
        // Utility's index fails here.
        for (int i = 0; i < articles.getColumnCount(); i++) {
            assertEquals(i, Utility.article(articles.getColumnName(i)));
        }
        assertEquals("X-ABC", articles.getString(Utility.article("key_articolo")));
        // somma is the sum of quantita over the inserted rows: one row of 12.000 gives 12.0.
        assertEquals(12.0, articles.getDouble(Utility.article("somma")), 0);
        articles.close();

        // key first, id last
        Map<String, String> listino = row("key", "articoli", "famiglia", "sottofamiglia", "gruppo", "prezzo",
                "client_code");
        listino.put("client_code", "C1");
        // lotti and conteggio are added on top of row()'s keys; conteggio is read back below as
        // the text "7".
        listino.put("lotti", "false");
        listino.put("conteggio", "7");
        db.insertListini(listino);
        Map<String, String> args = new HashMap<>();
        args.put("codeClient", "C1");
        // The listino query takes the client code, C1 here, to find the row just inserted.
        Cursor listini = db.showAllListino(args);
        listini.moveToFirst();
        for (int i = 0; i < listini.getColumnCount(); i++) {
            assertEquals(i, Utility.list(listini.getColumnName(i)));
        }
        assertEquals("7", listini.getString(Utility.list("conteggio")));
        listini.close();

        // no id column
        Map<String, String> device = row("name", "address");
        device.put("address", "AC:3F:A4:00:00:01");
        db.insertDevice(device);
        Cursor devices = db.showDevice();
        devices.moveToFirst();
        // The device cursor has exactly name and address, so Utility.device indexes start at 0
        // with no id column.
        assertEquals(Arrays.asList("name", "address"), Arrays.asList(devices.getColumnNames()));
        assertEquals("AC:3F:A4:00:00:01", devices.getString(Utility.device("address")));
        devices.close();

        // A name that no table has gives -1.
        assertEquals(-1, Utility.client("nessuna"));
        db.closeDB();
    }

    /** The round trips callers do on formatted values. */
    @Test
    public void formattedValuesParseBack() {
        // Rounds to two decimals and uses a comma with no thousands separator: 1234.567 becomes
        // "1234,57", which parses back once the comma is turned into a point.
        String shown = Utility.formattingValue("1234.567");
        assertEquals("1234,57", shown);
        assertEquals(1234.57, Double.parseDouble(shown.replace(",", ".")), 0);
        assertEquals("0,00", Utility.formattingValue(null));
        // The euro sign is dropped and both separators converted: "1.234,50" becomes a string that
        // parses to 1234.5.
        assertEquals(29.28, Double.parseDouble(Utility.formattingStringToDouble("29,28 €")), 0);
        assertEquals(1234.5, Double.parseDouble(Utility.formattingStringToDouble("1.234,50")), 0);
        // The integer form drops the decimals, "12.000" giving "12"; null gives "0" here as it
        // gives "0,00" above.
        assertEquals("12", Utility.formattingValueIntero("12.000"));
        assertEquals("0", Utility.formattingValueIntero(null));
        // Half is rounded up at the second decimal: 2.345 gives 2.35.
        assertEquals(2.35, Utility.mathRound(2.345), 0);
    }

    private static ModelArticleToOrder orderRow(String quantity, String gift, String lotto) {
        return new ModelArticleToOrder("X-ABC", "Articolo", quantity, quantity, "2,00 €", "22", 1, 0,
                "PZ", "1", "false", lotto, null, null, gift, "0");
    }

    /** A row with two lots becomes one row per lot, keeping quantity and gift sums; a second pass changes nothing. */
    @Test
    public void splitLottiKeepsSums() throws Exception {
        ArrayList<ModelArticleToOrder> rows = new ArrayList<>();
        // Quantity 7 and gift 4 over lots L1 (3) and L2 (5); the second row has no lots ("false").
        rows.add(orderRow("7", "4", "[{\"lotto\":\"L1\",\"qta\":\"3\"},{\"lotto\":\"L2\",\"qta\":\"5\"}]"));
        rows.add(orderRow("2", "0", "false"));

        ArrayList<ModelArticleToOrder> split = Utility.splitLotti(rows);
        assertEquals(3, split.size());
        // Quantity splits 3 + 4 = 7 and gift 3 + 1 = 4, so both sums stay as they were.
        assertEquals("3", split.get(0).getCodeQuantita());
        assertEquals("3", split.get(0).getQtaOmaggio());
        assertEquals("4", split.get(1).getCodeQuantita());
        assertEquals("1", split.get(1).getQtaOmaggio());
        // Each split row's lotto holds only its own lot, and the row without lots stays one row
        // with no lot text.
        assertEquals("L2", Utility.getLotti(split.get(1).getLotto()));
        assertEquals("1", split.get(1).getIsComar());
        assertEquals("", Utility.getLotti(split.get(2).getLotto()));
        // The input list is left as it was: its first row still lists both lots.
        assertEquals("L1, L2", Utility.getLotti(rows.get(0).getLotto()));

        ArrayList<ModelArticleToOrder> again = Utility.splitLotti(split);
        // Each split row has one lot, so a second pass gives an equal list, compared element by
        // element with ModelArticleToOrder's equals.
        assertEquals(split, again);
    }

    /** A 10x2 bitmap needs 2 bytes a row; the dark pixel at (0,0) is the top bit of the first byte. */
    @Test
    public void zplFieldOfSmallBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        // 10 pixels need 2 bytes per row and 2 rows make 4 bytes, hence 4,4,2; only the first
        // byte's top bit is set, giving 80 then three zero bytes.
        assertEquals("^GFA,4,4,2,80000000", Utility.getZplCode(bitmap, false));
        // With true the field comes as a whole label opening with ^XA^FO0,0.
        assertTrue(Utility.getZplCode(bitmap, true).startsWith("^XA^FO0,0^GFA,4,4,2,"));
    }

    /** Print threads and doInBackground toast with no Looper of their own; printing needs the network check. */
    @Test
    public void toastFromWorkerThreadAndNetworkCheck() throws Exception {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a plain thread, which has no Looper of its own.
                Utility.smallToastDanger(RuntimeEnvironment.getApplication(), "Errore");
            }
        });
        worker.start();
        worker.join();
        // Idling the main looper shows the toast posted from the worker, so exactly one is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // Robolectric's default active network counts as connected.
        assertTrue(Utility.isConnectingToInternet(RuntimeEnvironment.getApplication()));
    }

    /**
     * The expected value is the 32-character lowercase hex of the digest.
     */
    @Test
    public void encryptStringIsMd5Hex() {
        assertEquals("5f933566e6a228758725650790720349", Utility.encryptString("password"));
    }
}
