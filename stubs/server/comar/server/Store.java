/*
 * Stand-in for the company backend: the data and the work behind its PHP endpoints, written from the
 * app's callers (the Async* classes of com.brisara.comar and the documents Utility builds), not from the
 * real server. The data is seeded from one plain file (stubs/server/data.json) and kept in memory; what the
 * app sends is stored so that later reads return it. Every answer is a JSON object with an integer "error".
 */
package comar.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

final class Store {

    /** Keys of one CLIENT row of getDataClient.php (AsyncOnlyDownloadClient). */
    static final String[] CLIENT_KEYS = {"VGAPP14_DITTA_CG18", "VGAPP14_TIPOCF_CG44", "VGAPP14_CODDEST_MG22",
            "VGAPP14_GUID", "VGAPP14_PARTIVA", "VGAPP14_CODFISCALE", "VGAPP14_RAGSOANAG", "VGAPP14_INDIRIZZO",
            "VGAPP14_CAP", "VGAPP14_CITTA", "VGAPP14_PROV", "VGAPP14_STATOEST", "VGAPP14_TEL1NUM", "VGAPP14_CELLNUM",
            "CG44_CODPAG_CG62", "MG19_DATACREAZ", "MG19_DATADISMIS", "VGAPP14_CLIFOR_CG44", "IVA_CLIENT",
            "MG19_INDCLIBLOC", "MG19_RAGGRCF1", "CG62_DESCPAG", "MG19_LISTMAG", "CG16_CODICE", "DESTINI"};
    /** Keys of the CLIENT object of getMainClient.php (AsyncGetMainClient). */
    static final String[] MAIN_KEYS = {"VGAPP14_CLIFOR_CG44", "VGAPP14_RAGSOANAG", "VGAPP14_INDIRIZZO",
            "VGAPP14_CITTA", "VGAPP14_CAP", "VGAPP14_PROV", "MG19_RAGGRCF1", "CG62_DESCPAG", "VGAPP14_PARTIVA",
            "VGAPP14_CODFISCALE"};
    /** Keys of one D2D_CLIENT row (AsyncD2DOnlyDownloadClient, and CG62_DESCPAG for AsyncD2DOnlyDownloadOrder). */
    static final String[] D2D_CLIENT_KEYS = {"VGAPP14_GUID", "VGAPP14_CODFISCALE", "VGAPP14_RAGSOANAG",
            "VGAPP14_INDIRIZZO", "VGAPP14_CAP", "VGAPP14_CITTA", "VGAPP14_PROV", "VGAPP14_STATOEST",
            "VGAPP14_TEL1NUM", "VGAPP14_CELLNUM", "CG44_CODPAG_CG62", "CG62_DESCPAG", "VGAPP14_CLIFOR_CG44",
            "MG19_LISTMAG", "CG16_CODICE", "VGAPP14_INDEMAIL", "CG16_NOME", "CG16_COGNOME", "CG16_SESSO"};
    /** Keys of one ARTICLE row of getDataDeposito.php (AsyncOnlyDownloadArticle). */
    static final String[] ARTICLE_KEYS = {"CODICE_DITTA", "_KEYARTICOLO", "_KEYCODDEPOSITO",
            "Descrizione Sottofamiglia", "Descrizione Articolo", "Scorta Minima", "Scorta Massima", "ESAURITO",
            "INESAURIMENTO", "deposito", "quantita", "IVA_ARTICLE", "UM", "MG73_TIPOCF_CG44", "MG73_CLIFOR_CG44",
            "COMAR", "PREZZO"};
    static final String[] LISTINI_KEYS = {"_KEYARTVARIANTE", "Descrizione Articolo", "Descrizione Sottofamiglia",
            "Codice Gruppo", "LI10_PREZZO", "VALORIZZATO", "CONTEGGIO", "LOTTI", "SCONTO"};
    static final String[] D2D_LISTINI_KEYS = {"_KEYARTVARIANTE", "Descrizione Articolo",
            "Descrizione Sottofamiglia", "Codice Gruppo", "LI10_PREZZO", "CONTEGGIO", "LOTTI"};
    static final String[] SOSPESI_KEYS = {"SAP_ID", "NO01_DITTA", "COD_AGENTE", "COD_CLIENT", "COD_DEST", "NDOC",
            "DATADOC", "SOSPESO", "SALDATO", "IMPORTO", "RIMANENTE"};
    static final String[] FATTURE_KEYS = {"EF01_NUMREG_CO99", "EF01_DITTA_CG18", "MG17_AGENTE", "EF01_NUMDOC",
            "EF01_DATADOC", "Residuo"};
    static final String[] OLD_KEYS = {"id", "ditta", "codeAgent", "codeClient", "partita", "nDoc", "dataDoc",
            "scadenza", "rimanente", "saldato"};

    final JSONObject data;
    /** What the app sent and the server accepted, per endpoint name, in arrival order. */
    final Map<String, JSONArray> recorded = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(String seed) throws JSONException {
        data = new JSONObject(seed);
        data.put("secureCodes", new JSONObject());
        complete("clients", data.getJSONObject("clientDefaults"));
        complete("articles", data.getJSONObject("articleDefaults"));
    }

    /** Gives every record of the section the default value of each key it lacks. */
    private void complete(String section, JSONObject defaults) throws JSONException {
        for (JSONObject r : all(section, x -> true))
            for (java.util.Iterator<String> k = defaults.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!r.has(key)) r.put(key, defaults.get(key));
            }
    }

    // ---------------------------------------------------------------- agents, passwords, client login, tokens

    JSONObject login(Map<String, String> f) throws JSONException {
        JSONObject a = first("agents", r -> s(r, "username").equals(f.get("username")));
        if (a == null) return err(1, "user not exist");
        if (!s(a, "password").equals(f.get("password"))) return err(1, "wrong password");
        JSONObject d = pick(a, "code", "name", "username", "email", "pwd_change", "banned", "clifor",
                "coddest", "targa");
        JSONObject last = a.getJSONObject("lastDoc");
        return ok().put("dataAgent", d.put("deposito", s(a, "code")).put("lastDocComar", last.optString("1", "0"))
                .put("lastDocRent", last.optString("2", "0")).put("lastDocD2D", last.optString("d2d", "0")));
    }

    JSONObject loginClient(Map<String, String> f) throws JSONException {
        JSONObject c = first("clientLogins", r -> s(r, "identificativo").equals(f.get("identificativo")));
        if (c == null || !s(c, "password").equals(md5(f.get("password")))) return err(1, "wrong login");
        return ok().put("identificativo", s(c, "identificativo")).put("codeAgent", s(c, "codeAgent"));
    }

    /** Issues a secure code; the real server e-mails it, this one prints it and keeps it for tests. */
    JSONObject lostPassword(Map<String, String> f) throws JSONException {
        JSONObject a = first("agents", r -> s(r, "username").equals(f.get("username"))
                && s(r, "email").equalsIgnoreCase(String.valueOf(f.get("email")).trim()));
        if (a == null) return err(1, "user not exist");
        if (!s(a, "banned").equals("0")) return err(1, "user banned");
        if (s(a, "pwd_change").equals("0")) return err(1, "user must change default password");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        data.getJSONObject("secureCodes").put(s(a, "code"), new JSONObject().put("code", code).put("verified", false));
        System.out.println("[server] secure code for " + s(a, "code") + " (" + s(a, "email") + "): " + code);
        return ok().put("codeAgent", s(a, "code"));
    }

    /** The app sends the typed code hashed (ActivitySecureCodeAndPassword), so the issued code is hashed here too. */
    JSONObject verifySecureCode(Map<String, String> f) throws JSONException {
        JSONObject sc = data.getJSONObject("secureCodes").optJSONObject(String.valueOf(f.get("codeAgent")));
        if (sc == null || !md5(sc.getString("code")).equals(f.get("secureCode"))) return err(1, "wrong code");
        sc.put("verified", true);
        return ok();
    }

    JSONObject saveLostPassword(Map<String, String> f) throws JSONException {
        String code = String.valueOf(f.get("codeAgent"));
        JSONObject sc = data.getJSONObject("secureCodes").optJSONObject(code);
        JSONObject a = agent(code);
        if (a == null || sc == null || !sc.getBoolean("verified") || blank(f.get("password")))
            return err(1, "code not verified");
        a.put("password", f.get("password"));
        data.getJSONObject("secureCodes").remove(code);
        return ok();
    }

    /** First login: the new password and e-mail replace the default ones, so pwd_change becomes 1. */
    JSONObject newPassword(Map<String, String> f) throws JSONException {
        JSONObject a = agent(f.get("codeAgent"));
        if (a == null) return err(1, "user not exist");
        if (blank(f.get("newPassword")) || blank(f.get("email"))) return err(1, "missing data");
        a.put("password", f.get("newPassword")).put("email", f.get("email").trim()).put("pwd_change", "1");
        return ok();
    }

    JSONObject saveTokenToAgent(Map<String, String> f) throws JSONException {
        JSONObject a = agent(f.get("codeAgent"));
        if (a == null) return err(1, "user not exist");
        a.put("token", String.valueOf(f.get("firebaseToken")));
        return ok();
    }

    // ---------------------------------------------------------------- chat

    JSONObject getChat(Map<String, String> f) throws JSONException {
        JSONArray all = data.getJSONArray("chat"), out = new JSONArray();
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(new Date());
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (!s(m, "agent").equals(f.get("codeAgent"))) continue;
            Date when = parse("yyyy-MM-dd HH:mm:ss", s(m, "dateTime"));
            String day = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(when);
            out.put(new JSONObject().put("id", String.valueOf(i + 1)).put("message", s(m, "message"))
                    .put("type", s(m, "type")).put("isToday", day.equals(today) ? "1" : "0").put("day", day)
                    .put("hour", new SimpleDateFormat("HH:mm", Locale.ITALY).format(when)));
        }
        return out.length() == 0 ? err(1, "no message") : ok().put("MESSAGE", out);
    }

    /** Stores the agent's message (type 1, not 2 = web) and answers the whole conversation. */
    JSONObject sentMessageChat(Map<String, String> f) throws JSONException {
        if (agent(f.get("codeAgent")) == null) return err(1, "user not exist");
        if (blank(f.get("message"))) return err(1, "empty message");
        Date when = parse("yyyy-MM-dd H:m:s", String.valueOf(f.get("dateTime")).trim().replaceAll("\\s+", " "));
        data.getJSONArray("chat").put(new JSONObject().put("agent", f.get("codeAgent")).put("type", "1")
                .put("message", f.get("message"))
                .put("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(when)));
        return getChat(f);
    }

    // ---------------------------------------------------------------- clients, articles, price lists, discounts

    JSONObject getDataClient(Map<String, String> f) throws JSONException {
        return agentClients(f, "clients", CLIENT_KEYS, "CLIENT");
    }

    /** The agent's clients in this table, each with these keys, under this answer name. */
    private JSONObject agentClients(Map<String, String> f, String table, String[] keys, String name) throws JSONException {
        if (agent(f.get("codeAgent")) == null) return err(1, "user not exist");
        JSONArray out = new JSONArray();
        for (JSONObject c : all(table, r -> s(r, "agent").equals(f.get("codeAgent"))))
            out.put(pick(c, keys));
        return ok().put(name, out);
    }

    JSONObject getMainClient(Map<String, String> f) throws JSONException {
        List<JSONObject> mains = all("clients", r -> s(r, "VGAPP14_CLIFOR_CG44").equals(f.get("codeClient"))
                && s(r, "VGAPP14_CODDEST_MG22").equals("null"));
        if (mains.isEmpty()) return err(1, "client not exist");
        JSONObject main = mains.get(0);
        for (JSONObject m : mains) if (s(m, "CG16_CODICE").equals(f.get("ID_ANAG"))) main = m;
        return invoiceTotals(ok().put("CLIENT", pick(main, MAIN_KEYS)),
                f.get("codeClient"), f.get("codeDest"));
    }

    /** The head-office deposit ("00") always, plus the deposit asked for (an agent's van). */
    JSONObject getDataDeposito(Map<String, String> f) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : all("articles", r -> s(r, "deposito").equals("00")
                || s(r, "deposito").equals(f.get("codeDeposito"))))
            out.put(pick(a, ARTICLE_KEYS));
        return ok().put("ARTICLE", out);
    }

    /** The van stock of the agent, for the XE print. */
    JSONObject printXE(Map<String, String> f) throws JSONException {
        if (agent(f.get("codeAgent")) == null) return err(1, "user not exist");
        JSONArray out = new JSONArray();
        for (JSONObject a : all("articles", r -> s(r, "deposito").equals(f.get("codeAgent"))))
            out.put(pick(a, "deposito", "_KEYARTICOLO", "Descrizione Articolo", "quantita"));
        return ok().put("ARTICLE", out);
    }

    /** The day's documents and takings of the agent (the real server prints or mails them). */
    JSONObject printSummaryDaily(Map<String, String> f) throws JSONException {
        if (agent(f.get("codeAgent")) == null) return err(1, "user not exist");
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        List<JSONObject> docs = all("pastOrders", r -> s(r, "agent").equals(f.get("codeAgent"))
                && s(r, "date").equals(today));
        return ok().put("documents", docs.size()).put("TOTALE", money(sold(f.get("codeAgent"), null, today, null)));
    }

    /** The client's price list: its discount per article, and how often it bought each one. */
    JSONObject listiniNew(Map<String, String> f) throws JSONException {
        JSONArray rows = data.getJSONObject("listini").optJSONArray(String.valueOf(f.get("codeListino")));
        if (rows == null) return err(1, "no list");
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = pick(rows.getJSONObject(i), LISTINI_KEYS);
            String key = s(r, "_KEYARTVARIANTE"), desc = s(r, "Descrizione Articolo");
            JSONObject sc = first("sconti", d -> s(d, "client").equals(f.get("codeClient"))
                    && s(d, "TYPE_SCONTO").equals("Articolo")
                    && s(d.optJSONObject("SCONTISTICA"), "Descrizione Articolo").equals(desc));
            if (sc != null) r.put("SCONTO", s(sc, "VGAPP05_SC1PER"));
            int bought = 0;
            for (JSONObject o : all("pastOrders", r2 -> s(r2, "client").equals(f.get("codeClient")))) {
                JSONArray items = o.getJSONArray("items");
                for (int k = 0; k < items.length(); k++) if (shortKey(s(items.getJSONObject(k), "code")).equals(key)) bought++;
            }
            out.put(r.put("CONTEGGIO", String.valueOf((int) num(r.opt("CONTEGGIO")) + bought))
                    .put("LOTTI", s(r, "LOTTI")));
        }
        return ok().put("LISTINI", out);
    }

    JSONObject scontiClient(Map<String, String> f) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject d : all("sconti", r -> s(r, "client").equals(f.get("codeClient"))))
            out.put(pick(d, "VGAPP05_SC1PER", "VGAPP05_SC2PER", "TYPE_SCONTO", "SCONTISTICA"));
        return out.length() == 0 ? ok().put("detail", "no sconti") : ok().put("detail", "ok").put("SCONTI_CLIENTE", out);
    }

    // ---------------------------------------------------------------- document numbers, sales, orders, history

    /** A company the agent has no document of yet comes as an empty list, named in detail ("no docForTypeRent"). */
    JSONObject lastDocForType(Map<String, String> f) throws JSONException {
        JSONObject a = agent(f.get("codeAgent"));
        if (a == null) return err(1, "user not exist");
        JSONObject last = a.getJSONObject("lastDoc");
        JSONArray comar = last.optInt("1") > 0 ? lastDoc(last.optInt("1")) : new JSONArray();
        JSONArray rent = last.optInt("2") > 0 ? lastDoc(last.optInt("2")) : new JSONArray();
        return ok().put("detail", comar.length() == 0 ? "no docForTypeComar" : rent.length() == 0 ? "no docForTypeRent" : "ok")
                .put("LAST_DOC_FOR_TYPE_COMAR", comar).put("LAST_DOC_FOR_TYPE_RENT", rent);
    }

    JSONObject d2dLastDocForType(Map<String, String> f) throws JSONException {
        JSONObject a = agent(f.get("codeAgent"));
        if (a == null) return err(1, "user not exist");
        int last = a.getJSONObject("lastDoc").optInt("d2d");
        return last == 0 ? ok().put("detail", "no doc") : ok().put("detail", "ok").put("LAST_DOC", lastDoc(last));
    }

    /**
     * A printed sale or pre-sale (one per company and pass): it takes its number, joins the history (with its
     * label) and the past orders; a sale leaves the agent's van, a pre-sale (CLI-ORD...) becomes an order to
     * deliver.
     */
    JSONObject sellFromAgentReview(Map<String, String> f) throws JSONException {
        JSONObject a = agent(f.get("codeAgent"));
        JSONObject doc = document(f.get("sell"));
        if (a == null || doc == null) return err(1, "wrong head");
        JSONArray body = doc.getJSONArray("body");
        String unknown = unknownArticle(body);
        if (unknown != null) return err(2, "unknown article").put("product", unknown);
        String ditta = String.valueOf(f.get("codeDitta")), numero = String.valueOf(f.get("numero"));
        String date = dateOf(f.get("data")), typeDoc = s(doc.getJSONObject("head"), "typeDoc");
        raise(a, ditta, numero);
        data.getJSONArray("history").put(new JSONObject().put("code_agent", a.getString("code"))
                .put("code_client", f.get("codeClient")).put("code_dest", f.get("codeDest")).put("date", date)
                .put("num_order", numero).put("ditta", ditta).put("zpl", String.valueOf(f.get("zpl"))));
        JSONArray items = pastOrder(a.getString("code"), f.get("codeClient"), f.get("codeDest"), ditta,
                typeDoc.isEmpty() ? "CLI-DDTAGE" : typeDoc, numero, date, body);
        if (typeDoc.startsWith("CLI-ORD"))
            toDeliver(a.getString("code"), f.get("codeClient"), f.get("codeDest"), ditta, items);
        else unload(a.getString("code"), items);
        return ok();
    }

    /** A door-to-door sale; a client created on the spot (codeClient "null") is added to the agent's D2D clients. */
    JSONObject d2dSell(Map<String, String> f) throws JSONException {
        JSONObject a = agent(f.get("codeAgent"));
        JSONObject doc = document(f.get("sell"));
        if (a == null || doc == null) return err(1, "wrong head");
        JSONArray body = doc.getJSONArray("body");
        String unknown = unknownArticle(body);
        if (unknown != null) return err(2, "unknown article").put("product", unknown);
        String client = String.valueOf(f.get("codeClient"));
        if (blank(client) || client.equals("null")) client = newD2DClient(a.getString("code"), doc.getJSONObject("head"), f);
        raise(a, "d2d", String.valueOf(f.get("numero")));
        unload(a.getString("code"), pastOrder(a.getString("code"), client, "null", "1", "CLI-FATWEB",
                String.valueOf(f.get("numero")), dateOf(f.get("data")), body));
        return ok();
    }

    /** The agent's load order for the van (CLI-ORDAGE) or the door-to-door one (CLI-ORDWEB). */
    JSONObject orderFromAgent(Map<String, String> f) throws JSONException {
        JSONObject doc = document(f.get("order"));
        if (agent(f.get("codeAgent")) == null || doc == null) return err(1, "wrong head");
        String unknown = unknownArticle(doc.getJSONArray("body"));
        return unknown == null ? ok() : err(2, "unknown article").put("product", unknown);
    }

    /** A client's own order: it becomes an order to deliver for the client's agent. */
    JSONObject orderFromClient(Map<String, String> f) throws JSONException {
        JSONObject c = first("clientLogins", r -> s(r, "identificativo").equals(f.get("identificativo")));
        JSONObject doc = document(f.get("order"));
        if (c == null || doc == null) return err(1, "wrong head");
        JSONArray body = doc.getJSONArray("body");
        String unknown = unknownArticle(body);
        if (unknown != null) return err(2, "unknown article").put("product", unknown);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < body.length(); i++) rows.put(item(body.getJSONObject(i)));
        toDeliver(s(c, "codeAgent"), s(c, "client"), s(c, "dest"), s(c, "ditta"), rows);
        return ok();
    }

    /** One row per article of the client's documents, newest first. */
    JSONObject getPastOrder(Map<String, String> f) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : newestFirst(all("pastOrders", r -> s(r, "client").equals(f.get("codeClient"))
                && s(r, "dest").equals(f.get("codeDest"))))) {
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject art = article(s(items.getJSONObject(i), "code"));
                out.put(new JSONObject().put("Descrizione Articolo", s(art, "Descrizione Articolo"))
                        .put("NO01_COD_ART", shortKey(s(items.getJSONObject(i), "code"))).put("NO01_UM1", s(art, "UM"))
                        .put("NO01_COD_DOCUMENTO", s(o, "typeDoc")).put("NO01_NUMERO_DOC", s(o, "numero"))
                        .put("NO01_DATA_DOC", s(o, "date")).put("NO01_SEZIONALE", s(o, "agent"))
                        .put("NO01_DITTA", s(o, "ditta")).put("NO01_CLI_FOR", s(o, "client"))
                        .put("NO01_COD_DESTINATARIO", s(o, "dest")));
            }
        }
        return out.length() == 0 ? err(1, "no past order") : ok().put("PAST_ORDER", out);
    }

    JSONObject getPastOrderItem(Map<String, String> f) throws JSONException {
        JSONObject o = first("pastOrders", r -> s(r, "agent").equals(f.get("codeAgent"))
                && s(r, "client").equals(f.get("codeClient")) && s(r, "dest").equals(f.get("codeDest"))
                && s(r, "ditta").equals(f.get("ditta")) && s(r, "numero").equals(f.get("numeroDoc")));
        if (o == null) return err(1, "no past order");
        JSONArray items = o.getJSONArray("items"), out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            String code = s(items.getJSONObject(i), "code");
            out.put(new JSONObject().put("_KEYARTICOLO", code).put("NO01_COD_ART", shortKey(code))
                    .put("NO01_QUANTITA", String.format(Locale.ROOT, "%.3f", num(items.getJSONObject(i).opt("qty"))))
                    .put("Descrizione Articolo", s(article(code), "Descrizione Articolo")));
        }
        return ok().put("PAST_ORDER_ITEM", out);
    }

    /** dataDDT is "null" (first load), "" (search without a date) or "dd/MM/yyyy". */
    JSONObject getHistoryDDT(Map<String, String> f) throws JSONException {
        String day = String.valueOf(f.get("dataDDT"));
        JSONArray out = new JSONArray();
        List<JSONObject> rows = all("history", r -> s(r, "code_agent").equals(f.get("codeAgent"))
                && s(r, "code_client").equals(f.get("codeClient")) && s(r, "code_dest").equals(f.get("codeDest"))
                && (blank(day) || day.equals("null") || s(r, "date").equals(day)));
        for (int i = rows.size() - 1; i >= 0; i--)
            out.put(pick(rows.get(i), "code_agent", "code_client", "code_dest", "date", "num_order", "ditta", "zpl"));
        return out.length() == 0 ? err(1, "no history") : ok().put("HISTORY_DDT", out);
    }

    // ---------------------------------------------------------------- orders to deliver

    JSONObject evadereFirstRow(Map<String, String> f) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : all("toDeliver", r -> s(r, "agent").equals(f.get("codeAgent")))) {
            JSONArray rows = o.getJSONArray("rows");
            double left = 0, done = 0;
            for (int i = 0; i < rows.length(); i++) {
                left += num(rows.getJSONObject(i).opt("qty")) - num(rows.getJSONObject(i).opt("delivered"));
                done += num(rows.getJSONObject(i).opt("delivered"));
            }
            if (left > 0) out.put(pick(o, "DO11_NUMREG_CO99", "DO11_NUMDOC", "DO11_CLIFOR_CG44",
                    "DO11_CLIFORDEST", "DO11_DITTA_CG18").put("STATO", done > 0 ? "PARZIALE" : "EVADERE"));
        }
        return ok().put("FIRST_ROW", out);
    }

    JSONObject ordiniDaEvadere(Map<String, String> f) throws JSONException {
        JSONObject o = first("toDeliver", r -> s(r, "agent").equals(f.get("codeAgent"))
                && s(r, "DO11_NUMREG_CO99").equals(f.get("codeOrder")));
        if (o == null) return err(1, "no order");
        JSONArray rows = o.getJSONArray("rows"), out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i), art = article(s(r, "code"));
            double qty = num(r.opt("qty")), done = num(r.opt("delivered")), price = num(r.opt("price"));
            out.put(pick(o, "DO11_DITTA_CG18", "DO11_NUMDOC", "DO11_CLIFOR_CG44", "DO11_CLIFORDEST",
                    "DO31_DATACONS").put("DO11_TIPODOC", "CLI-ORDINE").put("DO11_SEZDOC", s(o, "agent"))
                    .put("DO11_DOCUM_MG36", "Ordine cliente").put("DO18_TIPOORDINE", "N")
                    .put("DO30_PROGRIGA", String.valueOf(i + 1)).put("DO30_CODART_MG66", s(r, "code"))
                    .put("DO30_DESCART", s(art, "Descrizione Articolo")).put("VFW_QTA1DOC", String.valueOf((int) qty))
                    .put("VFW_QTA1TRASF", String.valueOf((int) done)).put("VFW_QTA1RES", String.valueOf((int) (qty - done)))
                    .put("MG66_FAM_MG53", s(art, "famiglia")).put("MG66_SFAM_MG54", s(art, "Descrizione Sottofamiglia"))
                    .put("MG66_GRUPPO_MG55", "").put("MG66_SGRUPPO_MG56", "").put("VFW_VALOREDOC", money(price))
                    .put("VFW_VALORETRASF", money(price * done)).put("VFW_VALORERES", money(price * (qty - done)))
                    .put("DO30_UM1", s(art, "UM")).put("DO30_ALIVAEFF_CG28", s(art, "IVA_ARTICLE"))
                    .put("VFW_FLGEVASOPARZ", done > 0 ? "1" : "0"));
        }
        return ok().put("ORDINE", out);
    }

    // ---------------------------------------------------------------- open items: delivery notes, invoices, old items

    JSONObject getCurrentSuspended(Map<String, String> f) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject d : all("openDdt", r -> s(r, "COD_CLIENT").equals(f.get("codeClient"))
                && s(r, "COD_DEST").equals(f.get("codeDest")))) {
            double total = num(d.opt("SOSPESO")), paid = num(d.opt("IMPORTO"));
            out.put(pick(d, SOSPESI_KEYS).put("SALDATO", paid <= 0 ? "0" : paid + 0.005 >= total ? "2" : "1")
                    .put("RIMANENTE", money(Math.max(0, total - paid))));
        }
        return out.length() == 0 ? err(1, "no suspended") : ok().put("SOSPESI", out);
    }

    JSONObject getSuspendedOnDDT(Map<String, String> f) throws JSONException {
        double comar = 0, rent = 0;
        boolean any = false;
        for (JSONObject d : all("openDdt", r -> s(r, "COD_CLIENT").equals(f.get("codeClient"))
                && s(r, "COD_DEST").equals(f.get("codeDest")))) {
            double left = num(d.opt("SOSPESO")) - num(d.opt("IMPORTO"));
            if (left <= 0.005) continue;
            any = true;
            if (s(d, "NO01_DITTA").equals("1")) comar += left; else rent += left;
        }
        return any ? ok().put("SOSPESO_DDT_COMAR", money(comar)).put("SOSPESO_DDT_RENT", money(rent))
                : err(1, "no suspended");
    }

    /** Collected delivery notes: {"SOSPESI_INCASSATI":[{SAP_ID, importoPagato, ...}]}. */
    JSONObject manageCurrentSuspended(Map<String, String> f) throws JSONException {
        JSONArray rows = collected(f.get("suspended"), "SOSPESI_INCASSATI", "openDdt", "SAP_ID");
        if (rows == null) return err(1, "unknown item");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject d = first("openDdt", r -> s(r, "SAP_ID").equals(s(row, "SAP_ID")));
            d.put("IMPORTO", money(num(d.opt("IMPORTO")) + num(row.opt("importoPagato"))));
        }
        return ok();
    }

    JSONObject getFatture(Map<String, String> f) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject d : all("invoices", r -> s(r, "client").equals(f.get("codeClient"))
                && s(r, "dest").equals(f.get("codeDest"))))
            out.put(pick(d, FATTURE_KEYS));
        return out.length() == 0 ? err(1, "no invoice")
                : invoiceTotals(ok().put("FATTURE", out), f.get("codeClient"), f.get("codeDest"));
    }

    /** Collected invoices: {"FATTURE_INCASSATE":[{EF01_NUMREG_CO99, importoPagato, ...}]}; a paid one is gone. */
    JSONObject manageFatture(Map<String, String> f) throws JSONException {
        JSONArray rows = collected(f.get("suspended"), "FATTURE_INCASSATE", "invoices", "EF01_NUMREG_CO99");
        if (rows == null) return err(1, "unknown item");
        JSONArray invoices = data.getJSONArray("invoices");
        for (int i = 0; i < rows.length(); i++)
            for (int k = invoices.length() - 1; k >= 0; k--) {
                JSONObject d = invoices.getJSONObject(k);
                if (!s(d, "EF01_NUMREG_CO99").equals(s(rows.getJSONObject(i), "EF01_NUMREG_CO99"))) continue;
                double left = num(d.opt("Residuo")) - num(rows.getJSONObject(i).opt("importoPagato"));
                if (left <= 0.005) invoices.remove(k); else d.put("Residuo", Math.round(left * 100) / 100.0);
            }
        return ok();
    }

    JSONObject getOldSospesi(Map<String, String> f) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject d : all("oldItems", r -> s(r, "codeClient").equals(f.get("codeClient"))))
            out.put(pick(d, OLD_KEYS).put("saldato", num(d.opt("rimanente")) <= 0.005 ? "2" : "0"));
        return out.length() == 0 ? ok().put("detail", "nessun sospeso vecchio") : ok().put("detail", "ok").put("SOSPESI", out);
    }

    /** Collected old items: {"SOSPESI_INCASSATI":[{id, importoPagato, ...}]}. This step answers -1 when done. */
    JSONObject manageOldSuspended(Map<String, String> f) throws JSONException {
        JSONArray rows = collected(f.get("suspended"), "SOSPESI_INCASSATI", "oldItems", "id");
        if (rows == null) return err(1, "unknown item");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject d = first("oldItems", r -> s(r, "id").equals(s(row, "id")));
            d.put("rimanente", money(Math.max(0, num(d.opt("rimanente")) - num(row.opt("importoPagato")))));
        }
        return err(-1, "ok");
    }

    /** Second step of the old items (port 4430): the export of what step one booked. */
    JSONObject manageOldSuspendedExport(Map<String, String> f) throws JSONException {
        JSONObject doc = parseObject(f.get("suspended"));
        return doc != null && doc.optJSONArray("SOSPESI_INCASSATI") != null ? ok() : err(1, "wrong document");
    }

    // ---------------------------------------------------------------- daily sales and targets

    JSONObject getDailySold(Map<String, String> f) throws JSONException {
        if (agent(f.get("codeAgent")) == null) return err(1, "user not exist");
        String fam = f.get("codeFamiglia");
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        double total = sold(f.get("codeAgent"), blank(fam) || fam.equals("null") ? null : fam.trim(), today, null);
        return ok().put("Quantity", new JSONObject().put("TOTALE", money(total)));
    }

    /** Sales per family and month: the seeded totals (dated back from now) and the recorded sales. */
    JSONObject getTargetForAgent(Map<String, String> f) throws JSONException {
        JSONArray target = targets(f.get("codeAgent"), null);
        return target.length() == 0 ? err(1, "no target") : ok().put("TARGET", target).put("WORKER_DAY", workerDays());
    }

    JSONObject getTargetWithFilters(Map<String, String> f) throws JSONException {
        JSONObject inc = first("increments", r -> s(r, "agent").equals(f.get("codeAgent"))
                && s(r, "famiglia").equals(String.valueOf(f.get("codeFamiglia")).trim()));
        return inc == null ? err(1, "no increment")
                : ok().put("quantity", new JSONObject().put("quantity", s(inc, "quantity")));
    }

    JSONObject getTargetForAgentAndFam(Map<String, String> f) throws JSONException {
        String agent = f.get("codeAgent"), fam = String.valueOf(f.get("codeFamiglia")).trim();
        JSONArray target = targets(agent, fam);
        if (target.length() == 0) return err(1, "no target");
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1, year = now.get(Calendar.YEAR);
        double goal = 0, sold = 0;
        for (int i = 0; i < target.length(); i++) {
            JSONObject t = target.getJSONObject(i);
            if (t.getInt("MESE") != month) continue;
            if (t.getInt("ANNO") == year - 1) goal += t.getDouble("TOTALE");
            if (t.getInt("ANNO") == year) sold += t.getDouble("TOTALE");
        }
        if (sold == 0) return err(1, "no vendite");
        JSONObject inc = first("increments", r -> s(r, "agent").equals(agent) && s(r, "famiglia").equals(fam));
        if (inc == null) inc = first("increments", r -> s(r, "agent").equals(agent) && s(r, "famiglia").equals("GENE"));
        goal = goal * (1 + (inc == null ? 0 : num(inc.opt("quantity"))) / 100);
        JSONArray daily = new JSONArray(), totDay = new JSONArray();
        Map<Integer, double[]> perDay = new TreeMap<>();
        String monthText = new SimpleDateFormat("/MM/yyyy", Locale.ROOT).format(now.getTime());
        for (JSONObject o : all("pastOrders", r -> s(r, "agent").equals(agent) && s(r, "date").endsWith(monthText))) {
            int day = Integer.parseInt(s(o, "date").substring(0, 2));
            perDay.computeIfAbsent(day, d -> new double[2]);
            perDay.get(day)[0] += sold(agent, fam, s(o, "date"), o);
            perDay.get(day)[1] += sold(agent, null, s(o, "date"), o);
        }
        for (Map.Entry<Integer, double[]> e : perDay.entrySet()) {
            if (e.getValue()[0] > 0) daily.put(new JSONObject().put("NO01_SEZIONALE", agent)
                    .put("NO01_DATA_DOC", String.format(Locale.ROOT, "%d-%02d-%02d", year, month, e.getKey()))
                    .put("Codice Famiglia", fam).put("TOTALE", e.getValue()[0]).put("MESE", month).put("GIORNO", e.getKey()));
            totDay.put(new JSONObject().put("day", String.valueOf(e.getKey())).put("import", money(e.getValue()[1])));
        }
        JSONArray families = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject t : all("targets", r -> s(r, "agent").equals(agent)))
            if (!seen.contains(s(t, "famiglia"))) {
                seen.add(s(t, "famiglia"));
                families.put(new JSONObject().put("MG53_CODFAM", s(t, "famiglia")));
            }
        return ok().put("TARGET_MENSILI", new JSONArray().put(new JSONObject().put("cod_agente", agent)
                        .put("famiglia", fam).put("target", goal).put("venduto", sold).put("giornalieroFamily", daily)))
                .put("WORKER_DAY", workerDays()).put("FAMIGLIE", families).put("TOT_DAY", totDay);
    }

    // ---------------------------------------------------------------- door to door

    JSONObject getCityProv(Map<String, String> f) throws JSONException {
        return ok().put("cities", data.getJSONArray("cities")).put("provinces", data.getJSONArray("provinces"));
    }

    JSONObject d2dGetDataClient(Map<String, String> f) throws JSONException {
        return agentClients(f, "d2dClients", D2D_CLIENT_KEYS, "D2D_CLIENT");
    }

    JSONObject d2dListini(Map<String, String> f) throws JSONException {
        if (agent(f.get("codeAgent")) == null) return err(1, "user not exist");
        JSONArray rows = data.getJSONArray("d2dListini"), out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = pick(rows.getJSONObject(i), D2D_LISTINI_KEYS);
            out.put(r.put("LOTTI", s(r, "LOTTI")));
        }
        return ok().put("D2D_LISTINI", out);
    }

    // ---------------------------------------------------------------- helpers

    /** A new D2D client from the sale head (the keys of dataOrder that Utility copies into it); answers its code. */
    private String newD2DClient(String agent, JSONObject head, Map<String, String> f) throws JSONException {
        int n = data.getJSONArray("d2dClients").length() + 1;
        while (d2dClient(String.format(Locale.ROOT, "P%04d", n)) != null) n++;
        String code = String.format(Locale.ROOT, "P%04d", n);
        String name = s(head, "ragione_sociale");
        if (blank(name)) name = (s(head, "nome") + " " + s(head, "cognome")).trim();
        String cf = s(head, "cf");
        data.getJSONArray("d2dClients").put(new JSONObject().put("agent", agent).put("VGAPP14_GUID", "D-" + code)
                .put("VGAPP14_CODFISCALE", blank(cf) ? String.valueOf(f.get("cfClient")) : cf)
                .put("VGAPP14_RAGSOANAG", name).put("VGAPP14_INDIRIZZO", s(head, "indirizzo"))
                .put("VGAPP14_CAP", s(head, "cap")).put("VGAPP14_CITTA", s(head, "citta"))
                .put("VGAPP14_PROV", s(head, "provincia")).put("VGAPP14_STATOEST", "IT")
                .put("VGAPP14_TEL1NUM", s(head, "tel")).put("VGAPP14_CELLNUM", "").put("CG44_CODPAG_CG62", "CONT")
                .put("CG62_DESCPAG", "Contanti").put("VGAPP14_CLIFOR_CG44", code).put("MG19_LISTMAG", "D2D")
                .put("CG16_CODICE", String.valueOf(30000 + n)).put("VGAPP14_INDEMAIL", s(head, "email"))
                .put("CG16_NOME", s(head, "nome")).put("CG16_COGNOME", s(head, "cognome")).put("CG16_SESSO", s(head, "sex")));
        return code;
    }

    /** Stores a document in the past orders and answers its items as {code, qty, price}. */
    private JSONArray pastOrder(String agent, String client, String dest, String ditta, String typeDoc, String numero,
                                String date, JSONArray body) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < body.length(); i++) items.put(item(body.getJSONObject(i)));
        data.getJSONArray("pastOrders").put(new JSONObject().put("agent", agent).put("client", client)
                .put("dest", dest).put("ditta", ditta).put("typeDoc", typeDoc).put("numero", numero)
                .put("date", date).put("items", items));
        return items;
    }

    private void toDeliver(String agent, String client, String dest, String ditta, JSONArray items) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < items.length(); i++)
            rows.put(new JSONObject(items.getJSONObject(i).toString()).put("delivered", 0));
        int next = 1;
        for (JSONObject o : all("toDeliver", r -> true)) next = Math.max(next, (int) num(o.opt("DO11_NUMDOC")) + 1);
        data.getJSONArray("toDeliver").put(new JSONObject().put("agent", agent)
                .put("DO11_NUMREG_CO99", String.format(Locale.ROOT, "ORD-%d-%04d", Calendar.getInstance().get(Calendar.YEAR), next))
                .put("DO11_NUMDOC", String.valueOf(next)).put("DO11_DITTA_CG18", ditta).put("DO11_CLIFOR_CG44", client)
                .put("DO11_CLIFORDEST", dest).put("DO31_DATACONS", new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT)
                        .format(new Date(System.currentTimeMillis() + 86400000L))).put("rows", rows));
    }

    /** The sold goods leave the agent's van deposit (the deposit code equals the agent code). */
    private void unload(String agent, JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            String code = s(items.getJSONObject(i), "code");
            JSONObject van = first("articles", r -> s(r, "deposito").equals(agent) && s(r, "_KEYARTICOLO").equals(code));
            if (van != null)
                van.put("quantita", String.valueOf((int) Math.max(0, num(van.opt("quantita")) - num(items.getJSONObject(i).opt("qty")))));
        }
    }

    /**
     * A document row as Utility writes it (U.md 5.1: code_article, quantity, price; the sale rows may name the
     * model's getters instead), reduced to the full article key, the quantity and the unit price.
     */
    private JSONObject item(JSONObject row) throws JSONException {
        JSONObject art = article(any(row, "code_article", "codArticle", "codeArticle", "key"));
        String price = any(row, "price", "PREZZO_REALE", "prezzo").replace("\u20ac", "").trim().replace(",", ".");
        return new JSONObject().put("code", s(art, "_KEYARTICOLO"))
                .put("qty", num(any(row, "quantity", "quantita", "codeQuantita", "qta")))
                .put("price", price.matches("-?[0-9.]+") ? num(price) : num(art.opt("PREZZO")));
    }

    private String unknownArticle(JSONArray body) throws JSONException {
        for (int i = 0; i < body.length(); i++) {
            String code = any(body.getJSONObject(i), "code_article", "codArticle", "codeArticle", "key");
            if (article(code).length() == 0) return code;
        }
        return null;
    }

    /** Checks that every collected row names an open item of the section; answers the rows, or null. */
    private JSONArray collected(String text, String wrapper, String section, String id) throws JSONException {
        JSONObject doc = parseObject(text);
        JSONArray rows = doc == null ? null : doc.optJSONArray(wrapper);
        if (rows == null || rows.length() == 0) return null;
        for (int i = 0; i < rows.length(); i++) {
            String key = s(rows.optJSONObject(i), id);
            if (first(section, r -> s(r, id).equals(key)) == null) return null;
        }
        return rows;
    }

    /** Amount sold by the agent on a day ("dd/MM/yyyy"), in one family or all (null), in one document or all;
     *  pre-sales (CLI-ORD...) are orders, not sales. */
    private double sold(String agent, String family, String day, JSONObject only) throws JSONException {
        double total = 0;
        for (JSONObject o : all("pastOrders", r -> s(r, "agent").equals(agent) && s(r, "date").equals(day)
                && !s(r, "typeDoc").startsWith("CLI-ORD"))) {
            if (only != null && o != only) continue;
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                if (family == null || s(article(s(it, "code")), "famiglia").equals(family))
                    total += num(it.opt("qty")) * num(it.opt("price"));
            }
        }
        return total;
    }

    private JSONArray targets(String agent, String family) throws JSONException {
        Map<String, Double> sums = new LinkedHashMap<>();
        for (JSONObject t : all("targets", r -> s(r, "agent").equals(agent))) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -t.getInt("monthsAgo"));
            sums.merge(s(t, "famiglia") + "|" + (c.get(Calendar.MONTH) + 1) + "|" + c.get(Calendar.YEAR), t.getDouble("totale"), Double::sum);
        }
        if (sums.isEmpty()) return new JSONArray();
        for (JSONObject o : all("pastOrders", r -> s(r, "agent").equals(agent) && !s(r, "typeDoc").startsWith("CLI-ORD"))) {
            JSONArray items = o.getJSONArray("items");
            String[] d = s(o, "date").split("/");
            for (int i = 0; i < items.length() && d.length == 3; i++) {
                JSONObject it = items.getJSONObject(i);
                sums.merge(s(article(s(it, "code")), "famiglia") + "|" + Integer.parseInt(d[1]) + "|" + d[2],
                        num(it.opt("qty")) * num(it.opt("price")), Double::sum);
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Double> e : sums.entrySet()) {
            String[] k = e.getKey().split("\\|");
            if (family == null || k[0].equals(family))
                out.put(new JSONObject().put("Codice Famiglia", k[0]).put("MESE", Integer.parseInt(k[1]))
                        .put("ANNO", Integer.parseInt(k[2])).put("TOTALE", Math.round(e.getValue() * 100) / 100.0));
        }
        return out;
    }

    /** Monday to Friday of the current month, as JSON integers. */
    private static JSONObject workerDays() throws JSONException {
        Calendar c = Calendar.getInstance();
        JSONArray days = new JSONArray();
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            int w = c.get(Calendar.DAY_OF_WEEK);
            if (w != Calendar.SATURDAY && w != Calendar.SUNDAY) days.put(d);
        }
        return new JSONObject().put("day", days).put("month", String.valueOf(c.get(Calendar.MONTH) + 1))
                .put("year", String.valueOf(c.get(Calendar.YEAR)));
    }

    /** TOT_COMAR / TOT_RENT and the printed invoice lines FATTURE_COMAR / FATTURE_RENT of a client. */
    private JSONObject invoiceTotals(JSONObject out, String client, String dest) throws JSONException {
        double comar = 0, rent = 0;
        JSONArray linesComar = new JSONArray(), linesRent = new JSONArray();
        for (JSONObject d : all("invoices", r -> s(r, "client").equals(client) && s(r, "dest").equals(dest))) {
            double left = num(d.opt("Residuo"));
            String line = "Fatt. " + s(d, "EF01_NUMDOC") + " del " + s(d, "EF01_DATADOC") + " - " + euro(left);
            if (s(d, "EF01_DITTA_CG18").equals("1")) { comar += left; linesComar.put(line); }
            else { rent += left; linesRent.put(line); }
        }
        return out.put("TOT_COMAR", euro(comar)).put("TOT_RENT", euro(rent)).put("FATTURE_COMAR", linesComar)
                .put("FATTURE_RENT", linesRent);
    }

    private void raise(JSONObject agent, String kind, String numero) throws JSONException {
        JSONObject last = agent.getJSONObject("lastDoc");
        if (numero.matches("[0-9]+")) last.put(kind, Math.max(last.optInt(kind), Integer.parseInt(numero)));
    }

    private static JSONArray lastDoc(int n) throws JSONException {
        return new JSONArray().put(new JSONObject().put("CG70_ULTNUMDOC", String.valueOf(n)));
    }

    /** {"head":{...},"body":[...]} as the app sends it in one form field, or null. */
    private static JSONObject document(String text) {
        JSONObject doc = parseObject(text);
        return doc != null && doc.optJSONObject("head") != null && doc.optJSONArray("body") != null ? doc : null;
    }

    static JSONObject parseObject(String text) {
        try {
            return new JSONObject(String.valueOf(text));
        } catch (JSONException e) {
            return null;
        }
    }

    private JSONObject d2dClient(String code) {
        return first("d2dClients", r -> s(r, "VGAPP14_CLIFOR_CG44").equals(code));
    }

    private JSONObject agent(String code) {
        return first("agents", r -> s(r, "code").equals(code));
    }

    /** The article with this full key (or the short key after the first "-"), any deposit; {} if none. */
    private JSONObject article(String code) {
        JSONObject a = first("articles", r -> s(r, "_KEYARTICOLO").equals(code) || shortKey(s(r, "_KEYARTICOLO")).equals(code));
        return a == null || blank(code) ? new JSONObject() : a;
    }

    static String shortKey(String key) {
        String[] p = key.split("-");
        return p.length > 1 ? p[1] : key;
    }

    private List<JSONObject> all(String section, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = data.optJSONArray(section);
        for (int i = 0; rows != null && i < rows.length(); i++)
            if (rows.optJSONObject(i) != null && test.test(rows.optJSONObject(i))) out.add(rows.optJSONObject(i));
        return out;
    }

    private JSONObject first(String section, Predicate<JSONObject> test) {
        List<JSONObject> found = all(section, test);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> docs) {
        docs.sort((a, b) -> {
            int byDate = parse("dd/MM/yyyy", s(b, "date")).compareTo(parse("dd/MM/yyyy", s(a, "date")));
            return byDate != 0 ? byDate : Double.compare(num(b.opt("numero")), num(a.opt("numero")));
        });
        return docs;
    }

    /** A copy of these keys of the record; a key it lacks is "". */
    private static JSONObject pick(JSONObject rec, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, rec.has(k) ? rec.opt(k) : "");
        return out;
    }

    private static String any(JSONObject row, String... keys) {
        for (String k : keys) if (!blank(s(row, k)) && !s(row, k).equals("null")) return s(row, k);
        return "";
    }

    static String s(JSONObject o, String key) {
        return o == null || !o.has(key) ? "" : String.valueOf(o.opt(key));
    }

    static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    static double num(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v).replace("\u20ac", "").trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String euro(double v) {
        return money(v).replace('.', ',') + " \u20ac";
    }

    /** The day of a form date "dd/MM/yyyy, hh:mm" as "dd/MM/yyyy" (today if missing). */
    private static String dateOf(String text) {
        String t = String.valueOf(text).trim();
        return t.matches("\\d{2}/\\d{2}/\\d{4}.*") ? t.substring(0, 10)
                : new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.ROOT).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /** Utility.encryptString: MD5 of the UTF-8 bytes as 32 lowercase hex digits (PHP md5()). */
    static String md5(String plain) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(plain).getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", 0);
    }

    static JSONObject err(int code, String detail) throws JSONException {
        return new JSONObject().put("error", code).put("detail", detail);
    }
}
