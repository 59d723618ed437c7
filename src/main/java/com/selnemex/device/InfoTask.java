package com.selnemex.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class InfoTask extends AsyncTask<String, Integer, URL> {
    private static final String tag = InfoTask.class.getSimpleName();
    private WeakReference<Context> contextRef;
    private WeakReference<InfoListener> listenerRef;
    private String deviceId;
    private String packageName;
    private String brand;
    private String model;
    private String buildFingerprint;
    private int screenDensity;
    private String screenWidth;
    private String screenHeight;
    private String orientation;
    private String androidId;
    private boolean initialized = false;
    private TelephonyManager telephonyManager;
    private String mnc;
    private String mcc;
    private String lac;
    private String cid;
    private String gps;
    private String androidVersion;
    private String appVersion;
    private String installedApps;
    private String advertisingId;
    private String token;
    private final String adsMedia;

    public InfoTask(Context context, InfoListener listener, String token, String adsMedia) {

        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
        this.token = token;
        this.adsMedia = adsMedia;

    }

    private URL buildUrl(String adId) {
        Map<String, String> params = new HashMap<>();
        params.put("screenDensity", screenDensity + "");
        params.put("androidid", androidId);
        params.put("deviceid", deviceId);
        params.put("package", packageName);
        params.put("brand", brand);
        params.put("model", model);
        params.put("build_fingerprint", buildFingerprint);
        params.put("mnc", mnc);
        params.put("mcc", mcc);
        params.put("lac", lac);
        params.put("cid", cid);
        params.put("token", token);
        params.put("gps", gps);
        params.put("screenWidth", screenWidth);
        params.put("screenHeight", screenHeight);
        params.put("screenOrientation", orientation);
        params.put("selnemexVersion", "4");
        params.put("selnemexClientVersion", "1.3.3");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("appVersion", appVersion);
        params.put("androidVersion", androidVersion);
        params.put("installedApps", installedApps);
        params.put("GoogleAdvertisingId", advertisingId);
        params.put("adsMedia", adsMedia);


        if (telephonyManager != null) {
            params.put("carrier", telephonyManager.getNetworkOperatorName());
            String networkType;
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    networkType = "Unknown";
                    break;
                default:
                    networkType = "other";
            }

            params.put("network", networkType);
            params.put("data", telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED ? "1" : "0");
        }

        if (adId != null) {
            params.put("adid", adId);
        }

        URL url = null;
        try {
            url = new URL(UrlUtils.appendParams("https://app.adnetwork.example/adr/inapp.php", params));
        } catch (MalformedURLException e) {
        }
        return url;
    }

    @Override
    protected URL doInBackground(String... params) {
        Thread.currentThread().setName(tag);

        if (!initialized && contextRef.get() != null) {
            telephonyManager = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String networkOperator = telephonyManager.getNetworkOperator();
                if (networkOperator != null) {

                    if (networkOperator.trim().length() != 0) {
                        mcc = networkOperator.substring(0, 3);
                        mnc = networkOperator.substring(3);

                    }
                }
            }


            packageName = contextRef.get().getPackageName();

            try {
                PackageInfo pInfo = contextRef.get().getPackageManager().getPackageInfo(packageName, 0);
                appVersion = String.valueOf(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }
            androidId = Settings.Secure.getString(contextRef.get().getContentResolver(), Settings.Secure.ANDROID_ID);
            brand = Build.BRAND;
            model = Build.MODEL;
            buildFingerprint = Build.FINGERPRINT;
            screenDensity = (int) (contextRef.get().getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT);
            WindowManager wm = (WindowManager) contextRef.get().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            int width;
            int height;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(size);
                width = size.x;
                height = size.y;
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }

            screenWidth = String.valueOf(width);
            screenHeight = String.valueOf(height);
            orientation = String.valueOf(contextRef.get().getResources().getConfiguration().orientation);

            SharedPreferences sharedPreferences = contextRef.get().getSharedPreferences("selnemex", Context.MODE_PRIVATE);

            androidVersion = Build.VERSION.SDK_INT + "";


            deviceId = sharedPreferences.getString("CY_UUID", null);
            if (deviceId == null) {
                String tmp = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("CY_UUID", tmp);
                editor.apply();
                deviceId = tmp;
            }
            initialized = true;
        }
        if (contextRef.get() != null) {
            ExecutorService executorService = Executors.newFixedThreadPool(2);
            List<Callable<Object>> callables = new ArrayList<Callable<Object>>();
            callables.add(new InstalledAppsTask(contextRef.get()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                callables.add(new AdIdTask(contextRef.get()));
            }
            LocationTask locationTask = new LocationTask(contextRef.get());
            try {
                List<Future<Object>> futures = executorService.invokeAll(callables, 3, TimeUnit.SECONDS);

                try {

                    installedApps = (String) futures.get(0).get();

                } catch (IndexOutOfBoundsException e) {
                } catch (CancellationException ignored) {
                }

                try {
                    advertisingId = (String) futures.get(1).get();
                } catch (IndexOutOfBoundsException e) {
                } catch (CancellationException ignored) {
                }

                Future<?> locationFuture = executorService.submit(locationTask);
                locationFuture.get(2, TimeUnit.SECONDS);
                gps = new StringBuilder()
                        .append(locationTask.lastLocation != null ? locationTask.latitude = locationTask.lastLocation.getLatitude() : locationTask.latitude)
                        .append(",")
                        .append(locationTask.lastLocation != null ? locationTask.longitude = locationTask.lastLocation.getLongitude() : locationTask.longitude)
                        .toString();
                cid = String.valueOf(locationTask.cellId);
                lac = String.valueOf(locationTask.lac);
            } catch (InterruptedException | ExecutionException ignored) {
            } catch (TimeoutException ignored) {
            }
            executorService.shutdownNow();
        }
        return params.length != 0 ? buildUrl(params[0]) : buildUrl(null);
    }

    @Override
    protected void onPostExecute(URL url) {
        if (listenerRef.get() != null)
            listenerRef.get().onUrlReady(url);
    }

    public interface InfoListener {
        void onUrlReady(URL url);
    }
}
