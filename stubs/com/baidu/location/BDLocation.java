package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for Baidu's BDLocation (location SDK, not served on Maven Central): one fix from Android's
 * LocationManager, with the address Android's Geocoder gives for it. Baidu's own city codes have no
 * Android source, so cityCode stays null; unknown address texts are empty.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private double latitude;
    private double longitude;
    private String addrStr = "";
    private String city;
    private String locationDescribe = "";

    BDLocation(int locType) {
        this.locType = locType;
    }

    BDLocation(Location location, Address address) {
        this(android.location.LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (address != null) {
            if (address.getMaxAddressLineIndex() >= 0) {
                addrStr = address.getAddressLine(0);
            }
            city = address.getLocality();
            if (address.getFeatureName() != null) {
                locationDescribe = "在" + address.getFeatureName() + "附近";
            }
        }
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

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return null;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
