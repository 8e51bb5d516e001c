/*
 * Keeps six customer strings, set by the constructor and read only through getters, with no
 * setters to change them later.
 */
package com.brisara.comar;

public class ModelD2DOrder {


    String ragSocClient, indirizzoClient, codeClient, cf, codeListino, telefono;

    /**
     * Argument order is codeClient, ragSocClient, indirizzoClient, codeListino, cf, telefono;
     * codeListino comes before cf, unlike the field list, and all are Strings so a swap compiles.
     */
    public ModelD2DOrder(String codeClient, String ragSocClient, String indirizzoClient,
                         String codeListino, String cf, String telefono){

        this.ragSocClient = ragSocClient;
        this.indirizzoClient = indirizzoClient;
        this.codeClient = codeClient;
        this.cf = cf;
        this.codeListino = codeListino;
        this.telefono = telefono;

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

    public String getCf(){
        return cf;
    }

    public String getCodeListino(){ return codeListino;}

    public String getTelefono() {return telefono;}
}
