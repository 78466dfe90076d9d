/*
 * Tests walk the podcast screens from the menu cards and from a podcast tab. The TestBackend feed
 * is read from the stubs file, its host rewritten to this backend, with one extra video item
 * appended. row returns null for any screen, list or holder not yet ready, so await conditions can
 * poll it without throwing. clickCard always returns to the menu tab first, and openEpisode chains
 * card, category row and episode row. Other tests cover state restored through a Parcel, the
 * hand-off of an audio episode to PlayService, the intents started for video, link-only and
 * external episodes, and the five-minute reuse of video podcast categories.
 */
package app.fragments;

import static com.telvenia.radioxdevel.TestBackend.await;
import static com.telvenia.radioxdevel.TestBackend.menuScreen;
import static com.telvenia.radioxdevel.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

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
        // Every occurrence of the stub host is replaced, so all item URLs in the feed point at
        // this backend's port.
        String feed = new String(Files.readAllBytes(Paths.get("stubs/backend/podcasts.json")), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1:8000", backend.url(""));
        // Cuts the text at the last ']', which must close the items array, then appends a comma,
        // the new item and "]}". For example "...{last}]}" becomes "...{last},{Clip}]}". The array
        // must be non-empty, or the leading comma makes the JSON invalid.
        backend.serve("/podcasts.json", feed.substring(0, feed.lastIndexOf(']')) + ","
                + item("Music", "Clip", "video", "https://www.youtube.com/watch?v=1") + "]}");
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    /**
     * Values are inserted into the JSON unescaped, so they must not contain quotes or backslashes.
     * Every other field is an empty string.
     */
    private static String item(String category, String title, String type, String url) {
        return "{\"category\":\"" + category + "\",\"title\":\"" + title + "\",\"subtitle\":\"\",\"description\":\"\","
                + "\"url\":\"" + url + "\",\"type\":\"" + type + "\",\"link\":\"\",\"imageUrl\":\"\",\"thumbnailUrl\":\"\"}";
    }

    private Fragment podcastTab() {
        // Can return null before the tab has built its content; row handles that.
        return activity.getPageFragment(MainActivity.PODCAST_TAB).getChildFragmentManager().findFragmentById(R.id.podcast_wrapper_anchor);
    }

    private View row(Fragment fragment, int list, int position) {
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        RecyclerView recycler = fragment.getView().findViewById(list);
        // findViewHolderForAdapterPosition returns null while the position is not bound, which
        // keeps an await polling.
        RecyclerView.ViewHolder holder = recycler == null ? null : recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private void clickCard(int card) throws InterruptedException {
        // Switches to the menu tab first, so the card is reachable whatever page the activity is
        // on.
        activity.findViewById(R.id.tab_menu).performClick();
        await(() -> menuScreen(activity) instanceof MenuFragment && menuScreen(activity).getView().findViewById(card) != null);
        menuScreen(activity).getView().findViewById(card).performClick();
    }

    /** From the menu's podcast card, category row, then episode row: the episode page. */
    private PodcastDetailsFragment openEpisode(int category, int episode) throws InterruptedException {
        clickCard(R.id.menu_podcast_card_view);
        await(() -> menuScreen(activity) instanceof PodcastCategoryFragment2
                && row(menuScreen(activity), R.id.podcast_category_list_recycler_view, category) != null);
        row(menuScreen(activity), R.id.podcast_category_list_recycler_view, category).performClick();
        await(() -> menuScreen(activity) instanceof PodcastListFragment2 && row(menuScreen(activity), R.id.podcast_list_recycler_view, episode) != null);
        row(menuScreen(activity), R.id.podcast_list_recycler_view, episode).performClick();
        // Waiting for isResumed ensures the episode page is in its resumed state before the test
        // clicks on it.
        await(() -> menuScreen(activity) instanceof PodcastDetailsFragment && menuScreen(activity).isResumed());
        return (PodcastDetailsFragment) menuScreen(activity);
    }

    @Test
    public void podcastCardListsCategoriesThenEpisodesThenTheEpisodePage() throws Exception {
        JSONObject config = backend.config();
        // The podcast section's title must show in the toolbar.
        config.getJSONObject("podcast").put("title", "Shows");
        activity = TestBackend.start(config);

        clickCard(R.id.menu_podcast_card_view);
        await(() -> row(menuScreen(activity), R.id.podcast_category_list_recycler_view, 1) != null);
        assertEquals("Shows", text(activity.findViewById(R.id.main_textview_title)));
        View talk = row(menuScreen(activity), R.id.podcast_category_list_recycler_view, 1);
        // Category row 1 is "Talk", and its first episode is used below.
        assertEquals("Talk", text(talk.findViewById(R.id.podcast_category_title_textview)));

        talk.performClick();
        await(() -> row(menuScreen(activity), R.id.podcast_list_recycler_view, 1) != null);
        assertEquals("Talk", text(menuScreen(activity).getView().findViewById(R.id.podcast_list_category_title_textview)));
        View episode = row(menuScreen(activity), R.id.podcast_list_recycler_view, 0);
        assertEquals("Morning talk, episode 1", text(episode.findViewById(R.id.podcast_item_title_textview)));

        episode.performClick();
        await(() -> menuScreen(activity) instanceof PodcastDetailsFragment);
        View page = menuScreen(activity).getView();
        assertEquals("Morning talk, episode 1", text(page.findViewById(R.id.podcast_details_title_textview)));
        assertEquals("The first episode.", text(page.findViewById(R.id.podcast_details_description_textview)));

        activity.onBackPressed();
        // Back from the episode page returns to the episode list, not to the categories.
        await(() -> menuScreen(activity) instanceof PodcastListFragment2);
    }

    @Test
    public void anEpisodeListComesBackAfterTheAppProcessWasKilled() throws Exception {
        ActivityController<MainActivity> app = TestBackend.launch(backend.config());
        activity = app.get();
        clickCard(R.id.menu_podcast_card_view);
        await(() -> row(menuScreen(activity), R.id.podcast_category_list_recycler_view, 1) != null);
        row(menuScreen(activity), R.id.podcast_category_list_recycler_view, 1).performClick();
        await(() -> menuScreen(activity) instanceof PodcastListFragment2);

        // the saved state goes through a parcel, as when the system restarts the process
        Bundle saved = new Bundle();
        // The activity must be paused and stopped before saving, as the system does before killing
        // a process.
        app.pause().stop().saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // The read position is reset to the start; otherwise createFromParcel would read from the
        // end of the written data.
        parcel.setDataPosition(0);
        // A new activity is built from the bundle read back from the parcel, then shown on the
        // menu tab.
        activity = Robolectric.buildActivity(MainActivity.class).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        activity.findViewById(R.id.tab_menu).performClick();
        await(() -> row(menuScreen(activity), R.id.podcast_list_recycler_view, 0) != null);
        // The restored screen is the episode list of the category chosen before, not the category
        // list.
        assertEquals("Talk", text(menuScreen(activity).getView().findViewById(R.id.podcast_list_category_title_textview)));
    }

    @Test
    public void aJsonFeedCardListsItsCategoriesAndACategoryShowsItsItems() throws Exception {
        // The card is expected to list the categories from the feed served here, with "Reviews" at
        // row 1.
        backend.serve("/interviews.json", "{\"items\":[" + item("Interviews", "A talk with Clara Moss", "audio", "a.wav") + ","
                + item("Reviews", "The album of the week", "audio", "b.wav") + "]}");
        activity = TestBackend.start(backend.config());

        clickCard(R.id.menu_jsonfeed1_card_view);
        await(() -> row(menuScreen(activity), R.id.podcast_category_list_recycler_view, 1) != null);
        View reviews = row(menuScreen(activity), R.id.podcast_category_list_recycler_view, 1);
        assertEquals("Reviews", text(reviews.findViewById(R.id.podcast_category_title_textview)));

        reviews.performClick();
        await(() -> row(menuScreen(activity), R.id.podcast_list_recycler_view, 0) != null);
        assertEquals("The album of the week", text(row(menuScreen(activity), R.id.podcast_list_recycler_view, 0)
                .findViewById(R.id.podcast_item_title_textview)));
    }

    @Test
    public void aOneCategoryFeedOpensItsEpisodesByItselfInThePodcastTab() throws Exception {
        // Replaces the feed served in setup with a single category.
        backend.serve("/podcasts.json", "{\"items\":[" + item("Interviews", "A talk with Clara Moss", "audio", "x.wav") + "]}");
        activity = TestBackend.start(backend.config().put("tabs", new JSONArray().put("podcast")));

        activity.findViewById(R.id.tab_podcast).performClick();
        // With one category, the tab skips the category list and shows the episode list directly.
        await(() -> row(podcastTab(), R.id.podcast_list_recycler_view, 0) != null);
        row(podcastTab(), R.id.podcast_list_recycler_view, 0).performClick();

        await(() -> podcastTab() instanceof PodcastDetailsFragment);
        assertEquals("A talk with Clara Moss", text(podcastTab().getView().findViewById(R.id.podcast_details_title_textview)));
    }

    /** The menu's lists open their screens on the menu page, and the tab keeps its own list. */
    @Test
    public void withThePodcastAndPlanningTabsTheMenuListsOpenOnTheMenuPage() throws Exception {
        activity = TestBackend.start(backend.config().put("tabs", new JSONArray().put("podcast").put("planning")));
        activity.findViewById(R.id.tab_podcast).performClick();
        // The tab's category list is loaded before the menu is used, and must still be there at
        // the end.
        await(() -> row(podcastTab(), R.id.podcast_category_list_recycler_view, 1) != null);

        openEpisode(1, 0);
        // Three backs go from the episode page to the list, the categories and the menu.
        for (int i = 0; i < 3; i++) {
            activity.onBackPressed();
        }
        clickCard(R.id.menu_planning_card_view);
        await(() -> row(menuScreen(activity), R.id.planning_list_recycler_view, 0) != null);
        row(menuScreen(activity), R.id.planning_list_recycler_view, 0).performClick();
        await(() -> menuScreen(activity) instanceof PlanningDetailFragment);

        activity.findViewById(R.id.tab_podcast).performClick();
        // No await: the tab's category list loaded at the start must still be bound after the menu
        // screens opened and closed.
        row(podcastTab(), R.id.podcast_category_list_recycler_view, 1).performClick();
        await(() -> row(podcastTab(), R.id.podcast_list_recycler_view, 0) != null);
    }

    @Test
    public void anAudioEpisodePlaysInThePlayer() throws Exception {
        activity = TestBackend.start(backend.config());
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes one start request until none is left, so the check below sees only the
        // service the episode asks for.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services the start requested
        }
        PodcastDetailsFragment page = openEpisode(1, 0);

        page.getView().findViewById(R.id.podcast_details_cover_imageview).performClick();
        // The cover tap moves the activity to the player page and requests a service.
        await(() -> activity.getCurrentPage() == MainActivity.PLAYER_PAGE && shadowOf(app).peekNextStartedService() != null);
        // The selected episode is stored as the very object at index 0 of
        // PodcastDetailsFragment.podcasts.
        assertSame(PodcastDetailsFragment.podcasts.get(0), RadioTelveniaApplication.currentPodcast);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyBass.PlayService.class.getName(), service.getComponent().getClassName());

        // the service plays the episode's short file to its end; the player goes back to the stream
        Robolectric.buildService(MyBass.PlayService.class, service).create().startCommand(0, 1);
        // currentPodcast is cleared once the episode has played to its end.
        await(() -> RadioTelveniaApplication.currentPodcast == null);
        // One hit on /stream.wav shows the player went back to the stream.
        assertEquals(1, backend.hits("/stream.wav"));
    }

    @Test
    public void aVideoEpisodePlaysInPlayVideoActivityAndAYoutubeOneOpensItsUrl() throws Exception {
        activity = TestBackend.start(backend.config());

        // Category 0, episode 0 is the "Video" item, which plays in PlayVideoActivity.
        openEpisode(0, 0).getView().findViewById(R.id.podcast_details_cover_imageview).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is used to build PlayVideoActivity, to check what it would show.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, started).setup().get();
        assertEquals("Video", text(player.findViewById(R.id.play_video_title_textview)));
        assertEquals(backend.url("/session.mp4"), shadowOf((VideoView) player.findViewById(R.id.play_video_videoview)).getVideoURIString());

        activity.onBackPressed();
        // Position 2 is the item appended in setup. Its URL is an external web page, opened with
        // ACTION_VIEW instead of the video player.
        await(() -> row(menuScreen(activity), R.id.podcast_list_recycler_view, 2) != null);
        row(menuScreen(activity), R.id.podcast_list_recycler_view, 2).performClick();
        await(() -> menuScreen(activity) instanceof PodcastDetailsFragment && menuScreen(activity).isResumed());
        menuScreen(activity).getView().findViewById(R.id.podcast_details_cover_imageview).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.youtube.com/watch?v=1", started.getDataString());
    }

    @Test
    public void aLinkOnlyEpisodeOpensItsLink() throws Exception {
        activity = TestBackend.start(backend.config());

        // Category 0, episode 1 has only a link, which is opened with ACTION_VIEW.
        openEpisode(0, 1).getView().findViewById(R.id.podcast_details_cover_imageview).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(backend.url("/index.html"), started.getDataString());
    }

    @Test
    public void videoPodcastCategoriesAreKeptFiveMinutesUnlessPulledToRefresh() throws Exception {
        backend.serve("/video-podcasts.json", "{\"items\":[" + item("Sessions", "Live session", "video", "a.mp4") + ","
                + item("Trailers", "Trailer", "video", "b.mp4") + "]}");
        activity = TestBackend.start(backend.config());
        // a list another test loaded is out of date by now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));

        clickCard(R.id.menu_video_podcast_card_view);
        // The first open fetches the video feed once.
        await(() -> backend.hits("/video-podcasts.json") == 1
                && row(menuScreen(activity), R.id.podcast_category_list_recycler_view, 1) != null);

        activity.onBackPressed();
        clickCard(R.id.menu_video_podcast_card_view);
        // The reopened screen is a PodcastCategoryListFragment. Within five minutes it reuses the
        // loaded categories, so the hit count stays at 1.
        await(() -> menuScreen(activity) instanceof PodcastCategoryListFragment
                && row(menuScreen(activity), R.id.podcast_category_list_recycler_view, 1) != null);
        assertEquals(1, backend.hits("/video-podcasts.json"));

        SwipeRefreshLayout refresh = menuScreen(activity).getView().findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // Refreshing always fetches, even inside the five minutes.
        await(() -> backend.hits("/video-podcasts.json") == 2);

        // Six minutes later the kept categories have expired, so the next open fetches a third
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        activity.onBackPressed();
        clickCard(R.id.menu_video_podcast_card_view);
        await(() -> backend.hits("/video-podcasts.json") == 3);
    }
}
