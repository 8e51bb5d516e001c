/*
 * Represents one order line as twenty-seven text values set once by the constructor, plus three
 * editable values with fixed defaults. Those start as checked false, qtaToDelivery "0" and
 * priceRecived "". Only those three have setters, so the loaded document data stays as constructed
 * while callers change the editable values. Quantities and amounts such as qta, qtaResidua or
 * valoreResiduo are kept as text and never compared here with qtaToDelivery or priceRecived, so
 * any limit on what may be entered lies with the callers.
 */
package com.brisara.comar;

public class ModelDataOrder {

    boolean checked = false;
    String qtaToDelivery = "0";
    /**
     * priceRecived starts as an empty string rather than "0", so a caller parsing it as a number
     * has to handle the empty case.
     */
    String priceRecived = "";




    /**
     * qtaConsegnata and qtaResidua, and likewise valoreRicevuto and valoreResiduo, are stored as
     * passed; none is derived from qta or valore, so they add up only if the source data did.
     */
    String ditta, codeOrder, tipoDoc, numDoc, sezDoc, tipoDescDoc, codeClient, codeDest, ragSocCliente,
            tipoOrdine, progRiga, codeArticle, qta, descArticle, dataConsegna, qtaConsegnata, qtaResidua, famiglia,
            sottofamiglia, gruppo, sottogruppo, valore, valoreRicevuto, valoreResiduo, um, ivaArticle,stato;

    /**
     * Twenty-seven String parameters follow the field list order, ending with um, ivaArticle and
     * stato; because all are Strings, a shifted argument compiles and fills the wrong field.
     */
    public ModelDataOrder(String ditta, String codeOrder, String tipoDoc, String numDoc, String sezDoc,String tipoDescDoc,
                 String codeClient, String codeDest, String ragSocCliente, String tipoOrdine,String progRiga,
                 String codeArticle, String qta, String descArticle, String dataConsegna, String qtaConsegnata,
                 String qtaResidua, String famiglia, String sottofamiglia, String gruppo, String sottogruppo, String valore,
                 String valoreRicevuto, String valoreResiduo, String um, String ivaArticle, String stato){

        this.ditta = ditta;
        this.codeOrder = codeOrder;
        this.tipoDoc = tipoDoc;
        this.numDoc = numDoc;
        this.sezDoc = sezDoc;
        this.tipoDescDoc = tipoDescDoc;
        this.codeClient = codeClient;
        this.codeDest = codeDest;
        this.ragSocCliente = ragSocCliente;
        this.tipoOrdine = tipoOrdine;
        this.progRiga = progRiga;
        this.codeArticle = codeArticle;
        this.qta = qta;
        this.descArticle = descArticle;
        this.dataConsegna = dataConsegna;
        this.qtaConsegnata = qtaConsegnata;
        this.qtaResidua = qtaResidua;
        this.famiglia = famiglia;
        this.sottofamiglia = sottofamiglia;
        this.gruppo = gruppo;
        this.sottogruppo = sottogruppo;
        this.valore = valore;
        this.valoreRicevuto = valoreRicevuto;
        this.valoreResiduo = valoreResiduo;
        this.um = um;
        this.ivaArticle = ivaArticle;
        this.stato = stato;
    }

    public String getDitta(){
        return ditta;
    }

    public String getCodeOrder(){
        return codeOrder;
    }

    public String getTipoDoc(){
        return tipoDoc;
    }

    public String getNumDoc(){
        return numDoc;
    }

    public String getSezDoc(){
        return sezDoc;
    }

    public String getTipoDescDoc(){
        return tipoDescDoc;
    }

    public String getCodeClient(){
        return codeClient;
    }

    public String getCodeDest(){
        return codeDest;
    }

    public String getRagSocCliente(){
        return ragSocCliente;
    }

    public String getTipoOrdine(){
        return tipoOrdine;
    }

    public String getProgRiga(){
        return progRiga;
    }

    public String getCodeArticle(){
        return codeArticle;
    }

    public String getQta(){
        return qta;
    }

    public String getDescArticle(){
        return descArticle;
    }

    public String getDataConsegna(){
        return dataConsegna;
    }

    public String getQtaConsegnata(){
        return qtaConsegnata;
    }

    public String getQtaResidua(){
        return qtaResidua;
    }

    public String getFamiglia(){
        return famiglia;
    }

    public String getSottofamiglia(){
        return sottofamiglia;
    }

    public String getGruppo(){
        return gruppo;
    }

    public String getSottogruppo(){
        return sottogruppo;
    }

    public String getValore(){
        return valore;
    }

    public String getValoreRicevuto(){
        return valoreRicevuto;
    }

    public String getValoreResiduo(){
        return valoreResiduo;
    }

    public String getStato(){
        return stato;
    }

    public String getUm(){
        return um;
    }

    public String getIvaArticle(){ return ivaArticle;}

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Accepts any text; it is not checked against qta or qtaResidua.
     */
    public void setQtaToDelivery(String qtaToDelivery) {
        this.qtaToDelivery = qtaToDelivery;
    }

    public void setPriceRecived(String priceRecived) {
        this.priceRecived = priceRecived;
    }

    public String getQtaToDelivery() {
        return qtaToDelivery;
    }

    public String getPriceRecived() {
        return priceRecived;
    }
}
