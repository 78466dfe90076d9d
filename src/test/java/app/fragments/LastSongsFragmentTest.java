package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.TestBackend;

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
            View view = MenuFragmentTest.menuScreen(activity).getView();
            RecyclerView list = view.findViewById(R.id.last_song_list_recycler_view);
            assertTrue(TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 400);
            View row = list.getChildAt(0);
            assertEquals("Morning Light", ((TextView) row.findViewById(R.id.last_song_item_title_textview)).getText().toString());
            assertEquals("The Harbour Band", ((TextView) row.findViewById(R.id.last_song_item_artist_textview)).getText().toString());
            assertEquals("Last songs", ((TextView) activity.findViewById(R.id.main_textview_title)).getText().toString());

            backend.serve("/songs.json", "{\"items\": []}");
            SwipeRefreshLayout swipe = view.findViewById(R.id.last_song_list_swipe_refresh_layout);
            swipe.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            assertTrue(TestBackend.idleUntil(() -> !swipe.isRefreshing()));
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(2, backend.hits("/songs.json"));
        }
    }
}
