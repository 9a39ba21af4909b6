/*
 * Drives the manual ISBN entry screen through Robolectric. An empty submit must put an error on
 * the input and keep the activity open. A padded ISBN must finish the activity with result code
 * 2021 and return the trimmed digits under the "isbnStr" extra.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ManualActivityTest {

    @Test
    public void typedIsbnIsReturnedAndEmptyInputIsRefused() {
        ActivityController<ManualActivity> controller = Robolectric.buildActivity(ManualActivity.class).setup();
        ManualActivity activity = controller.get();
        EditText input = activity.findViewById(R.id.etISBN);

        // The first tap happens before any text is typed, so it tests refusal of an empty field.
        StandIn.tap(activity.findViewById(R.id.dialog_btn_add));
        assertNotNull(input.getError());
        assertFalse(activity.isFinishing());

        // The leading and trailing spaces check that the returned extra is trimmed, not passed
        // through as typed.
        input.setText(" 9787020002207 ");
        StandIn.tap(activity.findViewById(R.id.dialog_btn_add));
        assertTrue(activity.isFinishing());
        assertEquals(2021, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals("9787020002207",
                org.robolectric.Shadows.shadowOf(activity).getResultIntent().getStringExtra("isbnStr"));
    }
}
