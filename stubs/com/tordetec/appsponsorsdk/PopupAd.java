/*
 * Stand-in for the ad SDK's PopupAd, which is not available here: it has only the members that
 * TordeTecPlugin calls. load() logs the ad request it stands for instead of asking an ad server;
 * presentAd() shows a plain dialog on the activity in place of the ad.
 */
package com.tordetec.appsponsorsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class PopupAd {

    public interface PopupAdListener {
        void didClickInterstitial();
        void didCloseInterstitial();
        void didFailToLoad(Exception error);
        void willAppear();
        void willDisappear();
        void didCacheInterstitial();
    }

    private static final String LOGTAG = "PopupAd";

    private final Activity activity;
    private final String zoneId;
    private PopupAdListener listener;
    private boolean testMode;
    private boolean devMode;
    // Targeting values by name, in the order they were first set
    private final Map<String, String> targeting = new LinkedHashMap<String, String>();
    private boolean loaded;

    public PopupAd(Activity activity, String zoneId) {
        this.activity = activity;
        this.zoneId = zoneId;
    }

    public void setPopupAdListener(PopupAdListener listener) {
        this.listener = listener;
    }

    public void testMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void devMode(boolean devMode) {
        this.devMode = devMode;
    }

    public void setCountry(String country) {
        targeting.put("country", country);
    }

    public void setRegion(String region) {
        targeting.put("region", region);
    }

    public void setMetro(String metro) {
        targeting.put("metro", metro);
    }

    public void setCity(String city) {
        targeting.put("city", city);
    }

    public void setZip(String zip) {
        targeting.put("zip", zip);
    }

    public void setGender(String gender) {
        targeting.put("gender", gender);
    }

    public void setYob(String yob) {
        targeting.put("yob", yob);
    }

    public void setUCountry(String country) {
        targeting.put("uCountry", country);
    }

    public void setUCity(String city) {
        targeting.put("uCity", city);
    }

    public void setUZip(String zip) {
        targeting.put("uZip", zip);
    }

    public void setKeywords(String words) {
        targeting.put("keywords", words);
    }

    public void load() {
        if (zoneId == null || zoneId.isEmpty()) {
            loaded = false;
            if (listener != null) {
                listener.didFailToLoad(new Exception("Zone id is empty"));
            }
            return;
        }
        StringBuilder request = new StringBuilder("Ad request: zone=").append(zoneId)
                .append(" testMode=").append(testMode).append(" devMode=").append(devMode);
        for (Map.Entry<String, String> value : targeting.entrySet()) {
            request.append(' ').append(value.getKey()).append('=').append(value.getValue());
        }
        Log.i(LOGTAG, request.toString());
        loaded = true;
        if (listener != null) {
            listener.didCacheInterstitial();
        }
    }

    public void presentAd() {
        if (!loaded) {
            Log.w(LOGTAG, "No ad loaded: nothing to present");
            return;
        }
        if (listener != null) {
            listener.willAppear();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage("Ad for zone " + zoneId)
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.didClickInterstitial();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.willDisappear();
                            listener.didCloseInterstitial();
                        }
                    }
                })
                .show();
    }
}
