/*
 * Registers a PlayBillingService as the service the Play billing library binds to, and starts
 * MainActivity until its billing setup has answered. install must run before any activity starts,
 * because binding resolves the intent it registers. The billing tests use both methods, so the
 * app's own start path runs against the held purchases.
 */
package app.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.connection.TestDesktopServer;
import app.touch.ButtonPool;
import playstore.PlayBillingService;
import rils.apps.touchportal.MainActivity;

/** The host's part: the billing stand-in registered as the Play Store's billing service. */
public final class PlayStore {
    public static PlayBillingService install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service reads its product list from this JSON file, a path relative to the test
        // run's working directory.
        PlayBillingService service = new PlayBillingService(new File("stubs/play-billing/products.json"));
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = "com.android.vending";
        resolved.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        // Two registrations are needed. The package manager must resolve the bind intent to the
        // vending package, and the shadow application must hand back this service when bindService
        // gets the intent with that component set explicitly.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolved);
        ComponentName component = new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(component), component, service);
        return service;
    }

    /**
     * MainActivity's own start, until its button pool is built and its billing setup has the
     * store's details and its first purchases answer (which starts the connection).
     */
    public static MainActivity startMain() {
        return startMain(Robolectric.buildActivity(MainActivity.class));
    }

    public static MainActivity startMain(ActivityController<MainActivity> screen) {
        MainActivity main = screen.setup().get();
        // Waits for three things: the button pool built, the upgrade refresh started, and
        // skuDetailsCache filled. resetOwnership empties that cache so the next test's wait is
        // real.
        TestDesktopServer.idleUntil(() -> ButtonPool.ready && main.upgradeRefreshStarted && !BillingManager.skuDetailsCache.isEmpty());
        return main;
    }
}
