/*
 * Robolectric tests of the media tab, each with a fresh TestBackend created before and closed
 * after every test. openMedia taps the media tab and drains the looper. screen reads the fragment
 * in the media page's child anchor, which changes as cards and buttons open the dashboard,
 * contest, stream and selfie screens. button finds a dashboard entry by its label. Each test edits
 * the config JSON before launch, so it sees only its own changes.
 */
package app.fragments;

import static com.telvenia.radioxdevel.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.TestBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private TestBackend backend;

    @Before
    public void startBackend() throws Exception {
        // A new backend per test keeps hit counts and served bodies from leaking between tests.
        backend = new TestBackend();
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    private static MainActivity openMedia(JSONObject config) throws Exception {
        MainActivity activity = TestBackend.start(config);
        activity.findViewById(R.id.tab_media).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen shown in the media tab's anchor. */
    private static Fragment screen(MainActivity activity) {
        // Fragment transactions started by a click are posted to the main looper. Draining it
        // first stops this from returning the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getPageFragment(MainActivity.MEDIA_PAGE).getChildFragmentManager()
                .findFragmentById(R.id.media_wrapper_anchor);
    }

    private static ViewGroup dashboard(MainActivity activity) {
        return activity.findViewById(R.id.dashboard_kisskiss_flexbox_layout);
    }

    private static String label(View button) {
        return text(button.findViewById(R.id.button_textview));
    }

    /** The clickable part of the dashboard button with this label. */
    private static View button(MainActivity activity, String label) {
        // Each flexbox child is one button. The label is matched on the child, but the view
        // returned is its inner layout, which carries the click listener and the visibility.
        ViewGroup buttons = dashboard(activity);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (label(buttons.getChildAt(i)).equals(label)) {
                return buttons.getChildAt(i).findViewById(R.id.dashboard_kisskiss_button_layout);
            }
        }
        // Throwing AssertionError turns a missing label into a plain test failure instead of a
        // NullPointerException later.
        throw new AssertionError("no button " + label);
    }

    @Test
    public void layoutType4ShowsTheDashboardWithWhatsappFirstSelfieLastAndUnknownTypesHidden() throws Exception {
        // layoutType 4 shows the dashboard instead of the media cards. The extra button has an
        // unknown type, so it must be hidden.
        JSONObject config = backend.config().put("layoutType", 4);
        config.getJSONObject("dashboard").getJSONArray("dashboardButtons")
                .put(new JSONObject().put("type", "fax").put("value", "fax").put("label", "Fax"));
        MainActivity activity = openMedia(config);

        assertTrue(screen(activity) instanceof DashboardFragment);
        ViewGroup buttons = dashboard(activity);
        // The count of seven includes the hidden button: unknown types are added as GONE children,
        // not skipped.
        assertEquals(7, buttons.getChildCount());
        // Labels appear in upper case, which is why button is later called with "FAX" while the
        // config gives "Fax".
        assertEquals("WRITE TO THE STUDIO", label(buttons.getChildAt(0)));
        assertEquals("YOUTUBE", label(buttons.getChildAt(3)));
        assertEquals("TAKE A PHOTO", label(buttons.getChildAt(6)));
        assertEquals(View.GONE, button(activity, "FAX").getVisibility());
        assertEquals(View.VISIBLE, button(activity, "FACEBOOK").getVisibility());
    }

    @Test
    public void aSocialButtonOpensItsConfiguredPage() throws Exception {
        JSONObject config = backend.config().put("layoutType", 4);
        // The instagramUrl under "dashboard" is the page this button opens, passed unchanged in an
        // ACTION_VIEW intent.
        config.getJSONObject("dashboard").put("instagramUrl", "https://www.instagram.com/radiouno");
        MainActivity activity = openMedia(config);

        button(activity, "INSTAGRAM").performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.instagram.com/radiouno", intent.getDataString());
    }

    @Test
    public void theContestOpensTheStreamScreenOnlyWithTwoNames() throws Exception {
        MainActivity activity = openMedia(backend.config().put("layoutType", 4));
        button(activity, "CONTEST").performClick();
        assertTrue(screen(activity) instanceof ContestFragment);

        View continueButton = activity.findViewById(R.id.kisskiss_a_te_continue_button);
        EditText first = activity.findViewById(R.id.kisskiss_a_te_text1);
        EditText second = activity.findViewById(R.id.kisskiss_a_te_text2);
        // Continue starts disabled and is re-checked on the IME done action, which is why each
        // text change is followed by onEditorAction.
        assertFalse(continueButton.isEnabled());

        first.setText("Anna");
        // A name of only spaces counts as empty, so one real name is not enough to enable
        // continue.
        second.setText("   ");
        second.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(continueButton.isEnabled());
        // Clicking the disabled button must leave the contest screen in place.
        continueButton.performClick();
        assertTrue(screen(activity) instanceof ContestFragment);

        second.setText("Marco");
        second.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(continueButton.isEnabled());
        continueButton.performClick();

        // The stream screen receives both entered names and shows them in its two text views.
        assertTrue(screen(activity) instanceof StreamFragment);
        assertEquals("Anna", text(activity.findViewById(R.id.stream_first_name_textview)));
        assertEquals("Marco", text(activity.findViewById(R.id.stream_second_name_textview)));
    }

    @Test
    public void theWhatsappCardSendsToTheStoreWithoutWhatsappAndToTheChatWithIt() throws Exception {
        MainActivity activity = openMedia(backend.config());
        assertTrue(screen(activity) instanceof MediaFragment);

        // Without the messaging app installed, the card shows a toast and opens the store listing
        // for it.
        activity.findViewById(R.id.media_whatsapp_card_view).performClick();
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.whatsapp", shadowOf(activity).getNextStartedActivity().getDataString());

        // Registering a package with that name in the shadow package manager is enough for the
        // card to open the chat link instead.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        activity.findViewById(R.id.media_whatsapp_card_view).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+390000000000",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePhotoCardOpensTheSelfieScreenWhichShowsTheCameraPhoto() throws Exception {
        MainActivity activity = openMedia(backend.config());
        activity.findViewById(R.id.media_photo_card_view).performClick();
        assertTrue(screen(activity) instanceof SelfieFragment);

        // The take-photo button starts the image-capture intent for a result, and the test answers
        // that request itself.
        activity.findViewById(R.id.selfie_take_photo_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());

        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // The result carries the bitmap in the "data" extra. assertSame checks that the screen
        // shows that very instance.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView shown = activity.findViewById(R.id.selfie_photo_imageview);
        assertSame(photo, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }
}
