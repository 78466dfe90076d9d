/*
 * Configures the Salesforce Marketing Cloud SDK from string resources and then enables push. init
 * builds the push-module config, starts SDK configuration and asks for the SDK instance. Once the
 * instance arrives, a PushReadyListener is attached to it, and when the push module is ready the
 * listener calls initPush, which enables push messages.
 */
package app.integration;

import android.app.Application;
import android.content.Context;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.telvenia.radioterapia.R;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public final class SalesforceInitializer {

    private final String tag = SalesforceInitializer.class.getSimpleName();

    public static void initPush(PushModuleInterface pushModule) {
        enablePush(pushModule);
    }

    public final void init(@NotNull Context context) {

        LogUtils.debug(tag,"MySalesForce init 1");

        SFMCSdk.Companion companion = SFMCSdk.Companion;

        // The context must be the Application object itself, otherwise this cast throws
        // ClassCastException.
        Application application = (Application) context;

        SFMCSdkModuleConfig.Builder moduleConfigBuilder = new SFMCSdkModuleConfig.Builder();

        MarketingCloudConfig.Builder builder = MarketingCloudConfig.Companion.builder();

        builder.setApplicationId(context.getString(R.string.salesforce_mc_application_id));

        builder.setAccessToken(context.getString(R.string.salesforce_mc_access_token));

        // A sender id is set only when that resource is non-empty.
        if (!context.getString(R.string.salesforce_fcm_sender_id).equals(""))
        {
            LogUtils.debug(tag,"MySalesForce init 3");
            builder.setSenderId(context.getString(R.string.salesforce_fcm_sender_id));
        }

        builder.setMarketingCloudServerUrl(context.getString(R.string.salesforce_marketing_cloud_url));

        builder.setMid(context.getString(R.string.salesforce_mid));

        builder.setNotificationCustomizationOptions(
                NotificationCustomizationOptions.create(R.drawable.ic_notifications_black_24dp));

        moduleConfigBuilder.setPushModuleConfig(builder.build(context));

        // The status callback only logs; it returns Unit.INSTANCE because the SDK takes a Kotlin
        // function.
        companion.configure(application, moduleConfigBuilder.build(), initStatus -> {

            LogUtils.debug(tag,"MySalesForce init 4 " + initStatus.getStatus());
            return Unit.INSTANCE;
        });

        LogUtils.debug(tag,"MySalesForce init 5");

        // requestSdk hands over the SDK once it is available, and the push listener is registered
        // at that point.
        companion.requestSdk(sdk -> registerPushListener(sdk));
    }

    private static final void registerPushListener(SFMCSdk sdk) {
        sdk.mp(new PushReadyListener());
    }

    private static final void enablePush(@NotNull PushModuleInterface pushModule) {
        pushModule.getPushMessageManager().enablePush();
    }
}
