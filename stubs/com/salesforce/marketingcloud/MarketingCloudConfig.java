/* Stand-in for the Salesforce Marketing Cloud SDK (not served by the registry): only the members the app calls. */
package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

/** The push module's settings; the stand-in keeps none of them. */
public final class MarketingCloudConfig {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder builder() {
            return new Builder();
        }
    }

    /**
     * The setters store nothing here and build returns an empty config, whereas the SDK's builder
     * keeps each value for the push module.
     */
    public static final class Builder {

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            return this;
        }

        public Builder setSenderId(String senderId) {
            return this;
        }

        public Builder setMarketingCloudServerUrl(String serverUrl) {
            return this;
        }

        public Builder setMid(String mid) {
            return this;
        }

        public Builder setNotificationCustomizationOptions(NotificationCustomizationOptions options) {
            return this;
        }

        public MarketingCloudConfig build(Context context) {
            return new MarketingCloudConfig();
        }
    }
}
