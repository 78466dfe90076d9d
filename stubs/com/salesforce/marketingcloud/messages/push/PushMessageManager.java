/* Stand-in for the Salesforce Marketing Cloud SDK (not served by the registry): only the members the app calls. */
package com.salesforce.marketingcloud.messages.push;

/** Records whether push messages are enabled. */
public final class PushMessageManager {

    private boolean pushEnabled;

    public void enablePush() {
        pushEnabled = true;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }
}
