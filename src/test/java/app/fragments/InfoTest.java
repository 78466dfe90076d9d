/*
 * Robolectric tests of the info tab. openInfo starts the app with a config and taps the tab, and
 * opened reads the data URI of the next activity a click launched. The first test checks the radio
 * name and version text, and that each row opens its configured page or a dialog. The second
 * checks which rows hide when their setting is empty or switched off.
 */
package app.fragments;

import static com.telvenia.radioxdevel.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private static MainActivity openInfo(JSONObject config) throws Exception {
        MainActivity activity = TestBackend.start(config);
        activity.findViewById(R.id.tab_info).performClick();
        return activity;
    }

    private static String opened(MainActivity activity) {
        // getNextStartedActivity consumes the intent, so each click needs exactly one call, in
        // order. If no activity was started it returns null, and this line throws
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void showsTheRadioAndOpensItsLinksAndTheConsentDialog() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            MainActivity activity = openInfo(backend.config().put("radioName", "Radio Prova"));

            assertEquals("Radio Prova", text(activity.findViewById(R.id.info_radio_name)));
            assertEquals("Version 2.0.0:33:607:214", text(activity.findViewById(R.id.info_app_version)));
            activity.findViewById(R.id.info_privacy_layout).performClick();
            assertEquals(backend.url("/privacy.html"), opened(activity));
            activity.findViewById(R.id.info_cookie_layout).performClick();
            assertEquals(backend.url("/cookies.html"), opened(activity));
            activity.findViewById(R.id.info_radio_logo).performClick();
            assertEquals(backend.url("/index.html"), opened(activity));

            // logoMode "2": the footer logos link out
            assertEquals(View.VISIBLE, activity.findViewById(R.id.info_brand_layout).getVisibility());
            // This button opens a URL taken from the app's string resources, not from the config.
            activity.findViewById(R.id.info_earone_image_button).performClick();
            assertEquals(activity.getString(R.string.info_url_earone), opened(activity));

            activity.findViewById(R.id.info_iubenda_layout).performClick();
            // The consent row shows an AlertDialog instead of starting an activity.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
    }

    @Test
    public void emptyLinksHideTheirRowsAndLogoMode0HidesTheFooter() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            JSONObject config = backend.config().put("iubendaEnabled", false);
            // An empty privacyUrl hides only the privacy row, while the cookie row stays. logoMode
            // "0" makes the footer INVISIBLE rather than GONE, so it still takes its space.
            config.getJSONObject("settings").put("privacyUrl", "").put("logoMode", "0");
            MainActivity activity = openInfo(config);

            assertEquals(View.GONE, activity.findViewById(R.id.info_privacy_layout).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.info_cookie_layout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.info_iubenda_layout).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.info_brand_layout).getVisibility());
        }
    }
}
