/* Stand-in for the Salesforce Marketing Cloud SDK (not served by the registry): only the members the app calls. */
package com.salesforce.marketingcloud.sfmcsdk;

import android.app.Application;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The SDK: configure it once, then requestSdk hands it to its listeners, at once when it is
 * configured and otherwise as soon as configure runs. A configuration without a push module
 * fails and hands the SDK to no one.
 */
public final class SFMCSdk {

    public static final Companion Companion = new Companion();

    private final PushModule pushModule = new PushModule();

    /** Hands the push module to the listener. */
    public void mp(PushModuleReadyListener listener) {
        listener.ready((ModuleInterface) pushModule);
    }

    public static final class Companion {
        private SFMCSdk sdk;
        private final ArrayList<SFMCSdkReadyListener> waiting = new ArrayList<>();

        public void configure(Application application, SFMCSdkModuleConfig config, Function1<InitializationStatus, Unit> onStatus) {
            if (config.pushModuleConfig == null) {
                onStatus.invoke(new InitializationStatus(InitializationStatus.FAILURE));
                return;
            }
            sdk = new SFMCSdk();
            onStatus.invoke(new InitializationStatus(InitializationStatus.SUCCESS));
            for (SFMCSdkReadyListener listener : new ArrayList<>(waiting)) {
                listener.ready(sdk);
            }
            waiting.clear();
        }

        public void requestSdk(SFMCSdkReadyListener listener) {
            if (sdk != null) {
                listener.ready(sdk);
            } else {
                waiting.add(listener);
            }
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
