/*
 * Shows a TabMenu popup at the bottom of a launched activity's decor view. The menu has a tap
 * counter as its listener, the app icon and a "Home" label. The test then checks the label's text
 * size, that clicks are forwarded, and that only the menu key dismisses the popup.
 */
package com.gs.cecol.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TabMenuTest {

    /**
     * Under xhdpi, the expected size is read from the same density-qualified resources, and a
     * delta of 0 demands an exact match.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void tapCallsTheListenerAndMenuKeyCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicInteger taps = new AtomicInteger();
        TabMenu menu = new TabMenu(activity, v -> taps.incrementAndGet(), R.drawable.icon, "Home");
        menu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Idling the main looper lets the popup's window attach before its content is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        View content = menu.getContentView();
        // The label is the content view's second child.
        assertEquals(activity.getResources().getDimension(R.dimen.middle_text_size),
                ((TextView) ((ViewGroup) content).getChildAt(1)).getTextSize(), 0f);

        // performClick returns true because a listener is set, and that listener must have run
        // exactly once.
        assertTrue(content.performClick());
        assertEquals(1, taps.get());

        // An ordinary key is not consumed and leaves the menu showing, while the menu key is
        // consumed and closes it.
        assertFalse(content.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(menu.isShowing());
        assertTrue(content.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(menu.isShowing());
    }
}
