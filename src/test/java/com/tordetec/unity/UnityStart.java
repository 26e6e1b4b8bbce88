/*
 * Replays a scripted session against TordeTecPlugin, one line of the -Dcalls file at a time. Each
 * non-blank line is echoed with "> " and then either presses or cancels the latest dialog, or is
 * sent by reflection to the plugin's static method of that name. The main looper is drained after
 * every line, so dialog callbacks print before the next line runs. All logs go to standard output
 * through ShadowLog.stream.
 */
package com.tordetec.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays Unity's part under Robolectric. It reads the file named by -Dcalls, one call a
 * line: a TordeTecPlugin static method's name and its argument, if it takes one (createPopupAd is
 * given the game's activity before it); or "click" to press the shown ad's "Open" button, or
 * "close" to close the ad. Everything the plugin and the stand-ins log is printed.
 * Run: mvn test -Dtest=UnityStart -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.stream = System.out;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // A limit of 2 keeps inner spaces in the argument: "setCity San Jose" gives the words
            // "setCity" and "San Jose". A blank line gives one empty word and is skipped.
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            // A call without an argument gets "", which call ignores for methods that take no
            // parameter.
            String argument = words.length > 1 ? words[1] : "";
            if (words[0].equals("click") || words[0].equals("close")) {
                AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
                if (ad == null || !ad.isShowing()) {
                    System.out.println("No ad is shown");
                } else if (words[0].equals("click")) {
                    ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                } else {
                    ad.cancel();
                }
            } else {
                call(words[0], activity, argument);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Calls the public static method of that name as Unity does, by name. */
    private static void call(String name, Activity activity, String argument) throws Exception {
        // getMethods lists only public methods, and the first one whose name matches is used, so
        // overloads are not told apart.
        for (Method method : TordeTecPlugin.class.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 0) {
                method.invoke(null);
            } else if (types[0] == Activity.class) {
                method.invoke(null, activity, argument);
            } else if (types[0] == boolean.class) {
                // parseBoolean gives true only for "true" in any letter case; any other text, or
                // no argument, gives false.
                method.invoke(null, Boolean.parseBoolean(argument));
            } else {
                method.invoke(null, argument);
            }
            return;
        }
        // An unknown name throws, which fails the run at that line.
        throw new IllegalArgumentException("TordeTecPlugin has no method " + name);
    }
}
