package com.dalvaza.installer.utils;

import com.dalvaza.installer.core.data.ble.EnchargeBLE;
import com.dalvaza.installer.model.data.ble.EnchargeLiveStatistics;
import com.dalvaza.installer.model.data.ble.DalvazaMatrix;

/**
 * This helper class will be used through the application to retrieve various URL, object etc. including API keys from
 * the JNI part of the application
 */
public class NativeClass {
    //region Load Native Libraries
    static {
        // Libraries load once when the class is first used, in this order; a missing library
        // throws UnsatisfiedLinkError then and every native method here is unusable.
        System.loadLibrary("emupw");
        System.loadLibrary("native-lib");
        System.loadLibrary("ble-data");
    }

    //endregion

    public static native String emupwGetMobilePasswd(String serial, String id);

    //region Object Classes
    public static native String getOAuth2Key(int app);

    /**
     * The byte array is handed to native code as is; the shown code does no length or null check
     * before the call.
     */
    public static native EnchargeBLE getEnchargeBLE(byte[] datum);

    public static native EnchargeLiveStatistics getEnchargeLiveStatus(byte[] datum);

    public static native DalvazaMatrix getDalvazaMatrixObject(byte[] datum);

    //endregion
    //region URLs
    //region URLs App
    public static native String getStoreUrl(int app);

    /**
     * Each getter here takes an app selector and returns a value from native code, so the Java
     * side holds no copy of these strings or keys.
     */
    public static native String getServiceUrl(int app);

    public static native String getWebActivationUrl(int app);

    public static native String getEntrezUrl(int app);

    public static native String getEvseWebViewUrl(int app);

    public static native String getHemsProvisionUrl(int app);

    public static native String getActivationsStgUrl(int app);

    public static native String getActivationsUiUrl(int app);

    //endregion
    //region URLs HTML
    public static native String getVersionHistoryUrl(int app);

    public static native String getWebsiteUrl(int app);
    //endregion

    //region URLs Builder
    public static native String getServerUrl(int app);

    public static native String getServerHost(int app);

    public static native String getLoadControllerHardwareUrl(int app);

    /**
     * Unlike the others, this takes no app selector and returns a single value for all builds.
     */
    public static native String getDalvazaDotComUrl();

    //endregion

    public static native String getSFDCLiveAgentPod(int app);

    public static native String getSFDCDeploymentId(int app);

    public static native String getSFDCButtonIdAPAC(int app);

    public static native String getSFDCButtonIdNA(int app);

    public static native String getSFDCOrgId(int app);
    //endregion

    public static native String getGoogleApiKey(int app);

    public static native String getProjectId(int app);

    public static native String getStorageBucket(int app);

    public static native String getGcmSenderId(int app);

    public static native String getApplicationId(int app);

    public static native String getAboutUsUrl();

    public static native String getPrivacyUrl();
}
