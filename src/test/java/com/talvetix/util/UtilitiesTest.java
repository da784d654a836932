/*
 * Exercises three helpers under Robolectric: SnackbarBuilder applying a text colour to the
 * Snackbar it builds, SharedPreferencesEditorWrapper passing chained edits through to the wrapped
 * editor, and StringLoader fetching text from a MockWebServer.
 */
package com.talvetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.quavaren.ui.SnackbarBuilder;
import com.quavaren.wallaby.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void snackbarBuilderSetsTheTextColour() {
        // A resumed MainActivity only provides a content view for the Snackbar to attach to.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Snackbar snackbar = new SnackbarBuilder(activity.findViewById(android.R.id.content), "Saved", Snackbar.LENGTH_SHORT)
                .setTextColor(Color.YELLOW)
                .build();
        // snackbar_text is the message view inside the Material library's Snackbar layout.
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Saved", text.getText().toString());
        assertEquals(Color.YELLOW, text.getCurrentTextColor());
    }

    @Test
    public void editorWrapperChainsEdits() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("old", "x").apply();
        // Each put and remove returns the wrapper, so one chain ends in a single apply; removing
        // "old" deletes a key saved before the chain.
        new SharedPreferencesEditorWrapper(prefs.edit())
                .putBoolean("b", true).putFloat("f", 1.5f).putInt("i", 3).putLong("l", 4L).putString("s", "text")
                .remove("old")
                .apply();
        assertTrue(prefs.getBoolean("b", false));
        // A zero delta works because 1.5 is exact in binary floating point.
        assertEquals(1.5f, prefs.getFloat("f", 0), 0);
        assertEquals(3, prefs.getInt("i", 0));
        assertEquals(4L, prefs.getLong("l", 0));
        assertEquals("text", prefs.getString("s", null));
        assertFalse(prefs.contains("old"));

        // commit reports success as true, and clear removes every key.
        assertTrue(new SharedPreferencesEditorWrapper(prefs.edit()).clear().commit());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void stringLoaderJoinsTheLinesOrGivesNull() throws Exception {
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("first line\nsecond line\r\nthird"));
        web.start();
        // Lines are joined with no separator and both \n and \r\n breaks are dropped, so the three
        // lines become one string.
        assertEquals("first linesecond linethird", StringLoader.loadString(web.url("/text").toString()));
        // The URL is taken before shutdown, so the second load reaches a closed server and must
        // give null rather than throw.
        String refused = web.url("/text").toString();
        web.shutdown();
        assertNull(StringLoader.loadString(refused));
    }
}
