/*
 * Builds a ZPL delivery-document label from an order map and a list of sold articles, prints it on
 * a Zebra printer over Bluetooth, and then hands the sale to an asynchronous saver. Control runs
 * from doConnectionTest to connect, then sendTestLabel, then getConfigLabel, and finally
 * connection.write; sendTestLabel calls disconnectAndSave from a finally block. disconnectAndSave
 * either just disconnects (when no label was built) or packs the sale as JSON for
 * AsyncD2DSentSellForClient. The printer and connection fields are shared state: connect sets
 * both, and every later step reuses that connection without opening it again. getConfigLabel
 * stores the ZPL in zplHistory and writes totals into dataOrder, so the label must be built before
 * the save step reads them.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassD2DPrintOrder {

    Context context;
    String macAddress;
    private ZebraPrinter printer = null;
    private Connection connection;
    Map<String, String> dataOrder;
    Map<String, String> originalDataOrder;
    ArrayList<ModelD2DArticleToOrder> modelArticleToOrder;
    ArrayList<ModelD2DArticleToOrder> originalModelArticleToOrder;
    public static boolean quitLoop = false;
    /**
     * Set by every constructor call, so it holds whichever instance was constructed most recently.
     */
    static ClassD2DPrintOrder d2dInstancePrintOrder;
    /**
     * Stays null until getConfigLabel finishes building a label; disconnectAndSave reads null as
     * "nothing was printed" and skips the save.
     */
    String zplHistory;
    int count = 0;
    /**
     * Sum of the unit prices of the priced articles, without quantities; being a field, it is not
     * reset between calls to getConfigLabel on the same instance.
     */
    double totPrize = 0.0;
    boolean check = false;

    /**
     * Each saved label's ZPL is appended here by disconnectAndSave.
     */
    ArrayList<String> zplString = new ArrayList<>();

    /**
     * dataOrder must carry every key the label and the save read, such as codeAgent, docNumber,
     * year, today, ora, ragione_sociale, indirizzo, cap, citta, provincia, cf, client_code, name,
     * targa, colli, importo, firma and paymentMethodSelected. A missing key prints as the text
     * "null", because Map.get returns null and string concatenation renders it that way.
     */
    public ClassD2DPrintOrder(String macAddress, Context context, Map<String, String> dataOrder, ArrayList<ModelD2DArticleToOrder> modelArticleToOrder) {
        this.macAddress = macAddress;
        this.context = context;
        this.dataOrder = dataOrder;
        this.modelArticleToOrder = modelArticleToOrder;

        // These are the same map and list objects, not copies, so the tot_iva, tot_imponibile,
        // residuo and tot_doc entries that getConfigLabel puts into dataOrder also show up through
        // originalDataOrder and in the caller's map.
        this.originalDataOrder = dataOrder;
        this.originalModelArticleToOrder = modelArticleToOrder;

        d2dInstancePrintOrder = this;
    }

    /**
     * On success this prints and saves the order. On failure connect has already disconnected,
     * which also shows the second-copy toast if the close succeeds.
     */
    void doConnectionTest() {
        // connect returns null when the Bluetooth open fails or the printer's control language
        // cannot be determined.
        printer = connect();
        if (printer != null) {
            System.out.println("CONNESSA");
            sendTestLabel(modelArticleToOrder);
        } else if (connection.isConnected()) {
            System.out.println("NON CONNESSA");
            disconnect();
        }
    }

    /**
     * Any previous connection is replaced by a fresh one to macAddress. The address is saved in
     * settings before the open is attempted, so it is remembered even if the open fails.
     */
    public ZebraPrinter connect() {
        connection = null;
        ZebraPrinter printer = null;

        connection = new BluetoothConnection(macAddress);
        SettingsHelper.saveBluetoothAddress(context, macAddress);

        try {
            connection.open();
        } catch (ConnectionException e) {
            Log.e("MAC ADRRES => ", macAddress);
            Log.e("CONNECTION ERROR => ", e.toString());

            // After the one-second pause and disconnect, execution does not return; it falls
            // through to the isConnected check, and printer stays null unless that check passes.
            DemoSleeper.sleep(1000);
            disconnect();
        }

        if (connection.isConnected()) {
            try {
                // getInstance detects the printer's control language and can throw
                // ZebraPrinterLanguageUnknownException. The SGD read of device.languages is not
                // kept. printer is assigned only when both calls succeed, so any exception leaves
                // the method returning null.
                ZebraPrinter instance = ZebraPrinterFactory.getInstance(connection);
                SGD.GET("device.languages", connection);
                printer = instance;
            } catch (ConnectionException e) {
                DemoSleeper.sleep(1000);
                disconnect();
            } catch (ZebraPrinterLanguageUnknownException e) {
                DemoSleeper.sleep(1000);
                disconnect();
            }
        }

        return printer;
    }

    /**
     * With no connection this does nothing. If close throws, the dialog stays up and the
     * second-copy toast from startNewLooper is not shown, because both calls come after close
     * inside the same try block.
     */
    public void disconnect() {
        try {
            if (connection != null) {
                connection.close();
                Utility.stopDialog();
                startNewLooper();
            }
        } catch (ConnectionException e) {
            Log.e("Error => ", e.toString());
        }
    }

    /**
     * Does nothing when there is no connection. Otherwise the sale is packed as head and body
     * JSON, the printed ZPL is appended to zplString, and both are handed to
     * AsyncD2DSentSellForClient. Without a label from getConfigLabel it only disconnects.
     */
    public void disconnectAndSave(final ArrayList<ModelD2DArticleToOrder> modelArticleToOrder) {
        try {
            if (connection != null) {
                // No label was built (printer not ready, or the label failed): nothing is saved.
                if (zplHistory == null) {
                    disconnect();
                    return;
                }
                // The JSON is built after getConfigLabel has put tot_iva, tot_imponibile, residuo
                // and tot_doc into dataOrder, so those entries are already in the map passed to
                // both Utility builders.
                JSONObject totalSell = new JSONObject();
                totalSell.put("head", Utility.d2dHeaderSellPreorder(context, dataOrder));
                totalSell.put("body", Utility.d2dBodySellPreorder(context, dataOrder, modelArticleToOrder));

                // log the ZPL in chunks of 1000 characters
                for (int j = 0; j <= zplHistory.length() / 1000; j++) {
                    Log.d("ZPL", zplHistory.substring(j * 1000, ((j + 1) * 1000 > zplHistory.length()) ? zplHistory.length() : (j + 1) * 1000));
                }

                System.out.println("TOTAL SELL => " + totalSell);

                zplString.add(zplHistory);
                // This branch does not close the connection. Of the methods shown, endSaveData is
                // the one that closes it after updating the database.
                new AsyncD2DSentSellForClient(context, dataOrder, totalSell.toString(), zplHistory, modelArticleToOrder).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires connect to have run first, because connection.close at the end is called
     * unconditionally. Close failures are passed to the caller as ConnectionException, and in that
     * case the dialog and the toast are skipped.
     */
    public void endSaveData(ArrayList<ModelD2DArticleToOrder> modelArticleToOrder) throws ConnectionException {

        final DBManager dbManager = new DBManager(context);
        dbManager.openDB();

        // The document is marked in the database by agent code and document number before the
        // per-article sold counts are updated.
        dbManager.updateDocD2D(dataOrder.get("codeAgent"), dataOrder.get("docNumber"));

        for (int i = 0; i < modelArticleToOrder.size(); i++) {
            ModelD2DArticleToOrder modelArticleToOrder1 = modelArticleToOrder.get(i); //articolo venduto
            Cursor c = dbManager.showArticleCodeEqual(modelArticleToOrder1.getCodeArticle()); //estraggo l'articolo dal DB. modelArticleToOrder1.getCodeArticle() == articolo venduto

            // Stays "0" when the cursor returns no rows, so the new sold count equals the order
            // quantity; with several rows, the last row's value wins.
            String sellArticle = "0";

            while (c.moveToNext()) {
                sellArticle = c.getString(Utility.article("article_sell")); //quantita venduta dall'articolo
            }
            c.close();

            // Both values must be integer strings. Example: a stored count of "5" plus an ordered
            // quantity of "3" writes "8".
            String newQuantity = String.valueOf(Integer.parseInt(modelArticleToOrder1.getCodeQuantita()) + Integer.parseInt(sellArticle)); //QTA. venduta aggiunta
            dbManager.updateArticleSell(modelArticleToOrder1.getCodeArticle(), newQuantity); // aggiornamento campo colonna venduto
        }

        dbManager.closeDB();

        // Closing here mirrors disconnect: close, stop the dialog, then show the second-copy
        // toast.
        connection.close();
        Utility.stopDialog();
        startNewLooper();
    }

    private void sendTestLabel(ArrayList<ModelD2DArticleToOrder> modelArticleToOrder) {
        try {
            // The Link-OS status is used when the factory can wrap the printer; otherwise the
            // basic printer status is read.
            ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);

            PrinterStatus printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();

            // A label is built only when the printer is ready; otherwise zplHistory stays as it
            // was (null on a first run), and the finally block's disconnectAndSave only
            // disconnects.
            if (printerStatus.isReadyToPrint) {
                System.out.println("AVVIA CREAZIONE ETICHETTA");
                byte[] configLabel = getConfigLabel(modelArticleToOrder);
                // The label is built before this check. Without internet it is not written, but
                // zplHistory is already set, so the finally block still goes on to the save path.
                if (Utility.isConnectingToInternet(context)) {
                    if (configLabel != null) {
                        connection.write(configLabel);
                    }
                } else {
                    Utility.smallToastDanger(context, context.getResources().getString(R.string.NO_COPERTURA));
                }
            }

            if (connection instanceof BluetoothConnection) {
                ((BluetoothConnection) connection).getFriendlyName();
            }
        } catch (ConnectionException e) {
            e.printStackTrace();
        } finally {
            // Runs after a write failure too, so a printed or attempted label is always followed
            // by the save-or-disconnect step.
            disconnectAndSave(modelArticleToOrder);
        }
    }

    /**
     * Assembles one ZPL string: logo and sender header, recipient and destination boxes, a table
     * header at y 935, then one row per article starting at y 970. Totals, signatures, payment and
     * legal text follow. The y positions of those lower sections move down with the number of
     * rows. Returns null if an exception occurs before the bytes are produced.
     */
    private byte[] getConfigLabel(ArrayList<ModelD2DArticleToOrder> modelArticleToOrder) {

        System.out.println("CREA ETICHETTA");

        // Starting y positions (in dots) for the sections below the table. Each is moved 70 dots
        // per article, plus 70 more after the loop. With 2 articles, topImponibili becomes 1030 +
        // 3×70 = 1240 and topText5 becomes 1526 + 210 = 1736.
        int top = 970;
        int topImponibili = 1030;
        int topImponibili2 = 1040;
        int topImponibili3 = 1060;
        int topIva = 1130;
        int topIva2 = 1140;
        int topIva3 = 1160;
        int topImportiImmediatoVista = 1230;
        int topImportiImmediato2 = 1240;
        int topImportiImmediatoSeguente = 1260;
        int topImportiFinal = 1290;

        int topFirma = 1330;
        int topFirma2 = 1340;
        int topPagamento = 1430;
        int topPagamento2 = 1447;
        int topPagamento3 = 1445;

        int topText2 = 1490;
        int topText3 = 1502;
        int topText4 = 1514;
        int topText5 = 1526;

        byte[] configLabel = null;

        try {
            System.out.println("ENTRA IN TRY");
            printer.getPrinterControlLanguage();
            // Switches the printer to ZPL so it interprets the string sent later; this call, not
            // the one above, is the likely source of the caught ConnectionException.
            SGD.SET("device.languages", "zpl", connection);

            String articleRows = "";

            double tot = 0.0;
            double tot_4 = 0.0;
            double tot_10 = 0.0;
            double tot_22 = 0.0;

            for (int i = 0; i < modelArticleToOrder.size(); i++) {
                ModelD2DArticleToOrder articleOrder = modelArticleToOrder.get(i);

                double subTot = 0.0;

                // Only omaggio 0 with a real price gives a non-zero subtotal. The price text has
                // the euro sign removed, is trimmed, and has its decimal comma turned into a dot:
                // "€ 2,50" with quantity "4" gives 2.50 × 4 = 10.0. Omaggio 1 and 2, a "/" price,
                // or any other omaggio value leave subTot at 0.
                switch (articleOrder.getOmaggio()) {
                    case 0:
                        if (!articleOrder.getPrezzo().equals("/")) {
                            subTot = Double.parseDouble(articleOrder.getPrezzo().replace("\u20ac", "").trim().replace(",", ".")) * Double.parseDouble(articleOrder.getCodeQuantita());
                            tot += subTot;
                        }
                        break;
                    case 1:
                        if (!articleOrder.getPrezzo().equals("/")) {
                            subTot = 0.00 * Double.parseDouble(articleOrder.getCodeQuantita());
                            tot += subTot;
                        }
                        break;
                    case 2:
                        if (!articleOrder.getPrezzo().equals("/")) {
                            subTot = 0.00 * Double.parseDouble(articleOrder.getCodeQuantita());
                            tot += subTot;
                        }
                        break;
                }

                // Column x positions (110, 180, 350, 390, 450, 510, 570, 610) match the table
                // header fields written at y 935.
                articleRows += "^FO110," + String.valueOf(top) + "^FD" + Utility.getKey(articleOrder.getCodeArticle()) + "^FS";

                // ^FB applies to the next field only, so just the description wraps, in a block
                // 150 dots wide with up to 4 lines.
                articleRows += "^FB150,4,,";
                articleRows += "^FO180," + String.valueOf(top) + "^FD" + articleOrder.getDescriptionArticle() + "^FS";
                articleRows += "^FO350," + String.valueOf(top) + "^FD" + articleOrder.getCodeQuantita() + "^FS";
                articleRows += "^FO390," + String.valueOf(top) + "^FD" + articleOrder.getUm() + "^FS";
                articleRows += "^FO450," + String.valueOf(top) + "^FD" + articleOrder.getPrezzo().replace("\u20ac", "").trim() + "^FS";
                articleRows += "^FO510," + String.valueOf(top) + "^FD" + Utility.formattingValue(String.valueOf(subTot)) + "^FS";

                // No default case: for omaggio values other than 0, 1 and 2, no IVA cell is
                // printed for that row.
                switch (articleOrder.getOmaggio()) {
                    case 0:
                        articleRows += "^FO570," + String.valueOf(top) + "^FD" + articleOrder.getIva() + "^FS";
                        break;
                    case 1:
                        articleRows += "^FO570," + String.valueOf(top) + "^FD" + articleOrder.getIva() + "^FS";
                        break;
                    case 2:
                        // Omaggio 2 rows print an IVA rate of 0 regardless of the article's own
                        // rate.
                        articleRows += "^FO570," + String.valueOf(top) + "^FD0^FS";
                        break;
                }

                articleRows += "^FO610," + String.valueOf(top) + "^FD-^FS";

                if (!articleOrder.getPrezzo().equals("/")) {
                    totPrize += Double.parseDouble(articleOrder.getPrezzo().replace("\u20ac", "").trim().replace(",", "."));
                }

                // Taxable amounts are bucketed by the IVA string "4", "10" or "22"; other strings
                // go into no bucket. Omaggio 0 and 1 add price × quantity rounded to cents, so
                // omaggio 1 rows count at full value even though their printed subtotal is 0.
                // Omaggio 2 adds subTot, which is 0. Example: price 2.50, quantity 3, IVA "10"
                // adds 7.50 to tot_10.
                switch (articleOrder.getOmaggio()) {
                    case 0:
                        switch (articleOrder.getIva()) {
                            case "4":
                                if (!articleOrder.getPrezzo().equals("/")) {
                                    // Math.round returns a long; casting it to double before
                                    // dividing by 100 keeps the cents. 3.335 × 100 rounds to 334,
                                    // giving 3.34.
                                    double tot4 = ((double) Math.round(Double.parseDouble(articleOrder.getPrezzo().replace("\u20ac", "").trim().replace(",", ".")) * Double.parseDouble(articleOrder.getCodeQuantita()) * 100) / 100);
                                    tot_4 = Math.round((tot_4 + tot4) * 100) / 100.0d;
                                }
                                break;
                            case "10":
                                if (!articleOrder.getPrezzo().equals("/")) {
                                    double tot10 = ((double) Math.round(Double.parseDouble(articleOrder.getPrezzo().replace("\u20ac", "").trim().replace(",", ".")) * Double.parseDouble(articleOrder.getCodeQuantita()) * 100) / 100);
                                    tot_10 = Math.round((tot_10 + tot10) * 100) / 100.0d;
                                }
                                break;
                            case "22":
                                if (!articleOrder.getPrezzo().equals("/")) {
                                    double tot22 = ((double) Math.round(Double.parseDouble(articleOrder.getPrezzo().replace("\u20ac", "").trim().replace(",", ".")) * Double.parseDouble(articleOrder.getCodeQuantita()) * 100) / 100);
                                    tot_22 = Math.round((tot_22 + tot22) * 100) / 100.0d;
                                }
                                break;
                        }
                        break;
                    case 1:
                        switch (articleOrder.getIva()) {
                            case "4":
                                if (!articleOrder.getPrezzo().equals("/")) {
                                    double tot4 = ((double) Math.round(Double.parseDouble(articleOrder.getPrezzo().replace("\u20ac", "").trim().replace(",", ".")) * Double.parseDouble(articleOrder.getCodeQuantita()) * 100) / 100);
                                    // The cast binds to the rounded long before the division, so
                                    // this is still floating-point division and matches the
                                    // /100.0d form on the other branches.
                                    tot_4 = (double) Math.round((tot_4 + tot4) * 100) / 100;
                                }
                                break;
                            case "10":
                                if (!articleOrder.getPrezzo().equals("/")) {
                                    double tot10 = ((double) Math.round(Double.parseDouble(articleOrder.getPrezzo().replace("\u20ac", "").trim().replace(",", ".")) * Double.parseDouble(articleOrder.getCodeQuantita()) * 100) / 100);
                                    tot_10 = Math.round((tot_10 + tot10) * 100) / 100.0d;
                                }
                                break;
                            case "22":
                                if (!articleOrder.getPrezzo().equals("/")) {
                                    double tot22 = ((double) Math.round(Double.parseDouble(articleOrder.getPrezzo().replace("\u20ac", "").trim().replace(",", ".")) * Double.parseDouble(articleOrder.getCodeQuantita()) * 100) / 100);
                                    tot_22 = Math.round((tot_22 + tot22) * 100) / 100.0d;
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch (articleOrder.getIva()) {
                            case "4":
                                if (!articleOrder.getPrezzo().equals("/")) {
                                    tot_4 = Math.round((tot_4 + subTot) * 100) / 100.0d;
                                }
                                break;
                            case "10":
                                if (!articleOrder.getPrezzo().equals("/")) {
                                    tot_10 = Math.round((tot_10 + subTot) * 100) / 100.0d;
                                }
                                break;
                            case "22":
                                if (!articleOrder.getPrezzo().equals("/")) {
                                    tot_22 = Math.round((tot_22 + subTot) * 100) / 100.0d;
                                }
                                break;
                        }
                        break;
                }

                // The lot text goes 20 dots below the row, under the quantity column, inside the
                // 70-dot row height.
                articleRows += "^FO350," + String.valueOf(top + 20) +  "^FD Lotto: " + Utility.getLotti(articleOrder.getLotto()) + "^FS";

                top += 70;
                topImponibili += 70;
                topImponibili2 += 70;
                topImponibili3 += 70;
                topIva += 70;
                topIva2 += 70;
                topIva3 += 70;
                topImportiImmediatoVista += 70;
                topImportiImmediato2 += 70;
                topImportiImmediatoSeguente += 70;
                topImportiFinal += 70;
                topFirma += 70;
                topFirma2 += 70;
                topPagamento += 70;
                topPagamento2 += 70;
                topPagamento3 += 70;
                topText2 += 70;
                topText3 += 70;
                topText4 += 70;
                topText5 += 70;
            }

            // Adds one extra 70-dot gap between the last article row and the totals boxes.
            topImponibili += 70;
            topImponibili2 += 70;
            topImponibili3 += 70;
            topIva += 70;
            topIva2 += 70;
            topIva3 += 70;
            topImportiImmediatoVista += 70;
            topImportiImmediato2 += 70;
            topImportiImmediatoSeguente += 70;
            topImportiFinal += 70;
            topFirma += 70;
            topFirma2 += 70;
            topPagamento += 70;
            topPagamento2 += 70;
            topPagamento3 += 70;

            topText2 += 70;
            topText3 += 70;
            topText4 += 70;
            topText5 += 70;

            // The label length is set to the y of the last disclaimer line, so the printed page
            // grows by 70 dots per article.
            int printLenght = topText5;

            String cpclLabel = "^XA ^LL" + printLenght;
            // A ^GFA graphic field is placed at 110,50; its ASCII-hex bitmap data is sent to the
            // printer as-is.
            cpclLabel += "^FO110,50^GFA,5225,5225,25,,::gH08018,gG01C03C01C,gG03E07E03C,X01C03F07F07E008,X01E07F8FF9FF03C,X03F8NF8FC,V0803PF9FE,V0E07RFE018,U01F87SF0F8,U01FETFBFC,U03XFC,U03XFE,S0783XFE07,S0FE7NF83NFE1F,S0NF8L03NF,S0MF8N03MF8,S0LF8P01LF8,R01KFCJ07FFCJ03KF8,P01C1JFCI07LFEI07JF8,P03LFI07NFE001JFC7C,P03KF8007FF8J01FFE003KFC,P03KF003FEN0FFC00KFE,P03JF801FEP0FF803JFE,P03JF007FR0FE00JFE,P03IFC03F8R01F803IFE,P07IF00FCT07E01IFE,N07JFC03FU01F807FFE02,N07JF80FCK01F03FL03E03KF,N07IFE01FK023002N0F80KF,N07IFC07CK022002003CJ03E07IFE,N07IF81FK0C230060062J01F01IFE,N07FFE03EK0E33F07E04318I0780IFE,N07FFC0F8I0F8F3300600C11J03E07FFE,N07FF81FI018C59300600C130CI0F03FFE,L03JF03CI018647100600C3308I07C0FFE,L07IFE078003186679F87E0C2218I01E07IFC,L07IF81FI01982619C0020466183I0F03JF,L07IF03C00399826M07C6107I0781JF,L07FFE0780078CC22N0C431FI03C0JF,L07FFC0F001D8C66O046232J0E07FFE,L07FF81E00118638P03E620C00703FFE,L07FF83CI0106T0FA1800381FFE,L07FF078008103T08E1I01C0FFE,L0FFE0FI0C1W063J0E0FFE,J03IFC1EI06138U066J0707FFC,J07IF81CI031EV06C0300383IFC,J03IF03801E31CV01806001C1IFE,J03IF07002319X0C0C401E0IFE,J03FFE0E00418CX0618200E0IFC,J03FFC1E0060CY0318300707FFC,J01FF81C00304g030380383FFC,J01FF83800184g0606C03C3FFC,J01FF07J0C8gH0C401C1FF8,J07FF0700C078gG018020E0FF8,I03FFE0E00F83gH03002070FFE,001IFC1C00DFgI060020707FFC,001IFC1C0067CgJ07C0387IF8,I0IF838006CgJ03F80183IF8,I0IF87I038gJ0F1801C1IF,I07FF0700418gJ01BI0E1IF,I07FF0E01E18gK0EI0E0FFE,I07FE0E01308gK06I070FFE,I03FE1C021gM0CI0707FE,I03FC1C061FgL08I0387FC,I0FFC3803AgQ0387FC,003FF83801EgQ01C3FF,01IF870087gQ01C3BFC,01IF8701038gQ0C007F,01IF0701008gQ0E0E3F8,00IF0E03gT0E7FBF8,00FFE0E03EgS04FF9F,007FE0C0678gP07C1FF9F,003FE1C041EgO03FF3FF9E,003FE1CI06gO07KF9E,003FC18gS0LFBC,007FC38gR01IFE3FBC,01FFC38gP0F03IFE3F7E,03FF83gO01FE07IFC1E7F8,0IF87gO07FE07IF981FFC,0IF87gM0JFE0F1FF9C1IF,07FF87gL03JFC1E1FF0C1IF,07FF87gL07JFC1C3FF0E1FFE,03FF06gK01FF9FFC1C3FE0E1FFE,01FF06gK03FF1FFC383FE0E1FFC,01FF0EgG07E007FE1FF8387FE061FF8,00FF0Eg01FF00FFC1FF8707FC061FF8,01FF0EI0FFU03FF80FF81FF8707FC060FF,03FE0C00IFCQ01F0IF81FF83FF0F07FC070FF,07FE0C03IFEQ07F9IFC3FF03FF0E0FFC070FF8,0FFE0C0FFEFFP01LFC3FF03FF1E0FF8070FFE,3FFE1C3FF07FO0KF9FFC7FE07FF3C0FF8070IF,3FFE1CFFE07FN0LF1FFC7FE07FF781FF8070IF81FFE19FFC07FM01LF1FF87FE0JF81FF0070IFC0FFE13FF807EM01FFEFFE1FF87FE0JF01FC0070IF807FE07FF80FEM01FFCFFE3FF8FFC1IFE018I030IF,03FE0IF01FC001FF003FF8FFC3FF0FFC1IFCL030FFE,01FE1FFE03FC00IFC03FF0FFC3FF1FFC3IF8L030FFC,01FE3FFE01F003IFE03FF0FFC7FF3FFE7BFFM030FF8,03FE7FFCK0FF8FF07FE1FF87FF7JF1F8M030FF8,07FE7FFCJ01FE0FF87FE1FF87IFBFFEP030FF8,07FEIF8J03FE0FF87FC1FF87IF1FF8P030FFC,0FFDIF8J07FC1FF8FFC3FF07FFE0FFQ030FFE,1FFDIFK0FF83FF8FFC3FF07FFCT070IF,3FF9IFJ01FF87FF8FF83FF07FF8T070IF81FFBIFJ03FF87FF9FF87FE07FFU070IFC0FFBFFEJ03FF07FFBFF87FE03F8U070IF807F7FFEJ07FF0LF07FEY070IF,03F7FFEJ07FF0LF07FEY070FFE,00F7FFEJ0FFE0LF0FFCV0F0070FF8,00F7FFCJ0FFE07KF0FCV011E060FF,01F7FFCI01FFE07JFE08W0118060FF,03F7FFCI01FFE03JFEY0110061FF,03E7FFCI03FFE07JFg01F80E1FF8,07E7FFCI07FFE07F06gH03E0E1FFC,0FF7FFCI0IFE0FEgM0E1FFE,1FF7FFE001E7FF1FCgM0C1FFE,0FF3FFE003C3JFgK0FC1C3IF,03F3IF00F83IFCgJ07F81C3FFE,01F9IFC7F00IFgK03201C3FFC,0079KFE003F8gK01A0183FF,003CKF8gQ060387FE,003E7IFEgR030387F8,007F1IF8gQ0C10307FC,007F87FCgQ01E00707FC,00FFEgT013C070FFE,01FFEgT0226060FFE,01IF06gR03260E0IF,03IF07gR01E40E1IF,00IF07gS03C1C1IF8,003FF83gT081C1IF,I0FF838gT0183FFC,I03F818gT0383FF,I07FC1CgT0307FC,I07FC1CgT0707FC,I07FE0EgP02I060FFC,I0FFE07I0EgL01840E0FFE,I0IF07003BgL08E41C1FFE,001IF0380618gJ010381C1FFE,001IF8380418gJ03I0383IF,001IF81C049gK02200383IF,I03FFC1C044gK03420707IF,J07FE0E06C2gK0C40E07FF8,J01FE07038F8gJ06C0E0FFC,J03FF078018CgH03E381C1FF8,J03FF0380304gH06300381FF8,J03FF81C020CgH04180783FF8,J07FFC0E02088gG06080707FF8,J07FFC0F03318gG01080E07FFC,J07FFE0701E3gI0901C0IFC,J07IF038006gG0C0703C1IFC,J03IF81C00CgG04020781IFC,K01FF80E0180EX022I0F03IF8,L07FC0701811X033001E07FE,L07FE07804218V0211803C0FFC,L07FF01C02618V0788C0781FFC,L0IF81E00411CU03EC00F03FFE,L0IFC07004326T0F11C01E07FFE,L0IFE03C02622S01998403C07FFE,L0JF01E01C327R010CC00780IFE,L0JF80FI0985CP05904401F01IFE,L01IFC07800I8P03C984003C07IFE,N0FFE03E00C8C078M0ECC8400780IF8,N0IF00F0079B01E4J018084CC01F01FFE,N0IF807C0010010F909F980867803E03FFE,N0IFC03E00300108188414186I0F807FFE,N0JF00F801C01081C8416102001F00IFE,N0JF803E002030F14841211I07C03IFE,N0JFC01F8I020816861F1E001F007IFE,N0KF007CI02181386319I07E01JFE,P07FF801F8I01C11862J01F803JFE,P07FFE007EJ0791862J0FE00IFC,P07IF001FCR07F801IFC,P07IFC007F8P01FC007IFC,P07JFI0FF8N01FF001JFC,P07JFC001FF8L01FF8007JFC,P07KFI03IF8001IFC001KF8,P07C3IFCI03NF8I07IFBF8,R03JF8I01LFJ01JF818,R01JFET0KF,R01KFCR07KF,R01LFCP07LF,R01MFCN07LFE,S0F8MFL0LFCFE,S0807XFC0E,U07XFC,U03XF8,U03F9TF7F8,U03E0SFE1F,U0180SFE07,X07F9NF3FC,X07E1FFBJFE1F8,X0380FF1FF1FE078,X03007E0FE0FC03,gG07807C078,gG030078038,gJ03001,,:::::::::^FS ";

            cpclLabel += "^FX ";
            cpclLabel += "^CF0,30 ";
            cpclLabel += "^FO330,50^FDEsempio s.r.l. - Socio Unico^FS ";
            cpclLabel += "^CF0,20 ";
            cpclLabel += "^FO330,87^FDCapitale Sociale Euro 81.000,00 i.v.^FS ";
            cpclLabel += "^FO330,115^FDvia Esempio, 1 00000, Esempio (XX)^FS ";
            cpclLabel += "^FO330,143^FDTel. 00.00.00.000 - FAX 00.00.00.001^FS ";
            cpclLabel += "^FO330,171^FDC.F. 00000000000 P.Iva. 00000000000^FS ";
            cpclLabel += "^FO330,196^FDRegistro imprese Esempio N000000^FS ";
            cpclLabel += "^FO330,220^FDR.E.A. N0000000^FS ";

            cpclLabel += "^FO160,275^GFA,5225,5225,25,J01IFN01FFE,I01KFL01JFE,I0MFK0LFC,003MFCI03MF,00OFI0NFC,01OFC03OF,03PF0PF8,07JF001IF9IFE07JFC,0JFJ01KFCI03IFE,1IFCK03IFEK07IF,1IFM0IF8K01IF8,3FFEM03FEM0IF8,3FFCM01F8M07FFC,7FF8N07N03FFC,7FFJ07FEK03FCI01FFE,7FEI03IFCI01IF8I0FFE,FFEI07JFI07IFCI07FE,FFCI0KF801JFEI07FF,FFC001KFE03KFI03FF,FFC003LF07KF8003FF,FF8007IF0FF9FF1IFC003FF,FF8007FFC01IF803FFC001FF,FF8007FF8007FF001FFC001FF,FF800IFI03FEI0FFE001FF,7F800FFEI01FCI0FFE001FF,7F800FFEJ0F8I07FE001FF,7F800FFEJ0FJ07FE001FE,7FC007FEJ06J07FE001FE,3FC007FEO07FE003FE,:1FE003FEO07FE003FC,1FE003FFO07FC007FC,0FF001FFO07FC007F8,07F800FF8N07FC00FF8,07FC007FCN0FF800FF,03FC003FEN0FF801FF,01FE001FFN0FF001FE,00FF800FF8L01FF003FC,007FC003FEL01FE007F8,003FEI0FFL03FE00FF,001FF8003FCK07FC00FF,I0FFCI0FFK0FF801FE,I07FFI01FEI01FF003F8,I01FFCI03F8003FE007F,J0IFJ018007FC00FE,J03FFEM0FF801FC,K0IF8K03FF007F,K03IF8J0FFE00FE,L0JFI03FFC01F8,L03JF80IF003E,M0NFC00F,M01MFI0C,N03KFC,O03JF,P01FF8,,:::::gG01,K0401803F0387F00207,K0601807F8387F80605,K0E0180F383877C07048,K0F0180E003861E0F01,J01F0181C003860E0F8,J01B8181C3C3860E1D8,J0398181C3C3860E19C,J031C181C1C3860E38C,J07FC180E0C3861C3FE,J07FE180F1C3873C7FE,J0E0E1F87FC387F8707,J0C071F83F8387F0E03,J04U02,^FS";
            cpclLabel += "^FO320,275^GFA,5225,5225,25,,::::::Q0IF,O07KFC,N0FFEI03FF,M07FM0FC,L03FO0FC,L0FP01F,K03CQ03C,K0FS0F,J038S03C,J0FU0E,I01CU03,I038U01C,I07W0E,I0CW03,0018W018,003Y0C,006Y0E,00CY06,008Y03,018Y01,018Y018,03K01T018,030FE3C3F3FDFEFF3C38CF0C,060E71C612ECE4713C3CC70C,060631C61064E0311C1C8704,060631C710E0E0711C3C4706,060E21C7C0E0C0303E3EC706,060661C7E0E0F87C263EC706,060661C1F0E0787C2626C706,060631C070E0E0302607C706,060E11C03060E0707F03C706,060E11C0306062304703C706,060631C430E0E2704723C706,020E71EFF0F0EC78C7F1CF0C,030FE3E3E1F1EEF8C7F1CF0C,01gG08,018Y018,018Y03,00CY03,00EY06,006Y0E,003X018,0018W038,I0CW07,I07W0E,I038U018,J0EU03,J07U0E,J01CS038,K0FS0F,K03CQ078,L0F8O03E,L01FN01F8,M03F8K01FC,N07FFI0FFC,O03KF8,Q03,,::::::^FS";

            cpclLabel += "^FO500,285^GFA,5225,5225,25,,::O03KF8,N0NFE,M0QF,L0RFE,K03C0QFC,00FE1F80RF,007F7F80RFC,003E7F01SF,00387F01SFC,00103F01SFE,J03E03TF801,00701E03TFC02,00F01E03TFE,01F80C07UF,01F80C07F1IFE0E0FE30FF8,03FC040F803FFJ0FI07F8,07FEI0F001FEJ0EI07FC,07FEI0EI0FCI01CI07FC,0IF001CI078I018I07FE,0IF0018I038I01J03FE,0IF80180E0300E0100C03FF,0IFC0381F0101FI01F03FF,0IFC0303F8103FI03F03FF,0IFE0703F8103F8203F83FF,0IFC0703F8103F0203F03FF,0IFC0701F0101F0201F03FF,0IF80F80E0300C0300E01FE,0IF80F8I038I03J01FE,07FF80FCI078I038I01FE,07FF01FCI07CI078I01FC,03FF01FEI0FEI07CI01F8,01FF03FF803FF8007FI01F8,01FE03FFE0IFE007FC0E1F,00FE03NFE07KFE,007C07NFE0LFC,001C07NFC0LF8,I0OFC300KFE,I07NFCI0KFC,I01NF8001KF,J07MF8001JFC,J01MF8003JF,K07LFE00JFC,L0RFE,L01QF,N0NFE,O07KF8,,::^FS";

            // A box 525 dots wide with height 0 and thickness 5 draws a horizontal rule under the
            // header.
            cpclLabel += "^FO110,365^GB525,0,5,^FS";
            cpclLabel += "^CF0,22";

            cpclLabel += "^FO160,390^FDBrioches di pasticceria - Primi e secondi piatti^FS";
            cpclLabel += "^FO180,420^FDVerdure - Snack salati - Succhi di Frutta^FS";

            //destinatario e documenti
            cpclLabel += "^FO101,468^GB260,220,1^FS";
            cpclLabel += "^CF0,20";
            cpclLabel += "^FO110,480^FDTipo Numero e Data Doc.^FS";
            cpclLabel += "^CF0,23";
            cpclLabel += "^FO110,520^FDDocumento di trasporto^FS";
            // Document number and year are joined with "/".
            cpclLabel += "^FO110,550^FDNum " + dataOrder.get("docNumber") + "/" + dataOrder.get("year") + "^FS";
            cpclLabel += "^FO110,580^FDDel " + dataOrder.get("today") + "^FS";
            cpclLabel += "^FO110,610^FDOre " + dataOrder.get("ora") + "^FS";

            cpclLabel += "^FO361,468^GB50,220,1^FS";
            cpclLabel += "^CF0,25";
            // ^A0B rotates this label so it runs vertically inside the 50-dot column between the
            // two boxes.
            cpclLabel += "^FO375,550^A0B^FDDestinatario^FS";

            cpclLabel += "^CF0,20";
            // Lets the long company name wrap in a 250-dot block of up to 4 lines.
            cpclLabel += "^FB250,4,,";
            cpclLabel += "^FO415,490^FDSpett.le " + dataOrder.get("ragione_sociale") + "^FS";

            cpclLabel += "^FO415,550^FD" + dataOrder.get("indirizzo") + "^FS";
            cpclLabel += "^FO415,575^FD" + dataOrder.get("cap") + " - " + dataOrder.get("citta") + " (" + dataOrder.get("provincia") + ")^FS";
            cpclLabel += "^FO415,600^FDCF/P.Iva: " + dataOrder.get("cf") + "^FS";
            cpclLabel += "^FO415,625^FDCod cliente: " + dataOrder.get("client_code") + "^FS";

            cpclLabel += "^FO411,468^GB260,220,1^FS";

            //agente e destinazione
            cpclLabel += "^FO101,688^GB260,220,1^FS";
            cpclLabel += "^CF0,20";
            cpclLabel += "^FO110,700^FDAgente - Automezzo^FS";
            cpclLabel += "^CF0,23";
            cpclLabel += "^FO110,740^FD" + dataOrder.get("name") + "^FS";
            cpclLabel += "^FO110,780^FD TARGA: " + dataOrder.get("targa") + "^FS";

            cpclLabel += "^FO361,688^GB50,220,1^FS";
            cpclLabel += "^CF0,25";
            cpclLabel += "^FO375,750^A0B^FDDestinazione^FS";

            cpclLabel += "^CF0,20";
            cpclLabel += "^FB250,4,,";
            cpclLabel += "^FO415,710^FDSpett.le " + dataOrder.get("ragione_sociale") + "^FS";

            cpclLabel += "^FO415,770^FD" + dataOrder.get("indirizzo") + "^FS";
            cpclLabel += "^FO415,795^FD" + dataOrder.get("cap") + " - " + dataOrder.get("citta") + " (" + dataOrder.get("provincia") + ")^FS";
            cpclLabel += "^FO415,820^FDCF/P.Iva: " + dataOrder.get("cf") + "^FS";
            cpclLabel += "^FO415,845^FDCod dest.: " + dataOrder.get("client_code") + "^FS";

            cpclLabel += "^FO411,688^GB260,220,1^FS";

            //table
            cpclLabel += "^FO101,908^GB570,50,1^FS";
            cpclLabel += "^CF0,20";
            cpclLabel += "^FO110,935^FDCodice^FS";
            cpclLabel += "^FO180,935^FDDescrizione^FS";
            cpclLabel += "^FO350,935^FDQta^FS";
            cpclLabel += "^FO390,935^FDUM^FS";
            cpclLabel += "^FO450,935^FDPrezzo^FS";
            cpclLabel += "^FO510,935^FDSubtot^FS";
            cpclLabel += "^FO570,935^FDIVA^FS";
            cpclLabel += "^FO610,935^FDNAT^FS";

            cpclLabel += articleRows;

            // ^FB affects only the next field, here the Colli label.
            cpclLabel += "^FB350,4,,";

            cpclLabel += "^CF0,22";

            //colli e imponibili
            cpclLabel += "^FO101," + String.valueOf(topImponibili) + "^GB90,100,1^FS";
            cpclLabel += "^FO110," + String.valueOf(topImponibili2) + "^FDColli^FS";
            cpclLabel += "^CF0,30";
            cpclLabel += "^FO110," + String.valueOf(topImponibili3) + "^FD" + dataOrder.get("colli") + "^FS";
            cpclLabel += "^CF0,18";
            cpclLabel += "^FO191," + String.valueOf(topImponibili) + "^GB100,100,1^FS";
            cpclLabel += "^FO201," + String.valueOf(topImponibili2) + "^FDImp. 4%^FS";
            cpclLabel += "^CF0,30";
            cpclLabel += "^FO201," + String.valueOf(topImponibili3) + "^FD" + Utility.formattingValue(String.valueOf(Math.round(tot_4 * 100) / 100.0d)) + "^FS";
            cpclLabel += "^CF0,18";
            cpclLabel += "^FO291," + String.valueOf(topImponibili) + "^GB100,100,1^FS";
            cpclLabel += "^FO301," + String.valueOf(topImponibili2) + "^FDImp. 10%^FS";
            cpclLabel += "^CF0,30";
            cpclLabel += "^FO301," + String.valueOf(topImponibili3) + "^FD" + Utility.formattingValue(String.valueOf(Math.round(tot_10 * 100) / 100.0d)) + "^FS";
            cpclLabel += "^CF0,18";
            cpclLabel += "^FO391," + String.valueOf(topImponibili) + "^GB100,100,1^FS";
            cpclLabel += "^FO401," + String.valueOf(topImponibili2) + "^FDImp. 22%^FS";
            cpclLabel += "^CF0,30";
            cpclLabel += "^FO401," + String.valueOf(topImponibili3) + "^FD" + Utility.formattingValue(String.valueOf(Math.round(tot_22 * 100) / 100.0d)) + "^FS";
            cpclLabel += "^CF0,18";
            cpclLabel += "^FO491," + String.valueOf(topImponibili) + "^GB180,100,1^FS";
            cpclLabel += "^FO501," + String.valueOf(topImponibili2) + "^FDTot. Imponibile^FS";
            cpclLabel += "^CF0,30";
            cpclLabel += "^FO501," + String.valueOf(topImponibili3) + "^FD" + Utility.formattingValue(String.valueOf(Math.round(tot * 100) / 100.0d)) + "^FS";

            //iva
            cpclLabel += "^CF0,18";
            cpclLabel += "^FO101," + String.valueOf(topIva) + "^GB90,100,1^FS";
            cpclLabel += "^FO191," + String.valueOf(topIva) + "^GB100,100,1^FS";
            cpclLabel += "^FO201," + String.valueOf(topIva2) + "^FDIVA 4%^FS";
            cpclLabel += "^CF0,30";
            // VAT is computed per bucket from the taxable sum; tot_10 = 7.50 gives iva10 = 0.75.
            // totIva adds the unrounded values and is rounded only when printed.
            double iva4 = tot_4 * 0.04;
            cpclLabel += "^FO201," + String.valueOf(topIva3) + "^FD" + Utility.formattingValue(String.valueOf(Math.round(iva4 * 100) / 100.0d)) + "^FS";
            cpclLabel += "^CF0,18";
            cpclLabel += "^FO291," + String.valueOf(topIva) + "^GB100,100,1^FS";
            cpclLabel += "^FO301," + String.valueOf(topIva2) + "^FDIVA 10%^FS";
            cpclLabel += "^CF0,30";
            double iva10 = tot_10 * 0.1;
            cpclLabel += "^FO301," + String.valueOf(topIva3) + "^FD" + Utility.formattingValue(String.valueOf(Math.round(iva10 * 100) / 100.0d)) + "^FS";
            cpclLabel += "^CF0,18";
            cpclLabel += "^FO391," + String.valueOf(topIva) + "^GB100,100,1^FS";
            cpclLabel += "^FO401," + String.valueOf(topIva2) + "^FDIVA 22%^FS";
            cpclLabel += "^CF0,30";
            double iva22 = tot_22 * 0.22;
            cpclLabel += "^FO401," + String.valueOf(topIva3) + "^FD" + Utility.formattingValue(String.valueOf(Math.round(iva22 * 100) / 100.0d)) + "^FS";
            cpclLabel += "^CF0,18";
            cpclLabel += "^FO491," + String.valueOf(topIva) + "^GB180,100,1^FS";
            cpclLabel += "^FO501," + String.valueOf(topIva2) + "^FDTot. IVA^FS";
            cpclLabel += "^CF0,30";
            double totIva = iva4 + iva10 + iva22;
            cpclLabel += "^FO501," + String.valueOf(topIva3) + "^FD" + Utility.formattingValue(String.valueOf(Math.round(totIva * 100) / 100.0d)) + "^FS";
            cpclLabel += "^CF0,18";

            //totale documento incasso immediato/vista
            cpclLabel += "^FO101," + String.valueOf(topImportiImmediatoVista) + "^GB170,100,1^FS";
            cpclLabel += "^FO110," + String.valueOf(topImportiImmediato2) + "^FDIncasso Imm.^FS";
            cpclLabel += "^CF0,30";
            cpclLabel += "^FO110," + String.valueOf(topImportiImmediatoSeguente) + "^FD" + Utility.formattingValue(String.valueOf(Utility.formattingStringToDouble(dataOrder.get("importo")))) + "^FS";

            //residuo da pagare
            cpclLabel += "^CF0,18";
            cpclLabel += "^FO271," + String.valueOf(topImportiImmediatoVista) + "^GB170,100,1^FS";
            cpclLabel += "^FO281," + String.valueOf(topImportiImmediato2) + "^FDResiduo a pagare.^FS";
            cpclLabel += "^CF0,30";
            cpclLabel += "^FO281," + String.valueOf(topImportiImmediatoSeguente) + "^FD" + Utility.formattingValue(String.valueOf(Double.parseDouble(Utility.formattingStringToDouble(dataOrder.get("importo"))) - Double.parseDouble(Utility.formattingStringToDouble(dataOrder.get("importo"))))) + "^FS";

            //totale documento
            cpclLabel += "^CF0,18";
            cpclLabel += "^FO441," + String.valueOf(topImportiImmediatoVista) + "^GB230,200,1^FS";
            cpclLabel += "^FO451," + String.valueOf(topImportiImmediato2) + "^FDTotale documento^FS";
            cpclLabel += "^CF0,50";
            cpclLabel += "^FO460," + String.valueOf(topImportiFinal) + "^FD" + Utility.formattingValue(String.valueOf(Double.parseDouble(Utility.formattingStringToDouble(dataOrder.get("importo"))))) + "^FS";

            //firma
            cpclLabel += "^CF0,18";
            cpclLabel += "^FO101," + String.valueOf(topFirma) + "^GB170,100,1^FS";
            cpclLabel += "^FO110," + String.valueOf(topFirma2) + "^FDFirma conducente^FS";

            cpclLabel += "^FO271," + String.valueOf(topFirma) + "^GB170,100,1^FS";
            cpclLabel += "^FO281," + String.valueOf(topFirma2) + "^FDFirma destinatario^FS";
            // The firma value follows the field origin with no ^FD, so it is inserted as raw ZPL
            // rather than as field text.
            cpclLabel += "^FO275," + String.valueOf(topFirma2) + dataOrder.get("firma") + "^FS";

            //pagamento
            cpclLabel += "^FO101," + String.valueOf(topPagamento) + "^GB570,50,1^FS";
            cpclLabel += "^FO110," + String.valueOf(topPagamento2) + "^FDPagamento:^FS";

            cpclLabel += "^CF0,25";
            cpclLabel += "^FO205," + String.valueOf(topPagamento3) + "^FD" + dataOrder.get("paymentMethodSelected") + "^FS";

            cpclLabel += "^CF0,18";
            // Switches to font A at size 13 so the long disclaimer lines fit the label width.
            cpclLabel += "^CFA,13";

            //info
            cpclLabel += "^FO110," + String.valueOf(topText2) + "^FDCONTROLLARE LA VOSTRA RAGIONE SOCIALE, COD.FISC E P.IVA. INDICATI NELLA PRESENTE^FS";
            cpclLabel += "^FO110," + String.valueOf(topText3) + "^FDSI DECLINA OGNI RESPONSABILITA' PER EVENTUALI INESATTEZZE (ART.41 DPR 899/72)^FS";
            cpclLabel += "^FO110," + String.valueOf(topText4) + "^FDASSOLVE GLI OBBLIGHI DI CUI ALL'ART.62 COMMA 1. DEL D.L. 24/01/2012 N.1, CONVERTITO^FS";
            cpclLabel += "^FO110," + String.valueOf(topText5) + "^FDCON LE MODIFICAZIONI DELLA LEGGE 24/03/2012 N.27. VALIDITA' DEL CONTRATTO: ANNUALE^FS";
            cpclLabel += "^XZ";

            System.out.println("CREA ZPL");
            // Set only after the whole string is built; an exception above leaves zplHistory
            // unchanged and configLabel null, so sendTestLabel writes nothing.
            zplHistory = cpclLabel;

            configLabel = cpclLabel.getBytes();
            // The totals are written into the shared dataOrder map for the later JSON head and
            // body. tot_iva and tot_imponibile are stored as unrounded double strings.
            dataOrder.put("tot_iva", String.valueOf(totIva));
            dataOrder.put("tot_imponibile", String.valueOf(tot));
            dataOrder.put("residuo", Utility.formattingValue(String.valueOf(Double.parseDouble(Utility.formattingStringToDouble(dataOrder.get("importo"))) - Double.parseDouble(Utility.formattingStringToDouble(dataOrder.get("importo"))))));
            dataOrder.put("tot_doc", Utility.formattingValue(String.valueOf(Double.parseDouble(Utility.formattingStringToDouble(dataOrder.get("importo"))))));

        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("RETURN");
        return configLabel;
    }

    /**
     * Shows a success toast only; it is called after the connection is closed, from disconnect and
     * from endSaveData.
     */
    public void startNewLooper() {
        Utility.longToastSuccess(context, "STAMPA DELLA SECONDA COPIA IN CORSO!");
    }
}
