/*
 * Stand-in for Baidu's location SDK (com.baidu.location.BDLocation), which no package registry serves:
 * one location fix, its type code and its coordinates.
 */
package com.baidu.location;

public class BDLocation {

    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
