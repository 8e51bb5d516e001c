/*
 * Pairs a key with an article's classification (family, subfamily, group) and a price kept as
 * text, so any numeric use must parse it.
 */
package com.brisara.comar;

public class ModelListini {
    String key, articolo, famiglia, sottofamiglia, gruppo, prezzo;

    /**
     * key comes first here, while the getters are in a different order. Each getter returns its
     * own field unchanged.
     */
    public ModelListini(String key, String articolo, String famiglia, String sottofamiglia, String gruppo, String prezzo){
        this.key = key;
        this.articolo = articolo;
        this.famiglia = famiglia;
        this.sottofamiglia = sottofamiglia;
        this.gruppo = gruppo;
        this.prezzo = prezzo;
    }

    public String getArticolo() { return articolo; }
    public String getFamiglia() {return famiglia;}
    public String getSottofamiglia() {return sottofamiglia;}
    public String getGruppo() {return gruppo;}
    public String getPrezzo() {return prezzo;}
    public String getKey() { return key; }
}
