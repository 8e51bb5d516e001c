/*
 * Holds a code, a description and a quantity as three strings, fixed by the constructor and read
 * through getters.
 */
package com.brisara.comar;

public class ModelDataXe {

    String code,descrition,qta;

    public ModelDataXe(String code, String descrition, String qta) {
        this.code = code;
        this.descrition = descrition;
        this.qta = qta;
    }

    public String getCode(){
        return code;
    }

    public String getDescrition(){
        return descrition;
    }

    public String getQta(){
        return qta;
    }

}
