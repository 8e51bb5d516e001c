/*
 * Reads every client row from the local database on a background thread and builds one ModelClient
 * per row with a single chosen phone number. The list goes to ActivityClient through an
 * AdapterClient that also carries codeAgent. The wait dialog opened before the query is closed
 * after ActivityClient.instanceActivityClient.generateList runs on the UI thread.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class AsyncGenerateClient extends AsyncTask<Void, Void, Void> {

    Context context;
    int result;
    Map<String, String> variable;
    static AdapterClient adapter;
    ArrayList<ModelClient> modelClient;
    String codeAgent;

    public AsyncGenerateClient (Context context, String codeAgent) {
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
        DBManager db = new DBManager(context);
        db.openDB();

        Cursor client = db.showAllClient();

        modelClient = new ArrayList<>();

        // No row is filtered out here: each cursor row yields exactly one list entry.
        while (client.moveToNext()) {
            // Phone number, falling back to the mobile number
            String tel = client.getString(Utility.client("tel")) == null ||
                    client.getString(Utility.client("tel")).isEmpty() ||
                    "NULL".equals(client.getString(Utility.client("tel"))) ||
                    "null".equals(client.getString(Utility.client("tel"))) ? (
                                client.getString(Utility.client("cel")) == null ||
                                client.getString(Utility.client("cel")).isEmpty() ||
                                "NULL".equals(client.getString(Utility.client("cel"))) ||
                                "null".equals(client.getString(Utility.client("cel"))) ? "Nessun numero" : client.getString(Utility.client("cel"))) : client.getString(Utility.client("tel"));

            ModelClient clientModel = new ModelClient(
                    client.getString(Utility.client("client_code")),
                    client.getString(Utility.client("ragione_sociale")),
                    client.getString(Utility.client("indirizzo_completo")),
                    client.getString(Utility.client("ditta")),
                    client.getString(Utility.client("cod_dest")),
                    client.getString(Utility.client("listino")),
                    client.getString(Utility.client("piva")),
                    tel);

            modelClient.add(clientModel);
        }

        client.close();
        db.closeDB();
        // Assigned to a static field, so the adapter is shared across instances and replaced by
        // each run before onPostExecute reads it on the UI thread.
        adapter = new AdapterClient(modelClient, context, codeAgent);



        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        ActivityClient.instanceActivityClient.generateList(adapter);
        Utility.stopDialog();
    }

}
