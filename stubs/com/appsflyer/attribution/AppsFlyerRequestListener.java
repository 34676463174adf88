// Stand-in for the AppsFlyer SDK: an attribution service that sends nothing and reports success; written for this project's build and tests.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
