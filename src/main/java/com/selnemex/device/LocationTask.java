package com.selnemex.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.selnemex.permission.check.PermissionChecker;
import com.selnemex.permission.request.PermissionRequester;

import java.lang.ref.WeakReference;

class LocationTask implements Runnable {
    private static final String tag = LocationTask.class.getSimpleName();
    private WeakReference<Context> contextRef;
    double latitude;
    double longitude;
    Location lastLocation;
    double cellId;
    double lac;

    LocationTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private boolean isLocationEnabled() {
        if (contextRef.get() == null)
            return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(contextRef.get().getContentResolver(),
                        "location_mode");
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(contextRef.get().getContentResolver(), "location_providers_allowed");
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public void run() {
        GsmCellLocation gsmCellLocation;
        try {
            boolean hasCoarse = false;
            if (contextRef.get() != null)
                hasCoarse = PermissionChecker.checkPermission(contextRef.get(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (hasCoarse) {
                if (contextRef.get() != null) {
                    TelephonyManager telephonyManager = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
                    CellLocation cellLocation = telephonyManager.getCellLocation();
                    gsmCellLocation = cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation : null;
                    if (gsmCellLocation != null) {
                        cellId = gsmCellLocation.getCid();
                        lac = gsmCellLocation.getLac();
                    }
                }
                if (isLocationEnabled()) {
                    if (contextRef.get() != null) {
                        LocationManager locationManager = (LocationManager) contextRef.get().getSystemService(Context.LOCATION_SERVICE);
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            synchronized (this) {
                                notify();
                            }
                        } else {
                            if (contextRef.get() != null) {
                                final LocationManager[] locationManagerRef = {(LocationManager) contextRef.get().getSystemService(Context.LOCATION_SERVICE)};
                                locationManagerRef[0].requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, new LocationListener() {
                                    private void stopUpdates() {
                                        try {
                                            synchronized (LocationTask.this) {
                                                LocationTask.this.notify();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        locationManagerRef[0].removeUpdates(this);
                                        locationManagerRef[0] = null;
                                    }

                                    @Override
                                    public void onLocationChanged(Location location) {
                                        longitude = location.getLongitude();
                                        latitude = location.getLatitude();
                                        lastLocation = location;
                                        stopUpdates();
                                    }

                                    @Override
                                    public void onStatusChanged(String provider, int status, Bundle extras) {
                                        stopUpdates();
                                    }

                                    @Override
                                    public void onProviderEnabled(String provider) {
                                        stopUpdates();
                                    }

                                    @Override
                                    public void onProviderDisabled(String provider) {
                                        stopUpdates();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    synchronized (this) {
                        notify();
                    }
                }
            } else {
                boolean shouldShowRationale = true;
                if (contextRef.get() != null)
                    shouldShowRationale = PermissionRequester.shouldShowRationale((Activity) contextRef.get(), android.Manifest.permission.ACCESS_COARSE_LOCATION);

                if (!shouldShowRationale && contextRef.get() != null)
                    PermissionRequester.requestPermissions((Activity) contextRef.get(), new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION});
                synchronized (this) {
                    notify();
                }
            }
        } catch (Exception e) {
        }

    }
}
