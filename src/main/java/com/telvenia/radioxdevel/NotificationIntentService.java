/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.telvenia.radioxdevel;

import android.app.IntentService;
import android.content.Intent;

public class NotificationIntentService extends IntentService {
    public NotificationIntentService() { super("NotificationIntentService"); }
    @Override protected void onHandleIntent(Intent intent) { }
}
