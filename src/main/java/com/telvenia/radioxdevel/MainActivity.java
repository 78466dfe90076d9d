/*
 * Hosts every page as a fragment in one container. The fragments are created once, at the first
 * start, and after that the fragment manager keeps them under the tags "page0" to "page6". Tabs
 * and pages share one index: TAB_IDS[i] is the tab of page i, and hasPage decides from the
 * config's "tabs" list whether the last three pages exist at all. showPage is the only switch
 * between pages: it marks the tab, sets the title, and in one transaction shows and resumes the
 * chosen fragment while hiding the rest and capping them at STARTED. onCreate fills the static
 * colours before any page fragment is added.
 */
package com.telvenia.radioxdevel;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;

import app.fragments.FrequencyFragment;
import app.fragments.InfoFragment;
import app.fragments.MediaWrapperFragment;
import app.fragments.MenuWrapperFragment;
import app.fragments.PlanningHostFragment;
import app.fragments.PlayerFragment;
import app.fragments.PodcastHostFragment;
import app.integration.CastManager;
import app.integration.NotificationPermissionHelper;
import app.integration.SocialLauncher;
import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.utils.MyBass;

import models.AppConfig;

import org.json.JSONArray;

/**
 * The app's one activity: a header (title, back button, Cast button), the pages, and a row of
 * tabs that shows one page at a time. Every page is created at start; only the page shown is
 * resumed. The static colours and flags come from the config.
 */
public class MainActivity extends AppCompatActivity implements RadioTelveniaInterface, CastManager.ContentTypeListener {

    private static final String TAG = "MainActivity";

    /**
     * Page indexes are also positions in TAB_IDS, so the constants and that array must keep the
     * same order.
     */
    public static final int PLAYER_PAGE = 0;
    public static final int MENU_PAGE = 1;
    public static final int MEDIA_PAGE = 2;
    public static final int INFO_PAGE = 3;
    public static final int PODCAST_TAB = 4;
    public static final int PLANNING_TAB = 5;
    public static final int FREQUENCY_TAB = 6;

    /**
     * One tab view per page, in page order. A new page needs a constant, an entry here and a case
     * in createPage.
     */
    private static final int[] TAB_IDS = {R.id.tab_player, R.id.tab_menu, R.id.tab_media, R.id.tab_info,
            R.id.tab_podcast, R.id.tab_planning, R.id.tab_frequencies};

    /**
     * Public statics filled from the config in each onCreate; they stay 0 until the first onCreate
     * runs.
     */
    public static int accentColor;
    public static int textColor;
    public static int mediaColor;
    public static int buttonColor;
    public static int buttonIconColor;
    public static int menuForegroundColor;
    public static int focusColor;
    public static int columnCount;

    /**
     * Set in onCreate to the activity created most recently.
     */
    private static MainActivity instance;

    /**
     * Not written to the instance state, so a recreated activity starts again on the player page,
     * and onStart shows that page.
     */
    private int currentPage = PLAYER_PAGE;
    private SocialLauncher socialLauncher;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the pages are built, so code reached during setup can already use
        // getInstance.
        instance = this;
        AppConfig config = RadioTelveniaApplication.getConfig();
        // Colours missing from the config fall back to a resource or a fixed colour. The media,
        // button and menuForeground colours fall back to the accent colour, which is why the
        // accent is resolved first.
        accentColor = config.getColor("accent", ContextCompat.getColor(this, R.color.colorPrimary));
        textColor = config.getColor("text", Color.BLACK);
        mediaColor = config.getColor("media", accentColor);
        buttonColor = config.getColor("button", accentColor);
        buttonIconColor = config.getColor("buttonIcon", Color.WHITE);
        menuForegroundColor = config.getColor("menuForeground", accentColor);
        focusColor = config.getColor("focus", ContextCompat.getColor(this, R.color.colorAccent));
        // optInt gives 1 when "columnCount" is missing or is not a number.
        columnCount = config.getJson().optInt("columnCount", 1);
        socialLauncher = new SocialLauncher(this);

        setContentView(R.layout.activity_main);
        findViewById(R.id.back_imagebutton).setOnClickListener(view -> onBackPressed());
        // Every tab gets a click listener, hidden ones too. Hidden tabs can't be tapped, so only
        // tabs of existing pages reach showPage this way.
        for (int page = 0; page < TAB_IDS.length; page++) {
            final int tabPage = page;
            View tab = findViewById(TAB_IDS[page]);
            tab.setVisibility(hasPage(page) ? View.VISIBLE : View.GONE);
            tab.setOnClickListener(view -> showPage(tabPage));
        }
        // After a restore, the fragment manager re-adds the saved pages under their tags, so
        // adding them here again would double them.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int page = 0; page < TAB_IDS.length; page++) {
                if (hasPage(page)) {
                    Fragment fragment = createPage(page);
                    // Pages start hidden and held at STARTED. onStart's showPage then picks the
                    // page to show and resume.
                    transaction.add(R.id.main_page_container, fragment, pageTag(page))
                            .hide(fragment)
                            .setMaxLifecycle(fragment, Lifecycle.State.STARTED);
                }
            }
            // Committed at once so the fragments can be found by tag straight away, as
            // getPageFragment does.
            transaction.commitNow();
        }

        // Passes the activity itself, which implements CastManager.ContentTypeListener, together
        // with the header's route button.
        CastManager.initCastFromListener(this, (MediaRouteButton) findViewById(R.id.media_route_button), Color.WHITE);
        new NotificationPermissionHelper(this).requestNotificationPermission();
    }

    /**
     * Only the podcast, planning and frequency pages depend on the config; the first four pages
     * always exist.
     */
    private boolean hasPage(int page) {
        switch (page) {
            case PODCAST_TAB:
                return hasTab("podcast");
            case PLANNING_TAB:
                return hasTab("planning");
            case FREQUENCY_TAB:
                return hasTab("frequencies");
            default:
                return true;
        }
    }

    /**
     * Any index that matches no case, FREQUENCY_TAB included, gets the frequency page, so only
     * indexes below TAB_IDS.length make sense here.
     */
    private Fragment createPage(int page) {
        switch (page) {
            case PLAYER_PAGE:
                return new PlayerFragment();
            case MENU_PAGE:
                return MenuWrapperFragment.newInstance();
            case MEDIA_PAGE:
                return MediaWrapperFragment.newInstance();
            case INFO_PAGE:
                return InfoFragment.newInstance();
            case PODCAST_TAB:
                return new PodcastHostFragment();
            case PLANNING_TAB:
                return new PlanningHostFragment();
            default:
                return FrequencyFragment.newInstance();
        }
    }

    /**
     * The tag a page's fragment is added under and later found by; for example, page 4 becomes
     * "page4".
     */
    private static String pageTag(int page) {
        return "page" + page;
    }

    @Override
    public Fragment getPageFragment(int page) {
        // Gives null for a page that hasPage left out, since that page was never added.
        return getSupportFragmentManager().findFragmentByTag(pageTag(page));
    }

    /**
     * Shows the page, titled with its tab's label, and resumes it; the other pages are hidden and
     * paused, so their onPause and onResume follow what the user sees.
     */
    @Override
    public void showPage(int page) {
        // Recorded first; onBackPressed, onStart and getCurrentPage read it back.
        currentPage = page;
        // The player page is titled with the radio name from the config, and every other page with
        // its tab's text.
        TextView tab = findViewById(TAB_IDS[page]);
        ((TextView) findViewById(R.id.main_textview_title)).setText(
                page == PLAYER_PAGE ? RadioTelveniaApplication.getConfig().getRadioName() : tab.getText());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int other = 0; other < TAB_IDS.length; other++) {
            findViewById(TAB_IDS[other]).setSelected(other == page);
            Fragment fragment = getPageFragment(other);
            // Pages switched off by the config have no fragment, but their tabs were still
            // deselected on the line above.
            if (fragment == null) {
                continue;
            }
            if (other == page) {
                transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                // Capping hidden pages at STARTED pauses them, so a page's onResume only comes
                // while it is on screen.
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }
        // Applied at once, so the chosen page is already resumed when showPage returns.
        transaction.commitNow();
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The player page always exists (hasPage is true for it), so its fragment is found once the
     * pages have been added.
     */
    @Override
    public void refreshPlayer() {
        ((PlayerFragment) getPageFragment(PLAYER_PAGE)).refreshViews();
    }

    @Override
    public void openUrl(String url) {
        // A url that no installed app can open is only logged.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public SocialLauncher getSocialLauncher() {
        return socialLauncher;
    }

    /** Back leaves the screen opened inside the page, then the page, then the app. */
    @Override
    public void onBackPressed() {
        // Each page keeps its own screens in its child fragment manager. More than one back-stack
        // entry means a screen sits above the page's first one, so that screen is popped first.
        FragmentManager pageScreens = getPageFragment(currentPage).getChildFragmentManager();
        if (pageScreens.getBackStackEntryCount() > 1) {
            pageScreens.popBackStack();
        } else if (currentPage != PLAYER_PAGE) {
            showPage(PLAYER_PAGE);
        } else {
            super.onBackPressed();
        }
    }

    /** A Cast session took over playback, so the local player stops. */
    @Override
    public void onContentTypeChanged(String contentType) {
        Log.d(TAG, "cast content type " + contentType);
        // The local stream is stopped whatever content type arrives; only the type is logged.
        MyBass.instance.stopMusic();
    }

    /** The pages' views exist from here on, so the page shown and its title are set now. */
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on every return from the background, showing the page in currentPage again.
        showPage(currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CastManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CastManager.onPause();
    }

    public static boolean isTv() {
        // Uses the application context, so this works without an activity, but only after the
        // application's onCreate.
        UiModeManager uiMode = (UiModeManager) RadioTelveniaApplication.getAppContext().getSystemService(Context.UI_MODE_SERVICE);
        return uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTablet() {
        // 600dp is the common tablet threshold: a device 600dp wide or more counts as a tablet,
        // while a phone at 411dp does not.
        return RadioTelveniaApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isWideLayout() {
        // optBoolean reads a missing flag as false, here and in the two flags below.
        return RadioTelveniaApplication.getConfig().getJson().optBoolean("wideLayout");
    }

    public static boolean isGoogleServicesDisabled() {
        return RadioTelveniaApplication.getConfig().getJson().optBoolean("googleServicesDisabled");
    }

    public static boolean isIubendaEnabled() {
        return RadioTelveniaApplication.getConfig().getJson().optBoolean("iubendaEnabled");
    }

    public static boolean isBluetoothConnected() {
        AudioManager audio = (AudioManager) RadioTelveniaApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Only an A2DP output counts, so a Bluetooth device that offers only a call (SCO) route
        // reads as not connected.
        for (AudioDeviceInfo device : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                return true;
            }
        }
        return false;
    }

    /** Whether the config's "tabs" list names the tab. */
    private static boolean hasTab(String name) {
        // A missing "tabs" list means no optional tab. Names must match exactly, so "Podcast"
        // would not enable the podcast tab.
        JSONArray tabs = RadioTelveniaApplication.getConfig().getJson().optJSONArray("tabs");
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            if (name.equals(tabs.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
