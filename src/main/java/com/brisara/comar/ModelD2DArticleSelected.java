/*
 * Mirrors the article selection model with a shorter constructor of ten values that has no isComar
 * or valorizzato parameter. Its per-row state is qtaToOrder, starting at "0", and checked,
 * starting at false, and only the setters change it. setModelArticleSelected copies the twelve
 * data fields from a ModelArticleSelected while keeping this row's selection state. Values are
 * stored as text with no parsing.
 */
package com.brisara.comar;

import java.io.Serializable;

public class ModelD2DArticleSelected implements Serializable {

    /**
     * These are the same twelve text fields as in ModelArticleSelected; setModelArticleSelected
     * relies on that match and reads them directly because both classes share a package.
     */
    String codArticle, quantita, descArticle, prezzo, iva, um, isComar, valorizzato, conteggio,lotto, PREZZO_REALE, SCONTO;

    /**
     * The initial "0" lets getQtaToOrder be read before any setQtaToOrder call.
     */
    String qtaToOrder = "0";
    boolean checked = false;


    public ModelD2DArticleSelected(String codArticle, String descArticle, String quantita, String prezzo,
                                   String iva, String um, String conteggio,
                                   String lotto,String PREZZO_REALE,String SCONTO) {

        this.codArticle = codArticle;
        this.quantita = quantita;
        this.descArticle = descArticle;
        this.prezzo = prezzo;
        this.iva = iva;
        this.um = um;
        this.isComar = isComar;
        this.valorizzato = valorizzato;
        this.conteggio = conteggio;
        this.lotto = lotto;
        this.PREZZO_REALE = PREZZO_REALE;
        // SCONTO must be non-null because isEmpty is called first. "" and ".000" map to null and
        // any other text such as ".250" is kept, so getSCONTO yields null or a non-empty string.
        if(SCONTO.isEmpty() || SCONTO.equals(".000")) this.SCONTO = null;
        else this.SCONTO =SCONTO;
    }


    /**
     * Takes a ModelArticleSelected, not this class, and copies its twelve fields, including isComar
     * and valorizzato. qtaToOrder and checked are left unchanged.
     */
    public void setModelArticleSelected(ModelArticleSelected modelArticleSelected){
        this.codArticle = modelArticleSelected.codArticle;
        this.quantita = modelArticleSelected.quantita;
        this.descArticle = modelArticleSelected.descArticle;
        this.prezzo = modelArticleSelected.prezzo;
        this.iva = modelArticleSelected.iva;
        this.um = modelArticleSelected.um;
        this.isComar = modelArticleSelected.isComar;
        this.valorizzato = modelArticleSelected.valorizzato;
        this.conteggio = modelArticleSelected.conteggio;
        this.lotto = modelArticleSelected.lotto;
        this.PREZZO_REALE = modelArticleSelected.PREZZO_REALE;
        // Copied without the "" or ".000" check; a source built by ModelArticleSelected's
        // constructor has already applied the same rule.
        this.SCONTO = modelArticleSelected.SCONTO;
    }

    public String getQtaToOrder() {
        return qtaToOrder;
    }

    public String getPREZZO_REALE() {
        return PREZZO_REALE;
    }
    public String getSCONTO() {
        return SCONTO;
    }
    public String getCodeArticle() {
        return codArticle;
    }

    public String getCodeQuantita() {
        return quantita;
    }

    public String getIsComar(){ return isComar;}

    public void setQtaToOrder(String qtaToOrder) {
        this.qtaToOrder = qtaToOrder;
    }

    public String getDescriptionArticle() {
        return descArticle;
    }

    public String getPrezzo() {
        return prezzo;
    }

    public String getIva() {
        return iva;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public String getUm() {
        return um;
    }

    public String getValorizzato(){
        return valorizzato;
    }

    public String getConteggio(){
        return conteggio;
    }

    public String getLotto(){ return lotto;}

    public void setCodArticle(String codArticle) {
        this.codArticle = codArticle;
    }

    public void setConteggio(String conteggio) {
        this.conteggio = conteggio;
    }
}
