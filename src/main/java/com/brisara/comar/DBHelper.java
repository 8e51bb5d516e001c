/*
 * Builds the app's local SQLite schema through Android's SQLiteOpenHelper. The file name DB_NAME
 * and every table and column name come from the DBString constants, which are imported statically.
 * The framework calls onCreate the first time getWritableDatabase or getReadableDatabase finds no
 * database file, and each execSQL there concatenates one CREATE TABLE IF NOT EXISTS statement.
 * Almost every column is declared TEXT, so amounts, flags and dates are stored and compared as
 * text. The static delete methods remove the whole file by name, so the next open runs onCreate
 * again on an empty database.
 */
package com.brisara.comar;

import static com.brisara.comar.DBString.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper: when it is above the version stored in the file,
     * the framework calls onUpgrade instead of onCreate, and lowering it makes opening an existing
     * file fail with the default downgrade error.
     */
    private static final int VERSION = 2;

    public DBHelper(Context context){
        // Passing null as the CursorFactory gives the default cursors; the file is not opened or
        // created here, only on the first get...Database call.
        super(context,DB_NAME,null,VERSION);
    }


    /**
     * The framework runs this inside one transaction, so if any statement throws, none of the
     * tables is kept and the next open tries the whole creation again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The key column is named through ARTICLE_ID, which is "id", so agent rows share the key
        // name of the other tables; AUTOINCREMENT keeps ids from being reused after rows are
        // deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+AGENT_TABLE+" ("+
                DBString.ARTICLE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                AGENT_CODE+" TEXT,"+
                AGENT_NAME+" TEXT,"+
                AGENT_USERNAME+" TEXT,"+
                AGENT_EMAIL+" TEXT,"+
                AGENT_PWD_CHANGE+" TEXT,"+
                AGENT_BANNED+" TEXT,"+
                AGENT_DEPOSITO+" TEXT,"+
                AGENT_DAY_ACCESS+" TEXT,"+
                AGENT_DAILY_ORDER+" TEXT,"+
                AGENT_CLIFOR+" TEXT,"+
                AGENT_CODEDEST+" TEXT,"+
                AGENT_MAX_NUM_SELL_COMAR+" TEXT,"+
                AGENT_MAX_NUM_SELL_RENT+" TEXT,"+
                AGENT_MAX_NUM_SELL_D2D+" TEXT,"+
                AGENT_TARGA+" TEXT"+
                ")");





        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.ARTICLE_TABLE+" ("+

                ARTICLE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                ARTICLE_CODICE_DITTA+" TEXT,"+
                ARTICLE_KEYARTICOLO+" TEXT,"+
                ARTICLE_KEYCODDEPOSITO+" TEXT,"+
                ARTICLE_COD_FAMIGLIA+" TEXT,"+
                ARTICLE_DESCRIZIONE_ARTICOLO+" TEXT,"+
                ARTICLE_SCORTA_MINIMA+" TEXT,"+
                ARTICLE_SCORTA_MASSIMA+" TEXT,"+
                ARTICLE_ESAURITO+" TEXT,"+
                ARTICLE_INESAURIMENTO+" TEXT,"+
                ARTICLE_DEPOSITO +" TEXT,"+
                ARTICLE_QUANTITA+" TEXT,"+
                ARTICLE_IVA+" TEXT,"+
                ARTICLE_UM +" TEXT,"+
                ARTICLE_TIPOCF+" TEXT,"+
                ARTICLE_CLIFOR+" TEXT,"+
                ARTICLE_COMAR+" TEXT,"+
                ARTICLE_PRICE+" TEXT,"+
                ARTICLE_SELL+" TEXT"+
                ")");

        // The key here is the literal "id". CLIENT_CODE and CLIENT_DESTINI are declared with no
        // type, so SQLite gives them no type affinity and keeps each value in the storage class it
        // was inserted with, while the other columns convert values to text.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.CLIENT_TABLE+" ("+

                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                CLIENT_DITTA +" TEXT,"+
                CLIENT_TIPO +" TEXT,"+
                CLIENT_GUID +" TEXT,"+
                CLIENT_PIVA +" TEXT,"+
                CLIENT_CF +" TEXT,"+
                CLIENT_RAGSOC +" TEXT,"+
                CLIENT_INDIRIZZO +" TEXT,"+
                CLIENT_CAP +" TEXT,"+
                CLIENT_CITTA +" TEXT,"+
                CLIENT_PROVINCIA +" TEXT,"+
                CLIENT_STATO +" TEXT,"+
                CLIENT_TEL +" TEXT,"+
                CLIENT_CEL +" TEXT,"+
                CLIENT_COD_PAGA +" TEXT,"+
                CLIENT_DATA_CREAZIONE +" TEXT,"+
                CLIENT_DATA_DISMESSO +" TEXT,"+
                CLIENT_INDIRIZZO_COMPLETO +" TEXT,"+
                CLIENT_CODE +","+
                CLIENT_IVA +" TEXT,"+
                CLIENT_DEST +" TEXT,"+
                CLIENT_BLOCKED + " TEXT,"+
                CLIENT_RAGG +" TEXT,"+
                CLIENT_PAYMENT +" TEXT,"+
                CLIENT_LISTINO +" TEXT,"+
                CLIENT_ID_ANAG +" TEXT,"+
                CLIENT_SOSPESO_RENT +" TEXT,"+
                CLIENT_SOSPESO_COMAR +" TEXT,"+
                CLIENT_DESTINI +
                ")");

        // Unlike the other tables, the auto-increment id comes last; LISTINO_CONTEGGIO has no
        // declared type, so its values keep the storage class they were inserted with.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.LISTINI_TABLE +" ("+
                LISTINI_KEY+" TEXT,"+
                LISTINI_ARTICLE+" TEXT,"+
                LISTINI_FAMIGLIA +" TEXT,"+
                LISTINI_SOTTOFAMIGLIA+" TEXT,"+
                LISTINI_GRUPPO +" TEXT,"+
                LISTINI_PREZZO +" TEXT,"+
                LISTINO_CLIENT +" TEXT,"+
                LISTINO_DITTA+ " TEXT,"+
                LISTINO_SCONTO+ " TEXT,"+
                LISTINO_VALORIZZATO+ " TEXT,"+
                LISTINO_LOTTI+" TEXT,"+
                LISTINO_CONTEGGIO +","+
                "id INTEGER PRIMARY KEY AUTOINCREMENT"+
                ")");

        // DEVICE_ADDRESS is a TEXT primary key, so inserting a second row with the same address
        // fails with a constraint error unless the insert asks for another conflict rule such as
        // replace.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.DEVICE_TABLE+" (" +
                DBString.DEVICE_NAME+" TEXT ," +
                DEVICE_ADDRESS+" TEXT PRIMARY KEY)");

        // Totals, deposit and residual amounts of the order are TEXT, so sums or numeric
        // comparisons over them need a CAST in SQL or parsing in Java.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.ORDER_TABLE+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                ORDER_NUMBER+ " TEXT,"+
                ORDER_DITTA+ " TEXT,"+
                ORDER_AGENT+ " TEXT,"+
                ORDER_MAIN_CLIENT + " TEXT,"+
                ORDER_DEST_CLIENT + " TEXT,"+
                ORDER_DATE + " TEXT,"+
                ORDER_PAYMENT_METHOD + " TEXT,"+
                ORDER_ACCONTO + " TEXT,"+
                ORDER_COLLI + " TEXT,"+
                ORDER_IVA + " TEXT,"+
                ORDER_IMPONIBILE + " TEXT,"+
                ORDER_RESIDUO_PAGARE + " TEXT,"+
                ORDER_TOT_DOC + " TEXT )");

        // Row lines of an order: code, family, description, quantity, unit, price and an aliva
        // column, all as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.ORDER_PRODUCT_TABLE+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                ORDER_PRODUCT_CODE + " TEXT,"+
                ORDER_PRODUCT_FAM+ " TEXT,"+
                ORDER_PRODUCT_DESC + " TEXT,"+
                ORDER_PRODUCT_QTA + " TEXT,"+
                ORDER_PRODUCT_UM+ " TEXT,"+
                ORDER_PRODUCT_PRICE+ " TEXT,"+
                ORDER_PRODUCT_ALIVA+ " TEXT )");

        // Uses the same code, family, description and quantity column names as order_product, but
        // its price column is "price" rather than "prezzo", and it has a to_change column where
        // order_product has aliva.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.PRODUCT_ORDER_TABLE+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                PRODUCT_ORDER_CODE + " TEXT,"+
                PRODUCT_ORDER_FAM+ " TEXT,"+
                PRODUCT_ORDER_DESC + " TEXT,"+
                PRODUCT_ORDER_QTA + " TEXT,"+
                PRODUCT_UM+ " TEXT,"+
                PRODUCT_TO_CHANGE+ " TEXT,"+
                PRODUCT_PRICE+ " TEXT )");

        // Every column except id carries the "order_" prefix, so in a join with ordini only id
        // needs an alias.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.DELIVERY_TABLE+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                DELIVERY_DITTA + " TEXT,"+
                DELIVERY_CODE_ORDER+ " TEXT,"+
                DELIVERY_PROG_RIGA + " TEXT,"+
                DELIVERY_QTA_TO_DELIVERY + " TEXT,"+
                DELIVERY_PRICE_RECIVED + " TEXT,"+
                DELIVERY_STATUS +" TEXT )");

        // All document fields are TEXT; the auto-increment id is the only numeric column.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.DDT_TABLE+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                DBString.DDT_CODE_AGENT+" TEXT,"+
                DBString.DDT_SELL + " TEXT,"+
                DBString.DDT_ZPL_HYSTORY+ " TEXT,"+
                DBString.DDT_CLIENT_SAVE+ " TEXT,"+
                DBString.DDT_DEST_SAVE+ " TEXT,"+
                DBString.DDT_DATE+ " TEXT,"+
                DBString.DDT_CODE_DITTA+ " TEXT,"+
                DBString.DDT_ID_ANAG+ " TEXT,"+
                DBString.DDT_DOCNUMBER+ " TEXT )");


        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.D2D_CLIENT_TABLE+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                DBString.D2D_CLIENT_GUID +" TEXT,"+
                DBString.D2D_CLIENT_CF +" TEXT,"+
                DBString.D2D_CLIENT_RAGSOC +" TEXT,"+
                DBString.D2D_CLIENT_INDIRIZZO +" TEXT,"+
                DBString.D2D_CLIENT_CAP +" TEXT,"+
                DBString.D2D_CLIENT_CITTA +" TEXT,"+
                DBString.D2D_CLIENT_PROVINCIA +" TEXT,"+
                DBString.D2D_CLIENT_STATO +" TEXT,"+
                DBString.D2D_CLIENT_TEL +" TEXT,"+
                DBString.D2D_CLIENT_CEL +" TEXT,"+
                D2D_CLIENT_EMAIL +" TEXT,"+
                D2D_CLIENT_NOME +" TEXT,"+
                D2D_CLIENT_COGNOME +" TEXT,"+
                D2D_BORN_DATE +" TEXT,"+
                D2D_BORN_CITY +" TEXT,"+
                D2D_CLIENT_INDIRIZZO_COMPLETO +" TEXT,"+
                D2D_CLIENT_CODE +" TEXT,"+
                D2D_CLIENT_LISTINO +" TEXT,"+
                D2D_CLIENT_PAYMENT_CODE +" TEXT,"+
                D2D_CLIENT_PAYMENT_DESC +" TEXT,"+
                D2D_CLIENT_ID_ANAG +" TEXT,"+
                D2D_CLIENT_SESSO +" TEXT)");


        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.D2D_DELIVERY_TABLE+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                D2D_DELIVERY_ID +" TEXT," +
                D2D_DELIVERY_TIPO_RIGA +" TEXT," +
                D2D_DELIVERY_NUMERO_DOC +" TEXT," +
                D2D_DELIVERY_CLIFOR +" TEXT," +
                D2D_DELIVERY_CODE_ART +" TEXT," +
                D2D_DELIVERY_DESC_ART +" TEXT," +
                D2D_DELIVERY_QTA +" TEXT," +
                D2D_DELIVERY_PREZZO +" TEXT," +
                D2D_DELIVERY_CONSEGNATO+" TEXT," +
                D2D_DELIVERY_PAYMENT +" TEXT)");


        // D2D_CITY_ID and D2D_PROVINCE_ID are primary keys declared without a type, so unlike
        // INTEGER PRIMARY KEY they do not alias the rowid and only enforce that each stored value
        // is unique.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.D2D_CITY_TABLE+" (" +
                DBString.D2D_CITY_ID +" PRIMARY KEY,"+
                D2D_CITY_NAME +" TEXT," +
                D2D_CITY_PROV_ID +" TEXT)") ;

        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.D2D_PROVINCE_TABLE+" (" +
                DBString.D2D_PROVINCE_ID +" PRIMARY KEY,"+
                D2D_PROVINCE_NAME +" TEXT," +
                DBString.D2D_PROVINCE_CODE +" TEXT)") ;

        // Holds the listini columns except client, ditta, sconto and valorizzato;
        // D2D_LISTINI_CONTEGGIO is untyped and the id again comes last.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+DBString.D2D_LISTINI_TABLE +" ("+
                DBString.D2D_LISTINI_KEY+" TEXT,"+
                DBString.D2D_LISTINI_ARTICLE+" TEXT,"+
                DBString.D2D_LISTINI_FAMIGLIA +" TEXT,"+
                DBString.D2D_LISTINI_SOTTOFAMIGLIA+" TEXT,"+
                DBString.D2D_LISTINI_GRUPPO +" TEXT,"+
                DBString.D2D_LISTINI_PREZZO +" TEXT,"+
                DBString.D2D_LISTINI_LOTTI+" TEXT,"+
                D2D_LISTINI_CONTEGGIO +","+
                "id INTEGER PRIMARY KEY AUTOINCREMENT"+
                ")");
    }

    /**
     * Called once when a file stored at a lower version is opened; the body changes nothing, so
     * such a file keeps the tables it already had and only gets its stored version raised to
     * VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



    }


    /**
     * elimina il database comar
     * @param context contesto
     * @return il risultato della distruzione
     */
    public static Boolean deleteDatabase (Context context){

        // Context.deleteDatabase also removes the file's journal and returns false when no
        // database of that name exists; the boolean is boxed into Boolean on return.
        return context.deleteDatabase(DB_NAME);

    }


    public static void deleteDatabaseForTest (Context context){

        // Same deletion with the result discarded, so the caller cannot tell whether a file
        // existed.
        context.deleteDatabase(DB_NAME);

    }
}
