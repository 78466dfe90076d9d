/* Stand-in for the Salesforce Marketing Cloud SDK (not served by the registry): only the members the app calls. */
package com.salesforce.marketingcloud.sfmcsdk;

import android.app.Application;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The SDK: configure it, then requestSdk hands it to the listener. */
public final class SFMCSdk {

    public static final Companion Companion = new Companion();

    private final PushModule pushModule = new PushModule();

    /** Hands the push module to the listener. */
    public void mp(PushModuleReadyListener listener) {
        listener.ready((ModuleInterface) pushModule);
    }

    public static final class Companion {
        private SFMCSdk sdk;

        /**
         * Ignores both of its inputs and always reports SUCCESS; the SDK's configure uses them and
         * can report a failure.
         */
        public void configure(Application application, SFMCSdkModuleConfig config, Function1<InitializationStatus, Unit> onStatus) {
            sdk = new SFMCSdk();
            onStatus.invoke(new InitializationStatus(InitializationStatus.SUCCESS));
        }

        /**
         * Calls the listener at once, even with null before configure; the SDK waits until it is
         * configured.
         */
        public void requestSdk(SFMCSdkReadyListener listener) {
            listener.ready(sdk);
        }

        /** The configured SDK, or null. */
        public SFMCSdk getSdk() {
            return sdk;
        }
    }

    /** The push module, with its message manager. */
    public static final class PushModule implements PushModuleInterface {
        private final PushMessageManager pushMessageManager = new PushMessageManager();

        @Override
        public PushMessageManager getPushMessageManager() {
            return pushMessageManager;
        }
    }

    public PushModule getPushModule() {
        return pushModule;
    }
}
