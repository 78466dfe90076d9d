/*
 * Robolectric tests of the frequencies tab against a local TestBackend. One test checks the list's
 * rows and that a view rebuilt within a minute sends no new request. The other checks that a
 * request failing after the activity is destroyed causes no crash. rebuild detaches and
 * re-attaches the same fragment, so only its view is built again, and list reads the recycler view
 * from whichever view is current.
 */
package app.fragments;

import static com.telvenia.radioxdevel.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrequencyFragmentTest {

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.frequence_list_recycler_view);
    }

    /** Builds the page's view again, as when it is detached and attached. */
    private static void rebuild(MainActivity activity, Fragment page) {
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.beginTransaction().detach(page).commitNow();
        manager.beginTransaction().attach(page).commitNow();
        // Idling the main looper runs the attach's posted work and any response callbacks before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void listsTheFeedAndARebuiltViewWithinAMinuteSendsNoSecondRequest() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            MainActivity activity = TestBackend.start(backend.config());
            activity.findViewById(R.id.tab_frequencies).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Fragment page = activity.getPageFragment(MainActivity.FREQUENCY_TAB);
            // The adapter is set asynchronously once the feed arrives, so the test polls until it
            // holds all three entries.
            TestBackend.await(() -> list(page).getAdapter() != null && list(page).getAdapter().getItemCount() == 3);
            RecyclerView list = list(page);
            // Robolectric does not lay views out by itself. Measuring and laying out at 320×400
            // makes RecyclerView create rows, so getChildAt(0) exists.
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 400);
            assertEquals("Milano", text(list.getChildAt(0).findViewById(R.id.frequence_item_city_textview)));
            assertEquals("101.5 FM", text(list.getChildAt(0).findViewById(R.id.frequence_item_frequency_textview)));
            assertEquals("Frequencies", text(activity.findViewById(R.id.main_textview_title)));

            rebuild(activity, page);
            assertEquals(3, list(page).getAdapter().getItemCount());
            assertEquals(1, backend.hits("/frequencies.json"));

            // Advancing the looper clock by 61 seconds puts the next rebuild past the one-minute
            // window, so the feed is requested a second time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            rebuild(activity, page);
            TestBackend.await(() -> backend.hits("/frequencies.json") == 2);
        }
    }

    @Test
    public void aFailedRequestAnsweredAfterTheAppIsClosedIsOnlyLogged() throws Exception {
        // The second server socket takes any free port with a backlog of 1. It accepts the
        // connection but never answers, so the frequencies request stays pending.
        try (TestBackend backend = new TestBackend(); ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            JSONObject config = backend.config();
            config.getJSONObject("frequencies").put("url", "http://127.0.0.1:" + silent.getLocalPort() + "/frequencies.json");
            ActivityController<MainActivity> app = TestBackend.launch(config);
            app.get().findViewById(R.id.tab_frequencies).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // accept blocks until the app connects, which shows the tab did send its request.
            Socket request = silent.accept();
            // The activity is destroyed while the request is pending. Closing both sockets
            // afterwards makes the request fail with no live screen to update.
            app.pause().stop().destroy();
            silent.close();
            request.close();
            // The real sleep gives the network thread time to report the failure, and idling then
            // runs its callback; the test passes if nothing throws.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
