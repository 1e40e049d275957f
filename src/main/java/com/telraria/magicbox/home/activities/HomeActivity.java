/*
 * The signed-in home screen: it puts the library in the container, then starts up to three
 * web-service calls whose results come back through the listener methods, told apart by task code.
 * A failed token check logs the user out. The notification count is stored, copied to
 * NotificationFragment.nCOUNT and shown by rebuilding the menu. A collaboration release starts a
 * player download. Menu entries follow the tenant's settings, and assignments replace the library
 * on the back stack.
 */
package com.telraria.magicbox.home.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.CollaborationReleaseResponse;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.service.CollaborationDownloadService;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.notification.fragment.NotificationFragment;
import com.telraria.magicbox.notification.model.NotificationCountResponse;

/**
 * Home: the library, a toolbar with the notifications entry and its unread count, and the menu
 * (about, account, help, privacy policy, assignments, log out), each entry where the tenant's
 * settings show it. A stored login is checked with the server first (WS 4).
 */
public class HomeActivity extends BaseActivity implements WebServiceListener {

    /**
     * Set to the most recently created instance in onCreate, so it can be reached statically.
     */
    public static HomeActivity homeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = this;
        setContentView(R.layout.activity_home);
        setupToolbar(getString(R.string.app_name), false);
        // Only on a fresh start; after a recreation the fragment manager restores the fragment
        // itself, and replacing it would throw away the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new LibraryFragment()).commit();
        }
        // Read once and sent to both the token check and the notification count; it is null when
        // no login is stored.
        String token = PersistenceManager.getLoginDetails("token");
        // The token check depends on the AppConstants.isLoginDetailsPresent flag, not on whether a
        // token was found.
        if (AppConstants.isLoginDetailsPresent) {
            WebManager.getService(StaticWebConstants.WS_CODE_VALIDATE_TOKEN, this).getData(token);
        }
        if (TenantSettingsManager.getInstance().isNotificationsVisible()) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_NOTIFICATION_COUNT, this).getData(token);
        }
        if (TenantSettingsManager.getInstance().isCollaborationVisible()) {
            // The release is requested by the tenant's nucleiDomain, not by the token.
            WebManager.getService(StaticWebConstants.WS_CODE_GET_COLLABORATION_RELEASE, this).getData(TenantSettingsManager.getInstance().nucleiDomain());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        TenantSettingsManager settings = TenantSettingsManager.getInstance();
        final MenuItem notifications = menu.findItem(R.id.action_notifications);
        notifications.setVisible(settings.isNotificationsVisible());
        ((TextView) notifications.getActionView().findViewById(R.id.textView_notification_count)).setText(String.valueOf(NotificationFragment.nCOUNT));
        // Tapping an item's custom action view does not call onOptionsItemSelected by itself, so
        // the click is passed on here by hand.
        notifications.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(notifications);
            }
        });
        menu.findItem(R.id.action_about).setVisible(settings.isAboutUsVisible());
        menu.findItem(R.id.action_account).setVisible(settings.isGotoAdminVisible());
        menu.findItem(R.id.action_help).setVisible(settings.isMobihelpVisible());
        menu.findItem(R.id.action_privacy_policy).setVisible(settings.isPrivacyPolicyVisible());
        menu.findItem(R.id.action_assignments).setVisible(settings.isAssignmentViewVisible());
        menu.findItem(R.id.action_logout).setVisible(settings.isLogoutVisible());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_notifications:
                new NotificationFragment().show(getSupportFragmentManager(), "notifications");
                return true;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.action_account:
                startActivity(new Intent(this, AccountActivity.class));
                return true;
            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case R.id.action_privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                return true;
            case R.id.action_logout:
                logout();
                return true;
            case R.id.action_assignments:
                // Type 0 and id 0 open the assignments as a whole, not one entry.
                checkClick(0, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Clears the stored login and the user's roles, and returns to the login screen. */
    private void logout() {
        // Clearing the login file removes the token, so isLoginDetailsPresent returns false from
        // now on; the version name and the app data stay.
        PersistenceManager.clearLoginDetails();
        AppConstants.isLoginDetailsPresent = false;
        LoginDetailsManager.setStudent(false);
        LoginDetailsManager.setTeacher(false);
        LoginDetailsManager.setSchoolAdmin(false);
        LoginDetailsManager.setDistrictAdmin(false);
        LoginDetailsManager.setIndividualUser(false);
        LoginDetailsManager.setIndividualLearner(false);
        LoginDetailsManager.setIndividualTeacher(false);
        LoginDetailsManager.setEcomUser(false);
        startActivity(new Intent(this, LoginActivity.class));
        // finish takes home off the back stack, so Back from the login screen does not come back
        // here.
        finish();
    }

    /**
     * Opens the assignments screen at what a notification points to: type 3 is an assessment, 2
     * an assignment (0 from the menu: the assignments as a whole).
     */
    public void checkClick(int type, int entityDetailsId) {
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putInt("entityDetailsId", entityDetailsId);
        AssignmentFragment fragment = new AssignmentFragment();
        fragment.setArguments(arguments);
        // addToBackStack lets Back return to the library.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        if (taskCode == StaticWebConstants.WS_CODE_VALIDATE_TOKEN) {
            // Any code other than 200 in the response logs the user out. A request that fails goes
            // to onServiceError instead, which does nothing, so the user stays signed in.
            if (((StatusResponse) response).innerObjects.code != 200) {
                logout();
            }
        } else if (taskCode == StaticWebConstants.WS_CODE_GET_NOTIFICATION_COUNT) {
            // The whole response is saved as JSON so that the count is kept between launches;
            // getNotificationCountData reads it back.
            PersistenceManager.setNotificationCountData(new Gson().toJson(response));
            NotificationFragment.nCOUNT = ((NotificationCountResponse) response).innerObjects.notificationcount;
            // Rebuilds the menu so that onCreateOptionsMenu shows the new count.
            invalidateOptionsMenu();
        } else if (taskCode == StaticWebConstants.WS_CODE_GET_COLLABORATION_RELEASE) {
            // The release goes to the download service with the same domain used to ask for it.
            CollaborationDownloadService.downloadPlayer(TenantSettingsManager.getInstance().nucleiDomain(), (CollaborationReleaseResponse) response);
        }
    }

    @Override
    public void onServiceError(String message, int taskCode, int errorCode) {
    }

    @Override
    public void onServiceBegin(int taskCode) {
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
    }
}
