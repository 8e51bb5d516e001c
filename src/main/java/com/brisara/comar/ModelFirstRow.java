/*
 * Holds nine string values describing an order row. The constructor stores each argument unchanged
 * and the getters return them, with no validation, parsing or defaults. There are no setters, but
 * the fields are package-private, so other classes in this package can still assign them.
 */
package com.brisara.comar;

public class ModelFirstRow {
    String codeOrder, ragSocCliente, indirizzoCliente, numDoc, codeCliente, codeDest, codeDitta, stato, realState;

    /**
     * Arguments are assigned by position, so callers must pass them in exactly this order. Null
     * values are stored as given.
     */
    public ModelFirstRow ( String codeOrder, String ragSocCliente, String indirizzoCliente, String numDoc, String codeCliente, String codeDest, String codeDitta, String stato, String realState) {
        this.codeOrder = codeOrder;
        this.ragSocCliente = ragSocCliente;
        this.indirizzoCliente = indirizzoCliente;
        this.numDoc = numDoc;
        this.codeCliente = codeCliente;
        this.codeDest = codeDest;
        this.codeDitta = codeDitta;
        this.stato = stato;
        this.realState = realState;
    }

    public String getCodeOrder() { return codeOrder; }
    public String getRagSocCliente() { return ragSocCliente; }
    public String getIndirizzoCliente() { return indirizzoCliente; }
    public String getNumDoc() { return numDoc; }
    public String getCodeCliente() { return codeCliente; }
    public String getCodeDest() { return codeDest; }
    public String getCodeDitta() { return codeDitta; }
    public String getStato() {return stato;}
    public String getRealState() { return realState; }
}
