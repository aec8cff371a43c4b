// Stand-in for the Megvii ID-card quality SDK's licence manager (the SDK core is outside code).
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;
import com.megvii.licensemanager.Manager;

public class IDCardQualityLicenseManager implements ILicenseManager {

    private final Context context;

    public IDCardQualityLicenseManager(Context context) {
        this.context = context;
    }

    @Override
    public long checkCachedLicense() {
        return Manager.cachedLicense(context, IDCardQualityLicenseManager.class);
    }
}
