/*
 * Stand-in for Baidu's location SDK (com.baidu.location.LocationClient), which no package registry serves.
 * A device's location service is not rebuilt: the client keeps its listeners and, once started, reports no fix.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
