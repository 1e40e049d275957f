package com.telraria.magicbox.home.interfaces;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * What the privacy policy page (assets/html/privacy_policy.html) calls as "JS_INTERFACE".
 */
public class PrivacyPolicyJSInterface {

    private Activity activity;

    public PrivacyPolicyJSInterface(Activity activity) {
        this.activity = activity;
    }

    /** The page's Close button: back to the screen that opened the policy. */
    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}
