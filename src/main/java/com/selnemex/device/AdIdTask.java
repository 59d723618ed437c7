package com.selnemex.device;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class AdIdTask implements Callable {
    private static final String tag = AdIdTask.class.getSimpleName();
    WeakReference<Context> contextRef;

    public AdIdTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private String fetchAdId() {
        Thread.currentThread().setName(tag);
        if (contextRef.get() == null)
            return null;
        String adId = "";
        try {
            adId = AdIdProvider.fetchInfo(contextRef.get()).adId;
        } catch (Exception e) {
        }

        return adId;
    }

    @Override
    public Object call() {
        return fetchAdId();
    }
}
