/*
 * Robolectric tests of the planning screens, run with the clock fixed by replacing the static
 * PlanningState.clock. Because that field is shared across the process, @After restores the system
 * clock. The feed mixes time formats and includes a show of another day. The tests check that only
 * the clock's day is listed, in feed order, that exactly one show is marked on air, and that a tap
 * opens the detail on the menu page or inside a planning tab. The h800dp qualifier gives the list
 * enough height to lay out all four rows as children.
 */
package app.fragments;

import static app.fragments.NewsTest.texts;
import static com.telvenia.radioxdevel.TestBackend.await;
import static com.telvenia.radioxdevel.TestBackend.menuScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PlanningTest {

    /** The planning screens' clock stands at a Tuesday's 12:30. */
    @Before
    public void stopTheClock() {
        // A fixed instant with a UTC zone makes the screens' local time equal the instant's UTC
        // time, whatever the host's zone.
        PlanningState.clock = Clock.fixed(Instant.parse("2026-12-15T12:30:00Z"), ZoneOffset.UTC);
    }

    @After
    public void restartTheClock() {
        // The static clock would otherwise stay frozen for every later test in the same process.
        PlanningState.clock = Clock.systemDefaultZone();
    }

    /**
     * The Tuesday's shows: one started at midnight, one with a short time, the one started at
     * 12:30 (on air), one not started; and a show of another day.
     */
    private static String feed() throws Exception {
        // "Current" starts exactly at the clock time and must count as on air. "Early" has also
        // started but must not, and "Late" has not started yet.
        return new JSONObject().put("items", new JSONArray()
                .put(show("tuesday", "00:00:00", "Night"))
                .put(show("tuesday", "7:00", "Early"))
                .put(show("tuesday", "12:30:00", "Current").put("description", "Live from the studio."))
                .put(show("tuesday", "23:59:59", "Late"))
                .put(show("monday", "12:00", "Other day"))).toString();
    }

    /**
     * Builds an item with no description. The detail for "Night" therefore shows an empty
     * description TextView, which texts reports as "".
     */
    private static JSONObject show(String day, String time, String title) throws Exception {
        return new JSONObject().put("day", day).put("time", time).put("title", title);
    }

    private static RecyclerView list(Fragment planning) {
        return planning.getView().findViewById(R.id.planning_list_recycler_view);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position not currently bound, so this
     * relies on all four rows being laid out.
     */
    private static View onAir(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.planning_onair_cardview);
    }

    @Test
    public void theCardListsTodaysShowsMarksTheOneOnAirAndATapOpensItsDetail() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            backend.serve("/planning.json", feed());
            MainActivity activity = TestBackend.start(backend.config());
            activity.showPage(MainActivity.MENU_PAGE);
            activity.findViewById(R.id.menu_planning_card_view).performClick();
            // A count of 4 means the "monday" show was left out and the feed has been bound.
            await(() -> menuScreen(activity) instanceof PlanningFragment && list(menuScreen(activity)).getChildCount() == 4);
            RecyclerView list = list(menuScreen(activity));

            // "00:00:00" is shown as "00:00" with the seconds dropped. "7:00" is kept as given,
            // without zero padding.
            assertEquals(List.of("00:00", "Night"), texts(list.getChildAt(0)));
            assertEquals(List.of("7:00", "Early"), texts(list.getChildAt(1)));
            for (int position = 0; position < 4; position++) {
                // Only position 2 ("Current", started 12:30) shows the on-air card. "Night" and
                // "Early" have also started but stay GONE.
                assertEquals("show " + position, position == 2 ? View.VISIBLE : View.GONE, onAir(list, position).getVisibility());
            }

            list.getChildAt(2).performClick();
            await(() -> menuScreen(activity) instanceof PlanningDetailFragment);
            View detail = menuScreen(activity).getView();
            // containsAll is used because the detail shows more texts than the title and the
            // description.
            assertTrue(texts(detail).containsAll(List.of("Current", "Live from the studio.")));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.planning_detail_onair_cardview).getVisibility());
        }
    }

    @Test
    public void withAPlanningTabTheDetailOpensInThatTab() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            backend.serve("/planning.json", feed());
            // With a "planning" tab configured, the planning list lives inside that tab, under
            // planning_wrapper_anchor.
            MainActivity activity = TestBackend.start(backend.config().put("tabs", new JSONArray().put("planning")));
            activity.showPage(MainActivity.PLANNING_TAB);
            Fragment tab = activity.getPageFragment(MainActivity.PLANNING_TAB);
            // The fragment is looked up on every poll because the anchor's fragment is replaced
            // when the detail opens.
            await(() -> list(tab.getChildFragmentManager().findFragmentById(R.id.planning_wrapper_anchor)).getChildCount() == 4);

            list(tab.getChildFragmentManager().findFragmentById(R.id.planning_wrapper_anchor)).getChildAt(0).performClick();
            await(() -> tab.getChildFragmentManager().findFragmentById(R.id.planning_wrapper_anchor) instanceof PlanningDetailFragment);
            View detail = tab.getChildFragmentManager().findFragmentById(R.id.planning_wrapper_anchor).getView();
            // The exact list shows the tab's detail has time, title and an empty description, and
            // nothing else visible.
            assertEquals(List.of("00:00", "Night", ""), texts(detail));
            // Opening the detail in the tab leaves the menu page's own screen untouched.
            assertTrue(menuScreen(activity) instanceof MenuFragment);
        }
    }
}
