/*
 * Holds one message's id, text, type and timing strings. isToday is a String rather than a
 * boolean, so callers compare its text instead of testing it.
 */
package com.brisara.comar;

public class ModelMessage {
    String id, message,type, isToday, day, hour;

    /**
     * Each argument is stored as passed, including null.
     */
    public ModelMessage (String id, String message, String type, String isToday, String day, String hour){
        this.id = id;
        this.message = message;
        this.type = type;
        this.isToday = isToday;
        this.day = day;
        this.hour = hour;
    }
    public String getId() {return id;}
    public String getMessage() { return message; }
    public String getType() {return type;}
    public String getIsToday() {return isToday;}
    public String getDay() {return day;}
    public String getHour() {return hour;}
}
