package com.tordetec.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Calls TordeTecPlugin's static methods as Unity does, and reads what the named Unity object
 * receives from the Unity stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class TordeTecPluginTest {

    /**
     * A new, fully started activity for each test, given to createPopupAd as the game's activity
     * that dialogs are shown on.
     */
    private Activity activity;

    @Before
    public void freshPlugin() throws Exception {
        // The shared instance outlives a test: start each from a new one
        Field instance = TordeTecPlugin.class.getDeclaredField("instance");
        // setAccessible permits the write whatever the field's access modifier, and set(null,
        // null) works only because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
        // setup() takes the activity through create, start and resume, so a dialog can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Keeps only the message text in logging order and drops level and throwable; Robolectric
     * resets ShadowLog between tests, so the list holds only this test's messages.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void createAndLoadSendsRequestWithEveryValueAndCachesAd() {
        TordeTecPlugin.setCallbackHandlerName("AdHandler");
        TordeTecPlugin.createPopupAd(activity, "zone-7");
        TordeTecPlugin.testMode(true);
        TordeTecPlugin.devMode(true);
        TordeTecPlugin.setCountry("US");
        TordeTecPlugin.setRegion("CA");
        TordeTecPlugin.setMetro("807");
        TordeTecPlugin.setCity("Oakland");
        TordeTecPlugin.setZip("94607");
        TordeTecPlugin.setGender("f");
        TordeTecPlugin.setYob("1990");
        TordeTecPlugin.setUCountry("DE");
        TordeTecPlugin.setUCity("Berlin");
        TordeTecPlugin.setUZip("10115");
        TordeTecPlugin.setKeywords("games,puzzle");
        TordeTecPlugin.load();

        assertEquals(Arrays.asList("Ad request: zone=zone-7 testMode=true devMode=true country=US region=CA"
                + " metro=807 city=Oakland zip=94607 gender=f yob=1990 uCountry=DE uCity=Berlin"
                + " uZip=10115 keywords=games,puzzle"), logs("PopupAd"));
        // A successful load sends exactly one message and nothing else.
        assertEquals(Arrays.asList("AdHandler.DidCacheInterstitial()"), logs("Unity"));
    }

    @Test
    public void loadWithEmptyZoneSendsFailureWithReason() {
        TordeTecPlugin.setCallbackHandlerName("AdHandler");
        TordeTecPlugin.createPopupAd(activity, "");
        TordeTecPlugin.load();
        // The SDK may fail with an exception that has no message
        TordeTecPlugin.instance().didFailToLoad(new Exception());

        // new Exception().getMessage() is null, yet Unity receives an empty argument,
        // "OnDidFailToLoad()", rather than "OnDidFailToLoad(null)".
        assertEquals(Arrays.asList("AdHandler.OnDidFailToLoad(Zone id is empty)",
                "AdHandler.OnDidFailToLoad()"), logs("Unity"));
    }

    @Test
    public void presentThenOpenSendsAppearClickAndClose() {
        TordeTecPlugin.setCallbackHandlerName("AdHandler");
        TordeTecPlugin.createPopupAd(activity, "zone-7");
        TordeTecPlugin.load();
        TordeTecPlugin.presentAd();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a button click the dialog dismisses itself through the main looper, so without
        // idling, OnWillDisappear and OnDidCloseInterstitial would not be logged yet.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("AdHandler.DidCacheInterstitial()", "AdHandler.OnWillAppear()",
                "AdHandler.OnDidClickInterstitial()", "AdHandler.OnWillDisappear()",
                "AdHandler.OnDidCloseInterstitial()"), logs("Unity"));
    }

    @Test
    public void withoutHandlerNameEventsSendNothing() {
        TordeTecPlugin.createPopupAd(activity, "zone-7");
        TordeTecPlugin.load();
        TordeTecPlugin.presentAd();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A second createPopupAd with an empty zone takes the failure path, so this test checks
        // that failures are silent too when no handler name is set.
        TordeTecPlugin.createPopupAd(activity, "");
        TordeTecPlugin.load();

        assertTrue(logs("Unity").isEmpty());
    }

    @Test
    public void callsBeforeCreatePopupAdLogErrorAndSendNothing() {
        TordeTecPlugin.setCallbackHandlerName("AdHandler");
        TordeTecPlugin.load();
        TordeTecPlugin.presentAd();
        TordeTecPlugin.setCountry("US");

        // The third entry comes from setCountry, and its text names load.
        assertEquals(Arrays.asList("Activity is null. Call createPopupAd before load.",
                "Activity is null. Call createPopupAd before presentAd.",
                "Activity is null. Call createPopupAd before load."), logs("TordeTecPlugin"));
        assertTrue(logs("Unity").isEmpty());
        // No ad object was made, so no request was ever logged.
        assertTrue(logs("PopupAd").isEmpty());
    }
}
