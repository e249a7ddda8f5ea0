/*
 * Stand-in of the Play Store's install-referrer service, for tests under Robolectric (no Play Store here):
 * a binder that answers the referrer it was given, registered as the Play Store's service, which the
 * served installreferrer library looks up and binds to.
 */
package com.android.vending;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class ReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrer;

    private ReferrerService(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public Bundle c(Bundle request) {
        // The request bundle is ignored and the answer holds only the referrer string; the Play
        // Store's own service also fills in click and install timestamps, which this stub leaves
        // out.
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        return answer;
    }

    // Installs the Play Store with this service, answering the given referrer
    public static void register(Application app, String referrer) throws Exception {
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.setLongVersionCode(80837300);
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new ReferrerService(referrer));
    }
}
