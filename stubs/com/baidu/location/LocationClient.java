/*
 * start() sets the started flag and makes one request, and stop() clears the flag and removes the
 * update listener. With a scan span under 1000 ms, a last known fix is handed on directly;
 * otherwise updates are requested on the main looper. When an address is asked for, geocoding runs
 * on a new thread and the result is posted to the main looper; otherwise listeners are called on
 * the calling thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Baidu's LocationClient (location SDK, not served on Maven Central), fed by Android's
 * LocationManager: GPS when the option opens it and it is on, else the network provider. Without a
 * provider or the permission, listeners get a BDLocation of type TypeCriteriaException.
 */
public class LocationClient {

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.scanSpan < 1000) {
                manager.removeUpdates(this);
            }
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
        manager.removeUpdates(updates);
    }

    /** Returns 0 when a request was made, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        String provider = option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        try {
            if (provider == null) {
                notifyListeners(new BDLocation(BDLocation.TypeCriteriaException));
                return 0;
            }
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && option.scanSpan < 1000) {
                deliver(last);
            } else {
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            notifyListeners(new BDLocation(BDLocation.TypeCriteriaException));
        }
        return 0;
    }

    private void deliver(final Location location) {
        if (!option.needAddress || !Geocoder.isPresent()) {
            notifyListeners(new BDLocation(location, null));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        address = found.get(0);
                    }
                } catch (Exception ignored) {
                    // no address: the fix is delivered without one
                }
                final BDLocation result = new BDLocation(location, address);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyListeners(result);
                    }
                });
            }
        }).start();
    }

    private void notifyListeners(BDLocation location) {
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
