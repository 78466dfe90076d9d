/* Stand-in for the Iubenda consent library (CMP; not served by the registry): only the call the app makes. */
package com.iubenda.iab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The consent dialog: o(context) asks the user whether the app may use their data and stores the
 * answer, which the dialog shows as the current choice when it opens again.
 */
public class a_2 {

    private static final String PREFERENCES = "iubenda_consent";
    private static final String KEY_CONSENT = "consent";

    public static void o(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String current = !preferences.contains(KEY_CONSENT) ? "No choice made yet."
                : preferences.getBoolean(KEY_CONSENT, false) ? "You have accepted." : "You have refused.";
        new AlertDialog.Builder(context)
                .setTitle("Privacy preferences")
                .setMessage("We and selected partners use cookies and similar technologies to measure use of the app. "
                        + current)
                .setPositiveButton("Accept", (dialog, which) -> preferences.edit().putBoolean(KEY_CONSENT, true).apply())
                .setNegativeButton("Refuse", (dialog, which) -> preferences.edit().putBoolean(KEY_CONSENT, false).apply())
                .show();
    }
}
