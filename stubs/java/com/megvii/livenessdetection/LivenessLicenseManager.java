// Stand-in for the Megvii liveness SDK's licence manager (the SDK core is outside code): the licence server refuses (see licensemanager.Manager), so no licence is ever cached.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

    public LivenessLicenseManager(Context context) {
    }

    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
