package com.brisara.comar;

/****************************************************
 |  Model Object from table records with the actual
 |  structure of table 'article'
 |
 ****************************************************/
public class ModelArticle {

    /**
     * Every field is a String, including the quantity, so numeric use needs parsing.
     */
    String codArticle;
    String quantita;
    String descArticle;
    String catArticle;

    /***********************************************************
     |  Constructor method for ModelArticle class
     |
     |  Params :   codArticle : read code for of article
     |             descArticle : read description of article
     |             qta : read the quanity of article available
     |             catArticle : read the category of article
     |
     *************************************************************/
    public ModelArticle(String codArticle, String descArticle, String qta, String catArticle) {

        // Arguments come as code, description, quantity, category, not in field order. Swapping
        // the middle two compiles but mixes up the values.
        this.codArticle = codArticle;
        this.quantita = qta;
        this.descArticle = descArticle;
        this.catArticle = catArticle;
    }


    /***************************************************************
     |  Getter Teh method return a value of   property
     |  Params : None
     |
     |  Return : Codice Articolo
     |
     *****************************************************************/
    public String getCodeArticle() {

        return codArticle;
    }


    /***************************************************************
     |  Getter Teh method return a value of   property
     |  Params : None
     |
     |  Return : Quantita Articolo
     |
     *****************************************************************/
    public String getCodeQuantita() {

        // Returns the quantity despite the method name: the string passed as qta.
        return quantita;
    }


    /***************************************************************
     |  Getter Teh method return a value of   property
     |  Params : None
     |
     |  Return : Descrizione Articolo
     |
     *****************************************************************/
    public String getDescriptionArticle() {

        return descArticle;
    }

    /***************************************************************
     |  Getter Teh method return a value of   property
     |  Params : None
     |
     |  Return : Categoria Articolo
     |
     *****************************************************************/
    public String getCatArticle() {

        return catArticle;
    }

}
