/* Stand-in for the Salesforce Marketing Cloud SDK (not served by the registry): only the members the app calls. */
package com.salesforce.marketingcloud.notifications;

/** How push notifications look; the stand-in keeps nothing. */
public final class NotificationCustomizationOptions {

    /**
     * The icon is ignored here; the SDK uses it as the notifications' small icon.
     */
    public static NotificationCustomizationOptions create(int smallIconResId) {
        return new NotificationCustomizationOptions();
    }
}
