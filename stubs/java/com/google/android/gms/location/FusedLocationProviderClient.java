// Stand-in for play-services-location: the "fused" provider is the platform
// LocationManager. Each callback gets a LocationListener on the GPS and network
// providers, and every fix they report (on a device, or simulated with
// Robolectric's ShadowLocationManager) reaches the callback as a LocationResult
// on the looper given. The newest last-known fix, if any, is delivered first.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** Needs the location permission, as the platform calls do (SecurityException otherwise). */
    public Task<Void> requestLocationUpdates(LocationRequest request,
            final LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        removeLocationUpdates(callback);
        final List<LocationListener> registered = new ArrayList<>();
        Location lastKnown = null;
        for (String provider : PROVIDERS) {
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            };
            // No minimum time or distance: every fix the provider reports is passed on.
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, looper);
            registered.add(listener);
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (lastKnown == null || last.getTime() > lastKnown.getTime())) {
                lastKnown = last;
            }
        }
        listeners.put(callback, registered);
        if (lastKnown != null) {
            final Location first = lastKnown;
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    // Only if this registration has not been removed meanwhile.
                    if (listeners.get(callback) == registered) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(first)));
                    }
                }
            });
        }
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> registered = listeners.remove(callback);
        if (registered != null) {
            for (LocationListener listener : registered) {
                locationManager.removeUpdates(listener);
            }
        }
        return Task.forResult(null);
    }
}
