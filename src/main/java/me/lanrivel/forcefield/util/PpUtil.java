/*
 * Checks whether the Play Store package is installed by looking it up in PackageManager and
 * reading its label.
 */
package me.lanrivel.forcefield.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PpUtil {
    static final String GOOGLE_PLAY_STORE_PACKAGE = "com.android.vending";

    public static boolean isPlayStoreInstalled(Context context) {
        final PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            PackageInfo info = pm.getPackageInfo(GOOGLE_PLAY_STORE_PACKAGE, PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            // Needs a non-empty label that starts with "Google Play"; if the package is missing,
            // NameNotFoundException is caught and the result is false.
            app_installed = (!TextUtils.isEmpty(label) && label.startsWith("Google Play"));
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
}
