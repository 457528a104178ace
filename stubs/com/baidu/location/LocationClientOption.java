package com.baidu.location;

/**
 * Stand-in for Baidu's LocationClientOption (see LocationClient): a scan span under 1000 ms asks for
 * one fix only.
 */
public class LocationClientOption {

    int scanSpan;
    boolean openGps;
    boolean needAddress;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
