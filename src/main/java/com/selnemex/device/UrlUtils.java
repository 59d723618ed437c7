package com.selnemex.device;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class UrlUtils {
    private static final String tag = UrlUtils.class.getSimpleName();

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String appendParams(String urlStr, Map<String, String> params) {
        boolean hasQuery = false;
        try {
            URL url = new URL(urlStr);
            hasQuery = isBlank(url.getQuery()) ? false : true;
        } catch (MalformedURLException e) {

        }
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (!isBlank(value)) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            sb.append("&" + key + "=" + value);
        }
        if (!hasQuery)
            sb.replace(0, 1, "?");

        return urlStr + sb.toString();
    }
}
