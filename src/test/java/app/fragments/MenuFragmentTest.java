/*
 * Robolectric tests of the menu tab, whose cards depend on which top-level sections the config
 * holds. only deletes every section in SECTIONS that is not named, and openMenu starts the app and
 * taps the menu tab; other test classes reuse both. The tests cover a lone section opening by
 * itself, card visibility with several sections, each page keeping its back stack when the
 * activity is recreated, the html card's in-app or external opening, and the channels card on TV.
 */
package app.fragments;

import static com.telvenia.radioxdevel.TestBackend.menuScreen;
import static com.telvenia.radioxdevel.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    /**
     * only removes just these keys; other config entries, such as streams or settings, are never
     * touched.
     */
    private static final String[] SECTIONS = {"lastSongs", "planning", "news", "podcast", "videoPodcast", "html", "jsonFeed1", "jsonFeed2"};

    /** The config with only the named menu sections. */
    static JSONObject only(JSONObject config, String... kept) {
        // only changes and returns the same JSONObject, so a caller that reuses a config keeps
        // every earlier removal.
        for (String section : SECTIONS) {
            if (!Arrays.asList(kept).contains(section)) {
                config.remove(section);
            }
        }
        return config;
    }

    /** Starts the app with the config and shows the menu page. */
    static MainActivity openMenu(JSONObject config) throws Exception {
        MainActivity activity = TestBackend.start(config);
        activity.findViewById(R.id.tab_menu).performClick();
        // 200 ms of looper time lets the tab switch and any immediate opening run. A delayed
        // opening, such as podcast's, needs more time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    private static String title(MainActivity activity) {
        return text(activity.findViewById(R.id.main_textview_title));
    }

    @Test
    public void aLoneSectionOpensByItselfButALoneHtmlPageDoesNot() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            // With lastSongs alone the menu is replaced at once by its screen. A lone html section
            // instead leaves the menu showing only its card.
            MainActivity activity = openMenu(only(backend.config(), "lastSongs"));
            assertTrue(menuScreen(activity) instanceof LastSongsFragment);

            activity = openMenu(only(backend.config(), "html"));
            MenuFragment menu = (MenuFragment) menuScreen(activity);
            assertEquals(View.VISIBLE, menu.htmlCard.getVisibility());
            assertEquals(View.GONE, menu.lastSongsCard.getVisibility());
            assertEquals("Menu", title(activity));

            // a lone podcast section opens after a second, once: back on the menu, it stays there
            activity = openMenu(only(backend.config(), "podcast"));
            // One second of looper time lets the delayed automatic opening fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(menuScreen(activity) instanceof PodcastCategoryFragment2);
            activity.onBackPressed();
            // Two more seconds pass after going back without the podcast screen reopening, so the
            // automatic opening runs only once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(menuScreen(activity) instanceof MenuFragment);
            // the card tapped before the second passes cancels the automatic open
            activity = openMenu(only(backend.config(), "podcast"));
            ((MenuFragment) menuScreen(activity)).podcastCard.performClick();
            // The tap opens the podcast screen at once. After back, the pending automatic opening
            // must not fire, so the menu remains.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(menuScreen(activity) instanceof MenuFragment);
        }
    }

    @Test
    public void severalSectionsShowTheirCardsOnlyAndACardOpensItsSection() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            JSONObject config = only(backend.config(), "lastSongs", "planning", "podcast", "jsonFeed1");
            MainActivity activity = openMenu(config);
            MenuFragment menu = (MenuFragment) menuScreen(activity);
            for (View card : new View[]{menu.lastSongsCard, menu.planningCard, menu.podcastCard, menu.jsonFeed1Card}) {
                assertEquals(View.VISIBLE, card.getVisibility());
            }
            for (View card : new View[]{menu.newsCard, menu.htmlCard, menu.videoPodcastCard, menu.jsonFeed2Card, menu.channelsCard}) {
                assertEquals(View.GONE, card.getVisibility());
            }
            assertEquals("Interviews", menu.jsonFeed1Text.getText().toString());

            menu.lastSongsCard.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(menuScreen(activity) instanceof LastSongsFragment);
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(menuScreen(activity) instanceof MenuFragment);
            // Back returns to the menu while staying on the menu page.
            assertEquals(MainActivity.MENU_PAGE, activity.getCurrentPage());

            // Last songs with an empty url has no card: with planning alone left, planning opens.
            config.getJSONObject("lastSongs").put("url", "");
            config.remove("podcast");
            config.remove("jsonFeed1");
            assertTrue(menuScreen(openMenu(config)) instanceof PlanningFragment);
        }
    }

    @Test
    public void theMenuAndMediaPagesKeepTheirScreensWhenTheActivityIsRecreated() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            ActivityController<MainActivity> app = TestBackend.launch(only(backend.config(), "lastSongs", "planning"));
            app.get().findViewById(R.id.tab_menu).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((MenuFragment) menuScreen(app.get())).lastSongsCard.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // recreate destroys and rebuilds the activity, so both pages' child back stacks must
            // come back from saved state.
            MainActivity activity = app.recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(menuScreen(activity) instanceof LastSongsFragment);
            // Two entries on the menu page and one on the media page show that each page's own
            // stack survived.
            assertEquals(2, activity.getPageFragment(MainActivity.MENU_PAGE).getChildFragmentManager().getBackStackEntryCount());
            assertEquals(1, activity.getPageFragment(MainActivity.MEDIA_PAGE).getChildFragmentManager().getBackStackEntryCount());
        }
    }

    @Test
    public void theHtmlCardShowsItsPageInTheAppOrHandsAYoutubeLinkOn() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            MainActivity activity = openMenu(only(backend.config(), "html", "news"));
            ((MenuFragment) menuScreen(activity)).htmlCard.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            HtmlFragment html = (HtmlFragment) menuScreen(activity);
            WebView webView = html.getView().findViewById(R.id.html_webview);
            // The web view loads the html section's url from the backend, and the header shows the
            // page title and a back button.
            assertEquals(backend.url("/index.html"), shadowOf(webView).getLastLoadedUrl());
            assertEquals("Website", title(activity));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.back_imagebutton).getVisibility());

            // The header's back button pops the html page, restores the menu title and hides
            // itself again.
            activity.findViewById(R.id.back_imagebutton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(menuScreen(activity) instanceof MenuFragment);
            assertEquals("Menu", title(activity));
            assertEquals(View.GONE, activity.findViewById(R.id.back_imagebutton).getVisibility());

            JSONObject config = only(backend.config(), "html", "news");
            // A YouTube url is not loaded in the web view. The card starts an ACTION_VIEW intent
            // instead, and the menu stays.
            config.getJSONObject("html").put("url", "https://www.youtube.com/watch?v=abc");
            activity = openMenu(config);
            ((MenuFragment) menuScreen(activity)).htmlCard.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://www.youtube.com/watch?v=abc", intent.getDataString());
            assertTrue(menuScreen(activity) instanceof MenuFragment);
        }
    }

    @Test
    public void theChannelsCardShowsOnTvWithSeveralStreams() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            UiModeManager uiMode = (UiModeManager) RadioTelveniaApplication.getAppContext().getSystemService(Context.UI_MODE_SERVICE);
            // The UI mode is switched to television before launch, because the channels card is
            // shown only on TV.
            shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
            JSONObject config = backend.config();
            MenuFragment menu = (MenuFragment) menuScreen(openMenu(config));
            assertEquals(View.VISIBLE, menu.channelsCard.getVisibility());

            // With one stream removed from the config's list the card is hidden, so it needs more
            // than one stream.
            config.getJSONArray("streams").remove(1);
            menu = (MenuFragment) menuScreen(openMenu(config));
            assertEquals(View.GONE, menu.channelsCard.getVisibility());
        }
    }
}
