/*
 * Helpers the social tests call to put a trend into the server's state, to reach the feed tab of
 * the main shell, and to find a view by its exact text. trend returns the same map it adds to the
 * trends table. Tests can therefore add keys to that map, or watch its likes and comments lists
 * change as the app's requests are handled.
 */
package com.quarivio.client.shaishufang.social;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandIn;
import standin.State;

/** What the social screen tests share: a trend in the server's state, the shell's tabs, finding texts. */
final class SocialScreens {
    private SocialScreens() {
    }

    /** A trend written by the user, as the server keeps it. */
    static Map<String, Object> trend(StandIn s, State.User writer, String content) {
        // A LinkedHashMap keeps the keys in the order they are put.
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("tid", s.state.nextId());
        r.put("uid", writer.uid);
        r.put("type", "trend");
        r.put("content", content);
        // Seconds since the epoch, not milliseconds.
        r.put("time", System.currentTimeMillis() / 1000);
        // Mutable lists, so tests and the server can both add to them and remove from them later.
        r.put("likes", new ArrayList<>());
        r.put("comments", new ArrayList<>());
        s.state.table("trends").add(r);
        return r;
    }


    static NewTrendListFragment feedTab() {
        // The feed is the shell tab behind dynamicRadioButton, at index 1.
        return AccountScreens.shellTab(R.id.dynamicRadioButton, 1);
    }

    /** The first view under root showing exactly this text, or null. */
    static View withText(View root, String text) {
        // A depth-first search that checks a view before its children, so the first match in
        // layout order wins; text must not be null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
