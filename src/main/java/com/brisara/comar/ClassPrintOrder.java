/*
 * Prints delivery documents as ZPL labels on a Bluetooth printer, one pass per non-empty article
 * group, in the order Comar goods, Rent goods, Rent value, Comar value; Comar groups run under
 * codeDitta "1" and Rent groups under "2". doConnectionTest opens the link and starts the first
 * group. sendTestLabel builds the label with getConfigLabel, writes it and ends in
 * disconnectAndSave, which posts the document asynchronously. endSaveData stores numbers and sold
 * quantities, then uses the pass flags to start the next group or close. Every pass reads and
 * rewrites the shared dataOrder map, and each saved pass's ZPL is added to zplString for the
 * second-copy job that startNewLooper launches.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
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

public class ClassPrintOrder {
    /**
     * Set by each constructor call to the new object, so it refers to the most recently created
     * print job.
     */
    static ClassPrintOrder instancePrintOrder;
    public static boolean quitLoop=false;

    /**
     * Bluetooth address used for this job's connection and handed on to the second-copy job;
     * connect also saves it through SettingsHelper.
     */
    String macAddress;
    Context context;
    /**
     * Order header values keyed by string. The passes overwrite codeDitta, the VALUE flags,
     * document numbers, advances and totals in place, so each later pass, the saved JSON and the
     * second copy all see what earlier passes left behind.
     */
    Map<String, String> dataOrder;
    /**
     * One connection shared by every pass of the run. connect replaces it, and it is closed by
     * disconnect or by the closing branches of endSaveData.
     */
    private Connection connection;
    /**
     * Becomes true after a first ConnectionException in sendTestLabel, which makes the next call
     * the second and last attempt; any success or the second failure clears it.
     */
    private Boolean retry = false;
    /**
     * The four article groups of this run. Comar lists are printed with codeDitta "1" and Rent
     * lists with "2"; the value lists also force NOT_G3 when their pass starts.
     */
    ArrayList<ModelArticleToOrder> articleForComar;
    ArrayList<ModelArticleToOrder>articleForRent;
    ArrayList<ModelArticleToOrder>articleForRentValue;
    ArrayList<ModelArticleToOrder>articleForComarValue;
    /**
     * Pending invoice lines per company under the keys "COMAR" and "RENT". getConfigLabel lists
     * those of the current codeDitta under the articles and lengthens the label by 70 dots for
     * each one.
     */
    Map<String, ArrayList<String>> fatture;
    /**
     * Set by doConnectionTest from connect. sendTestLabel and getConfigLabel read it, so they can
     * only run after a successful connect.
     */
    private ZebraPrinter printer = null;
    /**
     * ZPL text of each saved pass, appended by disconnectAndSave and passed whole to the
     * second-copy job.
     */
    ArrayList<String> zplString=new ArrayList<>();
    int counterRent=0,counterComar=0;
    double totPrize=0;
    /**
     * ZPL of the label most recently built by getConfigLabel. disconnectAndSave adds it to
     * zplString and posts it with the document.
     */
    String zplHistory;
    /**
     * Pass flags read by endSaveData. checkValue is true once the Rent goods pass has begun or
     * there is none, and checkRentValue likewise for Rent value. check is true once the Comar
     * value pass has begun, and printedComar once the Comar goods pass has.
     */
    boolean check,checkValue,checkRentValue,printedComar;
    /**
     * These fields hold the same objects that were passed to the constructor, not copies, so every
     * put on dataOrder is also visible through originalDataOrder.
     */
    Map<String, String> originalDataOrder;
    ArrayList<ModelArticleToOrder>originalArticleForComar;
    ArrayList<ModelArticleToOrder>originalArticleForRent;
    ArrayList<ModelArticleToOrder>originalArticleForRentValue;
    ArrayList<ModelArticleToOrder>originalArticleForComarValue;
    //log
    public String printerStatusLog;

    /**
     * Stores the groups and sets the pass flags before anything prints. An empty Rent list starts
     * out marked as handled, so endSaveData skips it. The Comar lists have no such flag:
     * doConnectionTest and the last branch of endSaveData test their sizes directly.
     */
    public ClassPrintOrder(final String macAddress,
                           final Context context,
                           Map<String, String> dataOrder,
                           ArrayList<ModelArticleToOrder> articleForComar,
                           ArrayList<ModelArticleToOrder>articleForRent,
                           ArrayList<ModelArticleToOrder>articleForRentValue,
                           ArrayList<ModelArticleToOrder>articleForComarValue,
                           Map<String, ArrayList<String>> fatture)
    {
        this.macAddress = macAddress;
        this.context = context;
        this.dataOrder = dataOrder;
        this.articleForComar=articleForComar;
        this.articleForRent=articleForRent;
        this.articleForRentValue=articleForRentValue;
        this.articleForComarValue=articleForComarValue;
        check=false;checkValue=false;checkRentValue=false;
        printedComar=false;
        this.originalDataOrder=dataOrder;
        this.originalArticleForComar=articleForComar;
        this.originalArticleForRent=articleForRent;
        this.originalArticleForRentValue=articleForRentValue;
        this.originalArticleForComarValue=articleForComarValue;
        this.fatture =fatture;

        instancePrintOrder = this;

        System.out.println("SIZE RENT VALUE => "+this.articleForRentValue.size());
        System.out.println("SIZE RENT  => "+this.articleForRent.size());
        System.out.println("SIZE COMAR VALUE => "+this.articleForComarValue.size());
        System.out.println("SIZE COMAR  => "+this.articleForComar.size());

        // Example: with no Rent goods, checkValue starts true, so the first endSaveData call skips
        // straight to the Rent value test.
        if(this.articleForRent.size()==0)
            checkValue=true;
        if(this.articleForRentValue.size()==0)
            checkRentValue=true;
    }

    /**
     * Connects, then starts the first non-empty group, tagging dataOrder with its company and
     * value flags; the later groups are started from endSaveData. When all four lists are empty,
     * the final branch still runs with the Comar value list. A null printer sends nothing.
     */
    void doConnectionTest() {
        printer = connect();
        if (printer != null)
        {
            // Comar goods keep the caller's MAIN_raggruppamento, so this document can use the G3
            // layout.
            if(articleForComar.size()>0)
            {
                // codeDitta "1" selects the Comar letterhead, docNumberComar, the COMAR invoices
                // and accontoComar in the label.
                dataOrder.put("codeDitta", "1");
                // COMAR_VALUE "NO" makes the label show colliComar instead of colliComarValue.
                dataOrder.put("COMAR_VALUE", "NO");
                printedComar= true;
                sendTestLabel(articleForComar);
            }
            else if(articleForRent.size()>0)
            {
                // Marking checkValue here keeps endSaveData from starting the Rent goods pass a
                // second time.
                checkValue=true;
                // codeDitta "2" with RENT_VALUE "NO" makes the label use docNumberRent, the RENT
                // invoices, accontoRent and colliRent.
                dataOrder.put("codeDitta", "2");
                dataOrder.put("RENT_VALUE", "NO");
                dataOrder.put("COMAR_VALUE", "NO");
                sendTestLabel(articleForRent);
            }
            else if(articleForRentValue.size()>0)
            {
                // Value documents force NOT_G3, so they never take the G3 layout and always print
                // amounts.
                checkRentValue=true;
                dataOrder.put("codeDitta", "2");
                dataOrder.put("MAIN_raggruppamento","NOT_G3");
                dataOrder.put("RENT_VALUE", "YES");
                dataOrder.put("COMAR_VALUE", "NO");
                sendTestLabel(articleForRentValue);
            }
            else
            {
                // Reached when only the Comar value list can have articles. Setting check makes
                // the next endSaveData call end the run.
                check=true;
                dataOrder.put("codeDitta", "1");
                dataOrder.put("MAIN_raggruppamento","NOT_G3");
                dataOrder.put("COMAR_VALUE", "YES");
                dataOrder.put("RENT_VALUE", "NO");
                sendTestLabel(articleForComarValue);
            }
        }
        else if (connection.isConnected())
            disconnect();
    }

    /**
     * Returns a ready printer or null, and each call replaces connection with a new Bluetooth link
     * to macAddress. On either failure path it waits one second and calls disconnect, which also
     * stops the dialog and starts the second-copy job.
     */
    public ZebraPrinter connect() {
        ZebraPrinter printer = null;
        connection = null;
        connection = new BluetoothConnection(macAddress);
        // The address is saved before the open is tried, so it is stored even when the printer
        // cannot be reached.
        SettingsHelper.saveBluetoothAddress(context, macAddress);

        try {
            connection.open();
        } catch (ConnectionException e) {
            Log.e("MAC ADRRES => ", macAddress);
            Log.e("CONNECTION ERROR => ", e.toString());
            DemoSleeper.sleep(1000);
            disconnect();
        }
        // After a failed open this test is false, so the lookup is skipped and null is returned.
        if (connection.isConnected()) {
            try {
                ZebraPrinter instance = ZebraPrinterFactory.getInstance(connection);
                // Asks the printer for its language setting. The reply is not used, but a
                // ConnectionException here skips the assignment below and leaves printer null.
                SGD.GET("device.languages", connection);
                printer = instance;
            } catch (ConnectionException | ZebraPrinterLanguageUnknownException e) {
                DemoSleeper.sleep(1000);
                disconnect();
            }
        }
        return printer;
    }

    /**
     * Closes the link and then, in that order, stops the progress dialog and starts the
     * second-copy job. Nothing happens when connection is null. A ConnectionException from close
     * is logged and skips the other two steps.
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
     * Called from sendTestLabel's finally block, so it runs once per pass whether the label
     * printed or not. It sets typeDoc, builds head and body JSON through Utility, adds zplHistory
     * to zplString and posts everything with AsyncSentSellForClient. Nothing is done when
     * connection is null; a JSONException is only printed, and no post is made.
     */
    public void disconnectAndSave(ArrayList<ModelArticleToOrder> modelArticleToOrderList) {
        try {
            if (connection != null) {
                // Boolean.parseBoolean treats a missing or non-"true" value as a normal sale. A
                // presale outside G3 keeps whatever typeDoc dataOrder already holds.
                if (Boolean.parseBoolean(dataOrder.get("isPrevendita"))) {
                    // MAIN_raggruppamento has to be present here. Value passes set it to NOT_G3,
                    // and goods passes keep the caller's value.
                    if(dataOrder.get("MAIN_raggruppamento").equals("G3"))
                        dataOrder.put("typeDoc", "CLI-ORDG3");
                } else {
                    if (dataOrder.get("MAIN_raggruppamento").equals("G3"))
                        dataOrder.put("typeDoc", "CLI-DDTAGEG3");
                    else
                        dataOrder.put("typeDoc", "CLI-DDTAGE");
                }
                // The head and body are built from dataOrder after getConfigLabel has written
                // tot_doc, tot_iva, tot_imponibile and residuo, so the saved totals match the
                // printed label.
                JSONObject json_object = new JSONObject();
                json_object.put("head", Utility.headerSellPreorder(context, dataOrder));
                json_object.put("body", Utility.bodySellPreorder(context, dataOrder, modelArticleToOrderList));

                // zplHistory is the label built during this pass, so zplString grows by one entry
                // per saved pass.
                zplString.add(zplHistory);
                // execute starts the post in the background, so this method returns before the
                // send finishes.
                new AsyncSentSellForClient(context,
                        dataOrder,
                        json_object.toString(),
                        zplHistory,
                        modelArticleToOrderList,
                        printerStatusLog
                        ).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes a saved pass and chooses the next one. It saves the number used by this pass and
     * draws the company's advance down, then adds each article's quantity to its stored sold
     * count. Last, it uses the flags to start Rent goods, then Rent value, then Comar value, or it
     * closes the link and starts the second copy when nothing is left. close can throw
     * ConnectionException to the caller.
     */
    public void endSaveData(ArrayList<ModelArticleToOrder> modelArticleToOrderList) throws ConnectionException {
        // aggiorno l'ultimo doc number
        DBManager dbManager=new DBManager(context);
        // The database stays open for the number, advance and stock updates below and is closed
        // before the next group is sent.
        dbManager.openDB();
        // This stores the number printed on this pass, before any later pass changes it in
        // dataOrder. A codeDitta other than "1" or "2" stores nothing. The company's advance pays
        // this document first, and only what is left of it goes on to its next document.
        switch (dataOrder.get("codeDitta")) {
            case "1":
                dbManager.updateDocNumberComar(dataOrder.get("codeAgent"),dataOrder.get("docNumberComar"));
                // Example: accontoComar "50" with tot_doc "30.5" leaves "19.5"; a tot_doc of "60"
                // leaves "0.0", because Math.max returns a double.
                dataOrder.put("accontoComar", String.valueOf(Math.max(0, Double.parseDouble(dataOrder.get("accontoComar")) - Double.parseDouble(dataOrder.get("tot_doc")))));
            break;
            case "2":
                dbManager.updateDocNumberRent(dataOrder.get("codeAgent"),dataOrder.get("docNumberRent"));
                dataOrder.put("accontoRent", String.valueOf(Math.max(0, Double.parseDouble(dataOrder.get("accontoRent")) - Double.parseDouble(dataOrder.get("tot_doc")))));
            break;
        }
        // aggiorno il venduto degli articoli, in prevendita non si aggiorna
        for (int i = 0; i < modelArticleToOrderList.size(); i++) {
            ModelArticleToOrder modelArticleToOrder = modelArticleToOrderList.get(i);
            // The loop keeps the article_sell value of the last matching row, or "0" when no row
            // matches.
            Cursor cursor=dbManager.showArticleCodeEqual(modelArticleToOrder.getCodeArticle());
            String oldValue="0";
            while (cursor.moveToNext())
                oldValue=cursor.getString(Utility.article("article_sell"));
            cursor.close();
            // Example: a stored "12" and a quantity of "3" give "15". Both strings have to be
            // whole numbers for parseInt.
            String newValue=String.valueOf(Integer.parseInt(modelArticleToOrder.getCodeQuantita())+Integer.parseInt(oldValue));
            if(!Boolean.parseBoolean(dataOrder.get("isPrevendita")))
                dbManager.updateArticleSell(modelArticleToOrder.getCodeArticle(),newValue);
        }
        System.out.println("checkValue >> "+checkValue);
        System.out.println("checkValue >> "+checkValue);
        System.out.println("checkRentValue >> "+checkRentValue);
        // Closed before the next group is chosen, so the next pass works with a freshly opened
        // database.
        dbManager.closeDB();

        // check is set when the Comar value pass starts, and that pass is last in order, so the
        // run ends here.
        if(check)
        {
            connection.close();
            Utility.stopDialog();
            startNewLooper();
        }
        else if(!checkValue) {
            if(articleForRent.size()>0)
            {
                checkValue=true;
                dataOrder.put("codeDitta", "2");
                // Passes started here reset acconto to "0"; the label itself reads accontoComar or
                // accontoRent, which endSaveData has already reduced.
                dataOrder.put("acconto", "0");
                dataOrder.put("RENT_VALUE", "NO");
                dataOrder.put("COMAR_VALUE", "NO");
                // The Rent goods document prints docNumberRent unchanged; only the Rent value
                // branch below can advance it.
                sendTestLabel(articleForRent);
            }
            else
            {
                connection.close();
                Utility.stopDialog();
                startNewLooper();
            }
        }
        else if(!checkRentValue)
        {
            if(articleForRentValue.size()>0)
            {
                checkRentValue=true;
                // The Rent value document takes the next Rent number only if a Rent goods document
                // was printed in this run. Example: "41" becomes "42".
                int docNumberRent=Integer.parseInt(dataOrder.get("docNumberRent"));
                if(articleForRent.size()>0)
                    docNumberRent++;
                dataOrder.put("docNumberRent",String.valueOf(docNumberRent));
                dataOrder.put("codeDitta", "2");
                dataOrder.put("acconto", "0");
                dataOrder.put("MAIN_raggruppamento","NOT_G3");
                dataOrder.put("RENT_VALUE", "YES");
                dataOrder.put("COMAR_VALUE", "NO");
                sendTestLabel(articleForRentValue);
            }
            else {
                connection.close();
                Utility.stopDialog();
                startNewLooper();
            }
        }
        else
        {
            if (articleForComarValue.size()>0)
            {
                // Setting check here makes the next endSaveData call close the connection and
                // start the second copy.
                check=true;
                // The Comar value document takes the next Comar number only if a Comar goods pass
                // ran in this job. Example: "17" becomes "18".
                int docNumberComar=Integer.parseInt(dataOrder.get("docNumberComar"));
                if(printedComar)
                    dataOrder.put("docNumberComar",String.valueOf(docNumberComar+1));
                dataOrder.put("codeDitta", "1");
                dataOrder.put("acconto", "0");
                dataOrder.put("MAIN_raggruppamento","NOT_G3");
                dataOrder.put("RENT_VALUE", "NO");
                dataOrder.put("COMAR_VALUE", "YES");
                sendTestLabel(articleForComarValue);
            }
            else {
                connection.close();
                Utility.stopDialog();
                startNewLooper();
            }
        }
    }

    /**
     * Builds the label, reads printer status, and writes the label when the printer is ready and
     * the device is online; the pass then ends in disconnectAndSave. The first ConnectionException
     * leads the finally block into one more attempt. After a second one, a toast points to the
     * reprint screen and the pass is saved all the same. A status other than ready only adds a
     * note to printerStatusLog before the save.
     */
    private void sendTestLabel(ArrayList<ModelArticleToOrder>modelArticleToOrderList) {
        try {
            // When this returns null, status is read from printer itself.
            ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);

            PrinterStatus printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();
            // The label is built before the status check, so dataOrder's totals and zplHistory are
            // updated even when nothing is written.
            byte[] configLabel = getConfigLabel(modelArticleToOrderList);

            if (printerStatus.isReadyToPrint) {
                printerStatusLog+= "- e' entrato in printerStatus.isReadyToPrint";
                DemoSleeper.sleep(3500);

                // The label is written only when the device reports network access. When offline,
                // a toast is shown and the pass is still saved in finally.
                if(Utility.isConnectingToInternet(context))
                {
                    printerStatusLog+= "- e' entrato in Utility.isConnectingToInternet(context)(!!!!!!!!STAMPA DDT!!!!!!!)";
                    // null here means getConfigLabel caught a ConnectionException, and no bytes
                    // are sent.
                    if (configLabel != null)
                        connection.write(configLabel);
                }
                else
                {
                    printerStatusLog+= "- e' entrato in Utility.smallToastDanger(context, context.getResources().getString(R.string.NO_COPERTURA));)";
                    Utility.smallToastDanger(context, context.getResources().getString(R.string.NO_COPERTURA));
                }
            } else if (printerStatus.isHeadOpen) {
                printerStatusLog+= "- e' entrato in printerStatus.isHeadOpen";
            } else if (printerStatus.isPaused) {
                printerStatusLog+= "- e' entrato in printerStatus.isPaused";
            } else if (printerStatus.isPaperOut) {
                printerStatusLog+= "- e' entrato in printerStatus.isPaperOut";
            }
            // Each attempt waits again here. For a Bluetooth link it also reads the friendly name,
            // whose value is unused, and waits half a second more.
            DemoSleeper.sleep(1500);
            if (connection instanceof BluetoothConnection) {
                ((BluetoothConnection) connection).getFriendlyName();
                DemoSleeper.sleep(500);
            }
            // A pass with no exception clears retry, so finally saves it.
            retry = false;
        } catch (ConnectionException e) {
            // Second failure: rebuilding the label refreshes zplHistory and the totals in
            // dataOrder, the user is pointed to the reprint screen, and clearing retry makes
            // finally save. A first failure only sets retry.
            if(retry){
                getConfigLabel(modelArticleToOrderList);
                Utility.smallToastDanger(context,"Errore stampante, puoi ristampare il documento in 'Ristampe DDT': "+e.toString());
                retry = false;
            }else
                retry = true;
            // Waits five seconds before finally either tries once more or saves.
            DemoSleeper.sleep(5000);
            printerStatusLog+= "- ECCEZIONE IN SENDTESTLABEL ->"+e.toString();
        } finally {
            // Example: fail then succeed gives two attempts and one save. Two failures give two
            // attempts, the reprint toast and one save; the outer call's finally returns after the
            // inner call has saved.
            if(!retry){
                printerStatusLog+= "- entrato in FINALLY retry false";
                disconnectAndSave(modelArticleToOrderList);
            }else {
                Utility.smallToastDanger(context,"Errore stampante, secondo tentativo in corso");
                printerStatusLog+= "- entrato in FINALLY retry true";
                sendTestLabel(modelArticleToOrderList);
            }
        }
    }

    /**
     * Builds the full ZPL for the current pass from dataOrder and the given articles: the
     * letterhead by codeDitta, the document and address boxes, one or two rows per article,
     * pending invoices or a G3 notice, then the totals grid and legal lines. While doing so it
     * sums taxable amounts per VAT rate, writes tot_iva, tot_imponibile, residuo and tot_doc into
     * dataOrder, and stores the text in zplHistory. It returns the text as bytes, or null on a
     * ConnectionException.
     */
    private byte[] getConfigLabel(ArrayList<ModelArticleToOrder>modelArticleToOrderList) {
        System.out.println("RENT VALUE >> "+dataOrder.get("RENT_VALUE"));
        System.out.println("COMAR_VALUE >> "+dataOrder.get("COMAR_VALUE"));
        byte[] configLabel = null;
        // altezza dell'ultima riga, cresce di una riga per ogni fattura sospesa
        int footer4=1526;
        // Example: two pending COMAR invoices give 1526 + 140 = 1666 before any article rows are
        // counted. A codeDitta other than "1" or "2" adds nothing.
        switch (dataOrder.get("codeDitta"))
        {
            case "1":
                for (String fattura : fatture.get("COMAR"))
                    footer4=footer4+70;
                break;
            case "2":
                for (String fattura : fatture.get("RENT"))
                    footer4=footer4+70;
                break;
        }
        System.out.println("footer4 MIKE ->"+footer4);
        try {
            printer.getPrinterControlLanguage();

            // y is the top of the next article row, 970, just under the column headings at 935. y2
            // is the top of the totals grid, which starts 60 dots below the first row when there
            // are no articles.
            int y=940+30,y2=1030;
            // impoT is the taxable total across all rates, printed as Tot. Imponibile and used in
            // the document total.
            double impo4=0,impo10=0,impo22=0,impo4T=0,impo10T=0,impo22T=0,impoT=0;
            String stampaArticoli = "";
            // Each article adds one row, or two for a partly free article that also has a charged
            // remainder.
            for(int i=0;i<modelArticleToOrderList.size();i++)
            {
                ModelArticleToOrder modelArticleToOrder=modelArticleToOrderList.get(i);
                // This article's height in dots: 70, or 140 when a charged remainder row is added
                // below the free one.
                int altezzaRiga=70;
                double subTotal;
                int omaggio=modelArticleToOrder.getOmaggio();
                // omaggio 1 marks a partly or wholly free article, and only quantity minus
                // qtaOmaggio is charged. Example: price "€ 2,00", quantity "5", qtaOmaggio "2"
                // gives 2.0 × 3 = 6.00.
                if(omaggio!=0)
                {
                    // A free article priced "/", or any omaggio value other than 0 and 1, gets
                    // subtotal 0 and adds nothing to impoT.
                    if(omaggio==1 && !modelArticleToOrder.getPrezzo().equals("/"))
                    {
                        // Prices arrive as text such as "€ 1,50". The euro sign and spaces are
                        // removed and the decimal comma becomes a point, giving 1.5.
                        double prezzo=Double.parseDouble(modelArticleToOrder.getPrezzo().replace("€","").trim().replace(",","."));
                        double quantita=Double.parseDouble(modelArticleToOrder.getCodeQuantita());
                        double importo;
                        // When both a real price and a discount percent are set, the amount is
                        // that price times the charged quantity, less the percent. Example: real
                        // price "2,00", 3 charged and discount "10" give 6.00 − 0.60 = 5.40.
                        if(!"".equals(modelArticleToOrder.getPREZZO_REALE()) && modelArticleToOrder.getPREZZO_REALE() != null
                                && !"".equals(modelArticleToOrder.getSCONTO()) && modelArticleToOrder.getSCONTO() != null)
                        {
                            double prezzoReale=Double.parseDouble(modelArticleToOrder.getPREZZO_REALE().replace("€","").trim().replace(",","."))
                                    *(quantita-Integer.parseInt(modelArticleToOrder.getQtaOmaggio()));
                            importo=prezzoReale-Double.parseDouble(modelArticleToOrder.getSCONTO())/100.0*prezzoReale;
                        }
                        else
                        {
                            importo=prezzo*(quantita-Integer.parseInt(modelArticleToOrder.getQtaOmaggio()));
                            System.out.println("SUBTOTMIK >> "+Integer.parseInt(modelArticleToOrder.getQtaOmaggio()));
                        }
                        // Each row amount is rounded by Utility.mathRound before it is added, so
                        // impoT is a sum of rounded rows.
                        subTotal=Utility.mathRound(importo);
                        impoT=impoT+subTotal;
                    }
                    else
                        subTotal=0;
                }
                else if(!modelArticleToOrder.getPrezzo().equals("/"))
                {// no omaggio
                    // Rows that are not free are charged for their full quantity, with the same
                    // real-price and discount rule as above.
                    double prezzo=Double.parseDouble(modelArticleToOrder.getPrezzo().replace("€","").trim().replace(",","."));
                    double quantita=Double.parseDouble(modelArticleToOrder.getCodeQuantita());
                    double importo;
                    if(!"".equals(modelArticleToOrder.getPREZZO_REALE()) && modelArticleToOrder.getPREZZO_REALE() != null
                            && !"".equals(modelArticleToOrder.getSCONTO()) && modelArticleToOrder.getSCONTO() != null)
                    {
                        double prezzoReale=Double.parseDouble(modelArticleToOrder.getPREZZO_REALE().replace("€","").trim().replace(",","."))
                                *quantita;
                        importo=prezzoReale-Double.parseDouble(modelArticleToOrder.getSCONTO())/100.0*prezzoReale;
                    }
                    else
                        importo=prezzo*quantita;
                    subTotal=Utility.mathRound(importo);
                    impoT=impoT+subTotal;
                }
                else
                    subTotal=0;

                // A partly free article first prints its free quantity, with no amount in the
                // money columns and an "(in omaggio)" note under it.
                if (modelArticleToOrder.getOmaggio() ==  1) {
                    stampaArticoli=stampaArticoli+"^FO110,"+String.valueOf(y)+"^FD"+
                            Utility.getKey(modelArticleToOrder.getCodeArticle())+"^FS";
                    // The description field at x 180 wraps in a 150-dot block of up to four lines,
                    // ending before the quantity column at 350.
                    stampaArticoli=stampaArticoli+"^FB150,4,,";
                    stampaArticoli=stampaArticoli+"^FO180,"+String.valueOf(y)+"^FD"+
                            modelArticleToOrder.getDescriptionArticle()+"^FS";
                    stampaArticoli=stampaArticoli+"^FO350,"+String.valueOf(y)+"^FD"+
                            modelArticleToOrder.getQtaOmaggio()+"^FS";
                    stampaArticoli=stampaArticoli+"^FO390,"+String.valueOf(y)+"^FD"+
                            modelArticleToOrder.getUm()+"^FS";
                    if (dataOrder.get("MAIN_raggruppamento").equals("G3")) {
                        stampaArticoli=stampaArticoli+"^FO450,"+String.valueOf(y)+"^FD / ^FS";
                        stampaArticoli=stampaArticoli+"^FO510,"+String.valueOf(y)+"^FD / ^FS";
                    } else {
                        stampaArticoli=stampaArticoli+"^FO450,"+String.valueOf(y)+"^FD 0 ^FS";
                        stampaArticoli=stampaArticoli+"^FO510,"+String.valueOf(y)+"^FD 0 ^FS";
                    }
                    stampaArticoli=stampaArticoli+"^FO570,"+String.valueOf(y)+"^FD"+
                            modelArticleToOrder.getIva()+"^FS";
                    // The NAT column prints "-" on every article row.
                    stampaArticoli=stampaArticoli+"^FO610,"+String.valueOf(y)+"^FD-^FS";
                    if(!modelArticleToOrder.getPrezzo().equals("/"))
                        totPrize=totPrize+Double.parseDouble(modelArticleToOrder.getPrezzo().replace("€","").trim().replace(",","."));
                    // Lot text sits 20 dots below the row and the free note 40 below, both inside
                    // the 70-dot row height.
                    stampaArticoli=stampaArticoli+"^FO350,"+String.valueOf(y+20)+"^FD Lotto: "+Utility.getLotti(modelArticleToOrder.getLotto())+"^FS";
                    stampaArticoli=stampaArticoli+"^FO350,"+String.valueOf(y+40)+"^FD (in omaggio)^FS";
                    stampaArticoli=stampaArticoli+"^FO350,"+String.valueOf(y+20)+"^FD Lotto: "+Utility.getLotti(modelArticleToOrder.getLotto())+"^FS";
                    // Charged remainder. Example: quantity 5 with 2 free gives value 3, printed on
                    // a second row 70 dots lower with price and subtotal, and the article's height
                    // becomes 140.
                    int value=Integer.parseInt(modelArticleToOrder.getCodeQuantita())-Integer.parseInt(modelArticleToOrder.getQtaOmaggio());
                    if(value>0) // n'è un po non omaggiato
                    {
                        y=y+70;
                        stampaArticoli=stampaArticoli+"^FO110,"+String.valueOf(y)+"^FD"+
                                Utility.getKey(modelArticleToOrder.getCodeArticle())+"^FS";
                        stampaArticoli=stampaArticoli+"^FB150,4,,";
                        stampaArticoli=stampaArticoli+"^FO180,"+String.valueOf(y)+"^FD"+
                                modelArticleToOrder.getDescriptionArticle()+"^FS";
                        stampaArticoli=stampaArticoli+"^FO350,"+String.valueOf(y)+"^FD"+
                                value+"^FS";
                        stampaArticoli=stampaArticoli+"^FO390,"+String.valueOf(y)+"^FD"+
                                modelArticleToOrder.getUm()+"^FS";
                        if (dataOrder.get("MAIN_raggruppamento").equals("G3")) {
                            stampaArticoli=stampaArticoli+"^FO450,"+String.valueOf(y)+"^FD / ^FS";
                            stampaArticoli=stampaArticoli+"^FO510,"+String.valueOf(y)+"^FD / ^FS";
                        } else {
                            stampaArticoli=stampaArticoli+"^FO450,"+String.valueOf(y)+"^FD"+
                                    modelArticleToOrder.getPrezzo().replace("€","").trim()+"^FS";
                            stampaArticoli=stampaArticoli+"^FO510,"+String.valueOf(y)+"^FD"+
                                    Utility.formattingValue(String.valueOf(subTotal))+"^FS";
                        }
                        stampaArticoli=stampaArticoli+"^FO570,"+String.valueOf(y)+"^FD"+
                                modelArticleToOrder.getIva()+"^FS";
                        stampaArticoli=stampaArticoli+"^FO610,"+String.valueOf(y)+"^FD-^FS";
                        if(!modelArticleToOrder.getPrezzo().equals("/"))
                            totPrize=totPrize+Double.parseDouble(modelArticleToOrder.getPrezzo().replace("€","").trim().replace(",","."));
                        stampaArticoli=stampaArticoli+"^FO350,"+String.valueOf(y+20)+"^FD Lotto: "+Utility.getLotti(modelArticleToOrder.getLotto())+"^FS";
                        stampaArticoli=stampaArticoli+"^FO350,"+String.valueOf(y+20)+"^FD Lotto: "+Utility.getLotti(modelArticleToOrder.getLotto())+"^FS";
                        altezzaRiga=140;
                    }
                } else {
                    // A single row for any omaggio value other than 1. The IVA column is filled
                    // only when omaggio is 0.
                    stampaArticoli=stampaArticoli+"^FO110,"+String.valueOf(y)+"^FD"+
                            Utility.getKey(modelArticleToOrder.getCodeArticle())+"^FS";
                    stampaArticoli=stampaArticoli+"^FB150,4,,";
                    stampaArticoli=stampaArticoli+"^FO180,"+String.valueOf(y)+"^FD"+
                            modelArticleToOrder.getDescriptionArticle()+"^FS";
                    stampaArticoli=stampaArticoli+"^FO350,"+String.valueOf(y)+"^FD"+
                            modelArticleToOrder.getCodeQuantita()+"^FS";
                    stampaArticoli=stampaArticoli+"^FO390,"+String.valueOf(y)+"^FD"+
                            modelArticleToOrder.getUm()+"^FS";
                    if (dataOrder.get("MAIN_raggruppamento").equals("G3")) {
                        stampaArticoli=stampaArticoli+"^FO450,"+String.valueOf(y)+"^FD / ^FS";
                        stampaArticoli=stampaArticoli+"^FO510,"+String.valueOf(y)+"^FD / ^FS";
                    } else {
                        stampaArticoli=stampaArticoli+"^FO450,"+String.valueOf(y)+"^FD"+
                                modelArticleToOrder.getPrezzo().replace("€","").trim()+"^FS";
                        stampaArticoli=stampaArticoli+"^FO510,"+String.valueOf(y)+"^FD"+
                                Utility.formattingValue(String.valueOf(subTotal))+"^FS";
                    }
                    if (modelArticleToOrder.getOmaggio() == 0)
                        stampaArticoli=stampaArticoli+"^FO570,"+String.valueOf(y)+"^FD"+
                                modelArticleToOrder.getIva()+"^FS";
                    stampaArticoli=stampaArticoli+"^FO610,"+String.valueOf(y)+"^FD-^FS";
                    if(!modelArticleToOrder.getPrezzo().equals("/"))
                        totPrize=totPrize+Double.parseDouble(modelArticleToOrder.getPrezzo().replace("€","").trim().replace(",","."));
                    stampaArticoli=stampaArticoli+"^FO350,"+String.valueOf(y+20)+"^FD Lotto: "+Utility.getLotti(modelArticleToOrder.getLotto())+"^FS";
                    if(modelArticleToOrder.getOmaggio()==1)
                        stampaArticoli=stampaArticoli+"^FO350,"+String.valueOf(y+40)+"^FD (in omaggio)^FS";
                    stampaArticoli=stampaArticoli+"^FO350,"+String.valueOf(y+20)+"^FD Lotto: "+Utility.getLotti(modelArticleToOrder.getLotto())+"^FS";
                }

                // imponibili per aliquota: impoX e' l'imponibile stampato, impoXT la base per il calcolo dell'IVA
                if(modelArticleToOrder.getOmaggio()!=0)
                {
                    // For a partly free article, the printed amount for the rate counts only the
                    // charged quantity, while the VAT base is list price times the full quantity.
                    // Example: 5 at 2.00 with 2 free at rate "22" adds 6.00 to impo22 and 10.00 to
                    // impo22T.
                    if(modelArticleToOrder.getOmaggio()==1)
                    {
                        // A rate other than "4", "10" or "22" adds to no rate total, though the
                        // row's subtotal is already in impoT.
                        switch(modelArticleToOrder.getIva()) {
                            case "4":
                                if(!modelArticleToOrder.getPrezzo().equals("/")){
                                    double prezzo=Double.parseDouble(modelArticleToOrder.getPrezzo().replace("€","").trim().replace(",","."));
                                    double quantita=Double.parseDouble(modelArticleToOrder.getCodeQuantita());
                                    double importo;
                                    if(!"".equals(modelArticleToOrder.getPREZZO_REALE()) && modelArticleToOrder.getPREZZO_REALE() != null
                                            && !"".equals(modelArticleToOrder.getSCONTO()) && modelArticleToOrder.getSCONTO() != null){
                                        double prezzoReale=Double.parseDouble(modelArticleToOrder.getPREZZO_REALE().replace("€","").trim().replace(",","."))
                                                *(quantita-Integer.parseInt(modelArticleToOrder.getQtaOmaggio()));
                                        importo=prezzoReale-Double.parseDouble(modelArticleToOrder.getSCONTO())/100.0*prezzoReale;
                                    }else
                                        importo=(quantita-Integer.parseInt(modelArticleToOrder.getQtaOmaggio()))*prezzo;
                                    impo4=impo4+Utility.mathRound(importo);
                                    impo4T=impo4T+prezzo*quantita;
                                }else{
                                    // a price of "/" adds nothing to the rate totals
                                }
                                break;
                            case "10":
                                if(!modelArticleToOrder.getPrezzo().equals("/")){
                                    double prezzo=Double.parseDouble(modelArticleToOrder.getPrezzo().replace("€","").trim().replace(",","."));
                                    double quantita=Double.parseDouble(modelArticleToOrder.getCodeQuantita());
                                    double importo;
                                    if(!"".equals(modelArticleToOrder.getPREZZO_REALE()) && modelArticleToOrder.getPREZZO_REALE() != null
                                            && !"".equals(modelArticleToOrder.getSCONTO()) && modelArticleToOrder.getSCONTO() != null){
                                        double prezzoReale=Double.parseDouble(modelArticleToOrder.getPREZZO_REALE().replace("€","").trim().replace(",","."))
                                                *(quantita-Integer.parseInt(modelArticleToOrder.getQtaOmaggio()));
                                        importo=prezzoReale-Double.parseDouble(modelArticleToOrder.getSCONTO())/100.0*prezzoReale;
                                    }else
                                        importo=(quantita-Integer.parseInt(modelArticleToOrder.getQtaOmaggio()))*prezzo;
                                    impo10=impo10+Utility.mathRound(importo);
                                    impo10T=impo10T+prezzo*quantita;
                                }else{
                                    // a price of "/" adds nothing to the rate totals
                                }
                                break;
                            case "22":
                                if(!modelArticleToOrder.getPrezzo().equals("/")){
                                    double prezzo=Double.parseDouble(modelArticleToOrder.getPrezzo().replace("€","").trim().replace(",","."));
                                    double quantita=Double.parseDouble(modelArticleToOrder.getCodeQuantita());
                                    double importo;
                                    if(!"".equals(modelArticleToOrder.getPREZZO_REALE()) && modelArticleToOrder.getPREZZO_REALE() != null
                                            && !"".equals(modelArticleToOrder.getSCONTO()) && modelArticleToOrder.getSCONTO() != null){
                                        double prezzoReale=Double.parseDouble(modelArticleToOrder.getPREZZO_REALE().replace("€","").trim().replace(",","."))
                                                *(quantita-Integer.parseInt(modelArticleToOrder.getQtaOmaggio()));
                                        importo=prezzoReale-Double.parseDouble(modelArticleToOrder.getSCONTO())/100.0*prezzoReale;
                                    }else
                                        importo=(quantita-Integer.parseInt(modelArticleToOrder.getQtaOmaggio()))*prezzo;
                                    impo22=impo22+Utility.mathRound(importo);
                                    impo22T=impo22T+prezzo*quantita;
                                }else{
                                    // a price of "/" adds nothing to the rate totals
                                }
                                break;
                        }
                    }
                }
                else
                {
                    switch(modelArticleToOrder.getIva()) {
                        case "4":
                            if(!modelArticleToOrder.getPrezzo().equals("/")){
                                double prezzo=Double.parseDouble(modelArticleToOrder.getPrezzo().replace("€","").trim().replace(",","."));
                                double quantita=Double.parseDouble(modelArticleToOrder.getCodeQuantita());
                                double importo;
                                if(!"".equals(modelArticleToOrder.getPREZZO_REALE()) && modelArticleToOrder.getPREZZO_REALE() != null
                                        && !"".equals(modelArticleToOrder.getSCONTO()) && modelArticleToOrder.getSCONTO() != null){
                                    double prezzoReale=Double.parseDouble(modelArticleToOrder.getPREZZO_REALE().replace("€","").trim().replace(",","."))
                                            *quantita;
                                    importo=prezzoReale-Double.parseDouble(modelArticleToOrder.getSCONTO())/100.0*prezzoReale;
                                }else
                                    importo=prezzo*quantita;
                                // For articles that are not free, the printed amount and the VAT
                                // base are the same rounded value.
                                double arrotondato=Utility.mathRound(importo);
                                impo4=impo4+arrotondato;
                                impo4T=impo4T+arrotondato;
                            }else{
                                // a price of "/" adds nothing to the rate totals
                            }
                            break;
                        case "10":
                            if(!modelArticleToOrder.getPrezzo().equals("/")){
                                double prezzo=Double.parseDouble(modelArticleToOrder.getPrezzo().replace("€","").trim().replace(",","."));
                                double quantita=Double.parseDouble(modelArticleToOrder.getCodeQuantita());
                                double importo;
                                if(!"".equals(modelArticleToOrder.getPREZZO_REALE()) && modelArticleToOrder.getPREZZO_REALE() != null
                                        && !"".equals(modelArticleToOrder.getSCONTO()) && modelArticleToOrder.getSCONTO() != null){
                                    double prezzoReale=Double.parseDouble(modelArticleToOrder.getPREZZO_REALE().replace("€","").trim().replace(",","."))
                                            *quantita;
                                    importo=prezzoReale-Double.parseDouble(modelArticleToOrder.getSCONTO())/100.0*prezzoReale;
                                }else
                                    importo=prezzo*quantita;
                                double arrotondato=Utility.mathRound(importo);
                                impo10=impo10+arrotondato;
                                impo10T=impo10T+arrotondato;
                            }else{
                                // a price of "/" adds nothing to the rate totals
                            }
                            break;
                        case "22":
                            if(!modelArticleToOrder.getPrezzo().equals("/")){
                                double prezzo=Double.parseDouble(modelArticleToOrder.getPrezzo().replace("€","").trim().replace(",","."));
                                double quantita=Double.parseDouble(modelArticleToOrder.getCodeQuantita());
                                double importo;
                                if(!"".equals(modelArticleToOrder.getPREZZO_REALE()) && modelArticleToOrder.getPREZZO_REALE() != null
                                        && !"".equals(modelArticleToOrder.getSCONTO()) && modelArticleToOrder.getSCONTO() != null){
                                    double prezzoReale=Double.parseDouble(modelArticleToOrder.getPREZZO_REALE().replace("€","").trim().replace(",","."))
                                            *quantita;
                                    importo=prezzoReale-Double.parseDouble(modelArticleToOrder.getSCONTO())/100.0*prezzoReale;
                                }else
                                    importo=prezzo*quantita;
                                double arrotondato=Utility.mathRound(importo);
                                impo22=impo22+arrotondato;
                                impo22T=impo22T+arrotondato;
                            }else{
                                // a price of "/" adds nothing to the rate totals
                            }
                            break;
                    }
                }
                // y moves by 70 here, after the 70 already added for a remainder row. y2 and
                // footer4 move by the full height, so the totals grid and the last line stay below
                // every row.
                y=y+70;
                y2=y2+altezzaRiga;
                footer4=footer4+altezzaRiga;
            }

            // Label length in dots is the last line plus one row. Example: 2 pending invoices and
            // 3 single-row articles give 1526 + 140 + 210 = 1876, so the length is 1946. A G3
            // document's notice line moves the last line one row further down.
            int labelLength=footer4+(dataOrder.get("MAIN_raggruppamento").equals("G3") ? 140 : 70);
            // ^XA opens the label and ^LL sets its length in dots.
            String std="^XA ^LL"+String.valueOf(labelLength);
            System.out.println("LABELTOPRINT ->"+std);
            // The letterhead depends on codeDitta: "1" and "2" each draw their own graphics and
            // company lines, and any other value leaves the header empty.
            switch (dataOrder.get("codeDitta"))
            {
                case "1":
                    counterComar++;
                    // The image is embedded as an ASCII-hex graphic field and is passed to the
                    // printer unchanged.
                    std=std+"^FO110,50^GFA,5225,5225,25,,::gH08018,gG01C03C01C,gG03E07E03C,X01C03F07F07E008,X01E07F8FF9FF03C,X03F8NF8FC,V0803PF9FE,V0E07RFE018,U01F87SF0F8,U01FETFBFC,U03XFC,U03XFE,S0783XFE07,S0FE7NF83NFE1F,S0NF8L03NF,S0MF8N03MF8,S0LF8P01LF8,R01KFCJ07FFCJ03KF8,P01C1JFCI07LFEI07JF8,P03LFI07NFE001JFC7C,P03KF8007FF8J01FFE003KFC,P03KF003FEN0FFC00KFE,P03JF801FEP0FF803JFE,P03JF007FR0FE00JFE,P03IFC03F8R01F803IFE,P07IF00FCT07E01IFE,N07JFC03FU01F807FFE02,N07JF80FCK01F03FL03E03KF,N07IFE01FK023002N0F80KF,N07IFC07CK022002003CJ03E07IFE,N07IF81FK0C230060062J01F01IFE,N07FFE03EK0E33F07E04318I0780IFE,N07FFC0F8I0F8F3300600C11J03E07FFE,N07FF81FI018C59300600C130CI0F03FFE,L03JF03CI018647100600C3308I07C0FFE,L07IFE078003186679F87E0C2218I01E07IFC,L07IF81FI01982619C0020466183I0F03JF,L07IF03C00399826M07C6107I0781JF,L07FFE0780078CC22N0C431FI03C0JF,L07FFC0F001D8C66O046232J0E07FFE,L07FF81E00118638P03E620C00703FFE,L07FF83CI0106T0FA1800381FFE,L07FF078008103T08E1I01C0FFE,L0FFE0FI0C1W063J0E0FFE,J03IFC1EI06138U066J0707FFC,J07IF81CI031EV06C0300383IFC,J03IF03801E31CV01806001C1IFE,J03IF07002319X0C0C401E0IFE,J03FFE0E00418CX0618200E0IFC,J03FFC1E0060CY0318300707FFC,J01FF81C00304g030380383FFC,J01FF83800184g0606C03C3FFC,J01FF07J0C8gH0C401C1FF8,J07FF0700C078gG018020E0FF8,I03FFE0E00F83gH03002070FFE,001IFC1C00DFgI060020707FFC,001IFC1C0067CgJ07C0387IF8,I0IF838006CgJ03F80183IF8,I0IF87I038gJ0F1801C1IF,I07FF0700418gJ01BI0E1IF,I07FF0E01E18gK0EI0E0FFE,I07FE0E01308gK06I070FFE,I03FE1C021gM0CI0707FE,I03FC1C061FgL08I0387FC,I0FFC3803AgQ0387FC,003FF83801EgQ01C3FF,01IF870087gQ01C3BFC,01IF8701038gQ0C007F,01IF0701008gQ0E0E3F8,00IF0E03gT0E7FBF8,00FFE0E03EgS04FF9F,007FE0C0678gP07C1FF9F,003FE1C041EgO03FF3FF9E,003FE1CI06gO07KF9E,003FC18gS0LFBC,007FC38gR01IFE3FBC,01FFC38gP0F03IFE3F7E,03FF83gO01FE07IFC1E7F8,0IF87gO07FE07IF981FFC,0IF87gM0JFE0F1FF9C1IF,07FF87gL03JFC1E1FF0C1IF,07FF87gL07JFC1C3FF0E1FFE,03FF06gK01FF9FFC1C3FE0E1FFE,01FF06gK03FF1FFC383FE0E1FFC,01FF0EgG07E007FE1FF8387FE061FF8,00FF0Eg01FF00FFC1FF8707FC061FF8,01FF0EI0FFU03FF80FF81FF8707FC060FF,03FE0C00IFCQ01F0IF81FF83FF0F07FC070FF,07FE0C03IFEQ07F9IFC3FF03FF0E0FFC070FF8,0FFE0C0FFEFFP01LFC3FF03FF1E0FF8070FFE,3FFE1C3FF07FO0KF9FFC7FE07FF3C0FF8070IF,3FFE1CFFE07FN0LF1FFC7FE07FF781FF8070IF81FFE19FFC07FM01LF1FF87FE0JF81FF0070IFC0FFE13FF807EM01FFEFFE1FF87FE0JF01FC0070IF807FE07FF80FEM01FFCFFE3FF8FFC1IFE018I030IF,03FE0IF01FC001FF003FF8FFC3FF0FFC1IFCL030FFE,01FE1FFE03FC00IFC03FF0FFC3FF1FFC3IF8L030FFC,01FE3FFE01F003IFE03FF0FFC7FF3FFE7BFFM030FF8,03FE7FFCK0FF8FF07FE1FF87FF7JF1F8M030FF8,07FE7FFCJ01FE0FF87FE1FF87IFBFFEP030FF8,07FEIF8J03FE0FF87FC1FF87IF1FF8P030FFC,0FFDIF8J07FC1FF8FFC3FF07FFE0FFQ030FFE,1FFDIFK0FF83FF8FFC3FF07FFCT070IF,3FF9IFJ01FF87FF8FF83FF07FF8T070IF81FFBIFJ03FF87FF9FF87FE07FFU070IFC0FFBFFEJ03FF07FFBFF87FE03F8U070IF807F7FFEJ07FF0LF07FEY070IF,03F7FFEJ07FF0LF07FEY070FFE,00F7FFEJ0FFE0LF0FFCV0F0070FF8,00F7FFCJ0FFE07KF0FCV011E060FF,01F7FFCI01FFE07JFE08W0118060FF,03F7FFCI01FFE03JFEY0110061FF,03E7FFCI03FFE07JFg01F80E1FF8,07E7FFCI07FFE07F06gH03E0E1FFC,0FF7FFCI0IFE0FEgM0E1FFE,1FF7FFE001E7FF1FCgM0C1FFE,0FF3FFE003C3JFgK0FC1C3IF,03F3IF00F83IFCgJ07F81C3FFE,01F9IFC7F00IFgK03201C3FFC,0079KFE003F8gK01A0183FF,003CKF8gQ060387FE,003E7IFEgR030387F8,007F1IF8gQ0C10307FC,007F87FCgQ01E00707FC,00FFEgT013C070FFE,01FFEgT0226060FFE,01IF06gR03260E0IF,03IF07gR01E40E1IF,00IF07gS03C1C1IF8,003FF83gT081C1IF,I0FF838gT0183FFC,I03F818gT0383FF,I07FC1CgT0307FC,I07FC1CgT0707FC,I07FE0EgP02I060FFC,I0FFE07I0EgL01840E0FFE,I0IF07003BgL08E41C1FFE,001IF0380618gJ010381C1FFE,001IF8380418gJ03I0383IF,001IF81C049gK02200383IF,I03FFC1C044gK03420707IF,J07FE0E06C2gK0C40E07FF8,J01FE07038F8gJ06C0E0FFC,J03FF078018CgH03E381C1FF8,J03FF0380304gH06300381FF8,J03FF81C020CgH04180783FF8,J07FFC0E02088gG06080707FF8,J07FFC0F03318gG01080E07FFC,J07FFE0701E3gI0901C0IFC,J07IF038006gG0C0703C1IFC,J03IF81C00CgG04020781IFC,K01FF80E0180EX022I0F03IF8,L07FC0701811X033001E07FE,L07FE07804218V0211803C0FFC,L07FF01C02618V0788C0781FFC,L0IF81E00411CU03EC00F03FFE,L0IFC07004326T0F11C01E07FFE,L0IFE03C02622S01998403C07FFE,L0JF01E01C327R010CC00780IFE,L0JF80FI0985CP05904401F01IFE,L01IFC07800I8P03C984003C07IFE,N0FFE03E00C8C078M0ECC8400780IF8,N0IF00F0079B01E4J018084CC01F01FFE,N0IF807C0010010F909F980867803E03FFE,N0IFC03E00300108188414186I0F807FFE,N0JF00F801C01081C8416102001F00IFE,N0JF803E002030F14841211I07C03IFE,N0JFC01F8I020816861F1E001F007IFE,N0KF007CI02181386319I07E01JFE,P07FF801F8I01C11862J01F803JFE,P07FFE007EJ0791862J0FE00IFC,P07IF001FCR07F801IFC,P07IFC007F8P01FC007IFC,P07JFI0FF8N01FF001JFC,P07JFC001FF8L01FF8007JFC,P07KFI03IF8001IFC001KF8,P07C3IFCI03NF8I07IFBF8,R03JF8I01LFJ01JF818,R01JFET0KF,R01KFCR07KF,R01LFCP07LF,R01MFCN07LFE,S0F8MFL0LFCFE,S0807XFC0E,U07XFC,U03XF8,U03F9TF7F8,U03E0SFE1F,U0180SFE07,X07F9NF3FC,X07E1FFBJFE1F8,X0380FF1FF1FE078,X03007E0FE0FC03,gG07807C078,gG030078038,gJ03001,,:::::::::^FS ";
                    std=std+"^FX ";
                    std=std+"^CF0,30 ";
                    std=std+"^FO330,50^FDBeta s.r.l. - Socio Unico^FS ";
                    std=std+"^CF0,20 ";
                    std=std+"^FO330,87^FDCapitale Sociale Euro 81.000,00 i.v.^FS ";
                    std=std+"^FO330,115^FDvia Esempio, 2 00100, Esempio (EX)^FS ";
                    std=std+"^FO330,143^FDTel. 00.00.00.000 - FAX 00.00.00.001^FS ";
                    std=std+"^FO330,171^FDC.F. 00000000000 P.Iva. 00000000000^FS ";
                    std=std+"^FO330,196^FDRegistro imprese Esempio N000000^FS ";
                    std=std+"^FO330,220^FDR.E.A. N0000000^FS ";
                    std=std+"^FO160,275^GFA,5225,5225,25,J01IFN01FFE,I01KFL01JFE,I0MFK0LFC,003MFCI03MF,00OFI0NFC,01OFC03OF,03PF0PF8,07JF001IF9IFE07JFC,0JFJ01KFCI03IFE,1IFCK03IFEK07IF,1IFM0IF8K01IF8,3FFEM03FEM0IF8,3FFCM01F8M07FFC,7FF8N07N03FFC,7FFJ07FEK03FCI01FFE,7FEI03IFCI01IF8I0FFE,FFEI07JFI07IFCI07FE,FFCI0KF801JFEI07FF,FFC001KFE03KFI03FF,FFC003LF07KF8003FF,FF8007IF0FF9FF1IFC003FF,FF8007FFC01IF803FFC001FF,FF8007FF8007FF001FFC001FF,FF800IFI03FEI0FFE001FF,7F800FFEI01FCI0FFE001FF,7F800FFEJ0F8I07FE001FF,7F800FFEJ0FJ07FE001FE,7FC007FEJ06J07FE001FE,3FC007FEO07FE003FE,:1FE003FEO07FE003FC,1FE003FFO07FC007FC,0FF001FFO07FC007F8,07F800FF8N07FC00FF8,07FC007FCN0FF800FF,03FC003FEN0FF801FF,01FE001FFN0FF001FE,00FF800FF8L01FF003FC,007FC003FEL01FE007F8,003FEI0FFL03FE00FF,001FF8003FCK07FC00FF,I0FFCI0FFK0FF801FE,I07FFI01FEI01FF003F8,I01FFCI03F8003FE007F,J0IFJ018007FC00FE,J03FFEM0FF801FC,K0IF8K03FF007F,K03IF8J0FFE00FE,L0JFI03FFC01F8,L03JF80IF003E,M0NFC00F,M01MFI0C,N03KFC,O03JF,P01FF8,,:::::gG01,K0401803F0387F00207,K0601807F8387F80605,K0E0180F383877C07048,K0F0180E003861E0F01,J01F0181C003860E0F8,J01B8181C3C3860E1D8,J0398181C3C3860E19C,J031C181C1C3860E38C,J07FC180E0C3861C3FE,J07FE180F1C3873C7FE,J0E0E1F87FC387F8707,J0C071F83F8387F0E03,J04U02,^FS";
                    std=std+"^FO320,275^GFA,5225,5225,25,,::::::Q0IF,O07KFC,N0FFEI03FF,M07FM0FC,L03FO0FC,L0FP01F,K03CQ03C,K0FS0F,J038S03C,J0FU0E,I01CU03,I038U01C,I07W0E,I0CW03,0018W018,003Y0C,006Y0E,00CY06,008Y03,018Y01,018Y018,03K01T018,030FE3C3F3FDFEFF3C38CF0C,060E71C612ECE4713C3CC70C,060631C61064E0311C1C8704,060631C710E0E0711C3C4706,060E21C7C0E0C0303E3EC706,060661C7E0E0F87C263EC706,060661C1F0E0787C2626C706,060631C070E0E0302607C706,060E11C03060E0707F03C706,060E11C0306062304703C706,060631C430E0E2704723C706,020E71EFF0F0EC78C7F1CF0C,030FE3E3E1F1EEF8C7F1CF0C,01gG08,018Y018,018Y03,00CY03,00EY06,006Y0E,003X018,0018W038,I0CW07,I07W0E,I038U018,J0EU03,J07U0E,J01CS038,K0FS0F,K03CQ078,L0F8O03E,L01FN01F8,M03F8K01FC,N07FFI0FFC,O03KF8,Q03,,::::::^FS";
                    std=std+"^FO500,285^GFA,5225,5225,25,,::O03KF8,N0NFE,M0QF,L0RFE,K03C0QFC,00FE1F80RF,007F7F80RFC,003E7F01SF,00387F01SFC,00103F01SFE,J03E03TF801,00701E03TFC02,00F01E03TFE,01F80C07UF,01F80C07F1IFE0E0FE30FF8,03FC040F803FFJ0FI07F8,07FEI0F001FEJ0EI07FC,07FEI0EI0FCI01CI07FC,0IF001CI078I018I07FE,0IF0018I038I01J03FE,0IF80180E0300E0100C03FF,0IFC0381F0101FI01F03FF,0IFC0303F8103FI03F03FF,0IFE0703F8103F8203F83FF,0IFC0703F8103F0203F03FF,0IFC0701F0101F0201F03FF,0IF80F80E0300C0300E01FE,0IF80F8I038I03J01FE,07FF80FCI078I038I01FE,07FF01FCI07CI078I01FC,03FF01FEI0FEI07CI01F8,01FF03FF803FF8007FI01F8,01FE03FFE0IFE007FC0E1F,00FE03NFE07KFE,007C07NFE0LFC,001C07NFC0LF8,I0OFC300KFE,I07NFCI0KFC,I01NF8001KF,J07MF8001JFC,J01MF8003JF,K07LFE00JFC,L0RFE,L01QF,N0NFE,O07KF8,,::^FS";
                    // ^GB with zero height and thickness 5 draws a horizontal rule under the
                    // letterhead.
                    std=std+"^FO110,365^GB525,0,5,^FS";
                    std=std+"^CF0,22";
                    std=std+"^FO160,390^FDBrioches di pasticceria - Primi e secondi piatti^FS";
                    std=std+"^FO180,420^FDVerdure - Snack salati - Succhi di Frutta^FS";
                    break;
                case "2":
                    counterRent++;
                    std=std+"^FO170,50^GFA,6600,6600,50,,::::::U01FF8P03FE,T01JFCN07JF,T0LF8L03KFE,S03MFK01MF8,S0NFCJ07MFE,R03OFI01OF8,R07OF8007OFC,Q01PFE00QF,Q03QF03QF8,Q07QFC7QFC,Q0gKFE,P01gLF,P03gLF8,P07gLF8,P0gMFC,K06J0RFE3SFEJ0C,K0EI01RF80TFJ0E,J01EI03RF007PF87FJ0F,J03EI03QFE007PF07F8I0F8V0F8,J07EI07QFC003OFE03F8I0FCT07IFC,J0FEI07QFC003JF87IFE03FCI0FCS03KF8,J0FEI0RF8001IFE03IFE03FCI0FER01LFE,J0FEI0RF0201IFC01JF07FEI0FER07MF8,J0FEI0RF0601IF800JF8FFEI0FEQ01NFC,I02FC001IFC003JFE0F01IFI0NFI07E8P07NFE,I02FC001FFEJ07IFE1F00IFI0NFI07E8P0PF,I0778003FF81FE03IFC1F00FFEI07MFI0BDCO03PF,I0766003FE0IF80IFC1F00FFE1807MF800CFCO07PF8,I079E003F83IFE0IFC3F00FFC3807MF800F3CO0JFE00JF8,I07BE003F07JF07FF83F00FFC3C07MF800FBCN03JFI03IFC,I0F7E007E0KF83FF87E00FF83C07MF800FDEN07IFCI03IFC003F,I0EFC007C1KFC3FF87E00FF87C07MFC007EEN0JFJ01IFE00FF8,I0DFC00783KFC1FF07E00FF07C07MFC007F6M01IFEK0IFE01FFC,I01FC00707KFE1FF0FE00FF0FC07MFC007FN03IF8K0IFE01FFC,0013F80060LFE1FF0FE00FF0FC07MFC003F9M07IFL0IFE03FFC,001BF800E0LFE1FE0FE00FE0F807MFC003FBM0IFEL0IFE03FFC,001DF400C1LFE0FE1FE00FE1F807MFC005F7L01IFCL0JF03FFC,001EEC0081LFE0FE1FC00FC1F807MFC00EEFL03IFM0JF03FF8,001FDEI01MF0FC1FC00FC1F807MFC00F4FL03FFEM0JF01FF8,001F3EI01MF0FC3FC00FC3F807IFBIFC00F9FL07FFCM0JF01FF,001F3EI01MF0FC3FC01F83F807FFC0IFC00FBFL0IFCM0JF0078,001F7EI03MF0F87FC01F87F807FF807FFC00FDFK01IF8M0IFE,001EFCI03MF0F87F801F87F807FE007FFC00FCFK03IF01EK0IFE,001EFCI01MF0F87F801F07F807FC007FFC007EFK03FFE0FEK0IFE,I0DFCJ0MF0F8FF801F0FF007FCE07FFC007E6K07FFC3FFK0IFE,0021FCJ03LF0F0FF801F0FF007F9E07FFC007F08J0IF87FFK0IFE,0039F9J01KFE0F0FF801E0FF007F3E07FFC013E38J0IF8IFK0IFE,003EF3J01KFE0F0FF801E1FF00FE7E07FFC01BEF8I01IF1IFJ01IFC,003F77K0KFE0E1FF003E1FF00FE7E07FFC01DDF8I03FFE1IFJ01IFC,001F8FK0KFE0E1FF003C1FF00FCFE0IFC01E3FJ03FFE1IFJ01IFC,001FDFK0KFE0E1FF003C3FF00FDFE0IF801F7FJ07FFC3IFJ03IF8,001IFK0KFE0C3FF003C3FE00IFE0IF801IFJ0IF83IFJ03IF8S0FEL0FL01E,I0FBFK0KFE0C3FF00383FE00IFE0IF801FBEJ0IF83IFJ07IF80FFL07FF0FF8I01IFJ01FFE,I077FJ01KFC0C3FF00387FE00IFC0IF801FDCI01IF03IFJ07IF03FFK03IF9FFCI0JF8I0JF,I017FJ03KFC0C7FE00307FE00IFC0IF001FDJ01IF03IFJ0JF03FFK0MF8003JFC003JF8,001E7EJ03KFC187FE00707FE00IFC0IFI0FCFI03FFE03IFJ0IFE07FFJ03MF8007JFE007JFC,001FBECI0LFC187FE0070FFE00IFC1IF004FBEI03FFE03FFEI01IFE07FFJ0NFI0KFE00KFC,I0FEFC01MF8187FE0060FFE00IFC1FFE006EFEI07FFC03FFEI03IFC0FFEI01NF003KFE01KFE,I0FF1C00MF810FFE0060FFC00IFC1FFE0071FEI07FFC07FFEI07IF80FFEI03IF80FFE007FFE0FE03FFC0FE,I07FBC00MF810FFE0061FFC01IF81FFE007BFCI0IF807FFEI0JF80FFCI07FFE00FFE00IF807E07FF00FE,I07FFC007LF010FFE0041FFC01IF81FFC00FBFCI0IF807FFE001JF00FFCI0IF800FFC00FFE007C0FFE00FE,I03F7E007LFI0FFC0041FFC01IF83FFC00FDF8001IF007FFE003IFE01FF8001IF001FF801FFC00380FFE00FE,I01FFE007LF001FFC0043FFC01IF83FF800FDFI01IF007FFE00JFE01FF8003FFC001FF803FFCJ01FFC00FE,J0EFE003LF001FFCI03FFC01IF83FF800FEEI03FFE007FFE03JFC01FFI07FF8003FF003FF8J01FF800FC,J06FE003KFE001FFCI03FFC01IF83FF800FECI03FFE007OF803FFI07FFI03FF007FFK03FF801FC,I038FC801KFE003FFCI07FFC01IF03FF0027E38007FFC00PF003FFI0FFEI07FE007FFK03FF801FC,I01F7D801KFE003FFCI07FFC01IF03FE00379FI07FFC00OFE003FE001FFEI0FFE00FFEK03FF003F8,I01FCDC00KFC003FFCI07FFC01IF03FE00767FI07FFC00OFC007FE001FFCI0FFC00FFEK03FF003F8,J0FF3C00KFC003FFCI07FFC01IF07FC0079FEI0IF800OFI07FE003FF8001FFC00FFEK03FF007F,J0FF3C007JF8007FFCI0IFC01IF07FC007BFEI0IF800NFEI0FFC003FFI03FF800FFEK03FF00FE,J07F7C003JF8007FFCI0IFC01IF07F8007DFCI0IFI0NFJ0FFC007FFI03FF800FFEK03FF01FC,J07F7E003JF8007FFCI0IF801IF07F800FDF8001IF001MFCJ0FF8007FFI07FF800FFEK03FF03F8,J03F7E001JFI07FFC001IF801FFE07FI0FDF8001IF001IF0FFCJ01FF8007FEI0IFI0FFEK03FF87F8,J01EFEI0JFI0IFC001IFC01FFE07EI0FEEI01FFE001IFN03FFI07FE001IFI0FFEK03FF9FF,K06FEC00JFI0IFE001IFC01FFE07C004FE8I03FFE001IFN03FFI07FE003IFI0FFEK03JFC,J010FEC007IFI0IFE001IFC01FFE0FC006FE1I03FFE003FFEN07FFI0FFE007FFEI07FFK01JF8,J01E7DE003IFI0IFE003IFC01FFE0F800F78FI03FFC003FFEN07FFI0FFC00FDFEI07FFK01JF,J01F8DE001FFE001JF003IFC00FFE06I0F63FI03FFC003FFEN0FFEI07FE01F9FEI07FFCK0IFE,K0FE3EI0FFE001JF003IFC00FFEK0F8FEI07FFC007FFCM03FFEI07FE07F3FEI03FFEK0IFC,K0FFBEI0IF001JF807IFC007FFK0FBFEI07FFC007FFCM07IFI0IF3FE3FFI0JF8I03JF,K07FBFI07FF001JFE07IFC003FF88001FBFCI07FF8007FF8L07RFC3YFC,K03IFI03FF003KFEJFE001IF8001FBF8I07FF800IF8L0FFDPF83YFE,K03F7FI01FF803PFEI0IFI01IF8I07FF800IF8L0FF1PF01LF9NFBIFE,K01F7F4I0FFC03PFEI0FFEI05FDFJ07FF800IFL01FE0OFC00KFE07LFC0IFC,L0F7FEI07FE03QFI0FFCI0FF9CJ07FF801IFL01F003JF0IFI07JFI0KFC001FFC,M03EFI03FF87QF001FF8001EF8K0IF001FFEL018I03FC001F8J03FCK07FFK01F8,L0706FI01UF803FFI01EC1CJ0IF003FFE,L07F8F8I0UFC07FEI03E7FCJ0IF003FFC,L03FEF8I07TFE0FFCI03EFF8J0IF007FFC,L01FEFCI03XF8I07EFFK0IF80IF8,M0FEFC8001XFI027EFEK07FF81IF8,M0FEFCCI0WFCI067EFCK07FFC3IF,M07EFEEI03VF8I0FFEFCK07MF,M01EFEFI01VFI01FFEFL07LFE,O07CFJ0UFEI03F7CM07LFC,Q0F8I07TF8I03FO03LF8J07C2061FC10183FI0E00602043FD811F010207E,N0FFCFC8001TFI027F7FEL03LF8J0462063871C18E1C01B007020E0618319830206,N07FEFCCI0SFEI067EFFCL01LFK0462066031E18C06013007820E0618310838206,N03FEFEEI03RF8I0EFEFF8L01KFEK0462066019B1980601E006C21B0618319868206,N01IFEFI01RFI01EJFN0KFCK07C206401J980201E0066213061831F84C207E,O0FF7EF8800QFC0023EFDFEN0KF8K06620640198D98020360063211861831E0CC206,O03F38FCC003PF80067E39F8N03IFEL04220660198798060234061E3F86183160FE206,P0E06FCEI0OFEI0E7EC0CO01IF8L0433043031838C0C061C060E60C6083I182206,P01FEFEF8007NFC003EFEFFQ07FEM06630C18E1818718033C060660C60C711903306,P0IF7EFCC01NF0067EFDFFEg07C1F80FC18083F001E40602404407E10F013E7E,P07FF7EFEE007LFC00EFCFDFFC,P03FF207EF803LF003EFC09FF8,Q0FF0F7EFC00KFE007EFDE1FE,R0C7IF7E003JF800FDIFC6,R01FFBC7FI0IFE001FC7BFF,R07FF817BI03FF8001BF07FFC,R07FFCFCK0FEK07E7FFC,R01FF3FBFO01F3F1FF,U07F7F8N03FDFC,T01FEFF8N03FEFF,T07FDFFO01FF7FC,T03FBFFP0JF8,V07FCP07FC,V0FFK06CJ01FE,V03J02J04I018,,::::^FS^FX^";
                    std=std+"^CF0,30";
                    std=std+"^FO220,200^FDALFA SERVIZI S.R.L.^FS";
                    std=std+"^CF0,20";
                    std=std+"^FO240,247^FDVIA ESEMPIO,1 - PAESE^FS";
                    std=std+"^FO300,275^FD00100 Esempio (EX)^FS";
                    std=std+"^FO240,303^FDIscr. C.C. Esempio prot 00000/0000^FS";
                    std=std+"^FO300,331^FDIscr. REA 0000000^FS";
                    std=std+"^FO320,356^FDC.Fisc. 00000000000^FS";
                    std=std+"^FO280,380^FDPart. IVA 00000000000^FS";
                    break;
            }
            // From here the layout is shared: a document box, a recipient box with a side caption,
            // an agent box and a destination box, each 220 dots high, in two bands starting at 468
            // and 688.
            std=std+"^FO101,468^GB260,220,1^FS";
            std=std+"^CF0,20";
            std=std+"^FO110,480^FDTipo Numero e Data Doc.^FS";
            std=std+"^CF0,23";
            if(dataOrder.get("MAIN_raggruppamento").equals("G3"))
                std=std+"^FO110,520^FDDocumento di trasporto^FS";
            else
                std=std+"^FO110,520^FDDocumento di trasporto^FS";
            // The number printed is docNumberComar or docNumberRent as left in dataOrder, which
            // endSaveData may have advanced for a value pass.
            switch (dataOrder.get("codeDitta"))
            {
                case "1":
                    std=std+"^FO110,550^FDNum "+dataOrder.get("docNumberComar")+"/"+dataOrder.get("year")+"^FS";
                    break;
                case "2":
                    std=std+"^FO110,550^FDNum "+dataOrder.get("docNumberRent")+"/"+dataOrder.get("year")+"^FS";
                    break;
            }
            std=std+"^FO110,580^FDDel "+dataOrder.get("today")+"^FS";
            std=std+"^FO110,610^FDOre "+dataOrder.get("ora")+"^FS";
            std=std+"^FO361,468^GB50,220,1^FS";
            std=std+"^CF0,25";
            // ^A0B draws the caption rotated so that it runs up the narrow 50-dot column.
            std=std+"^FO375,550^A0B^FDDestinatario^FS";
            std=std+"^CF0,20";
            // ^FB wraps the next field in a 250-dot block of up to four lines, which keeps long
            // names inside the 260-dot box.
            std=std+"^FB250,4,,";
            std=std+"^FO415,490^FDSpett.le "+dataOrder.get("MAIN_ragSoc")+"^FS";
            std=std+"^FO415,550^FD"+dataOrder.get("MAIN_indirizzo")+"^FS";
            std=std+"^FO415,575^FD"+dataOrder.get("MAIN_cap")+" - "+dataOrder.get("MAIN_citta")+" ("+dataOrder.get("MAIN_provincia")+")^FS";
            std=std+"^FO415,600^FDCF/P.Iva: "+dataOrder.get("MAIN_piva_cf")+"^FS";
            std=std+"^FO415,625^FDCod cliente: "+dataOrder.get("MAIN_codeClient")+"^FS";
            std=std+"^FO411,468^GB260,220,1^FS";
            std=std+"^FO101,688^GB260,220,1^FS";
            std=std+"^CF0,20";
            std=std+"^FO110,700^FDAgente - Automezzo^FS";
            std=std+"^CF0,23";
            std=std+"^FO110,740^FD"+dataOrder.get("name")+"^FS";
            std=std+"^FO110,780^FD TARGA: "+dataOrder.get("targa")+"^FS";
            std=std+"^FO361,688^GB50,220,1^FS";
            std=std+"^CF0,25";
            std=std+"^FO375,750^A0B^FDDestinazione^FS";
            std=std+"^CF0,20";
            std=std+"^FB250,4,,";
            std=std+"^FO415,710^FDSpett.le "+dataOrder.get("DEST_ragSoc")+"^FS";
            std=std+"^FO415,770^FD"+dataOrder.get("DEST_indirizzo")+"^FS";
            std=std+"^FO415,795^FD"+dataOrder.get("DEST_cap")+" - "+dataOrder.get("DEST_citta")+" ("+dataOrder.get("DEST_provincia")+")^FS";
            // When recipient and destination share both name and address, the destination's tax
            // code and code lines are left out.
            if(dataOrder.get("MAIN_ragSoc").equals(dataOrder.get("DEST_ragSoc"))
                    && dataOrder.get("MAIN_indirizzo").equals(dataOrder.get("DEST_indirizzo")))
                std=std+"^FO415,820^FD^FS";
            else
            {
                std=std+"^FO415,820^FDCF/P.Iva: "+dataOrder.get("DEST_piva_cf")+"^FS";
                std=std+"^FO415,845^FDCod dest.: "+dataOrder.get("destSave")+"^FS";
            }
            std=std+"^FO411,688^GB260,220,1^FS";
            // Heading x positions 110, 180, 350, 390, 450, 510, 570 and 610 match the article row
            // fields above, so a column moved in one place has to move in both.
            std=std+"^FO101,908^GB570,50,1^FS";
            std=std+"^CF0,20";
            std=std+"^FO110,935^FDCodice^FS";
            std=std+"^FO180,935^FDDescrizione^FS";
            std=std+"^FO350,935^FDQta^FS";
            std=std+"^FO390,935^FDUM^FS";
            std=std+"^FO450,935^FDPrezzo^FS";
            std=std+"^FO510,935^FDSubtot^FS";
            std=std+"^FO570,935^FDIVA^FS";
            std=std+"^FO610,935^FDNAT^FS";
            // The article rows built earlier go in after the headings; the first of them was
            // placed at 970.
            std=std+stampaArticoli;
            // G3 documents print "/" in place of prices and totals. They also add a notice line,
            // chosen by codeDitta and by one specific client code. The last line then sits one row
            // lower.
            if(dataOrder.get("MAIN_raggruppamento").equals("G3"))
            {
                y=y+70;
                std=std+"^FB350,4,,";
                if(dataOrder.get("codeDitta").equals("1"))
                    std=std+"^FO110,"+String.valueOf(y)+"^FDMerce consegnata per conto di Gamma srl - Via Esempio 3 - 00100 Esempio(EX)^FS";
                else if(dataOrder.get("MAIN_codeClient").equals("1489"))
                    std=std+"^FO110,"+String.valueOf(y)+"^FDMerce consegnata per conto di Delta srl - Via Esempio, 4 - 00100 Esempio(EX)^FS";
                else
                    std=std+"^FO110,"+String.valueOf(y)+"^FDMerce consegnata per conto di Epsilon srl - Via Esempio 5 - 00100 Esempio(EX)^FS";
                y2=y2+70;
                footer4=footer4+70;
            }
            else
            {
                // elenco delle fatture sospese del cliente
                boolean comar=dataOrder.get("codeDitta").equals("1");
                std=std+"^FB350,4,,";
                std=std+"^CF0,22";
                // Outside G3, each pending invoice of the current company is listed below the
                // articles. Each one moves the rows and the totals boxes down by 70 (the last line
                // was moved for it above), and the pending total and a note follow.
                for (String fattura : fatture.get(comar ? "COMAR" : "RENT"))
                {
                    std=std+"^CF0,20^FO90,"+String.valueOf(y)+"^FD"+fattura+"^FS";
                    y=y+70;
                    y2=y2+70;
                    System.out.println("PRIMA RIGA"+y2);
                }
                // The pending total is printed as stored in TOT_COMAR or TOT_RENT, with a note 35
                // dots lower. Neither line moves y2, and the note lands 25 dots above the totals
                // grid.
                std=std+"^FO110,"+String.valueOf(y)+"^FDTotale sospesi: "+dataOrder.get(comar ? "TOT_COMAR" : "TOT_RENT")+"^FS";
                y=y+35;
                std=std+"^FO110,"+String.valueOf(y)+"^FDescluso l'importo dello scontrino odierno.^FS";
            }
            // Totals grid: two rows of 100-dot boxes from y2, a third row at y2+200, signatures at
            // y2+300 and the payment bar at y2+400.
            std=std+"^FO101,"+String.valueOf(y2)+"^GB90,100,1^FS";
            std=std+"^FO110,"+String.valueOf(y2+10)+"^FDColli^FS";
            std=std+"^CF0,30";
            System.out.println("IMPO4 ->"+impo4T);
            System.out.println("IMPO10 ->"+impo10T);
            System.out.println("IMPO22 ->"+impo22T);
            // VAT per rate is the rate times the VAT base, unrounded. Example: impo22T 10.00 gives
            // 2.20, and ivapTotale is the sum of the three rates.
            Double impo4Totale=0.04*impo4T;//iva 4
            Double impo10Totale=impo10T*0.1;//iva 10
            Double impo22Totale=impo22T*0.22;//iva 22
            Double ivapTotale=impo4Totale+impo10Totale+impo22Totale;
            // The package count comes from colliComar, colliComarValue, colliRent or
            // colliRentValue, chosen by company and by the pass's VALUE flag.
            switch (dataOrder.get("codeDitta"))
            {
                case "1":
                    if(dataOrder.get("COMAR_VALUE").equals("NO"))
                        std=std+"^FO110,"+String.valueOf(y2+30)+"^FD"+dataOrder.get("colliComar")+"^FS";
                    else
                        std=std+"^FO110,"+String.valueOf(y2+30)+"^FD"+dataOrder.get("colliComarValue")+"^FS";
                    break;
                case "2":
                    if(dataOrder.get("RENT_VALUE").equals("NO"))
                        std=std+"^FO110,"+String.valueOf(y2+30)+"^FD"+dataOrder.get("colliRent")+"^FS";
                    else
                        std=std+"^FO110,"+String.valueOf(y2+30)+"^FD"+dataOrder.get("colliRentValue")+"^FS";
                    break;
            }
            if(dataOrder.get("MAIN_raggruppamento").equals("G3")){
                std=std+"^CF0,20";
                std=std+"^FO191,"+String.valueOf(y2)+"^GB100,100,1^FS";
                std=std+"^FO201,"+String.valueOf(y2+10)+"^FDImp. 4%^FS";
                std=std+"^CF0,30"; //   / Tutto G3
                std=std+"^FO201,"+String.valueOf(y2+30)+"^FD / ^FS";
                std=std+"^CF0,18";
                std=std+"^FO291,"+String.valueOf(y2)+"^GB100,100,1^FS";
                std=std+"^FO301,"+String.valueOf(y2+10)+"^FDImp. 10%^FS";
                std=std+"^CF0,30";
                std=std+"^FO301,"+String.valueOf(y2+30)+"^FD / ^FS";
                std=std+"^CF0,18";
                std=std+"^FO391,"+String.valueOf(y2)+"^GB100,100,1^FS";
                std=std+"^FO401,"+String.valueOf(y2+10)+"^FDImp. 22%^FS";
                std=std+"^CF0,30";
                std=std+"^FO401,"+String.valueOf(y2+30)+"^FD / ^FS";
                std=std+"^CF0,18";
                std=std+"^FO491,"+String.valueOf(y2)+"^GB180,100,1^FS";
                std=std+"^FO501,"+String.valueOf(y2+10)+"^FDTot. Imponibile^FS";
                std=std+"^CF0,30";
                std=std+"^FO501,"+String.valueOf(y2+30)+"^FD / ^FS";

                std=std+"^CF0,18";
                std=std+"^FO101,"+String.valueOf(y2+100)+"^GB90,100,1^FS";
                std=std+"^FO191,"+String.valueOf(y2+100)+"^GB100,100,1^FS";
                std=std+"^FO201,"+String.valueOf(y2+110)+"^FDIVA 4%^FS";
                std=std+"^CF0,30";
                std=std+"^FO201,"+String.valueOf(y2+130)+"^FD / ^FS";
                std=std+"^CF0,18";
                std=std+"^FO291,"+String.valueOf(y2+100)+"^GB100,100,1^FS";
                std=std+"^FO301,"+String.valueOf(y2+110)+"^FDIVA 10%^FS";
                std=std+"^CF0,30";
                std=std+"^FO301,"+String.valueOf(y2+130)+"^FD / ^FS";
                std=std+"^CF0,18";
                std=std+"^FO391,"+String.valueOf(y2+100)+"^GB100,100,1^FS";
                std=std+"^FO401,"+String.valueOf(y2+110)+"^FDIVA 22%^FS";
                std=std+"^CF0,30";
                std=std+"^FO401,"+String.valueOf(y2+130)+"^FD / ^FS";
                std=std+"^CF0,18";
                std=std+"^FO491,"+String.valueOf(y2+100)+"^GB180,100,1^FS";
                std=std+"^FO501,"+String.valueOf(y2+110)+"^FDTot. IVA^FS";
                std=std+"^CF0,30";
                std=std+"^FO501,"+String.valueOf(y2+130)+"^FD / ^FS";

                std=std+"^CF0,18";
                std=std+"^FO101,"+String.valueOf(y2+200)+"^GB170,100,1^FS";
                std=std+"^FO110,"+String.valueOf(y2+210)+"^FDIncasso Imm.^FS";
                std=std+"^CF0,30";
                std=std+"^FO110,"+String.valueOf(y2+230)+"^FD / ^FS";

                std=std+"^CF0,18";
                std=std+"^FO271,"+String.valueOf(y2+200)+"^GB170,100,1^FS";
                std=std+"^FO281,"+String.valueOf(y2+210)+"^FDResiduo a pagare.^FS";
                std=std+"^CF0,30";
                std=std+"^FO281,"+String.valueOf(y2+230)+"^FD / ^FS";

                std=std+"^CF0,18";
                std=std+"^FO441,"+String.valueOf(y2+200)+"^GB230,200,1^FS";
                std=std+"^FO451,"+String.valueOf(y2+210)+"^FDTotale documento^FS";
                std=std+"^CF0,50";
                std=std+"^FO460,"+String.valueOf(y2+260)+"^FD / ^FS";

                std=std+"^CF0,18";
                std=std+"^FO101,"+String.valueOf(y2+300)+"^GB170,100,1^FS";
                std=std+"^FO110,"+String.valueOf(y2+310)+"^FDFirma conducente^FS";

                std=std+"^FO271,"+String.valueOf(y2+300)+"^GB170,100,1^FS";
                std=std+"^FO281,"+String.valueOf(y2+310)+"^FDFirma destinatario^FS";
                // The firma value is inserted as raw ZPL right after the field origin, with no
                // ^FD, so the stored value has to carry its own field data command.
                std=std+"^FO275,"+String.valueOf(y2+310)+dataOrder.get("firma")+"^FS";

                std=std+"^FO101,"+String.valueOf(y2+400)+"^GB570,50,1^FS";
                std=std+"^FO110,"+String.valueOf(y2+417)+"^FDPagamento:^FS";
                std=std+"^CF0,25";
                std=std+"^FO205,"+String.valueOf(y2+415)+"^FD"+dataOrder.get("method")+"^FS";
                std=std+"^CF0,18";
                std=std+"^CFA,13";
                std=std+"^FO110,"+String.valueOf(y2+460)+
                        "^FDCONTROLLARE LA VOSTRA RAGIONE SOCIALE, COD.FISC E P.IVA. INDICATI NELLA PRESENTE^FS";
                std=std+"^FO110,"+String.valueOf(y2+472)+
                        "^FDSI DECLINA OGNI RESPONSABILITA' PER EVENTUALI INESATTEZZE (ART.41 DPR 899/72)^FS";
                std=std+"^FO110,"+String.valueOf(y2+484)+
                        "^FDASSOLVE GLI OBBLIGHI DI CUI ALL'ART.62 COMMA 1. DEL D.L. 24/01/2012 N.1, CONVERTITO^FS";

                // The last legal line sits at footer4, which stays 496 dots below y2 because both
                // grew by the same steps. Example: with no invoices and no articles, y2 is 1030,
                // the lines fall at 1490, 1502 and 1514, and footer4 is 1526.
                std=std+"^FO110,"+String.valueOf(footer4)+
                        "^FDCON LE MODIFICAZIONI DELLA LEGGE 24/03/2012 N.27. VALIDITA' DEL CONTRATTO: ANNUALE^FS";
                std=std+"^XZ";
            }
            else
            {
                // Top grid row: the printed taxable amount per rate and their sum. These are
                // impo4, impo10 and impo22, not the VAT bases.
                std=std+"^CF0,18";
                std=std+"^FO191,"+String.valueOf(y2)+"^GB100,100,1^FS";
                std=std+"^FO201,"+String.valueOf(y2+10)+"^FDImp. 4%^FS";
                std=std+"^CF0,30";
                std=std+"^FO201,"+String.valueOf(y2+30)+"^FD"+
                        Utility.formattingValue(String.valueOf(impo4))+"^FS";
                std=std+"^CF0,18";
                std=std+"^FO291,"+String.valueOf(y2)+"^GB100,100,1^FS";
                std=std+"^FO301,"+String.valueOf(y2+10)+"^FDImp. 10%^FS";
                std=std+"^CF0,30";
                std=std+"^FO301,"+String.valueOf(y2+30)+"^FD"+
                        Utility.formattingValue(String.valueOf(impo10))+"^FS";
                std=std+"^CF0,18";
                std=std+"^FO391,"+String.valueOf(y2)+"^GB100,100,1^FS";
                std=std+"^FO401,"+String.valueOf(y2+10)+"^FDImp. 22%^FS";
                std=std+"^CF0,30";
                std=std+"^FO401,"+String.valueOf(y2+30)+"^FD"+
                        Utility.formattingValue(String.valueOf(impo22))+"^FS";
                std=std+"^CF0,18";
                std=std+"^FO491,"+String.valueOf(y2)+"^GB180,100,1^FS";
                std=std+"^FO501,"+String.valueOf(y2+10)+"^FDTot. Imponibile^FS";
                std=std+"^CF0,30";
                std=std+"^FO501,"+String.valueOf(y2+30)+"^FD"+
                        Utility.formattingValue(String.valueOf(impoT))+"^FS";

                // Second grid row: VAT per rate and the VAT total, each formatted by
                // Utility.formattingValue.
                std=std+"^CF0,18";
                std=std+"^FO101,"+String.valueOf(y2+100)+"^GB90,100,1^FS";
                std=std+"^FO191,"+String.valueOf(y2+100)+"^GB100,100,1^FS";
                std=std+"^FO201,"+String.valueOf(y2+110)+"^FDIVA 4%^FS";
                std=std+"^CF0,30";
                std=std+"^FO201,"+String.valueOf(y2+130)+"^FD"+
                        Utility.formattingValue(String.valueOf(impo4Totale))+"^FS";
                std=std+"^CF0,18";
                std=std+"^FO291,"+String.valueOf(y2+100)+"^GB100,100,1^FS";
                std=std+"^FO301,"+String.valueOf(y2+110)+"^FDIVA 10%^FS";
                std=std+"^CF0,30";
                std=std+"^FO301,"+String.valueOf(y2+130)+"^FD"+
                        Utility.formattingValue(String.valueOf(impo10Totale))+"^FS";
                std=std+"^CF0,18";
                std=std+"^FO391,"+String.valueOf(y2+100)+"^GB100,100,1^FS";
                std=std+"^FO401,"+String.valueOf(y2+110)+"^FDIVA 22%^FS";
                std=std+"^CF0,30";
                std=std+"^FO401,"+String.valueOf(y2+130)+"^FD"+
                        Utility.formattingValue(String.valueOf(impo22Totale))+"^FS";
                std=std+"^CF0,18";
                std=std+"^FO491,"+String.valueOf(y2+100)+"^GB180,100,1^FS";
                std=std+"^FO501,"+String.valueOf(y2+110)+"^FDTot. IVA^FS";
                std=std+"^CF0,30";
                std=std+"^FO501,"+String.valueOf(y2+130)+"^FD"+Utility.formattingValue(String.valueOf(ivapTotale))+"^FS";

                // Third grid row: the advance collected and the residue to pay; the document total
                // box beside them spans two rows.
                std=std+"^CF0,18";
                std=std+"^FO101,"+String.valueOf(y2+200)+"^GB170,100,1^FS";
                std=std+"^FO110,"+String.valueOf(y2+210)+"^FDIncasso Imm.^FS";
                std=std+"^CF0,30";
                // Shows the company's remaining advance, or "0,00" when it is missing or empty.
                std=std+"^FO110,"+String.valueOf(y2+230)+"^FD"+ (dataOrder.get("codeDitta").equals("1") ?
                        (dataOrder.get("accontoComar")!=null && !dataOrder.get("accontoComar").isEmpty()?
                                Utility.formattingValue(String.valueOf(dataOrder.get("accontoComar")))
                                :"0,00")
                        :

                        (dataOrder.get("accontoRent")!=null && !dataOrder.get("accontoRent").isEmpty()?
                                Utility.formattingValue(String.valueOf(dataOrder.get("accontoRent")))
                                :"0,00")) +"^FS";

                std=std+"^CF0,18";
                std=std+"^FO271,"+String.valueOf(y2+200)+"^GB170,100,1^FS";
                std=std+"^FO281,"+String.valueOf(y2+210)+"^FDResiduo a pagare.^FS";
                std=std+"^CF0,30";
                // The residue is the rounded VAT plus the rounded taxable total, minus the
                // advance, and it is shown as 0 when that is 0.2 or less. Example: total 30.50
                // with advance 30.40 leaves 0.10, printed as 0; with advance 20 it shows 10.50.
                // The advance has to parse as a number here.
                std=std+"^FO281,"+String.valueOf(y2+230)+"^FD" + (dataOrder.get("codeDitta").equals("1")?
                        Utility.formattingValue(
                                String.valueOf(
                                        (Utility.mathRound(ivapTotale)+
                                        Utility.mathRound(Double.valueOf(impoT))) -
                                        Double.parseDouble(dataOrder.get("accontoComar")) <=
                                                0.2 ? 0 :
                                                Utility.mathRound(ivapTotale)+
                                        Utility.mathRound(Double.valueOf(impoT))-
                                        Double.parseDouble(dataOrder.get("accontoComar")))) :
                        Utility.formattingValue(String.valueOf(
                                (Utility.mathRound(ivapTotale)+
                                        Utility.mathRound(Double.valueOf(impoT)))-
                                        Double.parseDouble(dataOrder.get("accontoRent")) <=
                                        0.2 ? 0 :
                                Utility.mathRound(ivapTotale)+
                                Utility.mathRound(Double.valueOf(impoT))-
                                Double.parseDouble(dataOrder.get("accontoRent"))))) +"^FS";

                std=std+"^CF0,18";
                // This box is 200 dots high and fills the right side of the signature row, from x
                // 441 to 671.
                std=std+"^FO441,"+String.valueOf(y2+200)+"^GB230,200,1^FS";
                std=std+"^FO451,"+String.valueOf(y2+210)+"^FDTotale documento^FS";
                std=std+"^CF0,50";
                // The document total is the rounded VAT plus the rounded taxable total; the same
                // sum is stored as tot_doc below.
                std=std+"^FO460,"+String.valueOf(y2+260)+"^FD"+
                        Utility.formattingValue(
                                String.valueOf(
                                        Utility.mathRound(ivapTotale)+
                                                Utility.mathRound(Double.valueOf(impoT))
                                ))+"^FS";

                std=std+"^CF0,18";
                std=std+"^FO101,"+String.valueOf(y2+300)+"^GB170,100,1^FS";
                std=std+"^FO110,"+String.valueOf(y2+310)+"^FDFirma conducente^FS";

                std=std+"^FO271,"+String.valueOf(y2+300)+"^GB170,100,1^FS";
                std=std+"^FO281,"+String.valueOf(y2+310)+"^FDFirma destinatario^FS";
                std=std+"^FO275,"+String.valueOf(y2+310)+dataOrder.get("firma")+"^FS";

                std=std+"^FO101,"+String.valueOf(y2+400)+"^GB570,50,1^FS";
                std=std+"^FO110,"+String.valueOf(y2+417)+"^FDPagamento:^FS";
                std=std+"^CF0,25";
                std=std+"^FO205,"+String.valueOf(y2+415)+"^FD"+dataOrder.get("method")+"^FS";
                std=std+"^CF0,18";
                // ^CFA,13 switches to the small font A for the legal lines, which are spaced 12
                // dots apart.
                std=std+"^CFA,13";
                std=std+"^FO110,"+String.valueOf(y2+460)+
                        "^FDCONTROLLARE LA VOSTRA RAGIONE SOCIALE, COD.FISC E P.IVA. INDICATI NELLA PRESENTE^FS";
                std=std+"^FO110,"+String.valueOf(y2+472)+
                        "^FDSI DECLINA OGNI RESPONSABILITA' PER EVENTUALI INESATTEZZE (ART.41 DPR 899/72)^FS";
                std=std+"^FO110,"+String.valueOf(y2+484)+
                        "^FDASSOLVE GLI OBBLIGHI DI CUI ALL'ART.62 COMMA 1. DEL D.L. 24/01/2012 N.1, CONVERTITO^FS";

                std=std+"^FO110,"+String.valueOf(footer4)+
                        "^FDCON LE MODIFICAZIONI DELLA LEGGE 24/03/2012 N.27. VALIDITA' DEL CONTRATTO: ANNUALE^FS";
                std=std+"^XZ";
            }
            // disconnectAndSave posts this text and adds it to zplString. getBytes uses the
            // platform default charset, which is UTF-8 on Android.
            zplHistory = std;
            configLabel = std.getBytes();
            // These values feed the saved JSON. endSaveData also subtracts tot_doc from the
            // company's advance after the save.
            dataOrder.put("tot_iva",String.valueOf(ivapTotale));
            dataOrder.put("tot_imponibile",String.valueOf(impoT));
            // residuo follows the same 0.2 rule as the printed residue box.
            if(dataOrder.get("codeDitta").equals("1"))
                dataOrder.put("residuo",String.valueOf(Utility.mathRound(ivapTotale)+
                        Utility.mathRound(Double.valueOf(impoT))-
                        Double.parseDouble(dataOrder.get("accontoComar")) <=
                        0.2 ? 0 :
                        Utility.mathRound(ivapTotale)+
                                Utility.mathRound(Double.valueOf(impoT))-Double.parseDouble(dataOrder.get("accontoComar"))));
            else
                dataOrder.put("residuo",String.valueOf(Utility.mathRound(ivapTotale)+
                        Utility.mathRound(Double.valueOf(impoT))-
                        Double.parseDouble(dataOrder.get("accontoRent")) <=
                        0.2 ? 0 :
                        Utility.mathRound(ivapTotale)+
                                Utility.mathRound(Double.valueOf(impoT))-Double.parseDouble(dataOrder.get("accontoRent"))));
            dataOrder.put("tot_doc",String.valueOf(Utility.mathRound(ivapTotale)+
                    Utility.mathRound(Double.valueOf(impoT))));

            // The label is ZPL, so the printer language is set to zpl before the label is sent.
            // The label and totals are already built, so a failure here only makes the method
            // return null.
            SGD.SET("device.languages", "zpl", connection);
        } catch (ConnectionException e) {
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return configLabel;
    }

    /**
     * Runs the second-copy job on a new thread that prepares its own Looper, so the job can use
     * handlers and toasts off the main thread. It hands over macAddress, the labels collected in
     * zplString, dataOrder as the passes left it, and fatture.
     */
    public void startNewLooper(){
        // avviare qui quindi una nuova copia di ClassPrintOrderSecondCopy
        Utility.longToastSuccess(context,"STAMPA DELLA SECONDA COPIA IN CORSO!");
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        ClassPrintOrderSecondCopy secondCopy=
                                new ClassPrintOrderSecondCopy(macAddress,context,zplString,dataOrder,fatture);
                        secondCopy.doConnectionTest();
                        // Looper.loop blocks this thread until its looper is quit, so the line
                        // after it runs only then.
                        Looper.loop();
                        Looper.myLooper().quit();
                    }
                });

        thread.start();
    }
}
