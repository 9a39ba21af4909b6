/*
 * Boots the StandIn server, resolves the app's launcher intent and walks through up to ten screens
 * in turn. Each screen is built and set up with Robolectric, given time to settle, and granted
 * whatever permissions it last asked for. Its visible non-empty texts are then printed. The next
 * screen comes from the intents the current one started, so the walk follows the chain of
 * startActivity calls and stops when none is left. settle drains the main looper and collect
 * gathers text from the view tree; both are shared by every step.
 */
package com.quarivio.client.shaishufang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * The start command (README): runs the stand-in server, points the app at it, launches the
 * manifest's launcher activity and prints each screen that opens with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Ten is a hard cap, so screens that keep starting one another cannot loop forever; a null
        // intent (no launcher, or nothing started) ends the walk.
        for (int screen = 0; intent != null && screen < 10; screen++) {
            // The class named in the intent's component is loaded by reflection; asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            // The reader grants what a screen asks for (the launcher asks for camera, storage, location).
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                // A fresh int[] is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
                // every requested permission is reported as granted.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
                settle();
            }
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("screen: " + type.getName() + " " + texts);
            // Intents with no component cannot be built as an activity here, so they are skipped
            // until an explicit intent or null turns up.
            do {
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }

    /**
     * Runs the main looper's queued tasks 30 times with 100 ms sleeps in between, about three
     * seconds in all, so work handed back from other threads can reach the looper and run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first, in child-index order; an invisible or gone view prunes its whole subtree, so
     * texts inside hidden containers are never listed.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
