/*
 * Reads and writes the app's local SQLite agent, article, client, listini, device, order and D2D
 * tables, with one method per insert, update, delete or query. Every data method takes its
 * database from the dbHelper field. openDB builds that field from the Context given to the
 * constructor, so openDB must run first, and closeDB ends the session. Inserts copy values from a
 * Map keyed by column name, updates change one or two columns by key, and queries hand back a
 * Cursor the caller must close. Only SQLiteException is caught: writes then return false and
 * queries return null.
 */
package com.brisara.comar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

/**
 * Each data method fetches a database handle into a local variable, runs one statement or one
 * batch, and keeps nothing between calls. Once openDB has run, the methods can be called in any
 * order.
 */
public class DBManager {
	/**
	 * Only stores the Context. Nothing touches the database until openDB builds dbHelper from it.
	 */
	public DBManager(Context ctx) {
		context = ctx;
	}
	/**
	 * Must run before any data method. Until then dbHelper is null, and every data method fails
	 * with a NullPointerException. Calling it again replaces dbHelper with a new helper without
	 * closing the previous one.
	 */
	public void openDB() {
		dbHelper = new DBHelper(context);
	}
	/**
	 * Throws NullPointerException if openDB was never called. The field is not cleared, so it
	 * still refers to the closed helper afterwards.
	 */
	public void closeDB() {
		dbHelper.close();
	}

	/**
	 * Copies fourteen agent fields from the map into one new agent row, trimming each. Every key
	 * must be present with a non-null value: a missing key makes trim throw NullPointerException,
	 * and that happens outside the try, so it is not caught. Returns false only when insert throws
	 * SQLiteException; the row id that insert returns is discarded.
	 */
	public boolean insertAgent(Map<String,String> data){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("code", data.get("code").trim());
		values.put("name", data.get("name").trim());
		values.put("username", data.get("username").trim());
		values.put("email", data.get("email").trim());
		values.put("pwd_change", data.get("pwd_change").trim());
		values.put("banned", data.get("banned").trim());
		values.put("deposito", data.get("deposito").trim());
		values.put("daily_order", data.get("daily_order").trim());
		values.put("clifor", data.get("clifor").trim());
		values.put("coddest", data.get("coddest").trim());
		values.put("max_num_comar", data.get("max_num_comar").trim());
		values.put("max_num_rent", data.get("max_num_rent").trim());
		values.put("max_num_d2d", data.get("max_num_d2d").trim());
		values.put("targa", data.get("targa").trim());
		try{
			db.insert("agent", null, values);
		}catch(SQLiteException e){
			val=false;
			Log.e("ERROR INSERT AGENT:",e.toString());
		}
		return val;
	}

	/**
	 * Sets pwd_change to the fixed text 1 and replaces email on every agent row whose code
	 * matches. The affected-row count from update is ignored, so a code that matches no row still
	 * returns true. False means only that update threw SQLiteException.
	 */
	public boolean updateAgentPwdEmail(String code,String email){
		boolean val=true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("pwd_change", "1");
		values.put("email", email);
		try {
			db.update("agent", values,"code = ?", new String[]{code});
		} catch (SQLiteException e) {
			val=false;
			Log.e("ERROR INSERT AGENT:",e.toString());
		}
		return val;
	}
	/**
	 * Writes day_access, a column insertAgent never fills, so a new agent row holds the table's
	 * default for it until this runs. The value is stored as given, without trimming.
	 */
	public boolean updateAgentDayAccess(String code,String dayAccess){
		boolean val=true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("day_access", dayAccess);
		try {
			db.update("agent", values,"code = ?", new String[]{code});
		} catch (SQLiteException e) {
			val=false;
			Log.e("ERROR INSERT AGENT:",e.toString());
		}
		return val;
	}
	/**
	 * Same pattern for daily_order: the value is stored untrimmed, and true is returned even when
	 * no agent has that code.
	 */
	public boolean updateDailyOrder(String code,String daily_order){
		boolean val=true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("daily_order", daily_order);
		try {
			db.update("agent", values,"code = ?", new String[]{code});
		} catch (SQLiteException e) {
			val=false;
			Log.e("ERROR INSERT AGENT:",e.toString());
		}
		return val;
	}
	/**
	 * Stores the max_num_comar text exactly as passed. Nothing here reads or increments the old
	 * value, so the caller must supply the new number.
	 */
	public boolean updateDocNumberComar(String code,String max_num_comar){
		boolean val=true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("max_num_comar", max_num_comar);
		try {
			db.update("agent", values,"code = ?", new String[]{code});
		} catch (SQLiteException e) {
			val=false;
			Log.e("ERROR INSERT AGENT:",e.toString());
		}
		return val;
	}
	/**
	 * Counterpart of updateDocNumberComar for max_num_rent, with the same true-on-no-match rule.
	 */
	public boolean updateDocNumberRent(String code,String max_num_rent){
		boolean val=true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("max_num_rent", max_num_rent);
		try {
			db.update("agent", values,"code = ?", new String[]{code});
		} catch (SQLiteException e) {
			val=false;
			Log.e("ERROR INSERT AGENT:",e.toString());
		}
		return val;
	}
	/**
	 * Writes max_num_d2d. d2dUpdateDocNumber runs exactly the same update.
	 */
	public boolean updateDocD2D(String code,String max_num_d2d){
		boolean val=true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("max_num_d2d", max_num_d2d);
		try {
			db.update("agent", values,"code = ?", new String[]{code});
		} catch (SQLiteException e) {
			val=false;
			Log.e("ERROR INSERT AGENT:",e.toString());
		}
		return val;
	}
	/**
	 * Returns every column of the agent rows with this code; showAgentData runs the same query.
	 * The result is null, not an empty cursor, when the query throws SQLiteException, so callers
	 * must check for null before reading.
	 */
	public Cursor isPwdChangeOrBanned(String code){
		Cursor c = null;
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("agent", null, "code=?", new String[]{code}, null, null, null, null);
		}catch(SQLiteException e){
			
		}return c;
	}
	/**
	 * Returns all agent rows, not a number; the count comes from the cursor's getCount. A
	 * SQLiteException is swallowed and yields null.
	 */
	public Cursor agentCount(){
		Cursor c = null;
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("agent", null, null,null, null, null, null, null);
		}catch(SQLiteException e){
			
		}return c;
	}
	/**
	 * Returns true only when at least one agent row with this code was removed. Zero rows removed
	 * and a SQLiteException both return false, so the caller cannot tell the two apart.
	 */
	public boolean deleteAgent(String code){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		try{
			int val=db.delete("agent","code=?", new String[]{code});
			if (val>0)
			return true;
			else
			return false;
		}catch(SQLiteException e){
			return false;
		}
	}
	/**
	 * Same query as isPwdChangeOrBanned: all columns of the agent rows with this exact code.
	 */
	public Cursor showAgentData(String code){
		Cursor c = null;
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("agent", null, "code=?", new String[]{code}, null, null, null, null);
		}catch(SQLiteException e){
	}return c;
	}
	/**
	 * Unfiltered and unordered listing of the agent table, the same rows agentCount returns.
	 */
	public Cursor showAgent(){
		Cursor c = null;
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("agent", null, null, null, null, null, null, null);
		}catch(SQLiteException e){
	}return c;
	}

	/**
	 * Adds one article row from seventeen trimmed map values. Each must be present and non-null,
	 * for the same NullPointerException reason as in insertAgent. article_sell is not read from
	 * the map.
	 */
	public boolean insertArticle(Map<String,String> data){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("cod_ditta", data.get("cod_ditta").trim());
		values.put("key_articolo", data.get("key_articolo").trim());
		values.put("key_deposito", data.get("key_deposito").trim());
		values.put("cod_famiglia", data.get("cod_famiglia").trim());
		values.put("desc_articolo", data.get("desc_articolo").trim());
		values.put("scorta_minima", data.get("scorta_minima").trim());
		values.put("scorta_massima", data.get("scorta_massima").trim());
        values.put("esaurito", data.get("esaurito").trim());
		values.put("inesaurimento", data.get("inesaurimento").trim());
		values.put("deposito", data.get("deposito").trim());
		values.put("quantita", data.get("quantita").trim());
		values.put("iva_article", data.get("iva_article").trim());
		values.put("um", data.get("um").trim());
		values.put("tipocf", data.get("tipocf").trim());
		values.put("clifor", data.get("clifor").trim());
		values.put("comar", data.get("comar").trim());
		values.put("PREZZO", data.get("PREZZO").trim());
        // Always the text 0 for a new row, matching the value insertTestData binds for the same
        // column. updateArticleSell changes it later.
        values.put("article_sell", "0");
		try{
		db.insert("article", null, values);
		}catch(SQLiteException e){
			val=false;
			Log.e("ERROR INSERT ARTICLE:",e.toString());
		}
		return val;
	}
	
	/**
	 * Bulk-loads article rows through one compiled INSERT inside a single transaction, so the SQL
	 * is parsed once and all rows are committed together. PREZZO is not in its column list, so
	 * rows loaded this way get the table's default for it. Each map needs all sixteen bound keys
	 * with non-null values. At the end it closes dbHelper itself, as closeDB does.
	 */
	public void insertTestData(ArrayList<Map<String, String>> lis ) {
		  
            SQLiteDatabase  db = dbHelper.getWritableDatabase();
            // The rows inserted in the loop become permanent only when endTransaction runs after
            // setTransactionSuccessful.
            db.beginTransaction();

            // Seventeen placeholders match the seventeen listed columns in order. Placeholder 17
            // is article_sell.
            SQLiteStatement stmt = db.compileStatement(
                "insert into article" +
                " (cod_ditta,key_articolo,key_deposito," +
		          "cod_famiglia,desc_articolo,scorta_minima,scorta_massima,"
				+ "esaurito,inesaurimento,deposito,quantita,iva_article,um,tipocf,clifor,comar,article_sell) " +
                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");

            // For list index l, placeholder n gets the trimmed value of its column from map l. An
            // empty list inserts nothing but still commits and closes the helper.
            for (int l = 0; l < lis.size(); l++) {
            	stmt.bindString(1, lis.get(l).get("cod_ditta").trim());
                stmt.bindString(2, lis.get(l).get("key_articolo").trim());
                stmt.bindString(3, lis.get(l).get("key_deposito").trim());
                stmt.bindString(4, lis.get(l).get("cod_famiglia").trim());
                stmt.bindString(5, lis.get(l).get("desc_articolo").trim());
                stmt.bindString(6, lis.get(l).get("scorta_minima").trim());
                stmt.bindString(7, lis.get(l).get("scorta_massima").trim());
                stmt.bindString(8, lis.get(l).get("esaurito").trim());
                stmt.bindString(9, lis.get(l).get("inesaurimento").trim());
                stmt.bindString(10, lis.get(l).get("deposito").trim());
                stmt.bindString(11, lis.get(l).get("quantita").trim());
                stmt.bindString(12, lis.get(l).get("iva_article").trim());
                stmt.bindString(13, lis.get(l).get("um").trim());
                stmt.bindString(14, lis.get(l).get("tipocf").trim());
                stmt.bindString(15, lis.get(l).get("clifor").trim());
                stmt.bindString(16, lis.get(l).get("comar").trim());
                // article_sell is bound to the literal 0, as insertArticle also stores for new
                // rows.
                stmt.bindString(17, "0");

                // executeInsert runs the statement with the current bindings. clearBindings then
                // resets all seventeen, so no value carries over into the next row.
                stmt.executeInsert();
                stmt.clearBindings();
            }
            // Marks the transaction for commit. Without this call, endTransaction would roll back
            // every row inserted above.
            db.setTransactionSuccessful();
            db.endTransaction();
         
            // Closes the shared helper, the same effect as closeDB. The dbHelper field is left
            // pointing at it.
            dbHelper.close();

        
         
    }
	/**
	 * Returns one row per key_articolo, sorted by desc_articolo. somma is SUM(quantita) over all
	 * rows of that key. The other columns are bare columns in an aggregate, so SQLite takes them
	 * from one arbitrary row of the group. Example: key K with quantita 5 in deposito 00 and 2 in
	 * deposito 03 yields one row with somma 7, while quantita and deposito show the values of just
	 * one of those two rows.
	 */
	public Cursor showAllArticle(){
		Cursor c = null;
		// The last entry is the aggregate SUM(quantita) AS somma; read it through the column name
		// somma.
		String [] campi = {"id","cod_ditta","key_articolo","key_deposito","cod_famiglia","desc_articolo","scorta_minima","scorta_massima",
				"esaurito","inesaurimento","deposito","quantita","iva_article","um","tipocf","clifor","comar","PREZZO","article_sell","SUM(quantita) AS somma"};
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("article",campi, null, null, "key_articolo", null, "desc_articolo", null);
		}catch(SQLiteException e){

		}return c;
	}
	/**
	 * Updates every article row with this key in every deposit, since only key_articolo is in the
	 * WHERE clause. Returns true even when no row matches.
	 */
	public boolean updateArticleSell(String key_article,String article_sell){
		boolean val=true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("article_sell", article_sell);
		try {
			db.update("article", values,"key_articolo = ?", new String[]{key_article});
		} catch (SQLiteException e) {
			val=false;
			Log.e("ERROR INSERT AGENT:",e.toString());
		}
		return val;
	}

	/**
	 * Returns all article rows whose deposito is exactly the text 00, in description order. There
	 * is no grouping, so one row comes back per stored deposit entry.
	 */
	public Cursor showArticleGeneralStore() {
		Cursor c = null;
		try{

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			c=database.query("article", null, "deposito = ?",
					new String[]{"00"}, null, null, "desc_articolo", null);
		}catch (SQLiteException e){
		}
		return c;
	}

	/**
	 * Each text argument is wrapped as %text%, so it matches as a substring. An empty string
	 * matches any non-null value. A null argument becomes the text null through string
	 * concatenation and matches only values containing it. Characters % and _ in the input act as
	 * LIKE wildcards. SQLite's LIKE ignores ASCII letter case by default. Results are limited to
	 * deposito 00.
	 */
	public Cursor showArticleGeneralStoreFilter(String key_article,String desc_article,String cod_famiglia){
		Cursor c = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			c=database.query("article", null, "key_articolo LIKE ? AND desc_articolo LIKE ? AND cod_famiglia LIKE ? AND deposito = ? ", new String[]{"%"+key_article+"%","%"+desc_article+"%","%"+cod_famiglia+"%",
					"00"}, null, null, "desc_articolo", null);
		}catch (SQLiteException e){

		}return c;
	}

	/**
	 * With true, returns deposito 00 rows with tipocf 1 and clifor equal to 1000901. With false,
	 * returns the same deposit and tipocf but clifor different from that value. Both OR
	 * placeholders receive the same value, so the OR acts as one comparison. Rows whose tipocf is
	 * not 1 appear in neither result. Rows with NULL clifor are also left out of the false branch,
	 * because NOT of a NULL comparison is NULL.
	 */
	public Cursor showArticleGeneralStoreIsComar(boolean is_rent_or_comar) {
		Cursor c = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			if(is_rent_or_comar){
			c=database.query("article", null, "deposito = ? AND tipocf = ? AND (clifor = ? OR clifor = ?)",
					new String[]{"00","1","1000901","1000901"}, null, null, "desc_articolo", null);
			} else {
				c=database.query("article", null, "deposito = ? AND tipocf = ? AND NOT(clifor = ? OR clifor = ?)",
						new String[]{"00","1","1000901","1000901"}, null, null, "desc_articolo", null);
			}
		}catch (SQLiteException e){

		}return c;
	}

	/**
	 * Like showArticleGeneralStore, but for the given deposit code. The code must match as exact
	 * text, so 03 does not match 3.
	 */
	public Cursor showArticleDepositStore(String deposito) {
		Cursor c = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			c=database.query("article", null, "deposito = ?",
					new String[]{deposito}, null, null, "desc_articolo", null);
		}catch (SQLiteException e){
		}
		return c;
	}

	/**
	 * Applies the same two clifor branches as showArticleGeneralStoreIsComar to the given deposit
	 * instead of 00.
	 */
	public Cursor showArticleDepositStoreIsComar(String deposito, boolean is_rent_or_comar) {
		Cursor c = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			if(is_rent_or_comar){
				c=database.query("article", null, "deposito = ? AND tipocf = ? AND (clifor = ? OR clifor = ?)",
						new String[]{deposito,"1","1000901","1000901"}, null, null, "desc_articolo", null);
			} else {
				c=database.query("article", null, "deposito = ? AND tipocf = ? AND NOT(clifor = ? OR clifor = ?)",
						new String[]{deposito,"1","1000901","1000901"}, null, null, "desc_articolo", null);
			}
		}catch (SQLiteException e){
		}
		return c;
	}

	/**
	 * One row per matching article, as showAllArticle: somma totals its quantita over every deposit.
	 */
	public Cursor showArticleCode(String key_article){
		Cursor c = null;
		String [] campi = {"id","cod_ditta","key_articolo","key_deposito","cod_famiglia","desc_articolo","scorta_minima","scorta_massima",
				"esaurito","inesaurimento","deposito","quantita","iva_article","um","tipocf","clifor","comar","PREZZO","article_sell","SUM(quantita) AS somma"};

		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// The LIKE pattern makes this a substring search on the key. Searching 12 returns one
			// grouped row for each key containing 12, such as 120 and 512.
			c=database.query("article", campi, "key_articolo LIKE ?", new String[]{"%"+key_article+"%"}, "key_articolo", null, "desc_articolo", null);
		}catch (SQLiteException e){

		}return c;
	}

	/**
	 * Because of the exact key match plus GROUP BY, this returns at most one row, and none when
	 * the key is absent. That differs from the ungrouped showArticleCodeEqual, which always returns
	 * one row.
	 */
	public Cursor showArticleCodePast(String key_article){
		Cursor c = null;
		String [] campi = {"id","cod_ditta","key_articolo","key_deposito","cod_famiglia","desc_articolo","scorta_minima","scorta_massima",
				"esaurito","inesaurimento","deposito","quantita","iva_article","um","tipocf","clifor","comar","PREZZO","article_sell","SUM(quantita) AS somma"};
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// Uses = rather than LIKE, so % and _ in the key are compared literally and letter
			// case must match.
			c=database.query("article", campi, "key_articolo = ?", new String[]{key_article}, "key_articolo", null, "desc_articolo", null);
		}catch (SQLiteException e){

		}return c;
	}

	/**
	 * SUM in the column list with no GROUP BY collapses all matching rows into a single aggregate
	 * row, where somma is the key's total quantita across every deposit. When nothing matches,
	 * somma and every other column are NULL, so callers must test the values, not only the row
	 * count. Example: matching rows with quantita 5 and 2 give somma 7, and the other columns come
	 * from one of those rows.
	 */
	public Cursor showArticleCodeEqual(String key_article) {
		Cursor c = null;
		String [] campi = {"id","cod_ditta","key_articolo","key_deposito","cod_famiglia","desc_articolo","scorta_minima","scorta_massima",
				"esaurito","inesaurimento","deposito","quantita","iva_article","um","tipocf","clifor","comar","PREZZO","article_sell","SUM(quantita) AS somma"};
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			c=database.query("article", campi, "key_articolo = ?",
					new String[]{key_article}, null, null, "desc_articolo", null);
		}catch (SQLiteException e){

		}
		return c;
	}

	/**
	 * One row per article whose description contains the text, like showArticleCode.
	 */
	public Cursor showArticleDesc(String desc_article){
		Cursor c = null;
		String [] campi = {"id","cod_ditta","key_articolo","key_deposito","cod_famiglia","desc_articolo","scorta_minima","scorta_massima",
				"esaurito","inesaurimento","deposito","quantita","iva_article","um","tipocf","clifor","comar","PREZZO","article_sell","SUM(quantita) AS somma"};
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// The WHERE clause is applied before grouping, so somma totals only the rows whose own
			// description contains the text. If descriptions differ between deposits, the other
			// deposits are left out of the sum.
			c=database.query("article", campi, "desc_articolo LIKE ?",
					new String[]{"%"+desc_article+"%"}, "key_articolo", null, "desc_articolo", null);
		}catch (SQLiteException e){

		}return c;
	}

	/**
	 * One row per article, with both substrings required on the same row.
	 */
	public Cursor showArticleCodeDesc(String key_article, String desc_article){
		Cursor c = null;
		String [] campi = {"id","cod_ditta","key_articolo","key_deposito","cod_famiglia","desc_articolo","scorta_minima","scorta_massima",
				"esaurito","inesaurimento","deposito","quantita","iva_article","um","tipocf","clifor","comar","PREZZO","article_sell","SUM(quantita) AS somma"};
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// Both LIKE tests are applied per row before grouping by key, so somma counts only
			// rows that pass both.
			c=database.query("article", campi, "key_articolo LIKE ? AND desc_articolo LIKE ?",
					new String[]{"%"+key_article+"%", "%"+desc_article+"%"}, "key_articolo", null, "desc_articolo", null);
		}catch (SQLiteException e){

		}return c;
	}

	/**
	 * No grouping here: returns one row per stored deposit entry, limited to deposito 00, with the
	 * key matched as a substring.
	 */
	public Cursor showArticleCodeGeneral(String key_article) {
		Cursor c = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			c=database.query("article", null, "key_articolo LIKE ? AND deposito = ?",
					new String[]{"%"+key_article+"%","00"}, null, null, "desc_articolo", null);
		}catch (SQLiteException e){

		}
		return c;
	}

	/**
	 * Substring search on desc_articolo, limited to deposito 00 and not grouped.
	 */
	public Cursor showArticleDescGeneral(String desc_article) {
		Cursor c = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			c=database.query("article", null, "desc_articolo LIKE ? AND deposito = ? ",
					new String[]{"%"+desc_article+"%","00"}, null, null, "desc_articolo", null);
		}catch (SQLiteException e){

		}return c;
	}

	/**
	 * Both substrings must match on the same row within deposito 00. There is no somma column,
	 * since nothing is aggregated.
	 */
	public Cursor showArticleCodeDescGeneral(String key_article, String desc_article){
		Cursor c = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			c=database.query("article", null, "key_articolo LIKE ? AND desc_articolo LIKE ? AND deposito = ? ",
					new String[]{"%"+key_article+"%", "%"+desc_article+"%", "00"}, null, null, "desc_articolo", null);
		}catch (SQLiteException e){

		}return c;
	}

    /**
     * Exact key and exact deposit, unlike the LIKE-based siblings. It returns the stored rows of
     * one article in one deposit.
     */
    public Cursor showArticleCodeDeposit(String key_article, String code_deposit) {
        Cursor c = null;
        try{
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            c=database.query("article", null, "key_articolo = ? AND deposito = ?",
                    new String[]{key_article,code_deposit}, null, null, "desc_articolo", null);
        }catch (SQLiteException e){

        }
        return c;
    }

    /**
     * Description substring within one given deposit, one row per stored entry.
     */
    public Cursor showArticleDescDeposit(String desc_article, String code_deposit) {
        Cursor c = null;
        try{
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            c=database.query("article", null, "desc_articolo LIKE ? AND deposito = ? ",
                    new String[]{"%"+desc_article+"%",code_deposit}, null, null, "desc_articolo", null);
        }catch (SQLiteException e){

        }return c;
    }

    /**
     * Key and description substrings together, within the given deposit.
     */
    public Cursor showArticleCodeDescDeposit(String key_article, String desc_article, String code_deposit){
        Cursor c = null;
        try{
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            c=database.query("article", null, "key_articolo LIKE ? AND desc_articolo LIKE ? AND deposito = ? ",
                    new String[]{"%"+key_article+"%", "%"+desc_article+"%", code_deposit}, null, null, "desc_articolo", null);
        }catch (SQLiteException e){

        }return c;
    }

	/**
	 * Empties the article table. Returns true only if at least one row was deleted: an already
	 * empty table returns false, just as a SQLiteException does.
	 */
	public boolean deleteAllArticle() {
		boolean val=true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int val1=0;
		try {
			// With a null WHERE clause, delete removes every row and returns how many it removed.
			val1=db.delete("article", null, null);
		} catch (SQLiteException e) {
			Log.e("ERRORE DELETE => ", e.toString());
			val=false;
		}
		if(val&&val1>0)
			return true;
		else
			return false;
	}

	/**
	 * Adds one client row. Most fields are trimmed, so those keys must be present and non-null.
	 * data_creazione and data_dismesso are copied untrimmed, so absent keys for them store NULL.
	 * indirizzo_completo is derived here, and it is the column the address searches below match
	 * against.
	 */
	public boolean insertClient(Map<String,String> data){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("ditta", data.get("ditta").trim());
		values.put("tipo", data.get("tipo").trim());
		values.put("guid", data.get("guid").trim());
		values.put("piva", data.get("piva").trim());
		values.put("cf", data.get("cf").trim());
		values.put("ragione_sociale", data.get("ragione_sociale").trim());
		values.put("indirizzo", data.get("indirizzo").trim());
		values.put("cap", data.get("cap").trim());
		values.put("citta", data.get("citta").trim());
		values.put("provincia",data.get("provincia").trim());
		values.put("stato", data.get("stato").trim());
		values.put("tel", data.get("tel").trim());
		values.put("cel", data.get("cel").trim());
		values.put("cod_pag", data.get("cod_pag").trim());
		values.put("data_creazione", data.get("data_creazione"));
		values.put("data_dismesso", data.get("data_dismesso"));
		// Joins indirizzo, a comma, cap, a space, citta, a dash and provincia; a cap holding the
		// text null is left out. Example: A, 123, B, C gives "A, 123 B - C". With cap null it
		// gives "A,  B - C", with two spaces after the comma.
		values.put("indirizzo_completo", data.get("indirizzo").trim()+", "+
				(data.get("cap").trim().equals("null") ? "" : data.get("cap").trim() )+" "+
				data.get("citta").trim()+" - "+data.get("provincia").trim());
		values.put("client_code", data.get("client_code").trim());
		values.put("iva_client", data.get("iva_client").trim());
		values.put("cod_dest", data.get("cod_dest").trim());
		values.put("blocked", data.get("blocked").trim());
		values.put("raggruppamento", data.get("raggruppamento").trim());
		values.put("pagamento", data.get("pagamento").trim());
		values.put("listino", data.get("listino").trim());
		values.put("id_anag", data.get("id_anag").trim());
		values.put("sospeso_rent", data.get("sospeso_rent").trim());
		values.put("sospeso_comar", data.get("sospeso_comar").trim());
		values.put("destini", data.get("destini").trim());
		try{
		db.insert("client", null, values);
		}catch(SQLiteException e){
			val=false;
			Log.e("ERROR INSERT CLIENT:",e.toString());
		}
		return val;
	}

	/**
	 * Lists clients whose blocked column equals the text 0 (String.valueOf(0)), ordered by
	 * ragione_sociale. Every client query in this class applies the same blocked filter.
	 */
	public Cursor showAllClient(){
		Cursor c = null;
		String filter = "blocked = ?";
		String[] args = {String.valueOf(0)};
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("client", null, filter, args, null, null, "ragione_sociale", null);
		}catch(SQLiteException e){
			
		}return c;
	}
    /**
     * The same unblocked list, restricted to one exact ditta value.
     */
    public Cursor showAllClientForCompany(String company){
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("client", null, "ditta = ? AND blocked = ?",
					new String[]{company,String.valueOf(0)}, null, null, "ragione_sociale", null);
        }catch(SQLiteException e){
        }return c;
    }
    /**
     * Substring search on ragione_sociale among unblocked clients.
     */
    public Cursor showClientRagSoc(String rag_soc){
		Cursor c = null;
		String filter = "ragione_sociale LIKE ? AND blocked = ?" ;
		String[] args = {"%"+rag_soc+"%", String.valueOf(0)};
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("client", null, filter, args, null, null, "ragione_sociale", null);
		}catch(SQLiteException e){
			
		}return c;
	}
	/**
	 * Exact client_code match among unblocked clients. It can return several rows when the same
	 * code is stored with several cod_dest or ditta values.
	 */
	public Cursor getCli(String schi){
		Cursor c = null;
		String filter = "client_code = ? AND blocked = ?" ;
		String[] args = {schi, String.valueOf(0)};
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("client", null, filter, args, null, null, "ragione_sociale", null);
		}catch(SQLiteException e){

		}return c;
	}


	/**
	 * Name substring plus an exact ditta value.
	 */
	public Cursor showClientRagSocForCompany(String rag_soc, String code_ditta){
		Cursor c = null;
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("client", null, "ragione_sociale LIKE ? AND ditta = ? AND blocked = ?",
					new String[]{"%"+rag_soc+"%",code_ditta, String.valueOf(0)}, null, null, "ragione_sociale", null);
		}catch(SQLiteException e){

		}return c;
	}


	/**
	 * Searches the derived indirizzo_completo, so a fragment of the street, cap, city or province
	 * can each match.
	 */
	public Cursor showShowClientInd(String adr){
		Cursor c = null;
		String filter = "indirizzo_completo LIKE ? AND blocked = ?";
		String[] args = {"%"+adr+"%", String.valueOf(0)};
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("client", null, filter, args, null, null, "ragione_sociale", null);
		}catch(SQLiteException e){
			
		}return c;
	}

	/**
	 * Address substring limited to one ditta value.
	 */
	public Cursor showShowClientIndForCompany(String adr, String code_ditta){
		Cursor c = null;
		String filter = "indirizzo_completo LIKE ? AND ditta = ? AND blocked = ?";
		String[] args = {"%"+adr+"%",code_ditta, String.valueOf(0)};
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("client", null, filter, args, null, null, "ragione_sociale", null);
		}catch(SQLiteException e){

		}return c;
	}

	/**
	 * Name and address substrings must both match on the same client row.
	 */
	public Cursor showClientRagSocInd(String rag_soc, String adr){
		Cursor c = null;
		String filter = "ragione_sociale LIKE ? AND indirizzo_completo LIKE ? AND blocked = ?";
		String[] args = {"%"+rag_soc+"%", "%"+adr+"%", String.valueOf(0)};
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("client", null, filter, args, null, null, "ragione_sociale", null);
		}catch(SQLiteException e){
			
		}return c;
	}

	/**
	 * Name and address substrings plus an exact ditta value.
	 */
	public Cursor showClientRagSocIndForCompany(String rag_soc, String adr, String code_ditta){
		Cursor c = null;
		String filter = "ragione_sociale LIKE ? AND indirizzo_completo LIKE ? AND ditta = ? AND blocked = ?";
		String[] args = {"%"+rag_soc+"%", "%"+adr+"%", code_ditta, String.valueOf(0)};
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("client", null, filter, args, null, null, "ragione_sociale", null);
		}catch(SQLiteException e){

		}return c;
	}

	/**
	 * Exact lookup of one client destination, using codeClient, codeDest and codeDitta from the
	 * map. A missing key gives a null bind argument, which makes Android's query throw
	 * IllegalArgumentException. That is not a SQLiteException, so it is not caught here.
	 */
	public Cursor getDataClient(Map<String, String> args){
		Cursor c = null;
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("client", null, "client_code = ? AND blocked = ? AND cod_dest = ? AND ditta = ?",
					new String[]{args.get("codeClient"), String.valueOf(0), args.get("codeDest"), args.get("codeDitta")}, null, null, "ragione_sociale", null);
		}catch(SQLiteException e){

		}return c;
	}

	/**
	 * Same lookup, but binds the four-letter text null for cod_dest. It finds rows whose cod_dest
	 * was stored as that text; a row holding SQL NULL there never matches = ?. codeDest in the map
	 * is not read.
	 */
	public Cursor getDataMainClient(Map<String, String> args){
		Cursor c = null;
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("client", null, "client_code = ? AND blocked = ? AND cod_dest = ? AND ditta = ?",
					new String[]{args.get("codeClient"), String.valueOf(0), "null", args.get("codeDitta")}, null, null, "ragione_sociale", null);
		}catch(SQLiteException e){

		}return c;
	}
	

	/**
	 * Same return rule as deleteAllArticle: false for an empty table as well as on error.
	 */
	public boolean deleteAllClient(){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		int val1=0;
		try{
		val1=db.delete("client",null, null);
		}catch(SQLiteException e){
			Log.e("ERRORE DELETE => ", e.toString());
			val=false;
		}
		if(val&&val1>0)
			return true;
		else
			return false;
	}

	/**
	 * Values from key through client_code are trimmed and required. ditta, sconto, valorizzato,
	 * lotti and conteggio are copied as given, so a missing one stores NULL.
	 */
	public boolean insertListini(Map<String,String> data){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("key", data.get("key").trim());
		values.put("articoli", data.get("articoli").trim());
		values.put("famiglia", data.get("famiglia").trim());
		values.put("sottofamiglia", data.get("sottofamiglia").trim());
		values.put("gruppo", data.get("gruppo").trim());
		values.put("prezzo", data.get("prezzo").trim());
		values.put("client_code", data.get("client_code").trim());
		values.put("ditta", data.get("ditta"));
		values.put("sconto", data.get("sconto"));
		values.put("valorizzato", data.get("valorizzato"));
		values.put("lotti", data.get("lotti"));
		values.put("conteggio", data.get("conteggio"));

		try{
			db.insert("listini", null, values);
		}catch(SQLiteException e){
			val=false;
			Log.e("ERROR INSERT LISTINI:",e.toString());
		}
		return val;
	}

	/**
	 * Sets sconto on every listini row whose articoli equals the argument, for all clients and
	 * companies, since no other column is in the WHERE clause. Returns true even if nothing
	 * matched.
	 */
	public boolean updateSconti(String articolo,String sconto ) {
		boolean val = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sconto", sconto);
		try {
			db.update("listini", values, "articoli = ?", new String[]{articolo});
		} catch (SQLiteException e) {
			val = false;
			Log.e("ERROR INSERT AGENT:", e.toString());
		}
		return val;
	}

	/**
	 * Reads only codeClient from the map and returns that client's rows ordered by articoli.
	 */
	public Cursor showAllListino(Map<String, String> args){
		Cursor c = null;
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("listini", null, "client_code = ? ", new String[]{args.get("codeClient")}, null, null, "articoli", null);
		}catch(SQLiteException e){

		}return c;
	}

    /**
     * Rows for one client and one key, highest conteggio first. The first parameter binds to key
     * and the second to client_code, the reverse of the bind order.
     */
    public Cursor showAllListinoClientCode(String key_cat, String codeClient){
        Cursor c = null;
        String filter = "client_code = ? AND key = ?";
        String[] args = {codeClient, key_cat};
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("listini", null, filter, args, null, null, "conteggio DESC", null);
        }catch(SQLiteException e){

        }return c;
    }

	/**
	 * Substring search on articoli across every client's rows, highest conteggio first.
	 */
	public Cursor showListinoFilter(String articoli){
		Cursor c = null;
		String filter = "articoli LIKE ?" ;
		String[] args = {"%"+articoli+"%"};
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("listini", null, filter, args, null, null, "conteggio DESC", null);
		}catch(SQLiteException e){

		}return c;
	}

	/**
	 * Empties listini. It returns false for an empty table as well as on error.
	 */
	public boolean deleteAllListini(){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		int val1=0;
		try{
			val1=db.delete("listini",null, null);
		}catch(SQLiteException e){
			Log.e("ERRORE DELETE => ", e.toString());
			val=false;
		}
		if(val&&val1>0)
			return true;
		else
			return false;
	}
	/**
	 * name and address are trimmed and required.
	 */
	public boolean insertDevice(Map<String,String> data){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("name", data.get("name").trim());
		values.put("address", data.get("address").trim());
		try{
			db.insert("device", null, values);
		}catch(SQLiteException e){
			val=false;
			Log.e("ERROR INSERT DEVICE:",e.toString());
		}
		return val;
	}
	/**
	 * All stored devices, unordered.
	 */
	public Cursor showDevice(){
		Cursor c = null;
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("device", null, null, null, null, null, null, null);
		}catch(SQLiteException e){
		}return c;
	}

	/**
	 * Removes devices whose address equals the argument. Returns true only if a row was removed. A
	 * SQLiteException is logged and, with val1 still 0, also returns false.
	 */
	public boolean deleteDevice(String address){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		int val1=0;
		try{
			val1=db.delete("device","address=?",new String[]{address});
		}catch(SQLiteException e){
			Log.e("ERRORE DELETE => ", e.toString());
		}
		if(val1>0)
			return true;
		else
			return false;
	}

    /**
     * Clears d2d_client. Failures are only logged and nothing is returned, so callers cannot tell
     * whether the delete worked.
     */
    public void deleteAllClientD2D() {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("d2d_client", null, null);
        } catch (SQLiteException e) {
            Log.e("ERRORE DELETE => ", e.toString());
        }
    }

    /**
     * None of the order values are trimmed or required: an absent key stores NULL in that column.
     */
    public boolean insertOrder(Map<String,String> data){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("numero", data.get("numero"));
		values.put("ditta", data.get("ditta"));
		values.put("code_agent", data.get("code_agent"));
		values.put("code_client", data.get("code_client"));
		values.put("dest_client", data.get("dest_client"));
		values.put("date_order", data.get("date_order"));
		values.put("payment_method", data.get("payment_method"));
		values.put("acconto", data.get("acconto"));
		values.put("colli", data.get("colli"));
		values.put("tot_iva", data.get("tot_iva"));
		values.put("tot_imponibile", data.get("tot_imponibile"));
		values.put("residuo", data.get("residuo"));
		values.put("tot_doc", data.get("tot_doc"));
		try{
			db.insert("ordini", null, values);
		}catch(SQLiteException e){
			val=false;
			Log.e("ERROR INSERT ORDER:",e.toString());
		}
		return val;
	}

	/**
	 * Fills to_change and price in product_to_order. insertOrderProduct writes to the same table
	 * but fills prezzo and aliva instead, so rows from the two paths have different columns set.
	 */
	public boolean insertProductToOrder(Map<String,String> data){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("code_article", data.get("code_article"));
		values.put("famiglia", data.get("famiglia"));
		values.put("desctiprion_article", data.get("desctiprion_article"));
		values.put("quantity", data.get("quantity"));
		values.put("um", data.get("um"));
        values.put("to_change", data.get("to_change"));
		values.put("price", data.get("price"));
		try{
			db.insert("product_to_order", null, values);
		}catch(SQLiteException e){
			val=false;
			Log.e("ERROR INSERT ORDER:",e.toString());
		}
		return val;
	}

    /**
     * Sets to_change on every product_to_order row with this code_article. Returns true even when
     * no row matches.
     */
    public boolean updateProductToChande(String to_change,String code_article){
        boolean val=true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("to_change", to_change);

        try {
            db.update("product_to_order", values,"code_article = ?", new String[]{code_article});
        } catch (SQLiteException e) {
            val=false;
            Log.e("ERROR INSERT AGENT:",e.toString());
        }
        return val;
    }

    /**
     * Runs the same statement as updateProductToChande. Which value is stored depends only on the
     * to_change argument.
     */
    public boolean updateProductNotChande(String to_change,String code_article){
        boolean val=true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("to_change", to_change);

        try {
            db.update("product_to_order", values,"code_article = ?", new String[]{code_article});
        } catch (SQLiteException e) {
            val=false;
            Log.e("ERROR INSERT AGENT:",e.toString());
        }
        return val;
    }

    /**
     * Replaces quantity with the text given; it does not add to the stored amount.
     */
    public boolean updateProductQuantity(String quantity,String code_article){
        boolean val=true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("quantity", quantity);

        try {
            db.update("product_to_order", values,"code_article = ?", new String[]{code_article});
        } catch (SQLiteException e) {
            val=false;
            Log.e("ERROR INSERT AGENT:",e.toString());
        }
        return val;
    }

	/**
	 * All product_to_order rows, unordered.
	 */
	public Cursor showProductToOrder(){
		Cursor c = null;
		try{
			SQLiteDatabase db=dbHelper.getReadableDatabase();
			c=db.query("product_to_order", null, null, null, null, null, null, null);
		}catch(SQLiteException e){
	}return c;
	}

    /**
     * Rows of product_to_order for one exact code_article. An empty cursor means that code has no
     * row.
     */
    public Cursor checkProduct(String code_article){
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("product_to_order", null, "code_article=?", new String[]{code_article}, null, null, null, null);
        }catch(SQLiteException e){
        }return c;
    }

	/**
	 * Same return rule as deleteAgent: true only if at least one row was removed.
	 */
	public boolean deleteProductToOrder(String code_article){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		try{
			int val=db.delete("product_to_order","code_article=?",new String[]{code_article});
			if (val>0)
				return true;
			else
				return false;
		}catch(SQLiteException e){
			return false;
		}
	}
	/**
	 * Empties product_to_order. It returns false for an empty table as well as on error.
	 */
	public boolean deleteAllProductToOrder(){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		int val1=0;
		try{
			val1=db.delete("product_to_order",null, null);
		}catch(SQLiteException e){
			Log.e("ERRORE DELETE => ", e.toString());
			val=false;
		}
		if(val&&val1>0)
			return true;
		else
			return false;
	}

	/**
	 * All six order_delivery fields are trimmed, so every key is required and non-null.
	 */
	public boolean insertDeliveryOrder(Map<String,String> data){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("order_ditta",data.get("order_ditta").trim());
		values.put("order_code", data.get("order_code").trim());
		values.put("order_prog", data.get("order_prog").trim());
		values.put("order_qta", data.get("order_qta").trim());
		values.put("order_price", data.get("order_price").trim());
		values.put("order_status", data.get("order_status").trim());

		try{
			db.insert("order_delivery", null, values);
		}catch(SQLiteException e){
			val=false;
			Log.e("ERROR INSERT ORDER:",e.toString());
		}
		return val;
	}

	/**
	 * No values are trimmed, so absent keys store NULL. The row lands in product_to_order, the
	 * same table insertProductToOrder writes.
	 */
	public boolean insertOrderProduct(Map<String,String> data){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("code_article", data.get("code_article"));
		values.put("famiglia", data.get("famiglia"));
		values.put("desctiprion_article", data.get("desctiprion_article"));
		values.put("quantity", data.get("quantity"));
		values.put("um", data.get("um"));
		values.put("prezzo", data.get("prezzo"));
		values.put("aliva", data.get("aliva"));
		try{
			db.insert("product_to_order", null, values);
		}catch(SQLiteException e){
			val=false;
			Log.e("ERROR INSERT ORDER:",e.toString());
		}
		return val;
	}

	/**
	 * All nine fields are trimmed and required. The row is written to ddt_table.
	 */
	public boolean insertDDT(Map<String,String> data){
		boolean val=true;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("code_agent", data.get("code_agent").trim());
		values.put("sell", data.get("sell").trim());
		values.put("zpl_hystory", data.get("zpl_hystory").trim());
		values.put("client_save", data.get("client_save").trim());
		values.put("dest_save", data.get("dest_save").trim());
		values.put("date", data.get("date").trim());
		values.put("code_ditta", data.get("code_ditta").trim());
		values.put("id_anag", data.get("id_anag").trim());
		values.put("docnumber", data.get("docnumber").trim());
		try{
			db.insert("ddt_table", null, values);
		}catch(SQLiteException e){
			val=false;
			Log.e("ERROR INSERT ARTICLE:",e.toString());
		}
		return val;
	}

	/**
	 * Sets sospeso_comar and sospeso_rent on rows matching both client_code and cod_dest, in every
	 * ditta, since ditta is not in the WHERE clause. Returns true even when none match.
	 */
	public boolean updateSuspendedComarRent(String client_code,String cod_dest,String sospeso_comar,String sospeso_rent ) {
		boolean val = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sospeso_comar", sospeso_comar);
		values.put("sospeso_rent", sospeso_rent);
		try {
			db.update("client", values, "client_code = ? AND cod_dest = ?", new String[]{client_code,cod_dest});
		} catch (SQLiteException e) {
			val = false;
			Log.e("ERROR INSERT AGENT:", e.toString());
		}
		return val;
	}

    /************************************************************
     /********************  METODI D2D **************************/
    /**********************************************************/

    public Cursor d2dShowAllClient(){
        // Lists every d2d_client row ordered by ragione_sociale. Unlike the client table, there is
        // no blocked filter here or in the other d2d_client searches.
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("d2d_client", null, null, null, null, null, "ragione_sociale", null);
        }catch(SQLiteException e){

        }return c;
    }

    /**
     * Builds indirizzo_completo by the same rule as insertClient. id_anag, email, nome, cognome
     * and sex are untrimmed and may be absent; every other key is trimmed and required.
     */
    public boolean d2dInsertClient(Map<String,String> data){
        boolean val=true;
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("guid", data.get("guid").trim());
        values.put("cf", data.get("cf").trim());
        values.put("ragione_sociale", data.get("ragione_sociale").trim());
        values.put("indirizzo", data.get("indirizzo").trim());
        values.put("cap", data.get("cap").trim());
        values.put("citta", data.get("citta").trim());
        values.put("provincia",data.get("provincia").trim());
        values.put("stato", data.get("stato").trim());
        values.put("tel", data.get("tel").trim());
        values.put("cel", data.get("cel").trim());
        values.put("payment_code", data.get("payment_code").trim());
        values.put("client_code", data.get("client_code").trim());
        values.put("payment_desc", data.get("payment_desc").trim());
        values.put("listino", data.get("listino").trim());
        values.put("id_anag", data.get("id_anag"));
        values.put("email", data.get("email"));
        values.put("nome", data.get("nome"));
        values.put("cognome", data.get("cognome"));
        values.put("sex", data.get("sex"));
        values.put("indirizzo_completo", data.get("indirizzo").trim()+", "+
                (data.get("cap").trim().equals("null") ? "" : data.get("cap").trim() )+" "+
                data.get("citta").trim()+" - "+data.get("provincia").trim());
        try{
            db.insert("d2d_client", null, values);
        }catch(SQLiteException e){
            val=false;
            Log.e("ERROR INSERT D2DCLIENT:",e.toString());
        }return val;
    }

    /**
     * Substring search on ragione_sociale in d2d_client.
     */
    public Cursor d2dShowClientRagSoc(String rag_soc){
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("d2d_client", null, "ragione_sociale LIKE ? ", new String[]{"%"+rag_soc+"%"}, null, null, "ragione_sociale", null);
        }catch(SQLiteException e){

        }return c;
    }

    /**
     * Substring search on the derived indirizzo_completo in d2d_client.
     */
    public Cursor d2dShowShowClientInd(String adr){
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("d2d_client", null, "indirizzo_completo LIKE ? ", new String[]{"%"+adr+"%"}, null, null, "ragione_sociale", null);
        }catch(SQLiteException e){

        }return c;
    }

    /**
     * Both substrings must match on the same d2d_client row.
     */
    public Cursor d2dShowClientRagSocInd(String rag_soc, String adr){
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("d2d_client", null, "ragione_sociale LIKE ? AND indirizzo_completo LIKE ? ", new String[]{"%"+rag_soc+"%", "%"+adr+"%"}, null, null, "ragione_sociale", null);
        }catch(SQLiteException e){
        }return c;
    }

    /**
     * All cities, ordered by name.
     */
    public Cursor d2dShowCity(){
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("d2d_city", null, null, null, null, null, "name", null);
        }catch(SQLiteException e){

        }return c;
    }

    /**
     * All provinces, ordered by name.
     */
    public Cursor d2dShowProv(){
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("d2d_province", null, null, null, null, null, "name", null);
        }catch(SQLiteException e){

        }return c;
    }

    /**
     * Deletes cities before provinces. If the first delete throws, the second is skipped and the
     * provinces remain. Errors are only logged.
     */
    public void deleteAllCityAndProv(){
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        try{
            db.delete("d2d_city",null, null);
            db.delete("d2d_province",null, null);
        }catch(SQLiteException e){
            Log.e("ERRORE DELETE => ", e.toString());
        }
    }

    /**
     * id_city, name and province_id are trimmed and required. d2dGetCityByProvId filters on
     * province_id.
     */
    public boolean d2dInsertCities(Map<String,String> data){
        boolean val=true;
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("id_city", data.get("id_city").trim());
        values.put("name", data.get("name").trim());
        values.put("province_id", data.get("province_id").trim());
        try{
            db.insert("d2d_city", null, values);
        }catch(SQLiteException e){
            val=false;
            Log.e("ERROR INSERT D2DCITY:",e.toString());
        }return val;
    }

    /**
     * id_province, name and code are trimmed and required.
     */
    public boolean d2dInsertProvinces(Map<String,String> data){
        boolean val=true;
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("id_province", data.get("id_province").trim());
        values.put("name", data.get("name").trim());
        values.put("code", data.get("code").trim());
        try{
            db.insert("d2d_province", null, values);
        }catch(SQLiteException e){
            val=false;
            Log.e("ERROR INSERT PROVINCE:",e.toString());
        }return val;
    }

    /**
     * Exact name match, so letter case and spacing must agree with the stored value.
     */
    public Cursor d2dGetProvByName(String name){
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("d2d_province", null, "name = ? ", new String[]{name}, null, null, "name", null);
        }catch(SQLiteException e){

        }return c;
    }

    /**
     * Cities whose province_id equals the given text, ordered by name.
     */
    public Cursor d2dGetCityByProvId(String prov_id){
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("d2d_city", null, "province_id = ? ", new String[]{prov_id}, null, null, "name", null);
        }catch(SQLiteException e){

        }return c;
    }

    /**
     * Ordered by conteggio ascending, the reverse of d2dShowAllListinoCode.
     */
    public Cursor d2dShowAllListini(){
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("d2dListini", null, null, null, null, null, "conteggio", null);
        }catch(SQLiteException e){

        }return c;
    }

    /**
     * Clears d2dListini. Errors are only logged and nothing is returned.
     */
    public void deleteD2DListini(){
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        try{
            db.delete("d2dListini",null, null);
        }catch(SQLiteException e){
            Log.e("ERRORE DELETE => ", e.toString());
        }
    }

    /**
     * Like insertListini, but without client_code, ditta, sconto or valorizzato. lotti and
     * conteggio are untrimmed and may be absent.
     */
    public boolean d2dInsertListini(Map<String,String> data){
        boolean val=true;
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("key", data.get("key").trim());
        values.put("articoli", data.get("articoli").trim());
        values.put("famiglia", data.get("famiglia").trim());
        values.put("sottofamiglia", data.get("sottofamiglia").trim());
        values.put("gruppo", data.get("gruppo").trim());
        values.put("prezzo", data.get("prezzo").trim());
        values.put("lotti", data.get("lotti"));
        values.put("conteggio", data.get("conteggio"));

        try{
            db.insert("d2dListini", null, values);
        }catch(SQLiteException e){
            val=false;
            Log.e("ERROR INSERT LISTINI:",e.toString());
        }
        return val;
    }

    /**
     * Rows with this exact key, highest conteggio first.
     */
    public Cursor d2dShowAllListinoCode(String key_cat){
        Cursor c = null;
        try{
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            c=db.query("d2dListini", null, "key = ?", new String[]{key_cat}, null, null, "conteggio DESC", null);
        }catch(SQLiteException e){

        }return c;
    }

    /**
     * Same update as updateDocD2D, with the same true-on-no-match rule.
     */
    public boolean d2dUpdateDocNumber(String code,String max_num_d2d){
        boolean val=true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("max_num_d2d", max_num_d2d);
        try {
            db.update("agent", values,"code = ?", new String[]{code});
        } catch (SQLiteException e) {
            val=false;
            Log.e("ERROR INSERT AGENT:",e.toString());
        }
        return val;
    }

    /**
     * Read only by openDB, which builds dbHelper from it.
     */
    Context context;
	/**
	 * Null until openDB runs. Every data method shares it, and both closeDB and insertTestData
	 * close it.
	 */
	private DBHelper dbHelper;
}
