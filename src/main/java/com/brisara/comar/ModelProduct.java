/*
 * Represents an article in an ordering list. It combines fixed data from the constructor with
 * mutable state that can change later: quantity to order, edited quantity, checked flag, toChange
 * marker and maximum quantity. Implementing Serializable lets instances be written out, so every
 * field must stay serializable.
 */
package com.brisara.comar;

import java.io.Serializable;

public class ModelProduct implements Serializable {

    String  codArticle, quantita, um, qtaDeposit;
    String descArticle, famiglia;
    /**
     * The constructor does not set qtaToOrder, so it stays "0" until setQtaToOrder is called.
     */
    String qtaToOrder = "0", toChange;
    boolean checked=false;
    /**
     * maxQta likewise defaults to "0" until setMaxQta is called.
     */
    String maxQta = "0";
    /**
     * The constructor always overwrites this default with its price argument, even when that
     * argument is null.
     */
    String price = "0";

    public ModelProduct(String codArticle, String descArticle, String quantita, String famiglia, String um, String qtaDeposit, String toChange,String price) {
        this.codArticle = codArticle;
        this.um = um;
        this.quantita = quantita;
        this.descArticle = descArticle;
        this.famiglia = famiglia;
        this.qtaDeposit = qtaDeposit;
        this.toChange = toChange;
        this.price = price;
    }

    public String getQtaToOrder() {
        return qtaToOrder;
    }

    public String getCodeArticle (){
        return codArticle;
    }


    public String getCodeQuantita () {
        return quantita;
    }

    public String getUm () {
        return um;
    }

    public void setQtaToOrder (String qtaToOrder) {
        this.qtaToOrder = qtaToOrder;
    }

    /**
     * Overwrites quantita, the value getCodeQuantita returns, so the quantity passed to the
     * constructor is lost.
     */
    public void setQtaEdit (String quantita) { this.quantita = quantita; }

    public String getDescriptionArticle () {
        return descArticle;
    }
    public String getFamiglia () {return famiglia; }

    public void setChecked (boolean checked) {
        this.checked=checked;
    }
    public boolean getChecked () {
        return checked;
    }

    public String getQtaDeposit () { return qtaDeposit;}

    public void setToChange (String toChange) { this.toChange = toChange; }

    public String getToChange () {return toChange;}

    public void setMaxQta (String maxQta) { this.maxQta = maxQta; }

    public String getMaxQta () {return this.maxQta; }

    public String getPrice () { return this.price; }
}
