/*
 * Stand-in for Baidu's location SDK (com.baidu.location.BDLocationListener), which no package registry serves.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
