/*
 * Holds one agent's target and sales amounts for a family as doubles.
 */
package com.brisara.comar;

public class ModelTarget {
    /**
     * The constructor does not set anno and mese, and they have no getters here, so they stay 0
     * unless code in this package assigns them.
     */
    int anno, mese;
    String codeAgent, famiglia;
    double target, venduto;

    public ModelTarget ( String codeAgent, String famiglia, double target, double venduto) {
        this.codeAgent = codeAgent;
        this.famiglia = famiglia;
        this.target = target;
        this.venduto = venduto;
    }

    public String getCodeAgent() {return codeAgent;}
    public String getFamiglia() {return famiglia;}
    public double getTarget() {return target;}
    public double getVenduto() {return venduto;}
}
