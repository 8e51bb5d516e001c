/*
 * Builds the client list for the orders screen from the local database, filtered by the "ragSoc"
 * and "indirizzo" map entries. It uses the same four-way choice of query and the same phone
 * fallback as the new-sale client filter. Each row becomes a ModelD2DOrder with six fields,
 * wrapped in an AdapterD2DOrder kept in a static field. onPostExecute passes that adapter to
 * ActivityD2D.instanceActivityD2D.generateList and closes the wait dialog opened in onPreExecute.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class AsyncD2DFilterOrder extends AsyncTask<Void, Void, Void> {

    Context context;
    /**
     * Despite its name, this holds ModelD2DOrder rows for the adapter.
     */
    ArrayList<ModelD2DOrder> modelClient;
    /**
     * Shared by all instances because it is static. It is overwritten by each doInBackground run
     * and read in onPostExecute.
     */
    static AdapterD2DOrder adapter;
    /**
     * Both "ragSoc" and "indirizzo" must be present with non-null strings, since the branch tests
     * call isEmpty on them.
     */
    Map<String, String> variable;
    String codeAgent;


    public AsyncD2DFilterOrder(Map<String, String> variable, Context context, String codeAgent) {
        this.variable = variable;
        this.context = context;
        this.codeAgent = codeAgent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.WAIT), context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // An empty string means that filter is unused. Both empty loads every client, one set uses
        // its single-filter query, and both set uses d2dShowClientRagSocInd.
        if (variable.get("ragSoc").isEmpty() && variable.get("indirizzo").isEmpty()) {
            DBManager db = new DBManager(context);
            db.openDB();
            Cursor c = db.d2dShowAllClient();
            modelClient = new ArrayList<>();
            while (c.moveToNext()) {

                String tel;

                // A tel value counts only if it is non-null, non-empty and not "NULL" or "null".
                // Otherwise cel is checked the same way.
                if (c.getString(Utility.d2dClient("tel")) != null
                        && !c.getString(Utility.d2dClient("tel")).isEmpty()
                        && !"NULL".equals(c.getString(Utility.d2dClient("tel")))
                        && !"null".equals(c.getString(Utility.d2dClient("tel")))) {
                    tel = c.getString(Utility.d2dClient("tel"));
                } else if (c.getString(Utility.d2dClient("cel")) != null
                        && !c.getString(Utility.d2dClient("cel")).isEmpty()
                        && !"NULL".equals(c.getString(Utility.d2dClient("cel")))
                        && !"null".equals(c.getString(Utility.d2dClient("cel")))) {
                    tel = c.getString(Utility.d2dClient("cel"));
                } else {
                    // Fallback text when neither column holds a usable number, for example tel
                    // null and cel "null".
                    tel = "Nessun numero";
                }

                // Only six columns are read. The order is code, name, full address, listino, cf
                // and the chosen phone number, matching the ModelD2DOrder constructor.
                modelClient.add(new ModelD2DOrder(
                        c.getString(Utility.d2dClient("client_code")),
                        c.getString(Utility.d2dClient("ragione_sociale")),
                        c.getString(Utility.d2dClient("indirizzo_completo")),
                        c.getString(Utility.d2dClient("listino")),
                        c.getString(Utility.d2dClient("cf")),
                        tel
                ));
            }
            // The adapter holds the built list, so the cursor and database can be closed right
            // after.
            adapter = new AdapterD2DOrder(modelClient, context, codeAgent);
            c.close();
            db.closeDB();
        } else if (!variable.get("ragSoc").isEmpty() && variable.get("indirizzo").isEmpty()) {
            DBManager db = new DBManager(context);
            db.openDB();
            // Only ragSoc is passed; indirizzo is known to be empty on this path.
            Cursor c = db.d2dShowClientRagSoc(variable.get("ragSoc"));
            modelClient = new ArrayList<>();
            while (c.moveToNext()) {
                String tel;

                if (c.getString(Utility.d2dClient("tel")) != null
                        && !c.getString(Utility.d2dClient("tel")).isEmpty()
                        && !"NULL".equals(c.getString(Utility.d2dClient("tel")))
                        && !"null".equals(c.getString(Utility.d2dClient("tel")))) {
                    tel = c.getString(Utility.d2dClient("tel"));
                } else if (c.getString(Utility.d2dClient("cel")) != null
                        && !c.getString(Utility.d2dClient("cel")).isEmpty()
                        && !"NULL".equals(c.getString(Utility.d2dClient("cel")))
                        && !"null".equals(c.getString(Utility.d2dClient("cel")))) {
                    tel = c.getString(Utility.d2dClient("cel"));
                } else {
                    tel = "Nessun numero";
                }
                // Same six-field mapping as the unfiltered branch.
                modelClient.add(new ModelD2DOrder(
                        c.getString(Utility.d2dClient("client_code")),
                        c.getString(Utility.d2dClient("ragione_sociale")),
                        c.getString(Utility.d2dClient("indirizzo_completo")),
                        c.getString(Utility.d2dClient("listino")),
                        c.getString(Utility.d2dClient("cf")),
                        tel
                ));
            }
            adapter = new AdapterD2DOrder(modelClient, context, codeAgent);
            c.close();
            db.closeDB();
        } else if (variable.get("ragSoc").isEmpty() && !variable.get("indirizzo").isEmpty()) {
            DBManager db = new DBManager(context);
            db.openDB();
            // Only indirizzo is passed, since ragSoc is empty on this path.
            Cursor c = db.d2dShowShowClientInd(variable.get("indirizzo"));
            modelClient = new ArrayList<>();
            while (c.moveToNext()) {
                String tel;

                if (c.getString(Utility.d2dClient("tel")) != null
                        && !c.getString(Utility.d2dClient("tel")).isEmpty()
                        && !"NULL".equals(c.getString(Utility.d2dClient("tel")))
                        && !"null".equals(c.getString(Utility.d2dClient("tel")))) {
                    tel = c.getString(Utility.d2dClient("tel"));
                } else if (c.getString(Utility.d2dClient("cel")) != null
                        && !c.getString(Utility.d2dClient("cel")).isEmpty()
                        && !"NULL".equals(c.getString(Utility.d2dClient("cel")))
                        && !"null".equals(c.getString(Utility.d2dClient("cel")))) {
                    tel = c.getString(Utility.d2dClient("cel"));
                } else {
                    tel = "Nessun numero";
                }
                // Same six-field mapping, with the chosen phone number last.
                modelClient.add(new ModelD2DOrder(
                        c.getString(Utility.d2dClient("client_code")),
                        c.getString(Utility.d2dClient("ragione_sociale")),
                        c.getString(Utility.d2dClient("indirizzo_completo")),
                        c.getString(Utility.d2dClient("listino")),
                        c.getString(Utility.d2dClient("cf")),
                        tel
                ));
            }
            adapter = new AdapterD2DOrder(modelClient, context, codeAgent);
            c.close();
            db.closeDB();
        } else {
            DBManager db = new DBManager(context);
            db.openDB();
            // Reached only when both filters are non-empty, and both are passed to the combined
            // query.
            Cursor c = db.d2dShowClientRagSocInd(variable.get("ragSoc"), variable.get("indirizzo"));
            modelClient = new ArrayList<>();
            while (c.moveToNext()) {
                String tel;

                if (c.getString(Utility.d2dClient("tel")) != null
                        && !c.getString(Utility.d2dClient("tel")).isEmpty()
                        && !"NULL".equals(c.getString(Utility.d2dClient("tel")))
                        && !"null".equals(c.getString(Utility.d2dClient("tel")))) {
                    tel = c.getString(Utility.d2dClient("tel"));
                } else if (c.getString(Utility.d2dClient("cel")) != null
                        && !c.getString(Utility.d2dClient("cel")).isEmpty()
                        && !"NULL".equals(c.getString(Utility.d2dClient("cel")))
                        && !"null".equals(c.getString(Utility.d2dClient("cel")))) {
                    tel = c.getString(Utility.d2dClient("cel"));
                } else {
                    tel = "Nessun numero";
                }
                // Same six-field mapping as the other branches.
                modelClient.add(new ModelD2DOrder(
                        c.getString(Utility.d2dClient("client_code")),
                        c.getString(Utility.d2dClient("ragione_sociale")),
                        c.getString(Utility.d2dClient("indirizzo_completo")),
                        c.getString(Utility.d2dClient("listino")),
                        c.getString(Utility.d2dClient("cf")),
                        tel
                ));
            }
            // Replaces the static adapter before the cursor and database are closed.
            adapter = new AdapterD2DOrder(modelClient, context, codeAgent);
            c.close();
            db.closeDB();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after doInBackground, so the static adapter is already set.
        // ActivityD2D.instanceActivityD2D must refer to a live screen, and stopDialog closes the
        // dialog opened in onPreExecute.
        ActivityD2D.instanceActivityD2D.generateList(adapter);
        Utility.stopDialog();
    }
}
