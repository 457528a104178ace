package com.baidu.location;

/**
 * Stand-in for Baidu's location listener (see LocationClient).
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
