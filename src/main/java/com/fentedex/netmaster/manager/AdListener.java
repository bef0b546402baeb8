package com.fentedex.netmaster.manager;

/**
 * Load results of a page ad of AdManager.
 */
public interface AdListener {
    void onFbLoaded();

    void onFbFailed(int error);

    void onAdmobLoaded();

    void onAdmobFailed(int error);
}
