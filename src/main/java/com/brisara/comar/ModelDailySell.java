/*
 * Stores one agent's sold amount for a date, with the date also given as separate month and day
 * ints; nothing checks that they agree with data.
 */
package com.brisara.comar;

public class ModelDailySell {

    String codeAgent, data;
    double venduto;
    int giorno, mese;

    /**
     * mese comes before giorno here, the reverse of the field declaration, so a call passes month
     * and then day.
     */
    public ModelDailySell(String codeAgent, String data, double venduto, int mese, int giorno){
        this.codeAgent = codeAgent;
        this.data = data;
        this.venduto = venduto;
        this.mese = mese;
        this.giorno = giorno;
    }

    public String getCodeAgent(){
        return codeAgent;
    }

    public String getData(){
        return data;
    }

    public int getMese(){
        return mese;
    }

    public int getGiorno(){
        return giorno;
    }

    public double getVenduto(){
        return venduto;
    }
}
