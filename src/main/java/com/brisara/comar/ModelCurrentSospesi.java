/*
 * Carries one open document record as twelve strings, including amounts such as totDoc, importo
 * and rimanente that are kept as text. All values come from the constructor. Only importoPagato
 * has a setter, so it is the single field that can be updated afterwards.
 */
package com.brisara.comar;

public class ModelCurrentSospesi {

    String ID,ditta,codAgent,codeClient,codeDest,nDoc,dataDoc,totDoc,saldato,importo,rimanente,importoPagato;

    /**
     * Every parameter is a String, so the compiler cannot catch swapped arguments; the order is
     * ID, ditta, codAgent, codeClient, codeDest, nDoc, dataDoc, totDoc, saldato, importo,
     * rimanente, importoPagato.
     */
    public ModelCurrentSospesi(String ID, String ditta, String codAgent, String codeClient,
                               String codeDest, String nDoc, String dataDoc, String totDoc,
                               String saldato, String importo,String rimanente,String importoPagato ){

        this.ditta = ditta;
        this.ID = ID;
        this.codAgent = codAgent;
        this.codeClient = codeClient;
        this.codeDest = codeDest;
        this.nDoc = nDoc;
        this.dataDoc = dataDoc;
        this.totDoc = totDoc;
        this.saldato = saldato;
        this.importo = importo;
        this.rimanente = rimanente;
        this.importoPagato = importoPagato;
    }

    public String getID(){
        return ID;
    }

    public String getDitta(){

        return ditta;
    }

    public  String getCodAgent(){

        return codAgent;
    }

    public String getCodeClient(){

        return codeClient;
    }

    public String getCodeDest(){
        return codeDest;
    }

    public String getNDoc(){
        return nDoc;
    }

    public String getDataDoc(){
        return dataDoc;
    }

    public String getTotDoc(){
        return totDoc;
    }

    public String getSaldato(){
        return saldato;
    }

    public String getImporto(){
        return importo;
    }

    public String getRimanente(){
        return rimanente;
    }

    /**
     * Replaces the value from the constructor; nothing recomputes rimanente or saldato from it.
     */
    public void setImportoPagato(String importoPagato) {
        this.importoPagato = importoPagato;
    }

    public String getImportoPagato() {
        return importoPagato;
    }
}
