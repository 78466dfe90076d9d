/* Stand-in for the Salesforce Marketing Cloud SDK (not served by the registry): only the members the app calls. */
package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.MarketingCloudConfig;

/** The modules to configure: here the push module. */
public final class SFMCSdkModuleConfig {

    public static final class Builder {

        /**
         * The push config is dropped here; the SDK keeps it.
         */
        public Builder setPushModuleConfig(MarketingCloudConfig config) {
            return this;
        }

        public SFMCSdkModuleConfig build() {
            return new SFMCSdkModuleConfig();
        }
    }
}
