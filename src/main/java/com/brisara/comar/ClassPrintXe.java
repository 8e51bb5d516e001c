/*
 * Connects over Bluetooth to a Zebra printer at the given MAC address, builds a ZPL
 * transport-document label from a list of ModelDataXe rows plus a carrier name, plate, date and
 * parcel count, and writes it to the printer. doConnectionTest drives the flow: connect opens the
 * connection and returns a printer only when language detection succeeds, then sendTestLabel reads
 * the printer status, asks getConfigLabel for the label bytes and writes them. The connection and
 * printer fields carry state between these methods, so getConfigLabel and sendTestLabel must run
 * only after connect has succeeded. Every path through doConnectionTest ends in disconnect, which
 * closes the connection.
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

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ClassPrintXe {
    /**
     * Replaced with a new BluetoothConnection by each connect call, configured by getConfigLabel,
     * written to by sendTestLabel and closed by disconnect.
     */
    private Connection connection;
    /**
     * Assigned only in doConnectionTest from connect's result; sendTestLabel and getConfigLabel
     * dereference it and are reached only when it is non-null.
     */
    private ZebraPrinter printer = null;
    /**
     * Rows of the product table, printed in list order with one row per element, 75 dots apart.
     */
    ArrayList<ModelDataXe> xeArray = new ArrayList<>();
    /**
     * targa and fullName fill the last two right-header lines, and date goes as given into the
     * Data e ora trasporto cell.
     */
    String macAddress, fullName, targa, date;
    Context context;
    /**
     * Printed as the value under N.Colli.
     */
    int total;

    /**
     * Overwritten by every constructor call, so it refers to the most recently created instance.
     */
    static ClassPrintXe instancePrintXe;

    /**
     * Only stores its arguments; no connection is made until doConnectionTest runs.
     */
    public ClassPrintXe(String macAddress, Context context,ArrayList<ModelDataXe> xeArray, String fullName, String targa,String date, int total) {
        this.macAddress = macAddress;
        this.context = context;
        this.xeArray = xeArray;
        this.fullName = fullName;
        this.targa = targa;
        this.date = date;
        this.total = total;
        instancePrintXe = this;
    }

    /**
     * The printer field is assigned here, so the label is sent only when connect returned a
     * printer; otherwise the connection is closed straight away.
     */
    void doConnectionTest() {
        printer = connect();
        if (printer != null) {
            sendTestLabel(xeArray, fullName, targa, date,total);
        } else {
            disconnect();
        }
    }

    public ZebraPrinter connect() {
        ZebraPrinter printer = null;
        connection = null;
        // The address is handed to SettingsHelper.saveBluetoothAddress before the open is tried,
        // so that call happens even when opening fails.
        connection = new BluetoothConnection(macAddress);
        SettingsHelper.saveBluetoothAddress(context, macAddress);
        try {
            connection.open();

        } catch (ConnectionException e) {
            // A failed open is logged, followed by a pause and a close; the isConnected check
            // below is then false and null is returned.
            Log.e("MAC ADRRES => ", macAddress);
            Log.e("CONNECTION ERROR => ", e.toString());
            DemoSleeper.sleep(1000);
            disconnect();
        }

        if (connection.isConnected() == true) {
            try {
                // getInstance detects the printer control language; an unknown language or a
                // connection error goes to the catches, which close the connection and leave
                // printer null.
                ZebraPrinter instance = ZebraPrinterFactory.getInstance(connection);
                SGD.GET("device.languages", connection);
                // only hand out the printer once the language query succeeded
                printer = instance;

            } catch (ConnectionException e) {
                DemoSleeper.sleep(1000);
                disconnect();
            } catch (ZebraPrinterLanguageUnknownException e) {
                DemoSleeper.sleep(1000);
                disconnect();

            }
        }
        // Returns the local variable, not the field; callers must store it themselves, as
        // doConnectionTest does.
        return printer;
    }

    /**
     * Utility.stopDialog is reached only when close returns without throwing; a failure to close
     * is only logged.
     */
    public void disconnect() {
        try {
            if (connection != null) {
                connection.close();
                Utility.stopDialog();
            }
        } catch (ConnectionException e) {

            Log.e("Error => ", e.toString());
        }
    }

    @SuppressWarnings("deprecation")
    private void sendTestLabel(ArrayList<ModelDataXe> xeArray, String fullName, String targa, String date, int total) {
        try {
            byte[] configLabel = null;
            // When createLinkOsPrinter gives null, the status is read through the base printer
            // instead.
            ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);
            PrinterStatus printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();

            // The label is built and sent only when the printer reports ready; the head-open,
            // paused and paper-out branches do nothing, so the method then just waits and
            // disconnects.
            if (printerStatus.isReadyToPrint) {
                configLabel = getConfigLabel(xeArray,fullName,targa,date,total);
                // getConfigLabel returns null after a connection error; returning here still runs
                // the finally block, so the connection is closed.
                if (configLabel == null) {
                    return;
                }
                // The write happens after this pause and only when Utility.isConnectingToInternet
                // reports connectivity; otherwise the label is dropped and a toast with the
                // NO_COPERTURA string is shown instead.
                DemoSleeper.sleep(3500);
                if (Utility.isConnectingToInternet(context)) {
                    connection.write(configLabel);
                } else {
                    Utility.smallToastDanger(context,
                            context.getResources().getString(R.string.NO_COPERTURA));
                }
            } else if (printerStatus.isHeadOpen) {
            } else if (printerStatus.isPaused) {
            } else if (printerStatus.isPaperOut) {
            }
            // These pauses run after the write and before finally closes the connection; the
            // result of getFriendlyName is not used.
            DemoSleeper.sleep(1500);
            if (connection instanceof BluetoothConnection) {
                ((BluetoothConnection) connection).getFriendlyName();
                DemoSleeper.sleep(500);
            }

        } catch (ConnectionException e) {
            // A connection error while reading status or writing is both logged and shown as a
            // toast; finally still disconnects.
            Log.e("Error => ", e.toString());
            Utility.smallToastDanger(context, e.toString());
        } finally {
            disconnect();
        }
    }

    /**
     * Builds the whole ZPL format as one string: header text and logo at fixed positions, then one
     * table row per item, then footer boxes whose y offsets all derive from start after the loop.
     * Returns null when switching the printer language fails.
     */
    private byte[] getConfigLabel(ArrayList<ModelDataXe> xeArray, String fullName, String targa, String date, int total) {
        byte[] configLabel = null;
        try {
            printer.getPrinterControlLanguage();
            // Switches the printer to ZPL before any ZPL text is sent; a ConnectionException here
            // skips all building and leaves the result null.
            SGD.SET("device.languages", "zpl", connection);
            // Item rows begin at y=513, just under the header boxes that span y=460 to 500;
            // marginLeft moves the code and description columns to x=90 and x=220, while the
            // quantity sits at fixed x=530.
            int start =513, marginLeft =10;
            String itemString="";
            for (ModelDataXe item: xeArray){
                // Each item adds three fields on the same y: the code, a description wrapped in a
                // 280-dot block of up to 4 lines, and the quantity followed by Cartoni. With three
                // items the rows land at y=513, 588 and 663, and start ends at 738.
                itemString += "^CF0,20"+ "^FO"+(80+marginLeft)+"," + start + "^FD" + item.getCode() + "^FS^";
                itemString += "^CF0,20^FB280,4,,"+ "^FO"+(210+marginLeft)+"," + start + "^FD" + item.getDescrition() + "^FS^";
                itemString += "^CF0,20"+ "^FO"+(310+220)+"," + start + "^FD" + item.getQta() + " Cartoni^FS^";
                System.out.println("ITEM ROW FOREACH => "+start );
                start += 75;
            }
            System.out.println("ITEM ROW => "+start );
            // Adds an 8-dot gap below the last row, so for three items the footer table starts at
            // y=746.
            start +=8;
            System.out.println("START FIRST CONTAINER => "+start );
            int height = 75;
            // The length below adds 250 + 140 + 75 to start, so two items give ^LL1136 and an empty
            // list ^LL986.
            String cpclConfigLabel = "^XA ";
            // label length: down to the signature row plus a margin
            cpclConfigLabel+= "^LL"+(start+250+140+height);
            //LOGO
            cpclConfigLabel+="^FO270,40^GFA,5225,5225,25,,::gH08018,gG01C03C01C,gG03E07E03C,X01C03F07F07E008,X01E07F8FF9FF03C,X03F8NF8FC,V0803PF9FE,V0E07RFE018,U01F87SF0F8,U01FETFBFC,U03XFC,U03XFE,S0783XFE07,S0FE7NF83NFE1F,S0NF8L03NF,S0MF8N03MF8,S0LF8P01LF8,R01KFCJ07FFCJ03KF8,P01C1JFCI07LFEI07JF8,P03LFI07NFE001JFC7C,P03KF8007FF8J01FFE003KFC,P03KF003FEN0FFC00KFE,P03JF801FEP0FF803JFE,P03JF007FR0FE00JFE,P03IFC03F8R01F803IFE,P07IF00FCT07E01IFE,N07JFC03FU01F807FFE02,N07JF80FCK01F03FL03E03KF,N07IFE01FK023002N0F80KF,N07IFC07CK022002003CJ03E07IFE,N07IF81FK0C230060062J01F01IFE,N07FFE03EK0E33F07E04318I0780IFE,N07FFC0F8I0F8F3300600C11J03E07FFE,N07FF81FI018C59300600C130CI0F03FFE,L03JF03CI018647100600C3308I07C0FFE,L07IFE078003186679F87E0C2218I01E07IFC,L07IF81FI01982619C0020466183I0F03JF,L07IF03C00399826M07C6107I0781JF,L07FFE0780078CC22N0C431FI03C0JF,L07FFC0F001D8C66O046232J0E07FFE,L07FF81E00118638P03E620C00703FFE,L07FF83CI0106T0FA1800381FFE,L07FF078008103T08E1I01C0FFE,L0FFE0FI0C1W063J0E0FFE,J03IFC1EI06138U066J0707FFC,J07IF81CI031EV06C0300383IFC,J03IF03801E31CV01806001C1IFE,J03IF07002319X0C0C401E0IFE,J03FFE0E00418CX0618200E0IFC,J03FFC1E0060CY0318300707FFC,J01FF81C00304g030380383FFC,J01FF83800184g0606C03C3FFC,J01FF07J0C8gH0C401C1FF8,J07FF0700C078gG018020E0FF8,I03FFE0E00F83gH03002070FFE,001IFC1C00DFgI060020707FFC,001IFC1C0067CgJ07C0387IF8,I0IF838006CgJ03F80183IF8,I0IF87I038gJ0F1801C1IF,I07FF0700418gJ01BI0E1IF,I07FF0E01E18gK0EI0E0FFE,I07FE0E01308gK06I070FFE,I03FE1C021gM0CI0707FE,I03FC1C061FgL08I0387FC,I0FFC3803AgQ0387FC,003FF83801EgQ01C3FF,01IF870087gQ01C3BFC,01IF8701038gQ0C007F,01IF0701008gQ0E0E3F8,00IF0E03gT0E7FBF8,00FFE0E03EgS04FF9F,007FE0C0678gP07C1FF9F,003FE1C041EgO03FF3FF9E,003FE1CI06gO07KF9E,003FC18gS0LFBC,007FC38gR01IFE3FBC,01FFC38gP0F03IFE3F7E,03FF83gO01FE07IFC1E7F8,0IF87gO07FE07IF981FFC,0IF87gM0JFE0F1FF9C1IF,07FF87gL03JFC1E1FF0C1IF,07FF87gL07JFC1C3FF0E1FFE,03FF06gK01FF9FFC1C3FE0E1FFE,01FF06gK03FF1FFC383FE0E1FFC,01FF0EgG07E007FE1FF8387FE061FF8,00FF0Eg01FF00FFC1FF8707FC061FF8,01FF0EI0FFU03FF80FF81FF8707FC060FF,03FE0C00IFCQ01F0IF81FF83FF0F07FC070FF,07FE0C03IFEQ07F9IFC3FF03FF0E0FFC070FF8,0FFE0C0FFEFFP01LFC3FF03FF1E0FF8070FFE,3FFE1C3FF07FO0KF9FFC7FE07FF3C0FF8070IF,3FFE1CFFE07FN0LF1FFC7FE07FF781FF8070IF81FFE19FFC07FM01LF1FF87FE0JF81FF0070IFC0FFE13FF807EM01FFEFFE1FF87FE0JF01FC0070IF807FE07FF80FEM01FFCFFE3FF8FFC1IFE018I030IF,03FE0IF01FC001FF003FF8FFC3FF0FFC1IFCL030FFE,01FE1FFE03FC00IFC03FF0FFC3FF1FFC3IF8L030FFC,01FE3FFE01F003IFE03FF0FFC7FF3FFE7BFFM030FF8,03FE7FFCK0FF8FF07FE1FF87FF7JF1F8M030FF8,07FE7FFCJ01FE0FF87FE1FF87IFBFFEP030FF8,07FEIF8J03FE0FF87FC1FF87IF1FF8P030FFC,0FFDIF8J07FC1FF8FFC3FF07FFE0FFQ030FFE,1FFDIFK0FF83FF8FFC3FF07FFCT070IF,3FF9IFJ01FF87FF8FF83FF07FF8T070IF81FFBIFJ03FF87FF9FF87FE07FFU070IFC0FFBFFEJ03FF07FFBFF87FE03F8U070IF807F7FFEJ07FF0LF07FEY070IF,03F7FFEJ07FF0LF07FEY070FFE,00F7FFEJ0FFE0LF0FFCV0F0070FF8,00F7FFCJ0FFE07KF0FCV011E060FF,01F7FFCI01FFE07JFE08W0118060FF,03F7FFCI01FFE03JFEY0110061FF,03E7FFCI03FFE07JFg01F80E1FF8,07E7FFCI07FFE07F06gH03E0E1FFC,0FF7FFCI0IFE0FEgM0E1FFE,1FF7FFE001E7FF1FCgM0C1FFE,0FF3FFE003C3JFgK0FC1C3IF,03F3IF00F83IFCgJ07F81C3FFE,01F9IFC7F00IFgK03201C3FFC,0079KFE003F8gK01A0183FF,003CKF8gQ060387FE,003E7IFEgR030387F8,007F1IF8gQ0C10307FC,007F87FCgQ01E00707FC,00FFEgT013C070FFE,01FFEgT0226060FFE,01IF06gR03260E0IF,03IF07gR01E40E1IF,00IF07gS03C1C1IF8,003FF83gT081C1IF,I0FF838gT0183FFC,I03F818gT0383FF,I07FC1CgT0307FC,I07FC1CgT0707FC,I07FE0EgP02I060FFC,I0FFE07I0EgL01840E0FFE,I0IF07003BgL08E41C1FFE,001IF0380618gJ010381C1FFE,001IF8380418gJ03I0383IF,001IF81C049gK02200383IF,I03FFC1C044gK03420707IF,J07FE0E06C2gK0C40E07FF8,J01FE07038F8gJ06C0E0FFC,J03FF078018CgH03E381C1FF8,J03FF0380304gH06300381FF8,J03FF81C020CgH04180783FF8,J07FFC0E02088gG06080707FF8,J07FFC0F03318gG01080E07FFC,J07FFE0701E3gI0901C0IFC,J07IF038006gG0C0703C1IFC,J03IF81C00CgG04020781IFC,K01FF80E0180EX022I0F03IF8,L07FC0701811X033001E07FE,L07FE07804218V0211803C0FFC,L07FF01C02618V0788C0781FFC,L0IF81E00411CU03EC00F03FFE,L0IFC07004326T0F11C01E07FFE,L0IFE03C02622S01998403C07FFE,L0JF01E01C327R010CC00780IFE,L0JF80FI0985CP05904401F01IFE,L01IFC07800I8P03C984003C07IFE,N0FFE03E00C8C078M0ECC8400780IF8,N0IF00F0079B01E4J018084CC01F01FFE,N0IF807C0010010F909F980867803E03FFE,N0IFC03E00300108188414186I0F807FFE,N0JF00F801C01081C8416102001F00IFE,N0JF803E002030F14841211I07C03IFE,N0JFC01F8I020816861F1E001F007IFE,N0KF007CI02181386319I07E01JFE,P07FF801F8I01C11862J01F803JFE,P07FFE007EJ0791862J0FE00IFC,P07IF001FCR07F801IFC,P07IFC007F8P01FC007IFC,P07JFI0FF8N01FF001JFC,P07JFC001FF8L01FF8007JFC,P07KFI03IF8001IFC001KF8,P07C3IFCI03NF8I07IFBF8,R03JF8I01LFJ01JF818,R01JFET0KF,R01KFCR07KF,R01LFCP07LF,R01MFCN07LFE,S0F8MFL0LFCFE,S0807XFC0E,U07XFC,U03XF8,U03F9TF7F8,U03E0SFE1F,U0180SFE07,X07F9NF3FC,X07E1FFBJFE1F8,X0380FF1FF1FE078,X03007E0FE0FC03,gG07807C078,gG030078038,gJ03001,,:::::::::^FS";
                cpclConfigLabel += "^CF0,25";
                // Left header lines run from y=280 to 410 at x=80; the right header repeats the
                // same y positions at x=430.
                cpclConfigLabel += "^FO80,280^FDEsempio s.r.l.-Socio Unico^FS";
                cpclConfigLabel += "^CF0,18";
                cpclConfigLabel += "^FO80,320^FDCapitale Sociale Euro 81.000,00 i.v.^FS";
                cpclConfigLabel += "^CF0,18";
                cpclConfigLabel += "^FO80,350^FDVia Esempio, 1 00000 Esempio(XX)^FS";
                cpclConfigLabel += "^CF0,18";
                cpclConfigLabel += "^FO80,380^FDTel. 00.00.00.000 - Fax 00.00.00.000^FS";
                cpclConfigLabel += "^CF0,18";
                cpclConfigLabel += "^FO80,410^FDP.I. 00000000000^FS";
                //RIGHT HEADER LABEL
                cpclConfigLabel += "^CF0,25";
                cpclConfigLabel += "^FO430,280^FDDocumento Di Trasporto^FS";
                cpclConfigLabel += "^CF0,18";
                cpclConfigLabel += "^FO430,320^FDDPR.472 del 14/08/1996^FS";
                cpclConfigLabel += "^CF0,18";
                cpclConfigLabel += "^FO430,350^FDDPR.696 del 21/12/1996^FS";
                cpclConfigLabel += "^CF0,18";
                // targa and fullName are concatenated as given into the ^FD fields.
                cpclConfigLabel += "^FO430,380^FDTarga Autorizzata: "+ targa +"^FS";
                cpclConfigLabel += "^CF0,18";
                cpclConfigLabel += "^FO430,410^FDTrasportatore: "+ fullName +"^FS";
                //TABLE PRODUCTS HEADER ROW
                cpclConfigLabel += "^FO" + 80 + "," + 460 + "^GB130,40,1^FS";
                cpclConfigLabel += "^CF0,20^FO" + (80 + 10) + "," + 473 + "^FDCODICE^FS^";
                cpclConfigLabel += "^FO" + 210 + "," + 460 + "^GB310,40,1^FS";
                cpclConfigLabel += "^CF0,20^FO" + (210 + 10) + "," + 473 + "^FDDESCRIZIONE^FS^";
                cpclConfigLabel += "^FO" + 520 + "," + 460 + "^GB150,40,1^FS";
                cpclConfigLabel += "^CF0,20^FO" + (520 + 10) + "," + 473 + "^FDQTA^FS^";
                //ITEMS FROM LOOP LIST
                cpclConfigLabel+=itemString;
                //MIDDLE CONTAINER TABLE
                cpclConfigLabel += "^FO" + 80 + "," + start + "^GB200,40,1^FS";
                cpclConfigLabel += "^CF0,20^FO" + (80 + 10) + "," + (start + 12) + "^FDTrasporto^FS^";
                cpclConfigLabel += "^CF0,20^FO" + (80 + 10) + "," + (start + 52) + "^FDA Mezzo Mittente^FS^";
                cpclConfigLabel += "^FO" + (200 + 80) + "," + start + "^GB200,40,1^FS";
                cpclConfigLabel += "^CF0,20^FO" + (200 + 90) + "," + (start + 12) + "^FDAspetto es. dei beni^FS^";
                cpclConfigLabel += "^CF0,20^FO" + (200 + 90) + "," + (start + 52) + "^FDCome da elenco^FS^";
                cpclConfigLabel += "^FO" + (400 + 80) + "," + start + "^GB200,40,1^FS";
                cpclConfigLabel += "^CF0,20^FO" + (400 + 90) + "," + (start + 12) + "^FDCausale del trasporto^FS^";
                cpclConfigLabel += "^CF0,20^FO" + (400 + 90) + "," + (start + 52) + "^FDTentata Vendita^FS^";
                //GET N.COLLI && TIME OF PRINT
                cpclConfigLabel += "^FO" + 80 + "," + (start + 100) + "^GB300,40,1^FS";
                cpclConfigLabel += "^CF0,20^FO" + (80 + 10) + "," + (start + 112) + "^FDN.Colli^FS^";
                cpclConfigLabel += "^CF0,20^FO" + (80 + 10) + "," + (start + 152) + "^FD"+String.valueOf(total)+"^FS^";
                cpclConfigLabel += "^FO" + (300 + 80) + "," + (start + 100) + "^GB300,40,1^FS";
                cpclConfigLabel += "^CF0,20^FO" + (300 + 90) + "," + (start + 112) + "^FDData e ora trasporto^FS^";
                cpclConfigLabel += "^CF0,20^FO" + (300 + 90) + "," + (start + 152) + "^FD"+date+"^FS^";
                //FIRMA && FIRMA AUTISTA
                cpclConfigLabel += "^FO" + 80 + "," + (start + 250) + "^GB300,140,1^FS";
                cpclConfigLabel += "^CF0,18^FO" + (80 + 10) + "," + (start + 262) + "^FDFirma Autista^FS^";
                cpclConfigLabel += "^FO" + (300 + 80) + "," + (start + 250) + "^GB300,140,1^FS";
                cpclConfigLabel += "^CF0,18^FO" + (300 + 90) + "," + (start + 262) + "^FDFirma^FS^";

                cpclConfigLabel += "^XZ";
                // getBytes() with no argument encodes with the platform default charset, which
                // decides how accented item text reaches the printer.
                configLabel = cpclConfigLabel.getBytes();

        } catch (ConnectionException e) {
            Log.e("Error => ", e.toString());
            Utility.smallToastDanger(context, e.toString());
        }
        // Null only when a ConnectionException occurred.
        return configLabel;
    }
}
