/*
 * Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): how a
 * LocationClient should locate.
 */
package com.baidu.location;

/**
 * Stores a LocationClient's settings; this stub reads them only in toString, which LocationClient
 * logs.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private boolean openGps;
    private boolean ignoreKillProcess;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    @Override
    public String toString() {
        return "LocationClientOption{mode=" + locationMode + ", coorType=" + coorType + ", openGps=" + openGps
                + ", ignoreKillProcess=" + ignoreKillProcess + "}";
    }
}
