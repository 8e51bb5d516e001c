/*
 * Carries one sales figure for an agent, a family and a date string, with month and day also kept
 * as separate ints.
 */
package com.brisara.comar;

public class ModelGiornalieroFamily {

    String codeAgent;
    String data;
    double venduto;
    int mese;
    int giorno;
    String famiglia;

    /**
     * The constructor order puts famiglia before venduto. mese and giorno are not derived from
     * data, so nothing keeps them consistent with it.
     */
    public ModelGiornalieroFamily ( String codeAgent, String data, String famiglia, double venduto, int mese, int giorno) {
        this.codeAgent = codeAgent;
        this.data = data;
        this.venduto = venduto;
        this.mese = mese;
        this.giorno = giorno;
        this.famiglia = famiglia;
    }

    public String getCodeAgent() { return codeAgent; }
    public String getData() { return data; }
    public String getFamiglia () { return famiglia; }
    public int getMese() { return mese; }
    public int getGiorno() { return giorno; }
    public double getVenduto() { return venduto; }
}
