/*
 * Stores and reads app state in three private SharedPreferences files: one for the signed-in user,
 * one for the tenant and one for other data kept between launches. Most methods go through prefs,
 * get and put, which open the files through the static MagicBoxApp.appContext; a few use the
 * Context they are given instead. Writes use apply, which saves to disk in the background while a
 * read right after already sees the new value. A stored token is what counts as being logged in,
 * and clearing the login file removes it.
 */
package com.telraria.magicbox.common.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's SharedPreferences: the signed-in user's details, the tenant's details, and the data
 * kept between starts (notifications, assignments, SSO key, version name).
 */
public class PersistenceManager {

    private static final String PREFS_LOGIN = "MagicBoxLoginDetails";
    private static final String PREFS_TENANT = "MagicBoxTenantDetails";
    private static final String PREFS_APP = "MagicBoxAppData";

    private static final String KEY_VERSION_NAME = "versionName";
    private static final String KEY_LOGIN_TIME = "loginTime";
    private static final String KEY_SSO_KEY = "ssoKey";
    private static final String KEY_POLL_DATA = "pollData";
    private static final String KEY_PROFILE_IMAGE = "profileImage";
    private static final String KEY_NOTIFICATIONS = "notificationsData";
    private static final String KEY_NOTIFICATIONS_READ = "notificationsRead";
    private static final String KEY_NOTIFICATION_COUNT = "notificationCountData";
    private static final String KEY_ASSIGNMENTS = "assignmentsData";
    private static final String KEY_ASSIGNED_BOOKS = "assignedBookIds";

    /**
     * MagicBoxApp.appContext must be set before any method that comes through here runs.
     */
    private static SharedPreferences prefs(String name) {
        return MagicBoxApp.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never stored or has been removed.
     */
    private static String get(String prefsName, String key) {
        return prefs(prefsName).getString(key, null);
    }

    private static void put(String prefsName, String key, String value) {
        prefs(prefsName).edit().putString(key, value).apply();
    }

    /* Login details */

    public static void persistLoginDetails(GetTokenResponse response) {
        // objectClass and userDetail must both be non-null; otherwise this line throws before
        // anything is written.
        GetTokenResponse.UserDetail user = response.objectClass.userDetail;
        SharedPreferences.Editor editor = prefs(PREFS_LOGIN).edit();
        editor.putString("token", response.objectClass.token);
        editor.putString("userName", user.userName);
        editor.putString("firstName", user.firstName);
        editor.putString("lastName", user.lastName);
        editor.putString("tenantName", user.tenantName);
        editor.putString("tenantId", user.tenantId);
        editor.putString("type", user.type);
        editor.putString("id", user.id);
        editor.putString("guid", user.guid);
        editor.putString("className", user.className);
        editor.putString("gender", user.gender);
        editor.putString("title", user.title);
        // userAttribute is optional; without it, deviceViewName is stored as null, which
        // SharedPreferences treats as removing the key.
        editor.putString("deviceViewName", user.userAttribute != null ? user.userAttribute.deviceViewName : null);
        // All the login fields go into one edit, so they are saved together.
        editor.apply();
        // The current version name is recorded with each login in the app-data file, not the login
        // file, so clearLoginDetails leaves it in place.
        prefs(PREFS_APP).edit().putString(KEY_VERSION_NAME, AppUtil.getAppVersionName()).apply();
    }

    public static boolean isLoginDetailsPresent(Context context) {
        // Only the token key is checked: login details count as present whenever a token is
        // stored, whatever the other fields hold.
        return get(PREFS_LOGIN, "token") != null;
    }

    public static String getLoginDetails(String key) {
        return get(PREFS_LOGIN, key);
    }

    public static Map<String, String> getLoginDetails() {
        Map<String, String> details = new HashMap<>();
        // Every stored value, whatever its type, is turned into text with String.valueOf, so the
        // map holds only strings.
        for (Map.Entry<String, ?> entry : prefs(PREFS_LOGIN).getAll().entrySet()) {
            details.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return details;
    }

    public static void setLoginDetails(String key, String value) {
        put(PREFS_LOGIN, key, value);
    }

    /**
     * Removes every key in the login file, token included, so isLoginDetailsPresent returns false
     * afterwards; the version name and the app data are kept.
     */
    public static void clearLoginDetails() {
        prefs(PREFS_LOGIN).edit().clear().apply();
    }

    public static String getUserLoginDetails(String key) {
        return getLoginDetails(key);
    }

    public static void setUserLoginDetails(String userName, String password) {
        // Writes the two values into the login file without touching the token, so this call alone
        // does not make a login present.
        prefs(PREFS_LOGIN).edit().putString("userName", userName).putString("password", password).apply();
    }

    public static void setLoginTime(String loginTime) {
        // Kept in the app-data file, so logging out with clearLoginDetails does not remove it.
        put(PREFS_APP, KEY_LOGIN_TIME, loginTime);
    }

    public static void setSsoKey(Context context, String ssoKey) {
        put(PREFS_APP, KEY_SSO_KEY, ssoKey);
    }

    public static String getSsoKey(Context context) {
        return get(PREFS_APP, KEY_SSO_KEY);
    }

    /* Tenant details */

    public static void setTenantDetails(Map<String, String> details) {
        SharedPreferences.Editor editor = prefs(PREFS_TENANT).edit();
        // Keys already in the tenant file but not in details are kept, so this merges rather than
        // replaces; a null value removes its key.
        for (Map.Entry<String, String> entry : details.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static String getTenantDetails(String key) {
        return get(PREFS_TENANT, key);
    }

    public static HashMap<String, String> getTenantDetailsMap() {
        HashMap<String, String> details = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs(PREFS_TENANT).getAll().entrySet()) {
            details.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return details;
    }

    public static boolean getHttpsEnabled(String key) {
        // A missing key gives null, which parseBoolean reads as false; only "true", in any letter
        // case, gives true.
        return Boolean.parseBoolean(get(PREFS_TENANT, key));
    }

    /* App data kept between starts */

    public static String getPersistVersionName(Context context) {
        // Returns an empty string rather than null when no login has recorded a version yet.
        return context.getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE).getString(KEY_VERSION_NAME, "");
    }

    public static void resetPollData(Context context) {
        context.getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE).edit().remove(KEY_POLL_DATA).apply();
    }

    public static void clearProfileImage(Context context) {
        context.getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE).edit().remove(KEY_PROFILE_IMAGE).apply();
    }

    public static void resetNotificationsData(Context context) {
        // The notification list, its read flag and the count are removed in one edit, so they are
        // cleared together.
        context.getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE).edit()
                .remove(KEY_NOTIFICATIONS).remove(KEY_NOTIFICATIONS_READ).remove(KEY_NOTIFICATION_COUNT).apply();
    }

    public static void resetAssignmentsData(Context context) {
        // The assignments and the assigned book ids are removed in one edit, so neither is left
        // without the other.
        context.getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE).edit()
                .remove(KEY_ASSIGNMENTS).remove(KEY_ASSIGNED_BOOKS).apply();
    }

    public static String getNotificationsData() {
        return get(PREFS_APP, KEY_NOTIFICATIONS);
    }

    public static void saveNotificationsData(String notificationsJson, boolean isRead) {
        // The list and its read flag are written in the same apply, so both change together.
        prefs(PREFS_APP).edit().putString(KEY_NOTIFICATIONS, notificationsJson).putBoolean(KEY_NOTIFICATIONS_READ, isRead).apply();
    }

    public static String getNotificationCountData() {
        return get(PREFS_APP, KEY_NOTIFICATION_COUNT);
    }

    public static void setNotificationCountData(String countJson) {
        put(PREFS_APP, KEY_NOTIFICATION_COUNT, countJson);
    }

    public static List<String> getAssignedBookIds() {
        String ids = get(PREFS_APP, KEY_ASSIGNED_BOOKS);
        // For example, a stored "12,40" gives ["12", "40"], while a missing or empty value gives
        // an empty list rather than [""]. The result is a new ArrayList, so the caller can add to
        // it or remove from it.
        return ids == null || ids.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    public static void setAssignedBookIds(List<String> bookIds) {
        // This is the reverse of getAssignedBookIds: the ids are joined with commas, and an empty
        // list stores "", which reads back as an empty list.
        put(PREFS_APP, KEY_ASSIGNED_BOOKS, android.text.TextUtils.join(",", bookIds));
    }
}
