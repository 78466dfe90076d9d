/*
 * Static helpers: rounded backgrounds in the config's colours, package and network checks, HTML to
 * plain text, and Glide options for covers. CORNER_RADIUS is shared by the drawables and the cover
 * transformation, so cards and covers round alike.
 */
package app.integration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

public class AppUtils {

    /**
     * Pixels in both GradientDrawable and RoundedCorners, not density-independent units.
     */
    private static final float CORNER_RADIUS = 16f;

    /** A new rounded light card background on every call. */
    public static Drawable createCardBackground() {
        // Color.WHITE is passed as the default when the config is read.
        return rounded(RadioTelveniaApplication.getConfig().getColor("cardBackground", Color.WHITE));
    }

    /** A new menu card background on every call, since a drawable belongs to one view. */
    public static Drawable getMenuItemBackground() {
        return rounded(RadioTelveniaApplication.getConfig().getColor("menuBackground", Color.WHITE));
    }

    /**
     * Each call makes a fresh GradientDrawable, so no two views share one drawable's state.
     */
    private static Drawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(CORNER_RADIUS);
        return drawable;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra detail; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String htmlToText(String html) {
        // FROM_HTML_MODE_LEGACY separates block elements with blank lines; toString keeps the text
        // and drops the markup.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    public static Transformation<Bitmap> getCoverTransformation() {
        // Cast to int, giving 16 pixels of rounding, the same as the drawables.
        return new RoundedCorners((int) CORNER_RADIUS);
    }

    public static RequestOptions getRequestOptions() {
        // A new options object on every call; centerCrop fills the target and cuts the overflow.
        return new RequestOptions().centerCrop();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, read as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
