/*
 * Serializable point for temperature and humidity history. It holds the hour, day, index and the
 * humidity and temperature readings, behind plain getters and setters.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import java.io.Serializable;

public class ReadData implements Serializable{
    
    /**
     * A fixed value, so serialized objects stay readable as long as the fields remain compatible.
     */
    private static final long serialVersionUID = 2178558340564636989L;
    /**
     * gainTemperHumidSort in TemperHumiditySensor sets only hour and the two readings; day and
     * index stay 0 on the points it builds.
     */
    int hour;
    int day;
    int index;
    float readerHumid;
    float readerTemper;
    
    public int getDay() {
        return day;
    }
    
    public int getHour() {
        return hour;
    }
    
    public int getIndex() {
        return index;
    }
    
    public float getReaderHumid() {
        return readerHumid;
    }
    
    public float getReaderTemper() {
        return readerTemper;
    }
    
    public void setDay(int day) {
        this.day = day;
    }
    
    public void setHour(int hour) {
        this.hour = hour;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public void setReaderHumid(float readerHumid) {
        this.readerHumid = readerHumid;
    }
    
    public void setReaderTemper(float readerTemper) {
        this.readerTemper = readerTemper;
    }
    
}
