/*
 * Describes one outstanding document for a company, agent and client, with the document number,
 * dates and total stored as strings. Only importoPagato can change after construction, through
 * setImportoPagato.
 */
package com.brisara.comar;

public class ModelSospesi {
    String ID, ditta,codAgent, codeClient, partita, nDoc, dataDoc, scad, totDoc, importoPagato;

    /**
     * Takes ten strings by position. Because they all share one type, swapping two arguments still
     * compiles and silently stores values in the wrong fields.
     */
    public ModelSospesi(String ID, String ditta, String codAgent, String codeClient, String partita, String nDoc, String dataDoc, String scad, String totDoc, String importoPagato){
        this.ID = ID;
        this.ditta = ditta;
        this.codAgent = codAgent;
        this.codeClient = codeClient;
        this.partita = partita;
        this.nDoc = nDoc;
        this.dataDoc = dataDoc;
        this.scad = scad;
        this.totDoc = totDoc;
        this.importoPagato = importoPagato;
    }

    public String getID() {return ID;}
    public String getDitta() {return ditta;}
    public String getCodAgent() { return codAgent; }
    public String getCodeClient() { return codeClient; }
    public String getPartita() { return partita; }
    public String getNDoc() { return nDoc; }
    public String getDataDoc() { return dataDoc; }
    public String getScad() { return scad; }
    public String getTotDoc() { return totDoc; }

    /**
     * Replaces the stored amount rather than adding to it, so the value passed becomes the whole
     * paid amount.
     */
    public void setImportoPagato (String importo) { this.importoPagato = importo; }
    public String getImportoPagato () {return importoPagato; }
}
