package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.telvenia.radioterapia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void startsWithItsPagesAndShowsThePlayer() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            TestBackend.load(backend.config());
            MainActivity activity = launch();

            for (int page : new int[]{MainActivity.PLAYER_PAGE, MainActivity.MENU_PAGE, MainActivity.MEDIA_PAGE,
                    MainActivity.INFO_PAGE, MainActivity.FREQUENCY_TAB}) {
                assertNotNull(activity.getPageFragment(page));
            }
            assertNull("tab not configured", activity.getPageFragment(MainActivity.PODCAST_TAB));
            Fragment player = activity.getPageFragment(MainActivity.PLAYER_PAGE);
            assertTrue(player.isVisible());
            assertTrue(player.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
            assertFalse(activity.getPageFragment(MainActivity.MENU_PAGE).isVisible());
            assertEquals("Radio Uno", ((TextView) activity.findViewById(R.id.main_textview_title)).getText().toString());
        }
    }

    @Test
    public void aTabShowsAndResumesItsPageOnlyAndBackReturnsToThePlayer() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            JSONObject config = backend.config().put("tabs", new JSONArray().put("podcast").put("planning"));
            TestBackend.load(config);
            MainActivity activity = launch();
            assertNotNull(activity.getPageFragment(MainActivity.PODCAST_TAB));
            assertNull(activity.getPageFragment(MainActivity.FREQUENCY_TAB));

            activity.findViewById(R.id.tab_info).performClick();
            Fragment info = activity.getPageFragment(MainActivity.INFO_PAGE);
            assertTrue(info.isVisible());
            assertTrue(info.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
            Fragment player = activity.getPageFragment(MainActivity.PLAYER_PAGE);
            assertFalse(player.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
            assertEquals(MainActivity.INFO_PAGE, activity.getCurrentPage());

            activity.onBackPressed();
            assertEquals(MainActivity.PLAYER_PAGE, activity.getCurrentPage());
            assertTrue(player.isVisible());
        }
    }
}
