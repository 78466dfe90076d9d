/*
 * Opens social links with ACTION_VIEW intents started from the given context. Every public method
 * goes through open, which logs and returns instead of throwing when no app can view the link.
 */
package app.integration;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.telvenia.radioxdevel.RadioTelveniaApplication;

/**
 * Opens the radio's social pages and its WhatsApp chat with view intents.
 */
public class SocialLauncher {

    private static final String TAG = "SocialLauncher";

    private final Context context;

    public SocialLauncher(Context context) {
        this.context = context;
    }

    /** The Facebook app opens the page by its id; without the app the web url opens. */
    public void openFacebook(String pageId, String url) {
        // An empty page id always uses the url; pageId must not be null, since equals is called on
        // it.
        if (!pageId.equals("") && AppUtils.isPackageInstalled(context, "com.facebook.katana")) {
            open("fb://page/" + pageId);
        } else {
            open(url);
        }
    }

    public void openTiktok(String url) {
        open(url);
    }

    public void openTwitter(String url) {
        open(url);
    }

    public void openYoutube(String url) {
        open(url);
    }

    public void openInstagram(String url) {
        open(url);
    }

    public void openWhatsapp() {
        // The configured number is appended after a "+", so it is expected in international form
        // without a plus of its own.
        open("https://api.whatsapp.com/send?phone=+" + RadioTelveniaApplication.getInstance().contacts.whatsappNumber);
    }

    private void open(String url) {
        try {
            // Uri.parse does not check the url; a link no app can view ends in the catch.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }
}
