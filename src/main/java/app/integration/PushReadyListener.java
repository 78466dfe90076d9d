/*
 * Receives the Marketing Cloud push module once the SDK has it ready and hands it to
 * SalesforceInitializer.initPush, which enables push. The general ModuleInterface overload defers
 * to the interface's default implementation.
 */
package app.integration;

import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import org.jetbrains.annotations.NotNull;

public final class PushReadyListener implements PushModuleReadyListener {

    @Override
    public void ready(@NotNull ModuleInterface module) {
        PushModuleReadyListener.DefaultImpls.ready(this, module);
    }

    @Override
    public final void ready(@NotNull PushModuleInterface pushModuleInterface) {
        SalesforceInitializer.initPush(pushModuleInterface);
    }
}
