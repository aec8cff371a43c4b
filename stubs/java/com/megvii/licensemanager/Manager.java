// Stand-in for the Megvii licence manager (the licence server is outside code): takeLicenseFromNetwork caches, for each registered SDK, the licence that a run presents.
package com.megvii.licensemanager;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    private static long presentedValidUntil;

    private final Context context;
    private final List<ILicenseManager> licenseManagers = new ArrayList<ILicenseManager>();

    public Manager(Context context) {
        this.context = context;
    }

    /**
     * The licence the licence server grants to a device: valid until that time (epoch
     * milliseconds); 0 for none.
     */
    public static void present(long validUntilMillis) {
        presentedValidUntil = validUntilMillis;
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        licenseManagers.add(licenseManager);
    }

    public void takeLicenseFromNetwork(String uuid) {
        if (TextUtils.isEmpty(uuid) || presentedValidUntil <= 0) {
            return;
        }
        for (ILicenseManager licenseManager : licenseManagers) {
            context.getSharedPreferences("megvii_license", Context.MODE_PRIVATE).edit()
                    .putLong(licenseManager.getClass().getName(), presentedValidUntil).commit();
        }
    }

    /** the cached licence of one SDK: its expiry in epoch seconds, 0 when none or expired */
    public static long cachedLicense(Context context, Class<?> sdk) {
        long validUntil = context.getSharedPreferences("megvii_license", Context.MODE_PRIVATE).getLong(sdk.getName(), 0);
        return validUntil > System.currentTimeMillis() ? validUntil / 1000 : 0;
    }
}
