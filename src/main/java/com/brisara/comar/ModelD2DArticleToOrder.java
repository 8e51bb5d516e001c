/*
 * Holds an order line in the same shape as ModelArticleToOrder, but with no omaggio quantity
 * fields and a twelve-argument constructor. Codes, prices and lotto are fixed once constructed,
 * and only omaggio and subtotal have setters. SCONTO is stored exactly as passed, with no mapping
 * of empty text to null.
 */
package com.brisara.comar;

import java.io.Serializable;

public class ModelD2DArticleToOrder implements Serializable {

    String codArticle,quantita,descArticle,prezzo,iva,um,isComar,valorizzato,lotto, qtaEff, PREZZO_REALE, SCONTO;
    int omaggio;
    /**
     * subtotal is stored as given and never derived from prezzo or quantita; it changes only
     * through setSubTotola.
     */
    double subtotal;



    /**
     * Parameter order differs from the field list: quantita precedes qtaEff, then come prezzo,
     * iva, omaggio, subtotal, um, lotto, PREZZO_REALE, SCONTO. Most are Strings, so swapped text
     * arguments still compile.
     */
    public ModelD2DArticleToOrder(String codArticle, String descArticle, String quantita, String qtaEff, String prezzo,
                                  String iva,int omaggio, double subtotal, String um,
                                  String lotto, String PREZZO_REALE, String SCONTO){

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

    public void setSubTotola(double subTotal){this.subtotal = subTotal;}

    public String getUm(){return um;}
    public String getIsComar(){return isComar;}
    public String getValorizzato(){return valorizzato;}

}
