/*
 * Holds one process-wide set of tenant settings: per-feature visibility flags and app identity
 * strings such as the app ID and consumer key. setValues turns a map of module entries into flags,
 * each through findValueForVisibility, and setAppDetails copies string values out of a preferences
 * map. setStoredValues feeds both from PersistenceManager, parsing the module JSON with Gson
 * first. Before any setter runs, every flag field is false and every string is null. All callers
 * share this state through getInstance, so a later setValues call replaces each flag it assigns.
 */
package com.telraria.magicbox.authentication.managers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.util.HashMap;
import java.util.Map;

public class TenantSettingsManager {
    /**
     * Created lazily by getInstance and never replaced, so the flags and strings below live for
     * the rest of the process.
     */
    private static TenantSettingsManager instance;
    /**
     * The map last given to setAppDetails, kept by reference; null until then.
     */
    public HashMap<String, String> HashMapFromPreferences;
    private Object value;
    /**
     * Counts the non-null values findValueForVisibility has examined; it is only ever incremented,
     * across all setValues calls.
     */
    private int count = 0;

    /**
     * Filled only by setAppDetails; each stays null when its key is missing from that map.
     */
    private String appID, consumerKey, homeworkS3Path, nucleiBucketData, nucleiDomain, nucleiPass, nucleiRealm, tenantPrimaryDomain, tenatName;

    /**
     * These two are public, so callers can read or overwrite them directly as well as through the
     * getters.
     */
    public boolean isSearchVisible, isInkPadVisible;

    private boolean isLeftPanelVisible,
            isNotificationsVisible, isAboutUsVisible, isGotoAdminVisible,
            isLogoutVisible, isForgotPasswordVisible, isPrivacyPolicyVisible,
            isFiltersVisible, isSettingsVisible,
            isProfilePicVisible, isNameProfilePicVisible, isMobihelpVisible, isAppSyncVisible,
            isPollViewVisible, isStudentAnalyticsVisible,
            isCollaborationVisible, isMultiLanguageVisible;

    private boolean isCampionSsoVisible, isSalesForceVisible, isCleverLogInVisible;

    private boolean isTeacherNotificationsVisible, isClassResourcesVisible, isTeacherResourcesVisible, isAssignmentViewVisible,
    isAssessmentVisible, isMyResourcesVisible;

    private boolean isRecentSortVisible, isLexileSortVisible, isTitleSortVisible, isStudentSortByVisibile, isTeacherSortByVisibile;

    private boolean AppReadOnlyMode,
            NucleiVisibility, AppLocalization, AccountOptionVisibilty,
            EnableTimerBasedSync, AnalyticsDataCapture, AppUpgradeAvailability,
            LoginViewVisibilty, RegisterUserVisibilty, LoginUserNameEmailIdTitleVisibility,
            SalesForceSSOLogInVisibility, Mobihelp, CrashLoggerAvailabilty,
            RecentSortVisibilty, LexileSortVisibilty, CollectionsVisibilty,
            HeaderUserProfileImageVisibilty, NameAndProfilePicVisibility, TeacherSortByVisibility,
            StudentSortByVisibility, PoweredByLinkVisibility, SyncProductResources, ContentUpdateNotificationVisibility,
            StudentAnalyticsOptionVisibility, ReaderDynamicConfiguration, AllowDynamicReaderConfig, ReaderTextDefineSearchVisibility;

    private boolean isReaderAudioRecorderTeacherSubmissionVisible, isReaderAudioRecorderVisible, isProductExpiryTextVisible, isProductOrderSortVisible;

    private String serverPath,
            contentServerPath,
            tenant,
            deviceType,
            appName;


    /**
     * Creates the single instance on the first call; every later call returns that same object, so
     * values set through one caller are seen by all.
     */
    public static TenantSettingsManager getInstance() {
        if (instance == null) {
            instance = new TenantSettingsManager();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private TenantSettingsManager() {

    }

    /**
     * Reads one entry per flag from a map of module names to module maps, such as Gson builds in
     * setStoredValues. Keys are matched exactly as written, case included, and a missing key gives
     * null and so false. Each call assigns every flag listed here, so a flag turned on by an
     * earlier call turns off if the new map lacks its key.
     */
    public void setValues(Map<String, Object> map) {
        isProductOrderSortVisible = findValueForVisibility(map.get("ProductOrderSortVisibilty"));
        isAboutUsVisible = findValueForVisibility(map.get("AboutUsVisibilty"));
        isLogoutVisible = findValueForVisibility(map.get("LogoutVisibility"));
        isForgotPasswordVisible = findValueForVisibility(map.get("ForgotPasswordVisibilty"));
        isAssignmentViewVisible = findValueForVisibility(map.get("AssignmentViewVisibilty"));
        isTeacherResourcesVisible = findValueForVisibility(map.get("TeacherResourcesVisibility"));
        isGotoAdminVisible = findValueForVisibility(map.get("GotoAdminVisibilty"));
        isAppSyncVisible = findValueForVisibility(map.get("AppSyncVisibilty"));
        isSearchVisible = findValueForVisibility(map.get("SearchVisibilty"));
        isNotificationsVisible = findValueForVisibility(map.get("NotificationsVisibilty"));
        isFiltersVisible = findValueForVisibility(map.get("FiltersVisibilty"));
        isSettingsVisible = findValueForVisibility(map.get("SettingsVisibilty"));
        isInkPadVisible = findValueForVisibility(map.get("InkPadVisibilty"));
        isTitleSortVisible = findValueForVisibility(map.get("TitleSortVisibilty"));
        isLeftPanelVisible = findValueForVisibility(map.get("LeftPanelVisibilty"));
        isPrivacyPolicyVisible = findValueForVisibility(map.get("PrivacyPolicyVisibilty"));
        // Collaboration is driven by the NucleiVisibility entry, not by a key named after
        // collaboration.
        isCollaborationVisible = findValueForVisibility(map.get("NucleiVisibility"));

        // Profile picture and student analytics likewise take keys named after the header image
        // and the analytics option.
        isProfilePicVisible = findValueForVisibility(map.get("HeaderUserProfileImageVisibilty"));
        isPollViewVisible = findValueForVisibility(map.get("PollViewVisibilty"));
        isStudentAnalyticsVisible = findValueForVisibility(map.get("StudentAnalyticsOptionVisibility"));
        isAssessmentVisible = findValueForVisibility(map.get("AssessmentVisibilty"));
        isCleverLogInVisible = findValueForVisibility(map.get("CleverLogInVisibility"));
        isClassResourcesVisible = findValueForVisibility(map.get("ClassResourcesVisibility"));

        isLexileSortVisible = findValueForVisibility(map.get("LexileSortVisibilty"));
        isRecentSortVisible = findValueForVisibility(map.get("RecentSortVisibilty"));
        isStudentSortByVisibile = findValueForVisibility(map.get("StudentSortByVisibility"));
        isTeacherSortByVisibile = findValueForVisibility(map.get("TeacherSortByVisibility"));

        isSalesForceVisible = findValueForVisibility(map.get("SalesForceSSOLogInVisibility"));
        isNameProfilePicVisible = findValueForVisibility(map.get("NameAndProfilePicVisibility"));
        isMobihelpVisible = findValueForVisibility(map.get("Mobihelp"));
        isMultiLanguageVisible = findValueForVisibility(map.get("MultiLanguageVisibility"));

        isTeacherNotificationsVisible = findValueForVisibility(map.get("TeacherNotificationsVisibilty"));
        isProductExpiryTextVisible = findValueForVisibility(map.get("ProductExpiryTextVisibility"));
        isReaderAudioRecorderTeacherSubmissionVisible = findValueForVisibility(map.get("ReaderAudioRecorderTeacherSubmissionVisibility"));
        isReaderAudioRecorderVisible = findValueForVisibility(map.get("ReaderAudioRecorderVisibility"));
        isMyResourcesVisible = findValueForVisibility(map.get("MyResourcesVisibility"));
    }

    /**
     * Returns true only when o is a map holding the key visibilty whose value prints as exactly
     * true. For example, {visibilty=true} gives true whether the value is the Boolean true or the
     * string "true", while "True", "yes" or a missing key give false. A null o gives false without
     * touching count. A non-null o that is not a HashMap fails the cast with ClassCastException.
     */
    public boolean findValueForVisibility(Object o) {
        System.out.println("value is" + o + "count is " + count);
        boolean visible = false;
        if (o != null) {
            // Only the visibilty entry matters; the loop breaks as soon as that key is found.
            for (Map.Entry<String, Object> entry : ((HashMap<String, Object>) o).entrySet()) {
                if (entry.getKey().equals("visibilty")) {
                    // Comparing the string form accepts both a JSON boolean and a JSON string from
                    // Gson; Gson reads JSON numbers as Double, which prints as 1.0, so a number
                    // never matches.
                    if ("true".equals(entry.getValue().toString()))
                        visible = true;
                    break;
                }
            }
            // Counted even when the map holds no visibilty key.
            count++;
        }
        return visible;
    }

    public boolean isProductOrderSortVisible() {
        return isProductOrderSortVisible;
    }

    public boolean isForgotPasswordVisible() {
        return isForgotPasswordVisible;
    }

    public boolean isAssignmentViewVisible() {
        return isAssignmentViewVisible;
    }

    public boolean isGotoAdminVisible() {
        return isGotoAdminVisible;
    }

    public boolean isSearchVisible() {
        return isSearchVisible;
    }

    public boolean isNotificationsVisible() {
        return isNotificationsVisible;
    }

    public boolean isTeacherNotificationsVisible() {
        return isTeacherNotificationsVisible;
    }

    public boolean isFiltersVisible() {
        return isFiltersVisible;
    }

    public boolean isTitleSortVisible() {
        return isTitleSortVisible;
    }

    public boolean isRecentSortVisible() {
        return isRecentSortVisible;
    }

    public boolean isAboutUsVisible() {
        return true;
    }

    public boolean isSettingsVisible() {
        return isSettingsVisible;
    }

    public boolean isPrivacyPolicyVisible() {
        return true;
    }

    public boolean isProfilePicVisible() {
        return isProfilePicVisible;
    }

    public boolean isNameProfilePicVisible() {
        return isNameProfilePicVisible;
    }

    public boolean isMobihelpVisible() {
        return isMobihelpVisible;
    }

    public boolean isAppSyncVisible() {
        return true;
    }

    public boolean isLogoutVisible() {
        return true;
    }

    public boolean isCampionSsoVisible() {
        return false;
    }

    public boolean isClassResourcesVisible() { return isClassResourcesVisible; }

    public boolean isTeacherResourcesVisible(){return isTeacherResourcesVisible;}

    public boolean isMyResourcesVisible() {
        return isMyResourcesVisible;
    }

    public boolean isCleverLogInVisible() {
        return false;
    }

    public boolean isReaderAudioRecorderTeacherSubmissionVisible() {
        return isReaderAudioRecorderTeacherSubmissionVisible;
    }

    public boolean isReaderAudioRecorderVisible() {
        return isReaderAudioRecorderVisible;
    }

    public boolean isInkPadVisible() {
        return isInkPadVisible;
    }

    public boolean isStudentSortByVisible() {
        return isStudentSortByVisibile;
    }

    public boolean isProductExpiryTextVisible() {
        return isProductExpiryTextVisible;
    }

    public boolean isTeacherSortByVisible() {
        return isTeacherSortByVisibile;
    }

    public boolean isLeftPanelVisible() {
        return isLeftPanelVisible;
    }

    public boolean isLexileSortVisible() {
        return isLexileSortVisible;
    }

    public boolean isStudentAnalyticsVisible() {
        return isStudentAnalyticsVisible;
    }

    public boolean isAssessmentVisible() {
        return isAssessmentVisible;
    }

    public boolean isPollViewVisible() {
        return isPollViewVisible;
    }

    /**
     * Reflects the NucleiVisibility module entry, as assigned in setValues.
     */
    public boolean isCollaborationVisible() {
        return isCollaborationVisible;
    }

    public boolean isMultiLanguageVisible() {
        return isMultiLanguageVisible;
    }

    /**
     * Keeps the given map and copies nine string values out of it by fixed keys, overwriting any
     * earlier values; a missing key leaves that field null. A null map is stored first and then
     * fails with NullPointerException on the first get.
     */
    public void setAppDetails(HashMap<String, String> hashMapFromPreferences) {


        this.HashMapFromPreferences = hashMapFromPreferences;
        appID = hashMapFromPreferences.get("appId");
        consumerKey = hashMapFromPreferences.get("consumerKey");
        homeworkS3Path = hashMapFromPreferences.get("homeWorkS3Path");
        nucleiBucketData = hashMapFromPreferences.get("nucleiBucketData");
        nucleiDomain = hashMapFromPreferences.get("nucleiDomain");
        nucleiPass = hashMapFromPreferences.get("nucleiPass");
        nucleiRealm = hashMapFromPreferences.get("nucleiRealm");
        tenantPrimaryDomain = hashMapFromPreferences.get("tenantPrimaryDomain");
        // The key read is tenantName; the field holding it is tenatName, returned by tenantName().
        tenatName = hashMapFromPreferences.get("tenantName");


    }

    /**
     * The settings stored from the last tenant configuration (WS 2) and module configuration (WS 3,
     * as JSON under "moduleConfiguration"), with each module a HashMap as setValues needs.
     */
    public void setStoredValues() {
        // App details are applied before the modules, so the strings are set even when no module
        // JSON is stored.
        setAppDetails(PersistenceManager.getTenantDetailsMap());
        // The TypeToken makes Gson build each module as a HashMap, which the cast in
        // findValueForVisibility requires; with a plain Object type Gson would produce its own map
        // class and that cast would fail. Gson returns null for a null or empty string.
        HashMap<String, Object> modules = new Gson().fromJson(PersistenceManager.getTenantDetails("moduleConfiguration"),
                new TypeToken<HashMap<String, HashMap<String, Object>>>() {}.getType());
        // Null means no module JSON could be parsed; the flags then keep whatever values they held
        // before.
        if (modules != null) {
            setValues(modules);
        }
    }

    /**
     * Null until setAppDetails has run, or when the appId key was absent; the string accessors
     * below behave the same for their own keys.
     */
    public String getAppID() {
        return appID;
    }

    public String consumerKey() {
        return consumerKey;
    }

    public String homeworkS3Path() {
        return homeworkS3Path;
    }

    public String nucleiBucketData() {
        return nucleiBucketData;
    }

    public String nucleiDomain() {
        return nucleiDomain;
    }

    public String nucleiPass() {
        return nucleiPass;
    }

    public String nucleiRealm() {
        return nucleiRealm;
    }

    public String tenantPrimaryDomain() {
        return tenantPrimaryDomain;
    }

    public String tenantName() {
        return tenatName;
    }

}
