/*
 * Applies a new logo image to a PlayerFragment, reading everything from the LogoAnimationListener
 * that scheduled it. A non-null bitmap becomes the fragment's logo bitmap, the logoView tag and
 * the artwork image. A null bitmap clears the logo, tags logoView with "radioLogoTag" and shows
 * the static PlayerFragment.defaultLogo. In both cases the blurred background is updated only when
 * loadImage is false.
 */
package app.fragments;

import android.graphics.Bitmap;
import android.util.Log;

import jp.wasabeef.blurry.Blurry;

class LogoUpdateTask implements Runnable {
    final LogoAnimationListener listener;

    LogoUpdateTask(LogoAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.bitmap != null) {
            listener.playerFragment.setLogoBitmap(listener.bitmap);
            // The tag records what is displayed: the bitmap itself, or the string "radioLogoTag"
            // for the default.
            listener.playerFragment.logoView.setTag(listener.bitmap);
            listener.playerFragment.artworkView.setImageBitmap(listener.bitmap);
            // The background changes only when loadImage is false. In "bgOnair" mode it always
            // shows defaultLogoBitmap. Otherwise the bitmap and blurredView go to Blurry with
            // blurRadius and blurSampling.
            if (!listener.loadImage) {
                // Errors thrown while setting up the background, including OutOfMemoryError, are
                // only logged and leave blurredView as it was.
                try {
                    if (PlayerFragment.settings.backgroundMode.equals("bgOnair")) {
                        listener.playerFragment.blurredView.setImageBitmap(listener.playerFragment.defaultLogoBitmap);
                    } else {
                        Blurry.with(listener.playerFragment.getActivity()).radius(PlayerFragment.blurRadius).sampling(PlayerFragment.blurSampling).async().from(listener.bitmap).into(listener.playerFragment.blurredView);
                    }
                } catch (Exception | OutOfMemoryError e) {
                    Log.e(PlayerFragment.TAG, e.toString());
                }
            }
            Log.d(PlayerFragment.TAG, "rotateLogo 6 bitmap not null");
        } else {
            listener.playerFragment.setLogoBitmap(null);
            listener.playerFragment.logoView.setTag("radioLogoTag");
            listener.playerFragment.artworkView.setImageBitmap(PlayerFragment.defaultLogo);
            // The artwork uses the static defaultLogo, while the background uses the fragment's
            // defaultLogoBitmap in both modes.
            if (!listener.loadImage) {
                try {
                    if (PlayerFragment.settings.backgroundMode.equals("bgOnair")) {
                        listener.playerFragment.blurredView.setImageBitmap(listener.playerFragment.defaultLogoBitmap);
                    } else {
                        Blurry.with(listener.playerFragment.getActivity()).radius(PlayerFragment.blurRadius).sampling(PlayerFragment.blurSampling).async().from(listener.playerFragment.defaultLogoBitmap).into(listener.playerFragment.blurredView);
                    }
                } catch (Exception | OutOfMemoryError e) {
                    Log.e(PlayerFragment.TAG, e.toString());
                }
            }
            Log.d(PlayerFragment.TAG, "rotateLogo 7 bitmap null");
        }
    }
}
