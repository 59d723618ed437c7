package com.selnemex.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.selnemex.model.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppsTask implements Callable {
    private static final String tag = InstalledAppsTask.class.getSimpleName();
    private WeakReference<Context> contextRef;

    public InstalledAppsTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private String fetchInstalledApps() {
        Thread.currentThread().setName(tag);

        List<AppInfo> apps = new ArrayList<>();
        String packages;
        try {
            packages = HttpTask.fetch("http://app.adnetwork.example/adr/json-inapp.php");
            if (packages == null)
                return null;
            JSONObject jsonObject = new JSONObject(packages);
            if (jsonObject.optInt("status") == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("apps");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    AppInfo info = new AppInfo();
                    String name = jsonObject.getString("name");
                    String packageName = jsonObject.getString("packaage");
                    info.name = name;
                    info.packageName = packageName;
                    apps.add(info);
                }
            }
        } catch (JSONException e) {
        }
        String installed = "";
        for (int i = 0; i < apps.size(); i++) {
            if (isInstalled(apps.get(i).packageName)) {
                installed += apps.get(i).name + "-";
            }
        }
        return installed;
    }

    private boolean isInstalled(String packageName) {
        if (contextRef.get() != null) {
            PackageManager pm = contextRef.get().getPackageManager();
            boolean app_installed;
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
            return app_installed;
        } else {
            return false;
        }
    }

    @Override
    public Object call() {
        return fetchInstalledApps();
    }
}
