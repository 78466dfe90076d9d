/* Stand-in for the Salesforce Marketing Cloud SDK (not served by the registry): only the members the app calls. */
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;

/** Told when the push module is ready. */
public interface PushModuleReadyListener {

    void ready(ModuleInterface module);

    void ready(PushModuleInterface module);

    /** The default of the generic overload: a push module goes to the push overload. */
    final class DefaultImpls {
        public static void ready(PushModuleReadyListener listener, ModuleInterface module) {
            if (module instanceof PushModuleInterface) {
                listener.ready((PushModuleInterface) module);
            }
        }
    }
}
