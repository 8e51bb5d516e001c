/*
 * Builds a ZPL label that lists articles and sends it over Bluetooth to a Zebra printer.
 * doConnectionTest drives the flow. connect opens a BluetoothConnection to macAddress and asks the
 * factory for a printer. sendTestLabel checks the printer status and writes the bytes from
 * getConfigLabel only when the printer reports ready, then disconnect closes the link. The
 * connection and printer fields are shared state that connect sets and the other methods read, so
 * connect must run first.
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
import java.util.Map;

public class ClassPrintStore {

    /**
     * Set by connect and closed by disconnect; sendTestLabel and getConfigLabel write through it
     * and assume connect has opened it.
     */
    private Connection connection;

    /**
     * Assigned from connect's result in doConnectionTest; sendTestLabel and getConfigLabel
     * dereference it, so they run only after connect returned a non-null printer.
     */
    private ZebraPrinter printer = null;

    String macAddress;

    /**
     * Y coordinate, in dots, of the first article row. getConfigLabel advances this field by
     * rowHeight for each article and never resets it, so after a build it holds the position just
     * below the last row.
     */
    int itemRow = 485;

    /**
     * Vertical step between article rows, also added once more as the bottom margin in the ^LL
     * label length.
     */
    int rowHeight = 80;

    ArrayList<ModelArticle> modelArticle;

    Map<String,String> dataAgent;

    Context context;

    String type;

    public ClassPrintStore(String macAddress, Context context, Map<String,String> dataAgent, ArrayList<ModelArticle> modelArticle, String type){
        this.macAddress = macAddress;
        this.context = context;
        this.dataAgent = dataAgent;
        this.modelArticle = modelArticle;
        this.type = type;
    }

    /**
     * Sends the label only when connect returned a printer. On a null result this method closes
     * the connection itself; on success, sendTestLabel closes it in its finally block.
     */
    void doConnectionTest() {
        printer = connect();

        if (printer != null) {
            sendTestLabel();
        } else {
            disconnect();
        }
    }

    /**
     * Returns null when the link cannot be opened or the printer language cannot be identified;
     * each failure path waits one second and calls disconnect. The address is saved through
     * SettingsHelper before the open attempt, so it is stored even when connecting fails.
     */
    public ZebraPrinter connect() {

        ZebraPrinter printer = null;

        connection = null;

        connection = new BluetoothConnection(macAddress);

        SettingsHelper.saveBluetoothAddress(context, macAddress);

        try {
            connection.open();
        } catch (ConnectionException e) {

            Log.e("MAC ADRRES => ", macAddress);
            Log.e("CONNECTION ERROR => ", e.toString());
            DemoSleeper.sleep(1000);
            disconnect();
        }

        // After a failed open, disconnect has already closed the connection, so this check skips
        // printer creation and the method returns null.
        if (connection.isConnected()) {
            try {
                // The factory queries the printer over the open connection to pick its control
                // language; a ConnectionException or an unknown language is handled below and
                // leaves the result null.
                printer = ZebraPrinterFactory.getInstance(connection);

                String pl = SGD.GET("device.languages", connection);


            } catch (ConnectionException e) {
                printer = null;
                DemoSleeper.sleep(1000);
                disconnect();
            } catch (ZebraPrinterLanguageUnknownException e) {
                printer = null;
                DemoSleeper.sleep(1000);
                disconnect();
            }
        }

        return printer;
    }

    /**
     * Does nothing when connect was never called. Utility.stopDialog runs only after close returns
     * normally; if close throws, the error is logged and stopDialog is skipped.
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

    /**
     * Uses Link-OS status when createLinkOsPrinter returns an instance and falls back to the basic
     * status otherwise. The label is written only when isReadyToPrint is true; in every other
     * state nothing is sent. The finally block closes the connection whether the write succeeds or
     * throws.
     */
    private void sendTestLabel()  {
        try {

            byte[] configLabel = null;

            ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);

            PrinterStatus printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();

            if (printerStatus.isReadyToPrint) {
                configLabel = getConfigLabel();

                // getConfigLabel returns null when its SGD call throws, and in that case nothing
                // is written.
                if (configLabel != null) {
                    connection.write(configLabel);
                }

            } else if (printerStatus.isHeadOpen) {

            } else if (printerStatus.isPaused) {

            } else if (printerStatus.isPaperOut) {

            }
            // These pauses run after any write and before the finally block closes the connection.
            DemoSleeper.sleep(1500);
            if (connection instanceof BluetoothConnection) {
                String friendlyName = ((BluetoothConnection) connection).getFriendlyName();

                DemoSleeper.sleep(500);
            }
        } catch (ConnectionException e) {
            Log.e("Error => ", e.toString());
        } finally {
            disconnect();
        }
    }

    /**
     * Switches the printer's device.languages setting to zpl before building the ZPL text. If that
     * SGD call throws, the error is logged and null is returned. The whole label is one ^XA…^XZ
     * string, encoded with the platform default charset.
     */
    private byte[] getConfigLabel() {
        byte[] configLabel = null;
        try {
            printer.getPrinterControlLanguage();

            SGD.SET("device.languages", "zpl", connection);

            String list = "";

            // one label row per article
            for(int i=0; i < modelArticle.size(); i++ ){
                // Each article emits four fields at x = 30, 150, 300 and 500, lined up under the
                // column headers printed at y = 430, all on the current itemRow. With itemRow at
                // 485 and two articles, the rows print at 485 and 565, and itemRow ends at 645.
                ModelArticle article = modelArticle.get(i);

                list += "^FO30,"+ itemRow +"^FD"+ Utility.getKey(article.getCodeArticle())+"^FS";

                list += "^FO150,"+ itemRow +"^FD"+ article.getCatArticle() +"^FS";

                // ^FB applies to the next field, giving the description at x = 300 a block 150
                // dots wide with up to four lines. It wraps within 300–450 instead of running into
                // the quantity column at 500.
                list += "^FB150,4,,";

                list += "^FO300,"+ itemRow +"^FD"+ article.getDescriptionArticle()+"^FS";

                list += "^FO500,"+ itemRow +"^FD"+ article.getCodeQuantita() + "^FS";

                itemRow += rowHeight;
            }

            // ^LL is computed after the loop as the final itemRow plus one rowHeight; with two
            // articles that is 645 + 80 = 725 dots. The closing rule line is drawn at the final
            // itemRow. The dataAgent values for "name" and "codeAgent" are concatenated directly,
            // so a missing key prints as the text "null".
            configLabel = ("^XA" +
                    "^LL"+(itemRow+rowHeight)+
                    "^FO10,60"+ "^GFA,5225,5225,25,,::gH08018,gG01C03C01C,gG03E07E03C,X01C03F07F07E008,X01E07F8FF9FF03C,X03F8NF8FC,V0803PF9FE,V0E07RFE018,U01F87SF0F8,U01FETFBFC,U03XFC,U03XFE,S0783XFE07,S0FE7NF83NFE1F,S0NF8L03NF,S0MF8N03MF8,S0LF8P01LF8,R01KFCJ07FFCJ03KF8,P01C1JFCI07LFEI07JF8,P03LFI07NFE001JFC7C,P03KF8007FF8J01FFE003KFC,P03KF003FEN0FFC00KFE,P03JF801FEP0FF803JFE,P03JF007FR0FE00JFE,P03IFC03F8R01F803IFE,P07IF00FCT07E01IFE,N07JFC03FU01F807FFE02,N07JF80FCK01F03FL03E03KF,N07IFE01FK023002N0F80KF,N07IFC07CK022002003CJ03E07IFE,N07IF81FK0C230060062J01F01IFE,N07FFE03EK0E33F07E04318I0780IFE,N07FFC0F8I0F8F3300600C11J03E07FFE,N07FF81FI018C59300600C130CI0F03FFE,L03JF03CI018647100600C3308I07C0FFE,L07IFE078003186679F87E0C2218I01E07IFC,L07IF81FI01982619C0020466183I0F03JF,L07IF03C00399826M07C6107I0781JF,L07FFE0780078CC22N0C431FI03C0JF,L07FFC0F001D8C66O046232J0E07FFE,L07FF81E00118638P03E620C00703FFE,L07FF83CI0106T0FA1800381FFE,L07FF078008103T08E1I01C0FFE,L0FFE0FI0C1W063J0E0FFE,J03IFC1EI06138U066J0707FFC,J07IF81CI031EV06C0300383IFC,J03IF03801E31CV01806001C1IFE,J03IF07002319X0C0C401E0IFE,J03FFE0E00418CX0618200E0IFC,J03FFC1E0060CY0318300707FFC,J01FF81C00304g030380383FFC,J01FF83800184g0606C03C3FFC,J01FF07J0C8gH0C401C1FF8,J07FF0700C078gG018020E0FF8,I03FFE0E00F83gH03002070FFE,001IFC1C00DFgI060020707FFC,001IFC1C0067CgJ07C0387IF8,I0IF838006CgJ03F80183IF8,I0IF87I038gJ0F1801C1IF,I07FF0700418gJ01BI0E1IF,I07FF0E01E18gK0EI0E0FFE,I07FE0E01308gK06I070FFE,I03FE1C021gM0CI0707FE,I03FC1C061FgL08I0387FC,I0FFC3803AgQ0387FC,003FF83801EgQ01C3FF,01IF870087gQ01C3BFC,01IF8701038gQ0C007F,01IF0701008gQ0E0E3F8,00IF0E03gT0E7FBF8,00FFE0E03EgS04FF9F,007FE0C0678gP07C1FF9F,003FE1C041EgO03FF3FF9E,003FE1CI06gO07KF9E,003FC18gS0LFBC,007FC38gR01IFE3FBC,01FFC38gP0F03IFE3F7E,03FF83gO01FE07IFC1E7F8,0IF87gO07FE07IF981FFC,0IF87gM0JFE0F1FF9C1IF,07FF87gL03JFC1E1FF0C1IF,07FF87gL07JFC1C3FF0E1FFE,03FF06gK01FF9FFC1C3FE0E1FFE,01FF06gK03FF1FFC383FE0E1FFC,01FF0EgG07E007FE1FF8387FE061FF8,00FF0Eg01FF00FFC1FF8707FC061FF8,01FF0EI0FFU03FF80FF81FF8707FC060FF,03FE0C00IFCQ01F0IF81FF83FF0F07FC070FF,07FE0C03IFEQ07F9IFC3FF03FF0E0FFC070FF8,0FFE0C0FFEFFP01LFC3FF03FF1E0FF8070FFE,3FFE1C3FF07FO0KF9FFC7FE07FF3C0FF8070IF,3FFE1CFFE07FN0LF1FFC7FE07FF781FF8070IF81FFE19FFC07FM01LF1FF87FE0JF81FF0070IFC0FFE13FF807EM01FFEFFE1FF87FE0JF01FC0070IF807FE07FF80FEM01FFCFFE3FF8FFC1IFE018I030IF,03FE0IF01FC001FF003FF8FFC3FF0FFC1IFCL030FFE,01FE1FFE03FC00IFC03FF0FFC3FF1FFC3IF8L030FFC,01FE3FFE01F003IFE03FF0FFC7FF3FFE7BFFM030FF8,03FE7FFCK0FF8FF07FE1FF87FF7JF1F8M030FF8,07FE7FFCJ01FE0FF87FE1FF87IFBFFEP030FF8,07FEIF8J03FE0FF87FC1FF87IF1FF8P030FFC,0FFDIF8J07FC1FF8FFC3FF07FFE0FFQ030FFE,1FFDIFK0FF83FF8FFC3FF07FFCT070IF,3FF9IFJ01FF87FF8FF83FF07FF8T070IF81FFBIFJ03FF87FF9FF87FE07FFU070IFC0FFBFFEJ03FF07FFBFF87FE03F8U070IF807F7FFEJ07FF0LF07FEY070IF,03F7FFEJ07FF0LF07FEY070FFE,00F7FFEJ0FFE0LF0FFCV0F0070FF8,00F7FFCJ0FFE07KF0FCV011E060FF,01F7FFCI01FFE07JFE08W0118060FF,03F7FFCI01FFE03JFEY0110061FF,03E7FFCI03FFE07JFg01F80E1FF8,07E7FFCI07FFE07F06gH03E0E1FFC,0FF7FFCI0IFE0FEgM0E1FFE,1FF7FFE001E7FF1FCgM0C1FFE,0FF3FFE003C3JFgK0FC1C3IF,03F3IF00F83IFCgJ07F81C3FFE,01F9IFC7F00IFgK03201C3FFC,0079KFE003F8gK01A0183FF,003CKF8gQ060387FE,003E7IFEgR030387F8,007F1IF8gQ0C10307FC,007F87FCgQ01E00707FC,00FFEgT013C070FFE,01FFEgT0226060FFE,01IF06gR03260E0IF,03IF07gR01E40E1IF,00IF07gS03C1C1IF8,003FF83gT081C1IF,I0FF838gT0183FFC,I03F818gT0383FF,I07FC1CgT0307FC,I07FC1CgT0707FC,I07FE0EgP02I060FFC,I0FFE07I0EgL01840E0FFE,I0IF07003BgL08E41C1FFE,001IF0380618gJ010381C1FFE,001IF8380418gJ03I0383IF,001IF81C049gK02200383IF,I03FFC1C044gK03420707IF,J07FE0E06C2gK0C40E07FF8,J01FE07038F8gJ06C0E0FFC,J03FF078018CgH03E381C1FF8,J03FF0380304gH06300381FF8,J03FF81C020CgH04180783FF8,J07FFC0E02088gG06080707FF8,J07FFC0F03318gG01080E07FFC,J07FFE0701E3gI0901C0IFC,J07IF038006gG0C0703C1IFC,J03IF81C00CgG04020781IFC,K01FF80E0180EX022I0F03IF8,L07FC0701811X033001E07FE,L07FE07804218V0211803C0FFC,L07FF01C02618V0788C0781FFC,L0IF81E00411CU03EC00F03FFE,L0IFC07004326T0F11C01E07FFE,L0IFE03C02622S01998403C07FFE,L0JF01E01C327R010CC00780IFE,L0JF80FI0985CP05904401F01IFE,L01IFC07800I8P03C984003C07IFE,N0FFE03E00C8C078M0ECC8400780IF8,N0IF00F0079B01E4J018084CC01F01FFE,N0IF807C0010010F909F980867803E03FFE,N0IFC03E00300108188414186I0F807FFE,N0JF00F801C01081C8416102001F00IFE,N0JF803E002030F14841211I07C03IFE,N0JFC01F8I020816861F1E001F007IFE,N0KF007CI02181386319I07E01JFE,P07FF801F8I01C11862J01F803JFE,P07FFE007EJ0791862J0FE00IFC,P07IF001FCR07F801IFC,P07IFC007F8P01FC007IFC,P07JFI0FF8N01FF001JFC,P07JFC001FF8L01FF8007JFC,P07KFI03IF8001IFC001KF8,P07C3IFCI03NF8I07IFBF8,R03JF8I01LFJ01JF818,R01JFET0KF,R01KFCR07KF,R01LFCP07LF,R01MFCN07LFE,S0F8MFL0LFCFE,S0807XFC0E,U07XFC,U03XF8,U03F9TF7F8,U03E0SFE1F,U0180SFE07,X07F9NF3FC,X07E1FFBJFE1F8,X0380FF1FF1FE078,X03007E0FE0FC03,gG07807C078,gG030078038,gJ03001,,:::::::::"+
                    "^FS"+
                    "^FX" +
                    "^CF0,60"+
                    "^FO230,70^FDExample Company^FS"+
                    "^CF0,40"+
                    "^FO238,125^ADN,18,10^FDvia Esempio 1^FS"+
                    "^FO238,155^ADN,18,10^FD00000, Example City (XX)^FS"+
                    "^FO238,185^ADN,18,10^FDC.Fisc. 00000000000^FS"+
                    "^FO238,215^ADN,18,10^FDPart.Iva. 00000000000^FS"+
                    "^CF0,20"+
                    "^FO10,300^FD^FDAgente: "+ dataAgent.get("name") +"^FS"+
                    "^FO320,300^FD^FDCod. agente: "+ dataAgent.get("codeAgent") +"^FS"+
                    "^FO10,340^GB550,1,3^FS"+
                    "^CF0,35"+
                    "^FO30,360^FDRiepilogo prodotti "+type+"^FS"+
                    "^FO10,400^GB550,1,3^FS"+
                    "^CF0,18"+
                    "^FO30,430^FDCodice^FS"+
                    "^FO150,430^FDFamiglia^FS"+
                    "^FO300,430^FDDescrizione^FS"+
                    "^FO500,430^FDQta^FS"+
                    "^FO10,460^GB550,0,0^FS"+ list +""+
                    "^FO10,"+ itemRow +"^GB550,0,0^FS"+
                    "^XZ").getBytes();

        } catch (ConnectionException e) {
            // On this path configLabel stays null, which sendTestLabel treats as nothing to send.
            Log.e("Error => ", e.toString());
        }

        return configLabel;
    }
}
