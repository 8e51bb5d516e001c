/*
 * Holds one customer record as fifteen strings, set only by the constructor and exposed through
 * getters, so an instance does not change once built. The address is kept both as a single
 * fullAddress and as separate address, city, province and cap parts. The constructor stores each
 * as given and does not build one from the others, so they agree only if the caller passes
 * matching values.
 */
package com.brisara.comar;

public class ModelD2DClient {

    String businnessName, fullAddress, address, city, province, cap,
            codeClient, cf, codeListino, phone, email, name, lastname, idAnag, sesso;

    /**
     * codeClient is the first argument although it is declared seventh. With fifteen String
     * parameters any misordered argument compiles, so calls must follow the order codeClient,
     * businnessName, fullAddress, address, city, province, cap, codeListino, cf, phone, email,
     * name, lastname, idAnag, sesso.
     */
    public ModelD2DClient(String codeClient, String businnessName, String fullAddress, String address,
                          String city, String province, String cap, String codeListino,
                          String cf,String phone, String email,String name, String lastname, String idAnag, String sesso){

            this.businnessName = businnessName;
            this.fullAddress = fullAddress;
            this.address = address;
            this.city = city;
            this.province = province;
            this.cap = cap;
            this.codeClient = codeClient;
            this.cf = cf;
            this.codeListino = codeListino;
            this.phone= phone;
            this.email = email;
            this.name = name;
            this.lastname = lastname;
            this.idAnag = idAnag;
            this.sesso = sesso;
    }

    public String getBusinnessName(){
        return businnessName;
    }

    public String getFullAddress(){
        return fullAddress;
    }

    public String getAddress(){
        return address;
    }

    public String getCity(){
        return city;
    }

    public String getProvince(){
        return province;
    }

    public String getCap(){
        return cap;
    }

    public String getCodeClient(){
        return codeClient;
    }

    public String getCf(){ return cf;}

    public String getCodeListino(){ return codeListino;}

    public String getPhone() {return phone;}

    public String getEmail() {return email;}

    public String getName() {return name;}

    public String getLastname() {return lastname;}

    public String getIdAnag() {return idAnag;}

    public String getSesso() {return sesso;}
}
