/*
 * Represents one invoice with seven string identifiers and two doubles. residuo is set by the
 * constructor. importoPagato is not a constructor argument, so it reads 0.0 until setImportoPagato
 * is called, and it is the only value that can change after creation.
 */
package com.brisara.comar;

public class ModelFatture {

    String ID,ditta,codeClient,codeDest,agentFatt,numFatt,dataFatt;
    /**
     * Unlike the text amounts in the other models these are doubles, so callers can compute with
     * them directly; nothing here keeps importoPagato at or below residuo.
     */
    double residuo,importoPagato;

    public ModelFatture(String ID, String ditta, String codeClient, String codeDest,
                        String agentFatt, String numFatt, String dataFatt, double residuo ){

        this.ID = ID;
        this.ditta = ditta;
        this.codeClient = codeClient;
        this.codeDest = codeDest;
        this.agentFatt = agentFatt;
        this.numFatt = numFatt;
        this.dataFatt = dataFatt;
        this.residuo = residuo;
    }

    public String getID(){

        return ID;
    }

    public String getDitta(){

        return ditta;
    }

    public String getCodeClient(){

        return codeClient;
    }

    public String getCodeDest(){
        return codeDest;
    }

    public String getAgentFatt(){

        return agentFatt;
    }

    public String getNumFatt(){
        return numFatt;
    }

    public String getDataFatt(){
        return dataFatt;
    }

    public double getResiduo(){
        return residuo;
    }


    public double getImportoPagato(){
        return importoPagato;
    }

    /**
     * Overwrites the previous amount rather than adding to it, and residuo is left unchanged.
     */
    public void setImportoPagato(double importoPagato) {
        this.importoPagato = importoPagato;
    }
}
