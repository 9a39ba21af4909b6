package com.quarivio.client.shaishufang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.time.Duration;
import standin.StandIn;

/** What the account screen tests share: waiting for the stand-in's answers and the next screen. */
final class AccountScreens {
    private AccountScreens() {
    }

    /** Lets answers already on their way arrive (about a second). */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Waits for the screen that activity starts (not a system dialog such as a permission request). */
    static Intent nextScreen(Activity activity) throws InterruptedException {
        StandIn.until(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen an intent names, as the system would. */
    static <T extends Activity> T open(Intent intent, Class<T> type) {
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types a code into VerificationCodeInput's boxes, one digit each. */
    static void typeCode(ViewGroup codeInput, String code) {
        for (int i = 0; i < code.length(); i++) {
            ((EditText) codeInput.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }
}
