package com.telraria.magicbox.application;

import android.app.Application;
import android.content.Context;

import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;

/**
 * The application: holds the app context, the server URLs built by Splash and the signed-in user.
 */
public class MagicBoxApp extends Application {

    public static Context appContext;

    public static LoginDetailsManager loginDetails = new LoginDetailsManager();

    private static MagicBoxApp appInstance;

    private WebConstant webConstantInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        appContext = getApplicationContext();
        AppConstants.productThumbnailLibraryPath = getFilesDir().getAbsolutePath() + "/thumbnails/";
        // The stored sign-in's roles and tenant settings, for a start that goes straight to Home
        LoginDetailsManager.setLoginInfo(PersistenceManager.getLoginDetails("type"), PersistenceManager.getLoginDetails("deviceViewName"));
        TenantSettingsManager.getInstance().setStoredValues();
    }

    public static MagicBoxApp getAppInstance() {
        return appInstance;
    }

    public WebConstant getWebConstantInstance() {
        return webConstantInstance;
    }

    public void setWebConstantInstance(WebConstant webConstantInstance) {
        this.webConstantInstance = webConstantInstance;
    }
}
