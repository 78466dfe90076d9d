/* Stand-in for the Salesforce Marketing Cloud SDK (not served by the registry): only the members the app calls. */
package com.salesforce.marketingcloud.sfmcsdk;

/** Told when the SDK is configured. */
public interface SFMCSdkReadyListener {

    void ready(SFMCSdk sdk);
}
