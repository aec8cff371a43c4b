// Stand-in for the Megvii liveness SDK's licence manager (the SDK core is outside code).
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;
import com.megvii.licensemanager.Manager;

public class LivenessLicenseManager implements ILicenseManager {

    private final Context context;

    public LivenessLicenseManager(Context context) {
        this.context = context;
    }

    @Override
    public long checkCachedLicense() {
        return Manager.cachedLicense(context, LivenessLicenseManager.class);
    }
}
