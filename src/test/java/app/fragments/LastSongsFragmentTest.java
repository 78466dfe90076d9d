/*
 * Robolectric tests of the last-songs screen, reached through MenuFragmentTest's only and openMenu
 * with lastSongs as the sole menu section, so the menu opens it directly. One test checks the rows
 * from the feed and a pull-to-refresh against a body with no "songs" array. The other checks that
 * without the "api" key the screen opens but never contacts the feed.
 */
package app.fragments;

import static com.telvenia.radioxdevel.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LastSongsFragmentTest {

    @Test
    public void theFeedFillsTheListAndAPullOnABadFeedEmptiesItAndStopsTheSpinner() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            MainActivity activity = MenuFragmentTest.openMenu(MenuFragmentTest.only(backend.config(), "lastSongs"));
            View view = TestBackend.menuScreen(activity).getView();
            RecyclerView list = view.findViewById(R.id.last_song_list_recycler_view);
            TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 400);
            View row = list.getChildAt(0);
            assertEquals("Morning Light", text(row.findViewById(R.id.last_song_item_title_textview)));
            assertEquals("The Harbour Band", text(row.findViewById(R.id.last_song_item_artist_textview)));
            assertEquals("Last songs", text(activity.findViewById(R.id.main_textview_title)));

            // The new body has no "songs" array, so the refresh cannot yield songs. The test
            // expects the list to be emptied and the spinner stopped rather than left running.
            backend.serve("/songs.json", "{\"items\": []}");
            SwipeRefreshLayout swipe = view.findViewById(R.id.last_song_list_swipe_refresh_layout);
            swipe.setRefreshing(true);
            // The private listener field is called directly because Robolectric performs no swipe
            // gesture. setRefreshing(true) first sets the spinner state a real pull would have
            // set.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            TestBackend.await(() -> !swipe.isRefreshing());
            assertEquals(0, list.getAdapter().getItemCount());
            // Two hits are expected: the first load and the refresh.
            assertEquals(2, backend.hits("/songs.json"));
        }
    }

    @Test
    public void withoutTheSongsApiTheListOpensEmpty() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            JSONObject config = MenuFragmentTest.only(backend.config(), "lastSongs");
            // Removing "api" keeps the lastSongs section, so its screen still opens, but no
            // request reaches the feed.
            config.remove("api");
            MainActivity activity = MenuFragmentTest.openMenu(config);
            assertTrue(TestBackend.menuScreen(activity) instanceof LastSongsFragment);
            assertEquals(0, backend.hits("/songs.json"));
        }
    }
}
