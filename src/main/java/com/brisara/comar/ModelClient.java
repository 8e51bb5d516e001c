/*
 * Keeps one customer record as eight strings, set once by the constructor and read only through
 * getters, so an instance cannot change after creation.
 */
package com.brisara.comar;

public class ModelClient {

    String ragSocClient, indirizzoClient, codeClient, ditta, codDest, codeListino, piva,telefono;

    /**
     * codeClient is the first argument though it is declared third; all eight are Strings, so a
     * swap still compiles, and callers must pass codeClient, ragSocClient, indirizzoClient, ditta,
     * codDest, codeListino, piva, telefono in that order.
     */
    public ModelClient(String codeClient, String ragSocClient, String indirizzoClient, String ditta,
                       String codDest, String codeListino,String piva,String telefono){

            this.ragSocClient = ragSocClient;
            this.indirizzoClient = indirizzoClient;
            this.codeClient = codeClient;
            this.ditta = ditta;
            this.codDest = codDest;
            this.codeListino = codeListino;
            this.piva = piva;
            this.telefono= telefono;
    }

    public String getRagSocClient(){
        return ragSocClient;
    }

    public String getIndirizzoClient(){
        return indirizzoClient;
    }

    public String getCodeClient(){
        return codeClient;
    }

    public String getDitta(){
        return ditta;
    }

    public String getCodDest(){
        return codDest;
    }

    public String getCodeListino(){ return codeListino;}

    public String getPiva(){
        return piva;
    }

    public String getTelefono() {return telefono;}
}
