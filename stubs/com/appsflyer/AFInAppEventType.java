// Stand-in for the AppsFlyer SDK: an attribution service that sends nothing and reports success; written for this project's build and tests.
package com.appsflyer;

/** Event names the app logs. */
public interface AFInAppEventType {
    String LOGIN = "af_login";
}
