/*
 * Connects Unity to a popup ad SDK on Android through static entry points that all share one
 * plugin instance. That instance holds the activity, the PopupAd object and the name of the Unity
 * object to notify. createPopupAd must come first: it stores the activity at once and builds the
 * ad on the UI thread. Every other command checks the activity on the calling thread, then runs
 * its work on the UI thread, where it checks the ad. The instance is also the ad's listener and
 * forwards each event to Unity with UnitySendMessage, but only once setCallbackHandlerName has set
 * a name.
 */
package com.tordetec.unity;

import android.app.Activity;
import android.util.Log;

import com.tordetec.appsponsorsdk.PopupAd;
import com.unity3d.player.UnityPlayer;

/**
 * Serves both as the holder of shared state for the static methods and as the PopupAdListener that
 * turns ad events into Unity messages.
 */
public class TordeTecPlugin implements PopupAd.PopupAdListener {

    private static final String LOGTAG = "TordeTecPlugin";
    public static final String VERSION = "1.0";
    
    // instance of this class
    private static TordeTecPlugin instance;

    /**
     * Set only by createPopupAd and never cleared here; it guards every command and is the handle
     * used to move work onto the UI thread.
     */
    private Activity activity;
    /**
     * Written only inside the runnable posted by createPopupAd and read only inside UI-thread
     * runnables, so the ad is always used on the UI thread.
     */
    private PopupAd popupAd;

    /**
     * Name of the Unity object that receives event messages; while it is null, each listener
     * callback drops its event without logging.
     */
    private String callbackHandlerName;
    
    /**
     * Private so that the only way to get a plugin is instance(), which keeps all static methods
     * working on the same fields.
     */
    private TordeTecPlugin() { }

    /**
     * Creates the plugin lazily on the first call and returns that same object on every later
     * call, so state set by one static method is visible to the next.
     */
    public static TordeTecPlugin instance()
    {
        if (instance == null) {
           instance = new TordeTecPlugin();
        }
        return instance;
    }
    
    /**
     * The activity is stored before the runnable runs, so commands issued right after this call
     * pass their activity check even though the ad may not exist yet. Calling this again replaces
     * the activity and, once the new runnable runs, the ad. The new ad is registered to this same
     * listener, but targeting set on the old ad is not copied over.
     */
    public static void createPopupAd(final Activity activity, final String zoneId) {
        
        Log.d(LOGTAG, "called createPopupAd in Java code");
        final TordeTecPlugin plugin = instance();
        plugin.activity = activity;
        
        activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                // Create a popupAd objected by passing in the activity, the zone id.
                
                plugin.popupAd = new PopupAd(activity, zoneId);
                
                // Assign listener to receive popupAd callbacks (optional)
                plugin.popupAd.setPopupAdListener(plugin);
            }
        });
    }
    
    /**
     * May be called before or after createPopupAd, because the callbacks read the field only when
     * an event arrives; passing null stops delivery again.
     */
    public static void setCallbackHandlerName(String newName) {
        TordeTecPlugin plugin = instance();
        
        plugin.callbackHandlerName = newName;
    }
    
    /**
     * Two checks are needed. Without an activity there is no way to reach the UI thread, so that
     * is checked on the caller's thread. The ad exists only after createPopupAd's runnable has
     * run, so that is checked inside the runnable.
     */
    public static void load() {
        
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                // Load a new Ad
                plugin.popupAd.load();
            }
        });
    }
    
    /**
     * Uses the same two guards as load; nothing here checks whether an ad has been loaded before
     * asking PopupAd to present one.
     */
    public static void presentAd() {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before presentAd.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting presentAd.");
                    return;
                }
                
                // Present a new Ad
                plugin.popupAd.presentAd();
            }
        });
    }
    
    /**
     * From here on, the methods log load's wording when a guard fails. A log line that names load
     * may therefore come from testMode, devMode or any setter.
     */
    public static void testMode(final boolean testMode) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.testMode(testMode);
            }
        });
    }
    
    
    /**
     * Passes the flag unchanged to the ad on the UI thread, behind the same activity and ad guards
     * as testMode.
     */
    public static void devMode(final boolean devMode) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.devMode(devMode);
            }
        });
    }
    
    
    /**
     * Each targeting setter from here down follows one pattern. The value goes to the ad
     * unchanged, with no validation or null check in this class. It is applied to whichever ad
     * exists when the runnable runs.
     */
    public static void setCountry(final String country) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.setCountry(country);
            }
        });
    }
    
    
    public static void setRegion(final String region) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.setRegion(region);
            }
        });
    }
    
    
    public static void setMetro(final String metro) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.setMetro(metro);
            }
        });
    }
    
    
    public static void setCity(final String city) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.setCity(city);
            }
        });
    }
    
    
    public static void setZip(final String zip) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.setZip(zip);
            }
        });
    }
    
    
    public static void setGender(final String gender) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.setGender(gender);
            }
        });
    }
    
    
    /**
     * The year of birth stays a String here; any parsing or range checking is left to PopupAd.
     */
    public static void setYob(final String yob) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.setYob(yob);
            }
        });
    }


    /**
     * Calls a method on the ad that is separate from setCountry, with the same guards; how PopupAd
     * treats the two values differently is not decided here.
     */
    public static void setUCountry(final String country) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.setUCountry(country);
            }
        });
    }


    public static void setUCity(final String city) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.setUCity(city);
            }
        });
    }


    public static void setUZip(final String zip) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.setUZip(zip);
            }
        });
    }


    /**
     * The keywords arrive as a single string and are handed over in one call; this class does no
     * splitting or trimming.
     */
    public static void setKeywords(final String words) {
        final TordeTecPlugin plugin = instance();
        
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createPopupAd before load.");
            return;
        }
        
        plugin.activity.runOnUiThread(new Runnable() {
            
            
            public void run() {
                
                if (plugin.popupAd == null) {
                    Log.e(LOGTAG, "PopupAd is null. Aborting load.");
                    return;
                }
                
                plugin.popupAd.setKeywords(words);
            }
        });
    }
    

    /**
     * Callbacks run on whatever thread PopupAd calls them from. Each one maps one event to a fixed
     * method name on the Unity object and sends an empty payload.
     */
    @Override
    public void didClickInterstitial() {
        
        if (callbackHandlerName != null) {
            UnityPlayer.UnitySendMessage(callbackHandlerName, "OnDidClickInterstitial", "");
        }
    }

    @Override
    public void didCloseInterstitial() {
        
        if (callbackHandlerName != null) {
            UnityPlayer.UnitySendMessage(callbackHandlerName, "OnDidCloseInterstitial", "");
        }
    }

    @Override
    public void didFailToLoad(Exception error) {
        
        if (callbackHandlerName != null) {
            // A failure sends the exception's message as the payload (an empty string when it has
            // none); every other event sends an empty string.
            UnityPlayer.UnitySendMessage(callbackHandlerName, "OnDidFailToLoad",
                    error.getMessage() != null ? error.getMessage() : "");
        }
    }

    @Override
    public void willAppear() {
        
        if (callbackHandlerName != null) {
            UnityPlayer.UnitySendMessage(callbackHandlerName, "OnWillAppear", "");
        }
    }

    @Override
    public void willDisappear() {
        
        if (callbackHandlerName != null) {
            UnityPlayer.UnitySendMessage(callbackHandlerName, "OnWillDisappear", "");
        }
    }
    
    @Override
    public void didCacheInterstitial() {
        
        // Unlike the other events, this method name has no On prefix, so the Unity handler must be
        // named DidCacheInterstitial for the message to arrive.
        if (callbackHandlerName != null) {
            UnityPlayer.UnitySendMessage(callbackHandlerName, "DidCacheInterstitial", "");
        }
    }
    
}
