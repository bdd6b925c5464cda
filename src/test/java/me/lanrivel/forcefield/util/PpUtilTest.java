/*
 * Checks that isPlayStoreInstalled needs both the package com.android.vending and the label Google
 * Play Store on it.
 */
package me.lanrivel.forcefield.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PpUtilTest {

    /**
     * Installs the vending package with the given text as its application label; the test installs
     * again under the same name to change the label.
     */
    private static void installVending(String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void playStoreNeedsThePackageAndItsLabel() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is installed yet, so the result is false.
        assertFalse(PpUtil.isPlayStoreInstalled(app));
        installVending("Market");
        // The package alone is not enough when the label differs.
        assertFalse(PpUtil.isPlayStoreInstalled(app));
        installVending("Google Play Store");
        assertTrue(PpUtil.isPlayStoreInstalled(app));
    }
}
