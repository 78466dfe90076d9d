/*
 * Checks how MainActivity builds and switches its pages, each test starting it on a fresh
 * TestBackend. Which page fragments exist follows the config's tabs, only the current page is
 * visible and resumed, and back from another page brings the player back.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.telvenia.radioterapia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsPagesAndShowsThePlayer() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            MainActivity activity = TestBackend.start(backend.config());

            // With the bundled config the four fixed pages and the frequency tab exist, but the
            // podcast tab does not. At start only the player is shown and resumed, and the title
            // is already filled in by the time setup returns.
            for (int page : new int[]{MainActivity.PLAYER_PAGE, MainActivity.MENU_PAGE, MainActivity.MEDIA_PAGE,
                    MainActivity.INFO_PAGE, MainActivity.FREQUENCY_TAB}) {
                assertNotNull(activity.getPageFragment(page));
            }
            assertNull("tab not configured", activity.getPageFragment(MainActivity.PODCAST_TAB));
            Fragment player = activity.getPageFragment(MainActivity.PLAYER_PAGE);
            assertTrue(player.isVisible());
            assertTrue(player.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
            assertFalse(activity.getPageFragment(MainActivity.MENU_PAGE).isVisible());
            assertEquals("Radio Uno", TestBackend.text(activity.findViewById(R.id.main_textview_title)));
        }
    }

    @Test
    public void aTabShowsAndResumesItsPageOnlyAndBackReturnsToThePlayer() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            // Setting tabs to podcast and planning adds the podcast tab and removes the frequency
            // tab, so the list replaces the default set of tabs rather than adding to it.
            JSONObject config = backend.config().put("tabs", new JSONArray().put("podcast").put("planning"));
            MainActivity activity = TestBackend.start(config);
            assertNotNull(activity.getPageFragment(MainActivity.PODCAST_TAB));
            assertNull(activity.getPageFragment(MainActivity.FREQUENCY_TAB));

            activity.findViewById(R.id.tab_info).performClick();
            Fragment info = activity.getPageFragment(MainActivity.INFO_PAGE);
            assertTrue(info.isVisible());
            assertTrue(info.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
            Fragment player = activity.getPageFragment(MainActivity.PLAYER_PAGE);
            // Switching page takes the hidden player below RESUMED, not just out of sight.
            assertFalse(player.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
            assertEquals(MainActivity.INFO_PAGE, activity.getCurrentPage());

            activity.onBackPressed();
            assertEquals(MainActivity.PLAYER_PAGE, activity.getCurrentPage());
            // The same player fragment is shown again after back, so pages are hidden and reshown
            // rather than rebuilt.
            assertTrue(player.isVisible());
        }
    }
}
