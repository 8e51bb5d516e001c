/*
 * Represents an article line placed in an order, with text codes, quantities and prices, an int
 * omaggio and a double subtotal. Two constructors take the same fifteen values; the longer one
 * adds totOmaggio, while the shorter fixes it at "0". SCONTO is stored exactly as passed, so an
 * empty string or null survives as given. Setters exist for the quantities, omaggio, subtotal and
 * totOmaggio, so these can change after creation while the codes, description, prices and lotto
 * stay as constructed.
 */
package com.brisara.comar;

import java.io.Serializable;

public class ModelArticleToOrder implements Serializable {

    /**
     * quantita, qtaEff and qtaOmaggio are separate text quantities with separate setters; nothing
     * here keeps them consistent with each other or with subtotal.
     */
    String codArticle,quantita,descArticle,prezzo,iva,um,isComar,valorizzato,lotto, qtaEff, PREZZO_REALE, SCONTO, qtaOmaggio,totOmaggio;
    int omaggio;
    /**
     * subtotal is the only numeric amount; it is stored as given and never recomputed from prezzo
     * or quantita, so after a quantity changes it keeps its old value until setSubTotola is
     * called.
     */
    double subtotal;



    public ModelArticleToOrder(String codArticle, String descArticle, String quantita, String qtaEff, String prezzo,
                               String iva,int omaggio, double subtotal, String um, String isComar, String valorizzato,
                               String lotto, String PREZZO_REALE, String SCONTO, String qtaOmaggio){

        this.codArticle = codArticle;
        this.quantita  = quantita;
        this.descArticle = descArticle;
        this.prezzo = prezzo;
        this.iva = iva;
        this.omaggio = omaggio;
        this.subtotal  = subtotal;
        this.um = um;
        this.isComar = isComar;
        this.valorizzato = valorizzato;
        this.lotto = lotto;
        this.qtaEff = qtaEff;
        this.PREZZO_REALE = PREZZO_REALE;
        this.SCONTO = SCONTO;
        this.qtaOmaggio = qtaOmaggio;
        // totOmaggio is not a parameter here, so getTotOmaggio returns "0" until setTotOmaggio is
        // called.
        this.totOmaggio="0";

    }

    /**
     * Same as the constructor above except that totOmaggio comes from the caller, including null
     * if null is passed.
     */
    public ModelArticleToOrder(String codArticle, String descArticle, String quantita, String qtaEff, String prezzo,
                               String iva,int omaggio, double subtotal, String um, String isComar, String valorizzato,
                               String lotto, String PREZZO_REALE, String SCONTO, String qtaOmaggio, String totOmaggio){

        this.codArticle = codArticle;
        this.quantita  = quantita;
        this.descArticle = descArticle;
        this.prezzo = prezzo;
        this.iva = iva;
        this.omaggio = omaggio;
        this.subtotal  = subtotal;
        this.um = um;
        this.isComar = isComar;
        this.valorizzato = valorizzato;
        this.lotto = lotto;
        this.qtaEff = qtaEff;
        this.PREZZO_REALE = PREZZO_REALE;
        this.SCONTO = SCONTO;
        this.qtaOmaggio = qtaOmaggio;
        this.totOmaggio=totOmaggio;

    }

    public String getTotOmaggio() {
        return totOmaggio;
    }

    public void setTotOmaggio(String totOmaggio) {
        this.totOmaggio = totOmaggio;
    }

    public String getCodeArticle(){
        return codArticle;
    }

    public String getCodeQuantita() {
        return quantita;
    }
    public String getPREZZO_REALE() {
        return PREZZO_REALE;
    }
    public String getSCONTO() {
        return SCONTO;
    }
    public String getQtaEff() {
        return qtaEff;
    }
    public void setQtaEff(String qtaEff) {
        this.qtaEff = qtaEff;
    }
    public void setCodeQuantita(String quantita) {
        this.quantita = quantita;
    }
    public String getDescriptionArticle(){
        return descArticle;
    }
    public String getPrezzo(){
        return prezzo;
    }
    public String getIva(){return iva;}
    public String getLotto(){return lotto;}

    public int getOmaggio() {return omaggio;}

    public void setOmaggio(int omaggio) {this.omaggio = omaggio;}

    public double getSubTotal(){return this.subtotal;}

    /**
     * The only way to change subtotal after construction; getSubTotal returns the value set here.
     */
    public void setSubTotola(double subTotal){this.subtotal = subTotal;}

    public String getUm(){return um;}
    public String getIsComar(){return isComar;}
    public String getValorizzato(){return valorizzato;}

    public void setQtaOmaggio(String qtaOmaggio) {
        this.qtaOmaggio = qtaOmaggio;
    }
    public String getQtaOmaggio() {
        return qtaOmaggio;
    }
}
