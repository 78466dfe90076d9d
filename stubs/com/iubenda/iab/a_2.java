/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.iubenda.iab;

import android.content.Context;

public class a_2 {
    public static void o(Context context) { }
}
