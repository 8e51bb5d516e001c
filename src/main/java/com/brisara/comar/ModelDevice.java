package com.brisara.comar;

/****************************************************
 |  Model Object from table records with the actual
 |  structure of table 'device'
 |
 ****************************************************/
public class ModelDevice {

    /**
     * The name is null for a Bluetooth device that gave none.
     */
    String name;
    String address;

    public ModelDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
