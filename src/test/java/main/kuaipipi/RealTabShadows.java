/*
 * Robolectric shadow classes, each bound with @Implements to a framework type and declaring no
 * behaviour of its own. The exception is NoSdkSandbox, which answers false to every SDK sandbox
 * intent check.
 */
package main.kuaipipi;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/** Empty shadows that replace Robolectric's fake TabHost/TabActivity shadows, so the real framework code runs. */
public final class RealTabShadows {
    private RealTabShadows() {}

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {}

    /**
     * RealTabActivity extends RealActivityGroup because in the framework TabActivity extends
     * ActivityGroup.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * isInAndroidSdk = false lets Robolectric bind by class name to a class that isn't in the
     * compile SDK. The method returns false for every context and intent.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context c, android.content.Intent i) {
            return false;
        }
    }
}
