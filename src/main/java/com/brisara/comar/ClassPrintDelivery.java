/*
 * Builds one ZPL document for an order and sends it over Bluetooth to a Zebra printer. The
 * document has a letterhead, recipient and destination boxes, one row per item, per-rate tax
 * totals, signature boxes and a payment line. doConnectionTest drives the flow: connect opens the
 * link and detects the printer, sendTestLabel checks that the printer is ready, getConfigLabel
 * builds the bytes, and disconnect closes the link, stops the progress dialog and shows a toast.
 * The connection, printer and printed fields carry state between these steps. getConfigLabel also
 * moves the layout coordinate fields and writes its computed totals back into the order map.
 */
package com.brisara.comar;

import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class ClassPrintDelivery {
    /**
     * Set by doConnectionTest from connect(), then read by sendTestLabel and getConfigLabel. It is
     * null whenever detection failed.
     */
    private ZebraPrinter printer = null;

    /**
     * The single link shared by every method. connect replaces it on each call and disconnect
     * closes it. getConfigLabel also sends configuration commands over it.
     */
    private Connection connection;

    /**
     * Y positions in printer dots for the sections below the item table, with itemRow as the y of
     * the next item row. getConfigLabel adds rowHeight to each of them once per item, so every
     * section slides down by 70 dots per row. With two items, the first items sit at 970 and 1040,
     * primaRiga1 ends at 1170 and footer4 ends at 1666.
     */
    int itemRow = 970, rowHeight = 70, primaRiga1 = 1030, primaRiga2 = 1040, primaRiga3 = 1060,
            secondaRiga1 = 1130, secondaRiga2 = 1140, secondaRiga3 = 1160, terzaRiga1 = 1230, terzaRiga2 = 1240,
            terzaRiga3 = 1260, terzaRigaTotDoc = 1290, quartaRiga1 = 1330, quartaRiga2 = 1340,
            pagamentoBox = 1430, pagamentoLabel = 1447, pagamentoType = 1445, footer1 = 1490, footer2 = 1502,
            footer3 = 1514, footer4 = 1526;
    /**
     * Sum of the unit price of each priced item, not multiplied by quantity. It is added to inside
     * getConfigLabel's item loop.
     */
    double totPrize = 0;
    /**
     * Becomes true only after the label bytes have been written. disconnect reads it to decide
     * whether to show the success toast.
     */
    boolean printed = false;
    String macAddress;
    Context context;
    /**
     * Order header values read by key while the label is built. getConfigLabel also puts the
     * computed totals into this same map object.
     */
    Map<String, String> dataOrder;
    /**
     * Each element becomes one table row on the label, printed in list order.
     */
    ArrayList<ModelDataOrder> modelDataOrders;

    /**
     * Only stores the arguments and opens no link. Because the map reference itself is kept,
     * totals that getConfigLabel writes appear in the caller's map.
     */
    public ClassPrintDelivery(String macAddress, Context context, Map<String, String> dataOrder, ArrayList<ModelDataOrder> modelDataOrders) {
        this.macAddress = macAddress;
        this.context = context;
        this.dataOrder = dataOrder;
        this.modelDataOrders = modelDataOrders;
    }

    /**
     * Either path ends in disconnect: sendTestLabel closes in its finally block, and a failed
     * connect has already closed the link.
     */
    void doConnectionTest() {
        printer = connect();
        // A null printer can mean either that open failed or that detection failed. connection is
        // non-null here in both cases, because connect assigns it before trying to open.
        if (printer != null) {
            sendTestLabel();
        } else if (connection.isConnected()) {
            disconnect();
        }

    }

    /**
     * Returns a printer only when the link opened and both the language detection and the SGD
     * query succeeded. On any failure it waits one second, closes the link through disconnect and
     * returns null.
     */
    public ZebraPrinter connect() {
        ZebraPrinter printer = null;
        connection = null;
        connection = new BluetoothConnection(macAddress);
        // The MAC address is saved before the open attempt, so it is stored even when the printer
        // cannot be reached.
        SettingsHelper.saveBluetoothAddress(context, macAddress);

        try {
            connection.open();

        } catch (ConnectionException e) {
            Log.e("MAC ADRRES => ", macAddress);
            Log.e("CONNECTION ERROR => ", e.toString());
            // After this close, the isConnected check below decides whether detection is attempted
            // at all.
            DemoSleeper.sleep(1000);
            disconnect();

        }

        // Detection runs only on an open link. Otherwise printer stays null.
        if (connection.isConnected()) {
            try {
                // The factory talks to the printer to pick its control language. A language it
                // does not recognise raises ZebraPrinterLanguageUnknownException.
                ZebraPrinter instance = ZebraPrinterFactory.getInstance(connection);
                // The value read here is discarded. The call is still a round trip, so a
                // ConnectionException from it fails the whole connect.
                SGD.GET("device.languages", connection);
                // Assigned only after both calls above return, so either exception leaves the
                // result null.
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
     * Closing also stops the progress dialog, and shows the order-success toast only once the note
     * was written. This runs on every path that calls it, including a failed connect, as long as a
     * connection object exists. A failed close only logs.
     */
    public void disconnect() {
        try {
            if (connection != null) {
                connection.close();
                Utility.stopDialog();
                if (printed)
                    Utility.longToastSuccess(context, context.getResources().getString(R.string.ORDER_SUCCESS));
            }
        } catch (ConnectionException e) {
            Log.e("Error => ", e.toString());
        }
    }

    /**
     * Writes the label only when the printer reports ready to print. Whatever happens, the finally
     * block calls disconnect, which stops the dialog and decides the toast from printed.
     */
    private void sendTestLabel() {
        try {
            // Returns null for printers without Link-OS support. In that case the status is read
            // through the basic printer interface instead.
            ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);

            PrinterStatus printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();
            // When the printer is not ready, nothing is sent and printed stays false. The link
            // still closes and the dialog stops, but no toast is shown.
            if (printerStatus.isReadyToPrint) {
                byte[] configLabel = getConfigLabel();
                // The bytes are null when getConfigLabel swallowed a ConnectionException, and then
                // nothing is written.
                if (configLabel != null) {
                    connection.write(configLabel);
                    // Set only after write returns. A write that throws skips this line and goes
                    // to the catch.
                    printed = true;
                }

            }
            // Keeps the link open for 1.5 s after the write, before the finally block closes it.
            DemoSleeper.sleep(1500);
            if (connection instanceof BluetoothConnection) {
                ((BluetoothConnection) connection).getFriendlyName();
                DemoSleeper.sleep(500);
            }
        } catch (ConnectionException e) {
            Log.e("Error => ", e.toString());
            Utility.smallToastDanger(context, e.toString());
        } finally {

            // Closes on every exit, including when a write throws. A ConnectionException is shown
            // as an error toast, and no success toast follows.
            disconnect();
        }
    }

    /**
     * Returns the whole ZPL document as bytes, or null if a ConnectionException occurs while the
     * printer is being configured. The method first switches the printer to ZPL. It then builds
     * the item rows while summing totals, and advances the coordinate fields. After that it emits
     * the fixed header and totals sections using those coordinates, and finally stores the totals
     * in dataOrder. Other exceptions, such as a bad number in a price or quantity, are not caught
     * here and reach sendTestLabel's finally.
     */
    private byte[] getConfigLabel() {
        byte[] configLabel = null;
        // Accumulators for this call: the taxable total, the taxable totals for the 4, 10 and 22
        // rates, and the VAT total derived from them.
        double tot_imponibile=0, tot_tot_4perc=0, tot_tot_10perc=0, tot_tot_22perc=0, tot_IVA=0;
        try {
            printer.getPrinterControlLanguage();
            // The document is made of ZPL commands, so the printer language is set first. A
            // ConnectionException here skips the rest of the method and the result stays null.
            SGD.SET("device.languages", "zpl", connection);
            // qtaArticolo collects the ZPL for all item rows, which is appended after the table
            // header. percImp holds the rate text of the current item.
            String qtaArticolo = "",percImp="";
            double subtot=0;
            for (int i=0;i<modelDataOrders.size();i++){
                ModelDataOrder modelDataOrder = modelDataOrders.get(i);
                // A rate set on the order overrides each item's own rate. A missing key, or the
                // literal text "null", falls back to the rate of the item.
                if (dataOrder.get("IVA")==null || dataOrder.get("IVA").equals("null")){
                    percImp = modelDataOrder.getIvaArticle();
                }else{
                    percImp = dataOrder.get("IVA");
                }
                // A price of "/" marks an item without a price. Its subtotal is 0 and it adds
                // nothing to any total.
                if (!modelDataOrder.getPriceRecived().equals("/")) {
                    // Price text such as "€ 2,50" loses the euro sign and the spaces, and its
                    // decimal comma becomes a point, giving 2.5. With a quantity of "3", the
                    // subtotal is 7.5.
                    subtot = Double.parseDouble(modelDataOrder.getPriceRecived().replace("€", "").trim().replace(",", ".")) * (Double.parseDouble(modelDataOrder.getQtaToDelivery()));
                    tot_imponibile = tot_imponibile + subtot;
                }else{
                    subtot = 0;
                }

                // Every field of the row shares the y value itemRow. The x values match the column
                // headings placed at y 935, and the code column shows the code after
                // Utility.getKey.
                qtaArticolo = qtaArticolo+"^FO10,"+String.valueOf(itemRow)+"^FD"+ Utility.getKey(modelDataOrder.getCodeArticle())+"^FS";
                // ^FB sets a field block (150 dots wide, up to four lines) for the description
                // field that follows.
                qtaArticolo = qtaArticolo+"^FB150,4,,";
                qtaArticolo = qtaArticolo+"^FO80,"+String.valueOf(itemRow)+"^FD"+modelDataOrder.getDescArticle()+"^FS";
                qtaArticolo = qtaArticolo+"^FO250,"+String.valueOf(itemRow)+"^FD"+modelDataOrder.getQtaToDelivery()+"^FS";
                qtaArticolo = qtaArticolo+"^FO290,"+String.valueOf(itemRow)+"^FDCTx1CT^FS";
                // The price is printed as text, without the euro sign but keeping the comma. An
                // unpriced item prints "/".
                qtaArticolo = qtaArticolo+"^FO350,"+String.valueOf(itemRow)+"^FD"+modelDataOrder.getPriceRecived().replace("€", "").trim()+"^FS";
                // The subtotal is formatted from Java's double text, for example "7.5" or "0.0".
                qtaArticolo = qtaArticolo+"^FO410,"+String.valueOf(itemRow)+"^FD"+ Utility.formattingValue(String.valueOf(subtot))+"^FS";
                qtaArticolo = qtaArticolo+"^FO470,"+String.valueOf(itemRow)+"^FD"+percImp+"^FS";
                qtaArticolo = qtaArticolo+"^FO510,"+String.valueOf(itemRow)+"^FD-^FS";

                // -- totale complessivo
                if (!modelDataOrder.getPriceRecived().equals("/")){
                    // Adds the unit price once per item, whatever the quantity.
                    totPrize = totPrize + Double.parseDouble(modelDataOrder.getPriceRecived().replace("€","").trim().replace(",","."));
                }

                // -- totale imponibile per IVA
                switch (percImp) {
                    // The cases match exact text only. A rate such as "5" or "4.0" still counts
                    // toward tot_imponibile, but adds to no per-rate box and to no VAT.
                    case "4":
                        if (!modelDataOrder.getPriceRecived().equals("/")){
                            // Recomputes the same price × quantity subtotal as above and adds it
                            // to the total for its rate.
                            subtot = Double.parseDouble(modelDataOrder.getPriceRecived().replace("€","").trim().replace(",",".")) *(Double.parseDouble(modelDataOrder.getQtaToDelivery()));
                            tot_tot_4perc = tot_tot_4perc + subtot;
                        }
                        break;
                    case "10":
                        if (!modelDataOrder.getPriceRecived().equals("/")){
                            subtot = Double.parseDouble(modelDataOrder.getPriceRecived().replace("€","").trim().replace(",",".")) *(Double.parseDouble(modelDataOrder.getQtaToDelivery()));
                            tot_tot_10perc = tot_tot_10perc + subtot;
                        }
                        break;
                    case "22":
                        if (!modelDataOrder.getPriceRecived().equals("/")){
                            subtot = Double.parseDouble(modelDataOrder.getPriceRecived().replace("€","").trim().replace(",",".")) *(Double.parseDouble(modelDataOrder.getQtaToDelivery()));
                            tot_tot_22perc = tot_tot_22perc + subtot;
                        }
                        break;
                }


                // Moves every lower section down one row height. Starting from 970 and 1030, after
                // one item itemRow is 1040 and primaRiga1 is 1100.
                itemRow = itemRow+rowHeight;
                primaRiga1 = primaRiga1+rowHeight;
                primaRiga2 = primaRiga2+rowHeight;
                primaRiga3 = primaRiga3+rowHeight;
                secondaRiga1 = secondaRiga1+rowHeight;
                secondaRiga2 = secondaRiga2+rowHeight;
                secondaRiga3 = secondaRiga3+rowHeight;
                terzaRiga1 = terzaRiga1+rowHeight;
                terzaRiga2 = terzaRiga2+rowHeight;
                terzaRiga3 = terzaRiga3+rowHeight;
                terzaRigaTotDoc = terzaRigaTotDoc+rowHeight;
                quartaRiga1 = quartaRiga1+rowHeight;
                quartaRiga2 = quartaRiga2+rowHeight;
                pagamentoBox = pagamentoBox+rowHeight;
                pagamentoLabel = pagamentoLabel+rowHeight;
                pagamentoType = pagamentoType+rowHeight;
                footer1 = footer1+rowHeight;
                footer2 = footer2+rowHeight;
                footer3 = footer3+rowHeight;
                footer4 = footer4+rowHeight;
            }
            // ^XA opens the format, and ^LL sets the label length to one row height below the last
            // footer line. With no items this gives 1526 + 70 = 1596. With two items it gives
            // 1736.
            String etLength = "^XA ^LL"+String.valueOf(footer4+rowHeight);

            // company letterhead
            switch (dataOrder.get("codeDitta")) {
                // codeDitta selects the letterhead: "2" and "1" each have one, and any other value
                // adds none while the body stays at the same coordinates. A null value makes the
                // switch throw NullPointerException, which this method does not catch.
                case "2":
                    // ^GFA draws a graphic field from the embedded hex data at x 10, y 180. The
                    // text block for this letterhead sits to its right, at x 230.
                    etLength = etLength+"^FO10,180^GFA,4075,4075,25,,::g02,Y07FF,V07MF8,U0PFA8,T0RF8,S03RFE,S0TFC,R01UF8,R0KFCI0MFE,Q03JF8K07LF,Q07IF8M01KFC,P01FFCQ07JF,P07FES0JF8,P0FFCS01JF,O01FF8T03IFC,O03FEV07FFE,O0FF8V03IF8,N01FFX07FF8,N03FCX03FFE,N07F8X01IF,M03FFS038K07FF8,M0FFER01FEK01FFE,L01FF8R01FEL0IFL088,L03FF4R01FE3K03FF8J0238,L07FET0IF8J01FFCJ01FF,L0FFCT0IF8K0FFCJ01FE2,K01FF8T07FF8K07FEJ01FF3,K03FFU07FF8K03FFK0IF,K07FCT01FFEL01FFCJ0IF8,K07F8T03FFCM0FFCJ0IF8,K07FU01FFCM07FEJ0IF,K0FET079FFEM03FEJ0FFC,J01FES07FF1FEM01FEI03FFC,J03FER01IF0FFN0FC0013FFC,J07FCR03IF87FN07C01JFE,J07F8Q017IF07F8P07FFCFF,I01FFS0FF1C03F8P07FF8FEI04,I01FFR01FC1043FCO07IF87F,I01FER03F807C3FFCN0IFC07F,I03FCP0C01JFE1FFEN0FC1403F809E,I03F8O01FF1KF1FFEJ01001F80183F803E,I07F8O03FF9KF8IF04I01E1FC3FE3FFC7E,I07FP03FFCKF8IF04I03F1FE3FF1FFE7E,I0FEO01IFEKF87FC1F801FFDKF9IF7C,I0FEO03FBJFE1FC3E07FC0BFFEKF9JFC,001FCI01K03E0FF8001FCI07F00IFEKF8JF8,001F80017K0FE07F8001F8I0FE01FDFF7FE3F8JF,003F8003FJ01FC07FC087F8I0FE03F07F0C01FDJF,003F8003FC0381FC3FFC787FJ07E63F03FI01LFA,007F0023F93FF1FDFFE3IFEJ0JFE07F8003LF8,007E00C3FC7FF9JF07IFDJ07IFE0FFC1E3MFC,00FE0BC1FCIFDIFC1JFBJ07IFE7FFDPFE,00FE07C1FEIFDFFE07EFFEFJ0FFE70TFE,00FC47E0NF80FC7FBF8007FF801FCRFE,00FFC3F0NF00FC003F800IFC0BF0FE7FF1LFE,00FBE3E0FFE0JF01FC003FC01IFC03C0FE3F81LFE,01FBE3E07FC07F3F93F8001FC0FECFE07C0FFI01LF8,01FBE1FC7FC07F3JFI01FE0FC0FE0FC0FF800MF,01F1F1FC3F803FDIFCJ0FF0FC0FF0FC0FFC001LF8,03F1F9FE3F803F9IF8J0FF1FC07F0FC0DCJ0LF8,03E1IFE1FC03F83FEK07F1F807F8FC1DK0LF,03E1IFC1FE03F83FCK07F9F807F8IFDI083KFE,03E3IF81FC03F8N0FFBF003F8IFJ023KFE,07F3IF80FF03F84M07IF803FC7FEI01207KF,07C7FEF80FF03F8L0FF3IFC01FC3FCI07807JFCC,07C7FC7F17F9FF8K0IFBJF89FC0EJ0FE07JFC2,07C7FE7F87JFK01IF9JFC1FEI0401FC00KF,07C33E7FC7IFEK03IFDKF0FFK01FC087IF78,07C03E7FC3IFCK03IFC7JF0FFK01FC005BFB3,0FC03IF43IFL07F0FC7FDFFC7CK01FE0011EB1,0F803FFE01FEM0FC0FE3F8FFE6L01FE001004,0F807IF01FCL01FC0FE3F87FFM01FE003004,0F81FF9F00CM01F81FF3F80FCM01FE002,0F81FF9FM01FF1F03FF3FC07N01FE,0F90FF9FM07FF9F0IF1FC07K07E01FE0040088,0F807F8F8L0IFE83F3F9FEM07E01FE,0F800F8F8K01JF0FE3F8FEM0FF81FF,0F800F9FK043JF9FC1FCFFL0IFC1FE,0F8007CCK0E3F0FF9F81FC7CK03IFC1FE,0F8007CK01E7E07IF09FE6L0JFD1FE,0F8007CK0BFFE0JF03FFL07FF3FE1FE,0F8003L07FFC0FFBF83FEL0FFE0FF1FE,0F8001K07IFCBFC3FDFEK01IFC0FF1FE,0F8001J01JFEFF03IFL03IFC07F9FE,0F800B8I07FF9IF807FFEL03IFC07F9FE,0F800F8I03FF0FFE01EFFCL03FDFC03F9FE,0F803F8I03FF07F007E7FM03F9FC01IFE,0F803FC17E1FF07F007E3EK0FC1F9FC01IFE,07801FC3FF8FF07F80FCL03FE1F9FE01IFE,07801FE7FFCFF03FC1FCL03FF1F8FE00IFE,07800FEIFE7F03JF8L03FF1F8FE00IFE,07800KFE7F81JFK0183FF9FC7F00IFE,07C007MF80IFEJ03FC3FFDFC7F80F9FE,07C007FE0FF3FC07FFK03FE1FFDFC3F8041FE,03C007FC07IFC001CK03FF1FFEFC3F8003FC,03C003FC03FDFCO01FF9FBFFC1F8003FC,03C003FC03F9FEM04007F9F1FFC1F8003FC,03C001FC01FCFEM0FF83F9F1FFC1FI03FC,03E001FE01FCFFI08001FFE3FCF8FFC0CI07F8,03EI0FE01FC7F001800JF9FEF87FC04I07F8,03EI0FF01FC7F01FC00JF9FEF83FEK07F8,03FI0FF85FC7C01FC01JFEIF83FEK07F8,01FI07FC3FC3001FE31FE7FE7FF83FC4I01FF8,03FI07FC7F8I01IF3F81FE3FFC1FK01FF,00F8007JF8J0IFBF80FF1FFE0CK03FF,00F8003JFK07FFBF00FF0FFE1L03FF,007C003IFEK0IFBF007F07FFM03FE,00FE001IF8J03FFE3F807FA3FCM03FE,003E001FEL03FFC3F807F83EN03FE,003FI0FEL01FFC3F807F018N03FC,001F800F8L01FFE3FC07FQ03F8,001FE00C18I07F89FE1FE07EQ07F8,I0FF80078001FFC0FF1FF0FEQ07F8,I0IF00F8001FFE0FF0JFCQ0FF,I07FFE3FC003FFE07F87IFQ01FF,I03IFBFC037IF07FC3FFEQ03FE,I03KFC3KF07F81FF8Q07FE,I01JFE47KF83FDCFFR0FFE,I01JF833FF07F81FFE3EQ01FFC,I01JFCF3FF03FC1FFES03FFC,J0LFBFF03FC0IFS07FF8,J03KF9FE01FC0FFES07FF8,J03KF8FF01FE07F8S07FF,J01KFC7F00FE03ET0FFE,K0KFC7F80FFW0FFC,K0KFE3F807FW0FF8,K0KFE3F807FW0FF,K07JFE3FC07F8U03FE,K03KF3FC03EV03FC,K01IF7F9FC03CV07FC,L0IF7F9FE018V0FF,L0IF3FCFEX01FE2,L07FF3FCFFX03FC,K043FF3FC7FX07F8,L09FF9FE7CX0FF,M0FFDFF3X01FE,M07FEFFY01FC,M03IFEY03F8,N0IF8Y0FF,N07FCg0FC,N03FCY01F8,O0FEY07F,O0FFCX0FE,O03FFW03FC,O01FF8U01FF84,P0IFU03FF,O017FFCS01FFE,Q0IFCQ02IFC,Q07IF82O07IF,Q01JFCN03JF,R07KFL07JF8,R01UFC,S07TF,S01SF,T03QF,U01OF,W01KFE,,::^FS^FX";
                    etLength = etLength+"^CF0,30";
                    etLength = etLength+"^FO230,180^FDDITTA ESEMPIO UNO^FS";
                    etLength = etLength+"^CF0,20";
                    etLength = etLength+"^FO230,227^FDVIA ESEMPIO,1 - CITTA' ESEMPIO^FS";
                    etLength = etLength+"^FO230,255^FD00000 Esempio (EX)^FS";
                    etLength = etLength+"^FO230,283^FDIscr. C.C. Esempio prot 00000/0000^FS";
                    etLength = etLength+"^FO230,311^FDIscr. REA 0000000^FS";
                    etLength = etLength+"^FO230,336^FDC.Fisc. 00000000000^FS";
                    etLength = etLength+"^FO230,360^FDPart. IVA 00000000000^FS";
                    break;
                // This letterhead starts higher, at y 50. It adds three more graphic fields at y
                // 275 or 285, a rule at y 365 and two text lines, all above the boxes that start
                // at y 468.
                case "1":
                    etLength = etLength+"^FO10,50^GFA,5225,5225,25,,::gH08018,gG01C03C01C,gG03E07E03C,X01C03F07F07E008,X01E07F8FF9FF03C,X03F8NF8FC,V0803PF9FE,V0E07RFE018,U01F87SF0F8,U01FETFBFC,U03XFC,U03XFE,S0783XFE07,S0FE7NF83NFE1F,S0NF8L03NF,S0MF8N03MF8,S0LF8P01LF8,R01KFCJ07FFCJ03KF8,P01C1JFCI07LFEI07JF8,P03LFI07NFE001JFC7C,P03KF8007FF8J01FFE003KFC,P03KF003FEN0FFC00KFE,P03JF801FEP0FF803JFE,P03JF007FR0FE00JFE,P03IFC03F8R01F803IFE,P07IF00FCT07E01IFE,N07JFC03FU01F807FFE02,N07JF80FCK01F03FL03E03KF,N07IFE01FK023002N0F80KF,N07IFC07CK022002003CJ03E07IFE,N07IF81FK0C230060062J01F01IFE,N07FFE03EK0E33F07E04318I0780IFE,N07FFC0F8I0F8F3300600C11J03E07FFE,N07FF81FI018C59300600C130CI0F03FFE,L03JF03CI018647100600C3308I07C0FFE,L07IFE078003186679F87E0C2218I01E07IFC,L07IF81FI01982619C0020466183I0F03JF,L07IF03C00399826M07C6107I0781JF,L07FFE0780078CC22N0C431FI03C0JF,L07FFC0F001D8C66O046232J0E07FFE,L07FF81E00118638P03E620C00703FFE,L07FF83CI0106T0FA1800381FFE,L07FF078008103T08E1I01C0FFE,L0FFE0FI0C1W063J0E0FFE,J03IFC1EI06138U066J0707FFC,J07IF81CI031EV06C0300383IFC,J03IF03801E31CV01806001C1IFE,J03IF07002319X0C0C401E0IFE,J03FFE0E00418CX0618200E0IFC,J03FFC1E0060CY0318300707FFC,J01FF81C00304g030380383FFC,J01FF83800184g0606C03C3FFC,J01FF07J0C8gH0C401C1FF8,J07FF0700C078gG018020E0FF8,I03FFE0E00F83gH03002070FFE,001IFC1C00DFgI060020707FFC,001IFC1C0067CgJ07C0387IF8,I0IF838006CgJ03F80183IF8,I0IF87I038gJ0F1801C1IF,I07FF0700418gJ01BI0E1IF,I07FF0E01E18gK0EI0E0FFE,I07FE0E01308gK06I070FFE,I03FE1C021gM0CI0707FE,I03FC1C061FgL08I0387FC,I0FFC3803AgQ0387FC,003FF83801EgQ01C3FF,01IF870087gQ01C3BFC,01IF8701038gQ0C007F,01IF0701008gQ0E0E3F8,00IF0E03gT0E7FBF8,00FFE0E03EgS04FF9F,007FE0C0678gP07C1FF9F,003FE1C041EgO03FF3FF9E,003FE1CI06gO07KF9E,003FC18gS0LFBC,007FC38gR01IFE3FBC,01FFC38gP0F03IFE3F7E,03FF83gO01FE07IFC1E7F8,0IF87gO07FE07IF981FFC,0IF87gM0JFE0F1FF9C1IF,07FF87gL03JFC1E1FF0C1IF,07FF87gL07JFC1C3FF0E1FFE,03FF06gK01FF9FFC1C3FE0E1FFE,01FF06gK03FF1FFC383FE0E1FFC,01FF0EgG07E007FE1FF8387FE061FF8,00FF0Eg01FF00FFC1FF8707FC061FF8,01FF0EI0FFU03FF80FF81FF8707FC060FF,03FE0C00IFCQ01F0IF81FF83FF0F07FC070FF,07FE0C03IFEQ07F9IFC3FF03FF0E0FFC070FF8,0FFE0C0FFEFFP01LFC3FF03FF1E0FF8070FFE,3FFE1C3FF07FO0KF9FFC7FE07FF3C0FF8070IF,3FFE1CFFE07FN0LF1FFC7FE07FF781FF8070IF81FFE19FFC07FM01LF1FF87FE0JF81FF0070IFC0FFE13FF807EM01FFEFFE1FF87FE0JF01FC0070IF807FE07FF80FEM01FFCFFE3FF8FFC1IFE018I030IF,03FE0IF01FC001FF003FF8FFC3FF0FFC1IFCL030FFE,01FE1FFE03FC00IFC03FF0FFC3FF1FFC3IF8L030FFC,01FE3FFE01F003IFE03FF0FFC7FF3FFE7BFFM030FF8,03FE7FFCK0FF8FF07FE1FF87FF7JF1F8M030FF8,07FE7FFCJ01FE0FF87FE1FF87IFBFFEP030FF8,07FEIF8J03FE0FF87FC1FF87IF1FF8P030FFC,0FFDIF8J07FC1FF8FFC3FF07FFE0FFQ030FFE,1FFDIFK0FF83FF8FFC3FF07FFCT070IF,3FF9IFJ01FF87FF8FF83FF07FF8T070IF81FFBIFJ03FF87FF9FF87FE07FFU070IFC0FFBFFEJ03FF07FFBFF87FE03F8U070IF807F7FFEJ07FF0LF07FEY070IF,03F7FFEJ07FF0LF07FEY070FFE,00F7FFEJ0FFE0LF0FFCV0F0070FF8,00F7FFCJ0FFE07KF0FCV011E060FF,01F7FFCI01FFE07JFE08W0118060FF,03F7FFCI01FFE03JFEY0110061FF,03E7FFCI03FFE07JFg01F80E1FF8,07E7FFCI07FFE07F06gH03E0E1FFC,0FF7FFCI0IFE0FEgM0E1FFE,1FF7FFE001E7FF1FCgM0C1FFE,0FF3FFE003C3JFgK0FC1C3IF,03F3IF00F83IFCgJ07F81C3FFE,01F9IFC7F00IFgK03201C3FFC,0079KFE003F8gK01A0183FF,003CKF8gQ060387FE,003E7IFEgR030387F8,007F1IF8gQ0C10307FC,007F87FCgQ01E00707FC,00FFEgT013C070FFE,01FFEgT0226060FFE,01IF06gR03260E0IF,03IF07gR01E40E1IF,00IF07gS03C1C1IF8,003FF83gT081C1IF,I0FF838gT0183FFC,I03F818gT0383FF,I07FC1CgT0307FC,I07FC1CgT0707FC,I07FE0EgP02I060FFC,I0FFE07I0EgL01840E0FFE,I0IF07003BgL08E41C1FFE,001IF0380618gJ010381C1FFE,001IF8380418gJ03I0383IF,001IF81C049gK02200383IF,I03FFC1C044gK03420707IF,J07FE0E06C2gK0C40E07FF8,J01FE07038F8gJ06C0E0FFC,J03FF078018CgH03E381C1FF8,J03FF0380304gH06300381FF8,J03FF81C020CgH04180783FF8,J07FFC0E02088gG06080707FF8,J07FFC0F03318gG01080E07FFC,J07FFE0701E3gI0901C0IFC,J07IF038006gG0C0703C1IFC,J03IF81C00CgG04020781IFC,K01FF80E0180EX022I0F03IF8,L07FC0701811X033001E07FE,L07FE07804218V0211803C0FFC,L07FF01C02618V0788C0781FFC,L0IF81E00411CU03EC00F03FFE,L0IFC07004326T0F11C01E07FFE,L0IFE03C02622S01998403C07FFE,L0JF01E01C327R010CC00780IFE,L0JF80FI0985CP05904401F01IFE,L01IFC07800I8P03C984003C07IFE,N0FFE03E00C8C078M0ECC8400780IF8,N0IF00F0079B01E4J018084CC01F01FFE,N0IF807C0010010F909F980867803E03FFE,N0IFC03E00300108188414186I0F807FFE,N0JF00F801C01081C8416102001F00IFE,N0JF803E002030F14841211I07C03IFE,N0JFC01F8I020816861F1E001F007IFE,N0KF007CI02181386319I07E01JFE,P07FF801F8I01C11862J01F803JFE,P07FFE007EJ0791862J0FE00IFC,P07IF001FCR07F801IFC,P07IFC007F8P01FC007IFC,P07JFI0FF8N01FF001JFC,P07JFC001FF8L01FF8007JFC,P07KFI03IF8001IFC001KF8,P07C3IFCI03NF8I07IFBF8,R03JF8I01LFJ01JF818,R01JFET0KF,R01KFCR07KF,R01LFCP07LF,R01MFCN07LFE,S0F8MFL0LFCFE,S0807XFC0E,U07XFC,U03XF8,U03F9TF7F8,U03E0SFE1F,U0180SFE07,X07F9NF3FC,X07E1FFBJFE1F8,X0380FF1FF1FE078,X03007E0FE0FC03,gG07807C078,gG030078038,gJ03001,,:::::::::^FS ";
                    etLength = etLength+"^FX ";
                    etLength = etLength+"^CF0,30 ";
                    etLength = etLength+"^FO230,50^FDDitta Esempio Due^FS ";
                    etLength = etLength+"^CF0,20 ";
                    etLength = etLength+"^FO230,87^FDCapitale Sociale Euro 0,00 i.v.^FS ";
                    etLength = etLength+"^FO230,115^FDvia Esempio, 2 00000, Esempio (EX)^FS ";
                    etLength = etLength+"^FO230,143^FDTel. 00.00.00.000 - FAX 00.00.00.000^FS ";
                    etLength = etLength+"^FO230,171^FDC.F. 00000000000 P.Iva. 00000000000^FS ";
                    etLength = etLength+"^FO230,196^FDRegistro imprese Esempio N000000^FS ";
                    etLength = etLength+"^FO230,220^FDR.E.A. N0000000^FS ";
                    etLength = etLength+"^FO60,275^GFA,5225,5225,25,J01IFN01FFE,I01KFL01JFE,I0MFK0LFC,003MFCI03MF,00OFI0NFC,01OFC03OF,03PF0PF8,07JF001IF9IFE07JFC,0JFJ01KFCI03IFE,1IFCK03IFEK07IF,1IFM0IF8K01IF8,3FFEM03FEM0IF8,3FFCM01F8M07FFC,7FF8N07N03FFC,7FFJ07FEK03FCI01FFE,7FEI03IFCI01IF8I0FFE,FFEI07JFI07IFCI07FE,FFCI0KF801JFEI07FF,FFC001KFE03KFI03FF,FFC003LF07KF8003FF,FF8007IF0FF9FF1IFC003FF,FF8007FFC01IF803FFC001FF,FF8007FF8007FF001FFC001FF,FF800IFI03FEI0FFE001FF,7F800FFEI01FCI0FFE001FF,7F800FFEJ0F8I07FE001FF,7F800FFEJ0FJ07FE001FE,7FC007FEJ06J07FE001FE,3FC007FEO07FE003FE,:1FE003FEO07FE003FC,1FE003FFO07FC007FC,0FF001FFO07FC007F8,07F800FF8N07FC00FF8,07FC007FCN0FF800FF,03FC003FEN0FF801FF,01FE001FFN0FF001FE,00FF800FF8L01FF003FC,007FC003FEL01FE007F8,003FEI0FFL03FE00FF,001FF8003FCK07FC00FF,I0FFCI0FFK0FF801FE,I07FFI01FEI01FF003F8,I01FFCI03F8003FE007F,J0IFJ018007FC00FE,J03FFEM0FF801FC,K0IF8K03FF007F,K03IF8J0FFE00FE,L0JFI03FFC01F8,L03JF80IF003E,M0NFC00F,M01MFI0C,N03KFC,O03JF,P01FF8,,:::::gG01,K0401803F0387F00207,K0601807F8387F80605,K0E0180F383877C07048,K0F0180E003861E0F01,J01F0181C003860E0F8,J01B8181C3C3860E1D8,J0398181C3C3860E19C,J031C181C1C3860E38C,J07FC180E0C3861C3FE,J07FE180F1C3873C7FE,J0E0E1F87FC387F8707,J0C071F83F8387F0E03,J04U02,^FS";
                    etLength = etLength+"^FO230,275^GFA,5225,5225,25,,::::::Q0IF,O07KFC,N0FFEI03FF,M07FM0FC,L03FO0FC,L0FP01F,K03CQ03C,K0FS0F,J038S03C,J0FU0E,I01CU03,I038U01C,I07W0E,I0CW03,0018W018,003Y0C,006Y0E,00CY06,008Y03,018Y01,018Y018,03K01T018,030FE3C3F3FDFEFF3C38CF0C,060E71C612ECE4713C3CC70C,060631C61064E0311C1C8704,060631C710E0E0711C3C4706,060E21C7C0E0C0303E3EC706,060661C7E0E0F87C263EC706,060661C1F0E0787C2626C706,060631C070E0E0302607C706,060E11C03060E0707F03C706,060E11C0306062304703C706,060631C430E0E2704723C706,020E71EFF0F0EC78C7F1CF0C,030FE3E3E1F1EEF8C7F1CF0C,01gG08,018Y018,018Y03,00CY03,00EY06,006Y0E,003X018,0018W038,I0CW07,I07W0E,I038U018,J0EU03,J07U0E,J01CS038,K0FS0F,K03CQ078,L0F8O03E,L01FN01F8,M03F8K01FC,N07FFI0FFC,O03KF8,Q03,,::::::^FS";
                    etLength = etLength+"^FO400,285^GFA,5225,5225,25,,::O03KF8,N0NFE,M0QF,L0RFE,K03C0QFC,00FE1F80RF,007F7F80RFC,003E7F01SF,00387F01SFC,00103F01SFE,J03E03TF801,00701E03TFC02,00F01E03TFE,01F80C07UF,01F80C07F1IFE0E0FE30FF8,03FC040F803FFJ0FI07F8,07FEI0F001FEJ0EI07FC,07FEI0EI0FCI01CI07FC,0IF001CI078I018I07FE,0IF0018I038I01J03FE,0IF80180E0300E0100C03FF,0IFC0381F0101FI01F03FF,0IFC0303F8103FI03F03FF,0IFE0703F8103F8203F83FF,0IFC0703F8103F0203F03FF,0IFC0701F0101F0201F03FF,0IF80F80E0300C0300E01FE,0IF80F8I038I03J01FE,07FF80FCI078I038I01FE,07FF01FCI07CI078I01FC,03FF01FEI0FEI07CI01F8,01FF03FF803FF8007FI01F8,01FE03FFE0IFE007FC0E1F,00FE03NFE07KFE,007C07NFE0LFC,001C07NFC0LF8,I0OFC300KFE,I07NFCI0KFC,I01NF8001KF,J07MF8001JFC,J01MF8003JF,K07LFE00JFC,L0RFE,L01QF,N0NFE,O07KF8,,::^FS";
                    // A box 525 dots wide, 0 tall and 5 thick prints as a horizontal rule.
                    etLength = etLength+"^FO10,365^GB525,0,5,^FS";
                    etLength = etLength+"^CF0,22";
                    etLength = etLength+"^FO60,390^FDBrioches di pasticceria - Primi e secondi piatti^FS";
                    etLength = etLength+"^FO80,420^FDVerdure - Snack salati - Succhi di Frutta^FS";
                    break;
            }

            // The first band of boxes, each 220 dots tall: document data in 260 dots, a 50-dot
            // label column and the recipient in 260 dots. Together they cover x 1 to 571.
            etLength = etLength+"^FO1,468^GB260,220,1^FS";
            etLength = etLength+"^CF0,18";
            etLength = etLength+"^FO10,480^FDTipo Numero e Data Doc.^FS";
            etLength = etLength+"^CF0,23";
            etLength = etLength+"^FO10,520^FDFattura Acc.^FS";
            etLength = etLength+"^FO10,550^FDNum "+dataOrder.get("docNumber")+"^FS";
            // Date and time come from the device clock at the moment of building, not from the
            // order map.
            etLength = etLength+"^FO10,580^FDDel "+new SimpleDateFormat("dd/MM/yyyy").format(new Date())+"^FS";
            etLength = etLength+"^FO10,610^FDOre "+new SimpleDateFormat("HH:mm").format(new Date())+"^FS";

            etLength = etLength+"^FO261,468^GB50,220,1^FS";
            etLength = etLength+"^CF0,25";
            // ^A0B prints the heading rotated 90 degrees, so it fits the 50-dot column.
            etLength = etLength+"^FO275,550^A0B^FDDestinatario^FS";
            etLength = etLength+"^CF0,18";

            // Sets the same 250-dot, four-line field block for the recipient text at x 315.
            etLength = etLength + "^FB250,4,,";

            // Map values are concatenated directly, so a missing key prints the text "null" on the
            // label.
            etLength = etLength+"^FO315,490^FDSpett.le "+dataOrder.get("MAIN_ragSoc")+"^FS";
            etLength = etLength+"^FO315,550^FD"+dataOrder.get("MAIN_indirizzo")+"^FS";
            etLength = etLength+"^FO315,575^FD"+dataOrder.get("MAIN_cap")+" - "+dataOrder.get("MAIN_citta")+" ("+dataOrder.get("MAIN_provincia")+")^FS";
            etLength = etLength+"^FO315,600^FDCF/P.Iva: "+dataOrder.get("MAIN_piva_cf")+"^FS";

            etLength = etLength+"^FO311,468^GB260,220,1^FS";


            // The second band starts at 688 (468 + 220), with the same three-column layout for the
            // agent and the destination.
            etLength = etLength+"^FO1,688^GB260,220,1^FS";
            etLength = etLength+"^CF0,18";
            etLength = etLength+"^FO10,700^FDAgente - Automezzo^FS";
            etLength = etLength+"^CF0,23";
            etLength = etLength+"^FO10,740^FD"+dataOrder.get("name")+"^FS";

            etLength = etLength+"^FO261,688^GB50,220,1^FS";
            etLength = etLength+"^CF0,25";
            etLength = etLength+"^FO275,750^A0B^FDDestinazione^FS";
            etLength = etLength+"^CF0,18";
            etLength = etLength + "^FB250,4,,";
            etLength = etLength+"^FO315,710^FDSpett.le "+dataOrder.get("DEST_ragSoc")+"^FS";
            etLength = etLength+"^FO315,770^FD"+dataOrder.get("DEST_indirizzo")+"^FS";
            etLength = etLength+"^FO315,795^FD"+dataOrder.get("DEST_cap")+" - "+dataOrder.get("DEST_citta")+" ("+dataOrder.get("DEST_provincia")+")^FS";
            etLength = etLength+"^FO315,820^FDCF/P.Iva: "+dataOrder.get("DEST_piva_cf")+"^FS";
            etLength = etLength+"^FO311,688^GB260,220,1^FS";

            // The table header bar starts at 908 (688 + 220). Its column labels use the same x
            // positions as the item fields.
            etLength = etLength+"^FO1,908^GB570,50,1^FS";
            etLength = etLength+"^CF0,16";
            etLength = etLength+"^FO10,935^FDCodice^FS";
            etLength = etLength+"^FO80,935^FDDescrizione^FS";
            etLength = etLength+"^FO250,935^FDQta^FS";
            etLength = etLength+"^FO290,935^FDCF/UM^FS";
            etLength = etLength+"^FO350,935^FDPrezzo^FS";
            etLength = etLength+"^FO410,935^FDSubtot^FS";
            etLength = etLength+"^FO470,935^FDIVA^FS";
            etLength = etLength+"^FO510,935^FDNAT^FS";
            // The item rows start at 970, just below the header bar.
            etLength = etLength+qtaArticolo;
            // The first row of the totals grid: parcels, taxable amount for each rate, and the
            // total taxable amount. With no items it sits at 1030, and each item pushes it down by
            // 70.
            etLength = etLength+"^FO1,"+String.valueOf(primaRiga1)+"^GB90,100,1^FS";
            etLength = etLength+"^FO10,"+String.valueOf(primaRiga2)+"^FDColli^FS";
            etLength = etLength+"^CF0,30";
            etLength = etLength+"^FO10,"+String.valueOf(primaRiga3)+"^FD"+dataOrder.get("colli")+"^FS";
            etLength = etLength+"^CF0,18";
            etLength = etLength+"^FO91,"+String.valueOf(primaRiga1)+"^GB100,100,1^FS";
            etLength = etLength+"^FO101,"+String.valueOf(primaRiga2)+"^FDImp. 4%^FS";
            etLength = etLength+"^CF0,30";
            etLength = etLength+"^FO101,"+String.valueOf(primaRiga3)+"^FD"+ Utility.formattingValue(String.valueOf(tot_tot_4perc))+"^FS";
            etLength = etLength+"^CF0,18";
            etLength = etLength+"^FO191,"+String.valueOf(primaRiga1)+"^GB100,100,1^FS";
            etLength = etLength+"^FO201,"+String.valueOf(primaRiga2)+"^FDImp. 10%^FS";
            etLength = etLength+"^CF0,30";
            etLength = etLength+"^FO201,"+String.valueOf(primaRiga3)+"^FD"+Utility.formattingValue(String.valueOf(tot_tot_10perc))+"^FS";
            etLength = etLength+"^CF0,18";
            etLength = etLength+"^FO291,"+String.valueOf(primaRiga1)+"^GB100,100,1^FS";
            etLength = etLength+"^FO301,"+String.valueOf(primaRiga2)+"^FDImp. 22%^FS";
            etLength = etLength+"^CF0,30";
            etLength = etLength+"^FO301,"+String.valueOf(primaRiga3)+"^FD"+Utility.formattingValue(String.valueOf(tot_tot_22perc))+"^FS";
            etLength = etLength+"^CF0,18";
            etLength = etLength+"^FO391,"+String.valueOf(primaRiga1)+"^GB180,100,1^FS";
            etLength = etLength+"^FO401,"+String.valueOf(primaRiga2)+"^FDTot. Imponibile^FS";
            etLength = etLength+"^CF0,30";
            etLength = etLength+"^FO401,"+String.valueOf(primaRiga3)+"^FD"+Utility.formattingValue(String.valueOf(tot_imponibile))+"^FS";
            etLength = etLength+"^CF0,18";

            etLength = etLength+"^FO1,"+String.valueOf(secondaRiga1)+"^GB90,100,1^FS";
            etLength = etLength+"^FO91,"+String.valueOf(secondaRiga1)+"^GB100,100,1^FS";
            etLength = etLength+"^FO101,"+String.valueOf(secondaRiga2)+"^FDIVA 4%^FS";
            etLength = etLength+"^CF0,30";
            // VAT for each rate is its taxable total times the rate. For example, 7.5 at 10% gives
            // 0.75.
            etLength = etLength+"^FO101,"+String.valueOf(secondaRiga3)+"^FD"+Utility.formattingValue(String.valueOf(tot_tot_4perc*0.04))+"^FS";
            etLength = etLength+"^CF0,18";
            etLength = etLength+"^FO191,"+String.valueOf(secondaRiga1)+"^GB100,100,1^FS";
            etLength = etLength+"^FO201,"+String.valueOf(secondaRiga2)+"^FDIVA 10%^FS";
            etLength = etLength+"^CF0,30";
            etLength = etLength+"^FO201,"+String.valueOf(secondaRiga3)+"^FD"+Utility.formattingValue(String.valueOf(tot_tot_10perc*0.1))+"^FS";
            etLength = etLength+"^CF0,18";
            etLength = etLength+"^FO291,"+String.valueOf(secondaRiga1)+"^GB100,100,1^FS";
            etLength = etLength+"^FO301,"+String.valueOf(secondaRiga2)+"^FDIVA 22%^FS";
            etLength = etLength+"^CF0,30";
            etLength = etLength+"^FO301,"+String.valueOf(secondaRiga3)+"^FD"+Utility.formattingValue(String.valueOf(tot_tot_22perc*0.22))+"^FS";
            etLength = etLength+"^CF0,18";
            etLength = etLength+"^FO391,"+String.valueOf(secondaRiga1)+"^GB180,100,1^FS";
            etLength = etLength+"^FO401,"+String.valueOf(secondaRiga2)+"^FDTot. IVA^FS";
            etLength = etLength+"^CF0,30";
            // The VAT sum is printed here and computed again into tot_IVA on the next line, for
            // the document total and the map.
            etLength = etLength+"^FO401,"+String.valueOf(secondaRiga3)+"^FD"+Utility.formattingValue(String.valueOf((tot_tot_4perc*0.04)+(tot_tot_10perc*0.1)+(tot_tot_22perc*0.22)))+"^FS";
            tot_IVA = (tot_tot_4perc*0.04)+(tot_tot_10perc*0.1)+(tot_tot_22perc*0.22);
            etLength = etLength+"^CF0,18";

            etLength = etLength+"^FO1,"+String.valueOf(terzaRiga1)+"^GB170,100,1^FS";
            etLength = etLength+"^FO10,"+String.valueOf(terzaRiga2)+"^FDIncasso Imm.^FS";
            etLength = etLength+"^CF0,30";
            // The amount cashed immediately is always printed as 0,00, so the remaining amount
            // equals the document total.
            etLength = etLength+"^FO10,"+String.valueOf(terzaRiga3)+"^FD0,00^FS";
            etLength = etLength+"^CF0,18";
            etLength = etLength+"^FO171,"+String.valueOf(terzaRiga1)+"^GB170,100,1^FS";
            etLength = etLength+"^FO181,"+String.valueOf(terzaRiga2)+"^FDResiduo a pagare.^FS";
            etLength = etLength+"^CF0,30";

            // The remaining amount is taxable plus VAT. For example, 7.5 + 0.75 prints as
            // formatted 8.25.
            etLength = etLength+"^FO181,"+String.valueOf(terzaRiga3)+"^FD"+Utility.formattingValue(String.valueOf(tot_imponibile+tot_IVA))+"^FS";
            etLength = etLength+"^CF0,18";
            // This box is 200 dots tall, so it spans both the third and the fourth rows. The large
            // amount sits 60 dots below the box top.
            etLength = etLength+"^FO341,"+String.valueOf(terzaRiga1)+"^GB230,200,1^FS";
            etLength = etLength+"^FO351,"+String.valueOf(terzaRiga2)+"^FDTotale documento^FS";
            etLength = etLength+"^CF0,50";

            etLength = etLength+"^FO360,"+String.valueOf(terzaRigaTotDoc)+"^FD"+ Utility.formattingValue(String.valueOf(tot_imponibile+tot_IVA))+"^FS";
            etLength = etLength+"^CF0,18";

            // The signature boxes start at quartaRiga1, which is terzaRiga1 + 100. They fill the
            // space to the left of the lower half of the total box.
            etLength = etLength+"^FO1,"+String.valueOf(quartaRiga1)+"^GB170,100,1^FS";
            etLength = etLength+"^FO10,"+String.valueOf(quartaRiga2)+"^FDFirma conducente^FS";
            etLength = etLength+"^FO171,"+String.valueOf(quartaRiga1)+"^GB170,100,1^FS";
            etLength = etLength+"^FO181,"+String.valueOf(quartaRiga2)+"^FDFirma destinatario^FS";
            // The payment bar starts at terzaRiga1 + 200, where the total box ends.
            etLength = etLength+"^FO1,"+String.valueOf(pagamentoBox)+"^GB570,50,1^FS";
            etLength = etLength+"^FO10,"+String.valueOf(pagamentoLabel)+"^FDPagamento:^FS";
            etLength = etLength+"^CF0,25";
            etLength = etLength+"^FO105,"+String.valueOf(pagamentoType)+"^FD"+dataOrder.get("method")+"^FS";
            etLength = etLength+"^CF0,18";
            // Font A at size 13 is used for the four legal lines, which are spaced 12 dots apart.
            etLength = etLength+"^CFA,13";
            etLength = etLength+"^FO10,"+String.valueOf(footer1)+"^FDCONTROLLARE LA VOSTRA RAGIONE SOCIALE, COD.FISC E P.IVA. INDICATI NELLA PRESENTE^FS";
            etLength = etLength+"^FO10,"+String.valueOf(footer2)+"^FDSI DECLINA OGNI RESPONSABILITA' PER EVENTUALI INESATTEZZE (ART.41 DPR 899/72)^FS";
            etLength = etLength+"^FO10,"+String.valueOf(footer3)+"^FDASSOLVE GLI OBBLIGHI DI CUI ALL'ART.62 COMMA 1. DEL D.L. 24/01/2012 N.1, CONVERTITO^FS";
            etLength = etLength+"^FO10,"+String.valueOf(footer4)+"^FDCON LE MODIFICAZIONI DELLA LEGGE 24/03/2012 N.27. VALIDITA' DEL CONTRATTO: ANNUALE^FS";
            // ^XZ ends the format that ^XA opened.
            etLength = etLength+"^XZ";
            // The text is encoded with the platform default charset.
            configLabel = etLength.getBytes();
            // The totals are stored as unformatted double text, and only after the whole document
            // has been built. residuo and tot_doc hold the same sum.
            dataOrder.put("tot_iva", String.valueOf(tot_IVA));
            dataOrder.put("tot_imponibile", String.valueOf(tot_imponibile));
            dataOrder.put("residuo", String.valueOf(tot_imponibile+tot_IVA));
            dataOrder.put("tot_doc", String.valueOf(tot_imponibile+tot_IVA));
        } catch (ConnectionException ignored) {
        }
        // Null here means a ConnectionException was caught above, and sendTestLabel then writes
        // nothing.
        return configLabel;
    }

}
