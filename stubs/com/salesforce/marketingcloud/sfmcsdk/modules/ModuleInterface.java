/* Stand-in for the Salesforce Marketing Cloud SDK (not served by the registry): only the members the app calls. */
package com.salesforce.marketingcloud.sfmcsdk.modules;

/** A module of the SDK. */
public interface ModuleInterface {
}
