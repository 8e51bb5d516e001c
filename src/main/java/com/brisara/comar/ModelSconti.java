/*
 * Holds one discount entry: the article, family, subfamily and group it refers to, plus the
 * discount itself as a string. All values are set in the constructor and read through getters.
 */
package com.brisara.comar;

public class ModelSconti {
    String articolo, famiglia, sottofamiglia, gruppo, sconto;

    public ModelSconti(String articolo, String famiglia, String sottofamiglia, String gruppo, String sconto){
        this.articolo = articolo;
        this.famiglia = famiglia;
        this.sottofamiglia = sottofamiglia;
        this.gruppo = gruppo;
        this.sconto = sconto;
    }

    public String getArticolo() { return articolo; }
    public String getFamiglia() {return famiglia;}
    public String getSottofamiglia() {return sottofamiglia;}
    public String getGruppo() {return gruppo;}
    public String getSconto() {return sconto;}
}
