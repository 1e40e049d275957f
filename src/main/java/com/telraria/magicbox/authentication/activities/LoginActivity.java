/*
 * Runs the sign-in screen as one chain of web calls that all report to this activity's
 * WebServiceListener methods, where the request code picks the next step. A token from either
 * login path is stored by onToken, then onLoggedIn stores the login type and sets the roles before
 * the tenant-configuration step. Each reply starts the next call, and only the last step opens
 * Home. The loader field is shared across the chain, so one dialog stays up from the first call
 * until an error, a stop or the end. Any error hides it and shows one alert.
 */
package com.telraria.magicbox.authentication.activities;

import static com.telraria.magicbox.common.network.StaticWebConstants.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.CleverLoginRequest;
import com.telraria.magicbox.authentication.model.GetTokenRequest;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.SSOValidateUserResponse;
import com.telraria.magicbox.authentication.model.SchoolConfigResponse;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.authentication.model.TenantConfigurationResponse;
import com.telraria.magicbox.authentication.model.TenantModuleConfigurationResponse;
import com.telraria.magicbox.authentication.utils.EncryptPassword;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;

import java.util.Collections;
import java.util.HashMap;

/**
 * Sign-in: a user name that the server reports as an SSO user goes to SSOWebView, others log in
 * with their password (WS 5); a Clever code that reaches the app (magicbox://clever) logs in with
 * WS 20. After a token: the tenant's settings (WS 2, WS 3) and the school's (WS 33), then Home.
 */
public class LoginActivity extends BaseActivity implements WebServiceListener {

    /**
     * Request code for SSOWebView; onActivityResult ignores results that carry any other code.
     */
    private static final int REQUEST_SSO = 1;

    private EditText userNameText;
    private EditText passwordText;
    /**
     * Non-null while a wait dialog is showing. onServiceBegin only creates one when this is null,
     * and hideLoader resets it, so chained calls share a single dialog.
     */
    private LoaderAnimation loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userNameText = (EditText) findViewById(R.id.editTextUserName);
        passwordText = (EditText) findViewById(R.id.editTextPassword);
        userNameText.setText(getIntent().getStringExtra("userName"));
        // Buttons follow the tenant settings already stored; this runs again once the module
        // switches arrive.
        showEntries();

        // The tenant name comes from stored tenant details, so a Clever start depends on a tenant
        // configuration saved by an earlier run of the chain.
        Uri clever = getIntent().getData();
        if (clever != null) {
            CleverLoginRequest request = new CleverLoginRequest();
            request.object.tenantID = PersistenceManager.getTenantDetails("tenantName");
            request.object.cleverInstantLogin.code = clever.getQueryParameter("code");
            request.object.cleverInstantLogin.scope = clever.getQueryParameter("scope");
            WebManager.getService(WS_CODE_GET_TOKEN_VIA_CLEVER, this).getData(request);
        } else {
            // Without a Clever code the screen still refreshes the tenant settings. The chain then
            // either stops on this screen or, when a login is stored, goes on to Home.
            WebManager.getService(WS_CODE_TENANT_CONFIGURATION, this).getData();
        }
    }

    private void showEntries() {
        findViewById(R.id.textViewForgotPassword).setVisibility(TenantSettingsManager.getInstance().isForgotPasswordVisible() ? View.VISIBLE : View.GONE);
        findViewById(R.id.buttonCleverLogIn).setVisibility(TenantSettingsManager.getInstance().isCleverLogInVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * Trimmed, so a name of only spaces counts as empty. The same trimmed value goes to the SSO
     * check, the token request and SSOWebView.
     */
    private String userName() {
        return userNameText.getText().toString().trim();
    }

    /**
     * Click handler. The SSO check always comes first; the password is read only after the reply
     * says the user is not an SSO user.
     */
    public void onLogIn(View view) {
        if (AppUtil.isStringEmpty(userName())) {
            showMessage(getString(R.string.error_empty_user_name));
        } else {
            WebManager.getService(WS_CODE_GET_SSO_USER_VALIDATE, this).getData(userName());
        }
    }

    /**
     * The server's reply message is shown as it is, in the forgot-password case of
     * onServiceSuccess.
     */
    public void onForgotPassword(View view) {
        if (AppUtil.isStringEmpty(userName())) {
            showMessage(getString(R.string.error_empty_user_name));
        } else {
            WebManager.getService(WS_CODE_FORGOT_PASSWORD, this).getData(userName());
        }
    }

    public void onCleverLogIn(View view) {
        // Opens the tenant's Clever sign-in page with ACTION_VIEW. No result comes back to this
        // call; a returning code arrives as intent data in onCreate.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MagicBoxApp.getAppInstance().getWebConstantInstance().URL_CLEVER_LOGIN)));
    }

    /**
     * Reached only from the SSO reply while the loader is still showing, so each early return must
     * hide it.
     */
    private void logInWithPassword() {
        String password = passwordText.getText().toString();
        if (AppUtil.isStringEmpty(password)) {
            hideLoader();
            showMessage(getString(R.string.error_empty_password));
            return;
        }
        GetTokenRequest request = new GetTokenRequest();
        request.object.tenantID = PersistenceManager.getTenantDetails("tenantName");
        request.object.email = userName();
        request.object.deviceType = "android";
        try {
            // A random 32-length value from generateRandomIV both derives the cipher key through
            // SHA256(key, 32) and serves as the IV. It is also sent in the request beside the
            // encrypted password.
            request.object.key = EncryptPassword.generateRandomIV(32);
            request.object.password = new EncryptPassword().encrypt(password, EncryptPassword.SHA256(request.object.key, 32), request.object.key);
        } catch (Exception e) {
            hideLoader();
            showMessage(getString(R.string.error_tech));
            return;
        }
        WebManager.getService(WS_CODE_GET_TOKEN, this).getData(request);
    }

    /** Stores the login and its roles, then fetches the tenant's settings on the way to Home. */
    private void onToken(GetTokenResponse response, int loginType) {
        // A failed login is not stored. For example, code 10000 shows the invalid-login message
        // and any unlisted code shows the general sign-in failure.
        if (response.objectClass.code != 200) {
            hideLoader();
            showMessage(messageForCode(response.objectClass.code));
            return;
        }
        // Must come before onLoggedIn, which reads type and deviceViewName back from storage to
        // set the roles.
        PersistenceManager.persistLoginDetails(response);
        onLoggedIn(loginType);
    }

    private void onLoggedIn(int loginType) {
        // Stored as text; LoginDetailsManager.getLoginType parses it back and treats a missing
        // value as a normal login.
        PersistenceManager.setLoginDetails("loginType", String.valueOf(loginType));
        LoginDetailsManager.setLoginInfo(PersistenceManager.getLoginDetails("type"), PersistenceManager.getLoginDetails("deviceViewName"));
        // Login details are now present, so the module-configuration step will go on to the school
        // configuration and Home.
        WebManager.getService(WS_CODE_TENANT_CONFIGURATION, this).getData();
    }

    /**
     * Code 0 is also what onActivityResult uses when SSOWebView returns no code, which maps to the
     * cancelled message.
     */
    private String messageForCode(int code) {
        switch (code) {
            case 0:
                return getString(R.string.error_sign_in_cancelled);
            case 10000:
                return getString(R.string.error_invalid_login);
            case 11001:
                return getString(R.string.error_account_not_allowed);
            default:
                return getString(R.string.error_sign_in_failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SSO) {
            return;
        }
        // An OK result without "path" relies on the login already being stored, because onLoggedIn
        // reads it from PersistenceManager. A failure with no data, or no "code" extra, gives code
        // 0.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("path")) {
            // SSOWebView opened a new login screen for the user name
            finish();
        } else if (resultCode == RESULT_OK) {
            onLoggedIn(LoginDetailsManager.LOGIN_TYPE_SSO);
        } else {
            showMessage(messageForCode(data == null ? 0 : data.getIntExtra("code", 0)));
        }
    }

    @Override
    public void onServiceBegin(int requestCode) {
        // Chained calls such as WS 2, then 3, then 33 each call this; the null check keeps a
        // single dialog.
        if (loader == null) {
            loader = UIUtil.getUIUtilInstance(this).showLoaderAnimation(getString(R.string.text_please_wait));
            loader.show();
        }
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int requestCode) {
        switch (requestCode) {
            case WS_CODE_GET_SSO_USER_VALIDATE:
                SSOValidateUserResponse.InnerObjects sso = ((SSOValidateUserResponse) response).innerObjects;
                // An SSO user leaves for SSOWebView, so the loader is hidden here. A non-SSO user
                // keeps it while the token request is sent.
                if (sso.ssoUser) {
                    hideLoader();
                    Intent intent = new Intent(this, SSOWebView.class);
                    intent.putExtra("userName", userName());
                    intent.putExtra("redirectUrl", sso.redirectUrl);
                    intent.putExtra("redirectUri", sso.redirectUri);
                    startActivityForResult(intent, REQUEST_SSO);
                } else {
                    logInWithPassword();
                }
                break;
            case WS_CODE_GET_TOKEN:
                // Password and Clever logins share onToken and differ only in the login type
                // stored.
                onToken((GetTokenResponse) response, LoginDetailsManager.LOGIN_TYPE_NORMAL);
                break;
            case WS_CODE_GET_TOKEN_VIA_CLEVER:
                onToken((GetTokenResponse) response, LoginDetailsManager.LOGIN_TYPE_CLEVER);
                break;
            case WS_CODE_TENANT_CONFIGURATION:
                // Copied under fixed keys. nucleiPassword is stored as "nucleiPass" and
                // httpsEnabled as the text "true" or "false". The tenantName stored here is what
                // later token requests send as tenantID.
                TenantConfigurationResponse.InnerObjects tenant = ((TenantConfigurationResponse) response).innerObjects;
                HashMap<String, String> details = new HashMap<>();
                details.put("appId", tenant.appId);
                details.put("consumerKey", tenant.consumerKey);
                details.put("homeWorkS3Path", tenant.homeWorkS3Path);
                details.put("nucleiBucketData", tenant.nucleiBucketData);
                details.put("nucleiDomain", tenant.nucleiDomain);
                details.put("nucleiPass", tenant.nucleiPassword);
                details.put("nucleiRealm", tenant.nucleiRealm);
                details.put("tenantPrimaryDomain", tenant.tenantPrimaryDomain);
                details.put("tenantName", tenant.tenantName);
                details.put("httpsEnabled", String.valueOf(tenant.httpsEnabled));
                PersistenceManager.setTenantDetails(details);
                TenantSettingsManager.getInstance().setAppDetails(details);
                WebManager.getService(WS_CODE_TENANT_MODULE_CONFIGURATION, this).getData();
                break;
            case WS_CODE_TENANT_MODULE_CONFIGURATION:
                // The whole module map is stored as one JSON string under "moduleConfiguration".
                // setStoredValues then rebuilds the settings from storage, and showEntries updates
                // the buttons to match.
                String modules = new Gson().toJson(((TenantModuleConfigurationResponse) response).modules);
                PersistenceManager.setTenantDetails(Collections.singletonMap("moduleConfiguration", modules));
                TenantSettingsManager.getInstance().setStoredValues();
                showEntries();
                // A stored login, whether from this sign-in or an earlier run, continues to the
                // school configuration; otherwise the chain stops on this screen.
                if (PersistenceManager.isLoginDetailsPresent(this)) {
                    WebManager.getService(WS_CODE_SCHOOL_CONFIG, this).getData(PersistenceManager.getLoginDetails("userName"));
                } else {
                    hideLoader();
                }
                break;
            case WS_CODE_SCHOOL_CONFIG:
                // The school's pairs are added to the tenant details. Finishing after starting
                // Home keeps Back from returning to sign-in.
                PersistenceManager.setTenantDetails(((SchoolConfigResponse) response).config);
                hideLoader();
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
            case WS_CODE_FORGOT_PASSWORD:
                hideLoader();
                showMessage(((StatusResponse) response).innerObjects.message);
                break;
        }
    }

    /**
     * Any failed step ends the chain; the loader is hidden and the network layer's message is
     * shown.
     */
    @Override
    public void onServiceError(String message, int requestCode, int errorStatusCode) {
        hideLoader();
        showMessage(message);
    }

    @Override
    public void onValidationError(ValidationError[] validationErrorArray, int requestCode) {
        hideLoader();
        showMessage(getString(R.string.error_tech));
    }

    /**
     * Resetting to null lets the next onServiceBegin create a fresh dialog.
     */
    private void hideLoader() {
        UIUtil.dismissDialog(loader);
        loader = null;
    }

    private void showMessage(String message) {
        UIUtil.showAlertDialog(this, 0, getString(R.string.app_name), message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.dismissDialog();
            }
        }, getString(R.string.text_ok), null, null, null, null, false);
    }
}
