package com.cydalin.core.js.bean;

/**
 * Holds a date and a zone id, both kept as strings exactly as given.
 */
public class SetDateAndZoneReq {

    private String date;
    private String zone_id;

    /**
     * No checks are made, so either argument may be null and is stored as is.
     */
    public SetDateAndZoneReq(String date, String zone_id){
        this.date = date;
        this.zone_id = zone_id;
    }

    /**
     * Getter method for property <tt>date</tt>.
     * @return property value of date
     */
    public String getDate() {
        return date;
    }

    /**
     * Getter method for property <tt>zone_id</tt>.
     * @return property value of zone_id
     */
    public String getZone_id() {
        return zone_id;
    }

    /**
     * Setter method for property <tt>date</tt>.
     * @param date value to be assigned to property date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Setter method for property <tt>zone_id</tt>.
     * @param zone_id value to be assigned to property zone_id
     */
    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    @Override
    public String toString() {
        // date is quoted but zone_id is not; a null in either prints as the word null.
        return new StringBuffer("SetDateAndZoneReq{")
                .append("date='").append(date).append('\'')
                .append(", zone_id=").append(zone_id)
                .append('}')
                .toString();
    }

}
