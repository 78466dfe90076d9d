/*
 * Supplies the Cast options the Cast framework asks for when it builds its context: the receiver
 * id comes from CastManager.getCastAppId, and the media options name ExpandedControlsActivity by
 * class name.
 */
package app.integration;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.telvenia.radioxdevel.ExpandedControlsActivity;

import java.util.List;

/**
 * The Cast options CastContext reads through the manifest: the receiver app of the config and
 * ExpandedControlsActivity as the expanded controller.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // The expanded controller is given by class name, so the framework opens this activity
        // when the user expands playback controls.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(CastManager.getCastAppId())
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers beyond the default Cast session.
        return null;
    }
}
