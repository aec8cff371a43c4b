// Stand-in for the Megvii SDK licence interface (the licence server and SDK core are outside code).
package com.megvii.licensemanager;

public interface ILicenseManager {

    /** expiry of the cached licence in epoch seconds; 0 without a valid one */
    long checkCachedLicense();
}
