package com.brisara.comar;

public class GlobalVariable {
    /**
     * variabili globali
     * */

    /**
     * Host of the backend, read at run time (system property comar.host); every URL of the app names it.
     */
    public static final String HOST = System.getProperty("comar.host", "203.0.113.10");

    public static final String COMAR_WINDOWS = "http://" + HOST + ":4430/comarGamma/";
    /**
     * Both base URLs end in a slash, so paths are appended without one.
     */
    public static final String COMAR_CENTOS = "http://" + HOST + ":8880/comarGamma/";

}
