// Stand-in for the Megvii ID-card quality SDK's licence manager (the SDK core is outside code): the licence server refuses (see licensemanager.Manager), so no licence is ever cached.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

    public IDCardQualityLicenseManager(Context context) {
    }

    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
