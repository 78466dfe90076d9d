package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.TestBackend;
import com.telvenia.radioxdevel.utils.MyBass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The podcast screens as a user reaches them: menu card or podcast tab, categories, episodes,
 * episode page, and what an episode's cover opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {

    private TestBackend backend;
    private MainActivity activity;

    /** The backend's podcast feed, pointed at this backend, with a youtube episode added to Music. */
    @Before
    public void startBackend() throws Exception {
        backend = new TestBackend();
        String feed = new String(Files.readAllBytes(Paths.get("stubs/backend/podcasts.json")), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1:8000", backend.url(""));
        backend.serve("/podcasts.json", feed.substring(0, feed.lastIndexOf(']')) + ","
                + item("Music", "Clip", "video", "https://www.youtube.com/watch?v=1") + "]}");
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    private static String item(String category, String title, String type, String url) {
        return "{\"category\":\"" + category + "\",\"title\":\"" + title + "\",\"subtitle\":\"\",\"description\":\"\","
                + "\"url\":\"" + url + "\",\"type\":\"" + type + "\",\"link\":\"\",\"imageUrl\":\"\",\"thumbnailUrl\":\"\"}";
    }

    private void launch(JSONObject config) throws Exception {
        TestBackend.load(config);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(TestBackend.idleUntil(condition));
    }

    private Fragment screen(int page, int anchor) {
        return activity.getPageFragment(page).getChildFragmentManager().findFragmentById(anchor);
    }

    private Fragment menuScreen() {
        return screen(MainActivity.MENU_PAGE, R.id.menu_wrapper_anchor);
    }

    private View row(Fragment fragment, int list, int position) {
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        RecyclerView recycler = fragment.getView().findViewById(list);
        RecyclerView.ViewHolder holder = recycler == null ? null : recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString().trim();
    }

    private void clickCard(int card) throws InterruptedException {
        activity.findViewById(R.id.tab_menu).performClick();
        waitFor(() -> menuScreen() instanceof MenuFragment && menuScreen().getView().findViewById(card) != null);
        menuScreen().getView().findViewById(card).performClick();
    }

    /** From the menu's podcast card, category row, then episode row: the episode page. */
    private PodcastDetailsFragment openEpisode(int category, int episode) throws InterruptedException {
        clickCard(R.id.menu_podcast_card_view);
        waitFor(() -> menuScreen() instanceof PodcastCategoryFragment2
                && row(menuScreen(), R.id.podcast_category_list_recycler_view, category) != null);
        row(menuScreen(), R.id.podcast_category_list_recycler_view, category).performClick();
        waitFor(() -> menuScreen() instanceof PodcastListFragment2 && row(menuScreen(), R.id.podcast_list_recycler_view, episode) != null);
        row(menuScreen(), R.id.podcast_list_recycler_view, episode).performClick();
        waitFor(() -> menuScreen() instanceof PodcastDetailsFragment && menuScreen().isResumed());
        return (PodcastDetailsFragment) menuScreen();
    }

    @Test
    public void podcastCardListsCategoriesThenEpisodesThenTheEpisodePage() throws Exception {
        JSONObject config = backend.config();
        config.getJSONObject("podcast").put("title", "Shows");
        launch(config);

        clickCard(R.id.menu_podcast_card_view);
        waitFor(() -> row(menuScreen(), R.id.podcast_category_list_recycler_view, 1) != null);
        assertEquals("Shows", text(activity.findViewById(R.id.main_textview_title)));
        View talk = row(menuScreen(), R.id.podcast_category_list_recycler_view, 1);
        assertEquals("Talk", text(talk.findViewById(R.id.podcast_category_title_textview)));

        talk.performClick();
        waitFor(() -> row(menuScreen(), R.id.podcast_list_recycler_view, 1) != null);
        assertEquals("Talk", text(menuScreen().getView().findViewById(R.id.podcast_list_category_title_textview)));
        View episode = row(menuScreen(), R.id.podcast_list_recycler_view, 0);
        assertEquals("Morning talk, episode 1", text(episode.findViewById(R.id.podcast_item_title_textview)));

        episode.performClick();
        waitFor(() -> menuScreen() instanceof PodcastDetailsFragment);
        View page = menuScreen().getView();
        assertEquals("Morning talk, episode 1", text(page.findViewById(R.id.podcast_details_title_textview)));
        assertEquals("The first episode.", text(page.findViewById(R.id.podcast_details_description_textview)));

        activity.onBackPressed();
        waitFor(() -> menuScreen() instanceof PodcastListFragment2);
    }

    @Test
    public void aOneCategoryFeedOpensItsEpisodesByItselfInThePodcastTab() throws Exception {
        backend.serve("/podcasts.json", "{\"items\":[" + item("Interviews", "A talk with Clara Moss", "audio", "x.wav") + "]}");
        launch(backend.config().put("tabs", new JSONArray().put("podcast")));

        activity.findViewById(R.id.tab_podcast).performClick();
        waitFor(() -> row(screen(MainActivity.PODCAST_TAB, R.id.podcast_wrapper_anchor), R.id.podcast_list_recycler_view, 0) != null);
        row(screen(MainActivity.PODCAST_TAB, R.id.podcast_wrapper_anchor), R.id.podcast_list_recycler_view, 0).performClick();

        waitFor(() -> screen(MainActivity.PODCAST_TAB, R.id.podcast_wrapper_anchor) instanceof PodcastDetailsFragment);
        assertEquals("A talk with Clara Moss", text(screen(MainActivity.PODCAST_TAB, R.id.podcast_wrapper_anchor)
                .getView().findViewById(R.id.podcast_details_title_textview)));
    }

    /** The menu's lists open their screens on the menu page, and the tab keeps its own list. */
    @Test
    public void withThePodcastAndPlanningTabsTheMenuListsOpenOnTheMenuPage() throws Exception {
        launch(backend.config().put("tabs", new JSONArray().put("podcast").put("planning")));
        activity.findViewById(R.id.tab_podcast).performClick();
        waitFor(() -> row(screen(MainActivity.PODCAST_TAB, R.id.podcast_wrapper_anchor), R.id.podcast_category_list_recycler_view, 1) != null);

        openEpisode(1, 0);
        for (int i = 0; i < 3; i++) {
            activity.onBackPressed();
        }
        clickCard(R.id.menu_planning_card_view);
        waitFor(() -> row(menuScreen(), R.id.planning_list_recycler_view, 0) != null);
        row(menuScreen(), R.id.planning_list_recycler_view, 0).performClick();
        waitFor(() -> menuScreen() instanceof PlanningDetailFragment);

        activity.findViewById(R.id.tab_podcast).performClick();
        row(screen(MainActivity.PODCAST_TAB, R.id.podcast_wrapper_anchor), R.id.podcast_category_list_recycler_view, 1).performClick();
        waitFor(() -> row(screen(MainActivity.PODCAST_TAB, R.id.podcast_wrapper_anchor), R.id.podcast_list_recycler_view, 0) != null);
    }

    @Test
    public void anAudioEpisodePlaysInThePlayer() throws Exception {
        launch(backend.config());
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services the start requested
        }
        PodcastDetailsFragment page = openEpisode(1, 0);

        page.getView().findViewById(R.id.podcast_details_cover_imageview).performClick();
        waitFor(() -> activity.getCurrentPage() == MainActivity.PLAYER_PAGE);
        assertSame(PodcastDetailsFragment.podcasts.get(0), RadioTelveniaApplication.currentPodcast);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyBass.PlayService.class.getName(), service.getComponent().getClassName());

        // the service plays the episode's short file to its end; the player goes back to the stream
        Robolectric.buildService(MyBass.PlayService.class, service).create().startCommand(0, 1);
        waitFor(() -> RadioTelveniaApplication.currentPodcast == null);
        assertEquals(1, backend.hits("/stream.wav"));
    }

    @Test
    public void aVideoEpisodePlaysInPlayVideoActivityAndAYoutubeOneOpensItsUrl() throws Exception {
        launch(backend.config());

        openEpisode(0, 0).getView().findViewById(R.id.podcast_details_cover_imageview).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, started).setup().get();
        assertEquals("Video", text(player.findViewById(R.id.play_video_title_textview)));
        assertEquals(backend.url("/session.mp4"), shadowOf((VideoView) player.findViewById(R.id.play_video_videoview)).getVideoURIString());

        activity.onBackPressed();
        waitFor(() -> row(menuScreen(), R.id.podcast_list_recycler_view, 2) != null);
        row(menuScreen(), R.id.podcast_list_recycler_view, 2).performClick();
        waitFor(() -> menuScreen() instanceof PodcastDetailsFragment && menuScreen().isResumed());
        menuScreen().getView().findViewById(R.id.podcast_details_cover_imageview).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.youtube.com/watch?v=1", started.getDataString());
    }

    @Test
    public void aLinkOnlyEpisodeOpensItsLink() throws Exception {
        launch(backend.config());

        openEpisode(0, 1).getView().findViewById(R.id.podcast_details_cover_imageview).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(backend.url("/index.html"), started.getDataString());
    }

    @Test
    public void videoPodcastCategoriesAreKeptFiveMinutesUnlessPulledToRefresh() throws Exception {
        backend.serve("/video-podcasts.json", "{\"items\":[" + item("Sessions", "Live session", "video", "a.mp4") + ","
                + item("Trailers", "Trailer", "video", "b.mp4") + "]}");
        launch(backend.config());
        // a list another test loaded is out of date by now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));

        clickCard(R.id.menu_video_podcast_card_view);
        waitFor(() -> backend.hits("/video-podcasts.json") == 1
                && row(menuScreen(), R.id.podcast_category_list_recycler_view, 1) != null);

        activity.onBackPressed();
        clickCard(R.id.menu_video_podcast_card_view);
        waitFor(() -> menuScreen() instanceof PodcastCategoryListFragment
                && row(menuScreen(), R.id.podcast_category_list_recycler_view, 1) != null);
        assertEquals(1, backend.hits("/video-podcasts.json"));

        SwipeRefreshLayout refresh = menuScreen().getView().findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(() -> backend.hits("/video-podcasts.json") == 2);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        activity.onBackPressed();
        clickCard(R.id.menu_video_podcast_card_view);
        waitFor(() -> backend.hits("/video-podcasts.json") == 3);
    }
}
