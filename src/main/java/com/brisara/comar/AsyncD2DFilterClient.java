/*
 * Builds the client list for the new-sale screen from the local database, filtered by the "ragSoc"
 * and "indirizzo" strings in the given map. onPreExecute shows a wait dialog. doInBackground picks
 * one of four queries depending on which filter strings are empty and turns each row into a
 * ModelD2DClient, choosing one phone number per client. It wraps the list in an AdapterD2DClient
 * stored in the static adapter field. onPostExecute, which runs on the UI thread after the
 * background step, hands that adapter to
 * ActivityD2DNewSell.instanceActivityD2DNewSell.generateList and closes the dialog.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class AsyncD2DFilterClient extends AsyncTask<Void, Void, Void> {

    Context context;
    ArrayList<ModelD2DClient> modelClient;
    /**
     * Static, so it is shared by every instance of this task. A new task replaces it, and
     * onPostExecute reads whatever doInBackground last stored.
     */
    static AdapterD2DClient adapter;
    /**
     * Must map both "ragSoc" and "indirizzo" to non-null strings, because each branch test calls
     * isEmpty on them directly.
     */
    Map<String, String> variable;
    /**
     * FROM is not read here; it is only forwarded to the AdapterD2DClient constructor.
     */
    String FROM, codeAgent;


    public AsyncD2DFilterClient(Map<String, String> variable, Context context, String codeAgent, String FROM) {
        this.variable = variable;
        this.context = context;
        this.codeAgent = codeAgent;
        this.FROM = FROM;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.WAIT), context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The two filter strings choose the query. Both empty uses d2dShowAllClient, only ragSoc
        // uses d2dShowClientRagSoc, only indirizzo uses d2dShowShowClientInd, and both set uses
        // d2dShowClientRagSocInd. An empty string means that filter is not set.
        if (variable.get("ragSoc").isEmpty() && variable.get("indirizzo").isEmpty()) {
            DBManager db = new DBManager(context);
            db.openDB();
            Cursor c = db.d2dShowAllClient();
            // A fresh list per run, so rows from an earlier filter never carry over into this
            // adapter.
            modelClient = new ArrayList<>();
            while (c.moveToNext()) {

                String tel;

                // The tel column is used only if it is non-null, non-empty and not the literal
                // text "NULL" or "null". Otherwise cel is tried under the same four tests.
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
                    // Reached when both columns fail the tests. For example, tel "NULL" with an
                    // empty cel gives "Nessun numero".
                    tel = "Nessun numero";
                }

                // The arguments are positional and must follow the ModelD2DClient constructor's
                // order. The tenth slot takes the chosen tel value, not the raw tel column.
                modelClient.add(new ModelD2DClient(
                        c.getString(Utility.d2dClient("client_code")),
                        c.getString(Utility.d2dClient("ragione_sociale")),
                        c.getString(Utility.d2dClient("indirizzo_completo")),
                        c.getString(Utility.d2dClient("indirizzo")),
                        c.getString(Utility.d2dClient("citta")),
                        c.getString(Utility.d2dClient("provincia")),
                        c.getString(Utility.d2dClient("cap")),
                        c.getString(Utility.d2dClient("listino")),
                        c.getString(Utility.d2dClient("cf")),
                        tel,
                        c.getString(Utility.d2dClient("email")),
                        c.getString(Utility.d2dClient("nome")),
                        c.getString(Utility.d2dClient("cognome")),
                        c.getString(Utility.d2dClient("id_anag")),
                        c.getString(Utility.d2dClient("sex"))
                ));
            }
            // The adapter is built from the finished list, not from the cursor, so closing the
            // cursor and database right after does not affect it.
            adapter = new AdapterD2DClient(modelClient, context, codeAgent, FROM);
            c.close();
            db.closeDB();
        } else if (!variable.get("ragSoc").isEmpty() && variable.get("indirizzo").isEmpty()) {
            DBManager db = new DBManager(context);
            db.openDB();
            // Only the ragSoc text goes to the query; the row mapping below is the same as in the
            // unfiltered branch.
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
                // Same field order as the first branch, with the chosen phone number in the tenth
                // position.
                modelClient.add(new ModelD2DClient(
                        c.getString(Utility.d2dClient("client_code")),
                        c.getString(Utility.d2dClient("ragione_sociale")),
                        c.getString(Utility.d2dClient("indirizzo_completo")),
                        c.getString(Utility.d2dClient("indirizzo")),
                        c.getString(Utility.d2dClient("citta")),
                        c.getString(Utility.d2dClient("provincia")),
                        c.getString(Utility.d2dClient("cap")),
                        c.getString(Utility.d2dClient("listino")),
                        c.getString(Utility.d2dClient("cf")),
                        tel,
                        c.getString(Utility.d2dClient("email")),
                        c.getString(Utility.d2dClient("nome")),
                        c.getString(Utility.d2dClient("cognome")),
                        c.getString(Utility.d2dClient("id_anag")),
                        c.getString(Utility.d2dClient("sex"))
                ));
            }
            // Replaces the static adapter with one over this filtered list.
            adapter = new AdapterD2DClient(modelClient, context, codeAgent,FROM);
            c.close();
            db.closeDB();
        } else if (variable.get("ragSoc").isEmpty() && !variable.get("indirizzo").isEmpty()) {
            DBManager db = new DBManager(context);
            db.openDB();
            // Only the indirizzo text is passed, since ragSoc is empty on this path.
            Cursor c = db.d2dShowShowClientInd(variable.get("indirizzo"));
            modelClient = new ArrayList<>();
            while (c.moveToNext()) {
                String tel;

                // Same fallback as above: tel, then cel, then the "Nessun numero" text.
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
                modelClient.add(new ModelD2DClient(
                        c.getString(Utility.d2dClient("client_code")),
                        c.getString(Utility.d2dClient("ragione_sociale")),
                        c.getString(Utility.d2dClient("indirizzo_completo")),
                        c.getString(Utility.d2dClient("indirizzo")),
                        c.getString(Utility.d2dClient("citta")),
                        c.getString(Utility.d2dClient("provincia")),
                        c.getString(Utility.d2dClient("cap")),
                        c.getString(Utility.d2dClient("listino")),
                        c.getString(Utility.d2dClient("cf")),
                        tel,
                        c.getString(Utility.d2dClient("email")),
                        c.getString(Utility.d2dClient("nome")),
                        c.getString(Utility.d2dClient("cognome")),
                        c.getString(Utility.d2dClient("id_anag")),
                        c.getString(Utility.d2dClient("sex"))
                ));
            }
            adapter = new AdapterD2DClient(modelClient, context, codeAgent, FROM);
            c.close();
            db.closeDB();
        } else {
            DBManager db = new DBManager(context);
            db.openDB();
            // Reached only when both filter strings are non-empty, and both are passed to the
            // combined query.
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
                modelClient.add(new ModelD2DClient(
                        c.getString(Utility.d2dClient("client_code")),
                        c.getString(Utility.d2dClient("ragione_sociale")),
                        c.getString(Utility.d2dClient("indirizzo_completo")),
                        c.getString(Utility.d2dClient("indirizzo")),
                        c.getString(Utility.d2dClient("citta")),
                        c.getString(Utility.d2dClient("provincia")),
                        c.getString(Utility.d2dClient("cap")),
                        c.getString(Utility.d2dClient("listino")),
                        c.getString(Utility.d2dClient("cf")),
                        tel,
                        c.getString(Utility.d2dClient("email")),
                        c.getString(Utility.d2dClient("nome")),
                        c.getString(Utility.d2dClient("cognome")),
                        c.getString(Utility.d2dClient("id_anag")),
                        c.getString(Utility.d2dClient("sex"))
                ));
            }
            // The cursor and database are closed after the adapter exists, matching the other
            // three branches.
            adapter = new AdapterD2DClient(modelClient, context, codeAgent, FROM);
            c.close();
            db.closeDB();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs after doInBackground has set the static adapter.
        // ActivityD2DNewSell.instanceActivityD2DNewSell must point to a live screen at this
        // moment, and stopDialog ends the dialog opened in onPreExecute.
        ActivityD2DNewSell.instanceActivityD2DNewSell.generateList(adapter);
        Utility.stopDialog();
    }
}
