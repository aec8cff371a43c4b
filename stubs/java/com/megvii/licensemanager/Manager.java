// Stand-in for the Megvii licence manager (the licence server is outside code and can't be had): as a licence-server stand-in it refuses every request, so no SDK gets a licence and nothing is cached.
package com.megvii.licensemanager;

import android.content.Context;

public class Manager {

    public Manager(Context context) {
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
    }

    /** asks the licence server for the registered SDKs' licences: it refuses, nothing is cached */
    public void takeLicenseFromNetwork(String uuid) {
    }
}
