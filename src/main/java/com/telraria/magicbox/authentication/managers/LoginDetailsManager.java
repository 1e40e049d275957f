/*
 * Keeps the signed-in user's role flags and view type in static fields shared by the whole app.
 * setLoginInfo rebuilds them from a stored user type. MagicBoxApp calls it at start and
 * LoginActivity after each sign-in. The instance getters read the user name, guid and login type
 * from PersistenceManager on each call instead of keeping copies.
 */
package com.telraria.magicbox.authentication.managers;

import com.telraria.magicbox.common.persistance.PersistenceManager;

/**
 * The signed-in user's roles, set from the user type that the token service returns.
 */
public class LoginDetailsManager {

    /**
     * Stored by LoginActivity as text under "loginType" and read back by getLoginType.
     */
    public static final int LOGIN_TYPE_NORMAL = 1;
    public static final int LOGIN_TYPE_SSO = 2;
    public static final int LOGIN_TYPE_CLEVER = 3;

    /**
     * setLoginInfo leaves at most one of these true; the individual setters can set any
     * combination.
     */
    private static boolean teacher;
    private static boolean schoolAdmin;
    private static boolean student;
    private static boolean individualUser;
    private static boolean individualLearner;
    private static boolean individualTeacher;
    private static boolean ecomUser;
    private static boolean districtAdmin;
    private static String viewType;

    public static boolean isTeacher() {
        return teacher;
    }

    public static void setTeacher(boolean teacher) {
        LoginDetailsManager.teacher = teacher;
    }

    public static boolean isSchoolAdmin() {
        return schoolAdmin;
    }

    public static void setSchoolAdmin(boolean schoolAdmin) {
        LoginDetailsManager.schoolAdmin = schoolAdmin;
    }

    public static boolean isStudent() {
        return student;
    }

    public static void setStudent(boolean student) {
        LoginDetailsManager.student = student;
    }

    public static boolean isIndividualUser() {
        return individualUser;
    }

    public static void setIndividualUser(boolean individualUser) {
        LoginDetailsManager.individualUser = individualUser;
    }

    public static boolean isIndividualLearner() {
        return individualLearner;
    }

    public static void setIndividualLearner(boolean individualLearner) {
        LoginDetailsManager.individualLearner = individualLearner;
    }

    public static boolean isIndividualTeacher() {
        return individualTeacher;
    }

    public static void setIndividualTeacher(boolean individualTeacher) {
        LoginDetailsManager.individualTeacher = individualTeacher;
    }

    public static boolean isEcomUser() {
        return ecomUser;
    }

    public static void setEcomUser(boolean ecomUser) {
        LoginDetailsManager.ecomUser = ecomUser;
    }

    public static boolean isDistrictAdmin() {
        return districtAdmin;
    }

    public static void setDistrictAdmin(boolean districtAdmin) {
        LoginDetailsManager.districtAdmin = districtAdmin;
    }

    public static String getViewType() {
        return viewType;
    }

    public static void setViewType(String viewType) {
        LoginDetailsManager.viewType = viewType;
    }

    /** Sets the role flags from the user type that the sign-in services return, the one role it names. */
    public static void setLoginInfo(String type, String deviceViewName) {
        // Clears every flag first, so a previous user's role never survives a new login or an
        // unknown type.
        teacher = schoolAdmin = student = individualUser = individualLearner = individualTeacher = ecomUser = districtAdmin = false;
        // String.valueOf turns a null type into "null", which matches no case, so a missing login
        // leaves every flag false. Matching is exact: "TEACHER" sets only teacher, while "teacher"
        // sets nothing.
        switch (String.valueOf(type)) {
        case "TEACHER":
            LoginDetailsManager.setTeacher(true);
            break;

        case "SCHOOL_ADMIN":
            LoginDetailsManager.setSchoolAdmin(true);
            break;

        case "LEARNER":
            LoginDetailsManager.setStudent(true);
            break;

        case "IND_USER":
            LoginDetailsManager.setIndividualUser(true);
            break;

        case "IND_LEARNER":
            LoginDetailsManager.setIndividualLearner(true);
            break;

        case "IND_TEACHER":
            LoginDetailsManager.setIndividualTeacher(true);
            break;

        case "ECOM_USER":
            LoginDetailsManager.setEcomUser(true);
            break;

        case "DISTRICT_ADMIN":
            LoginDetailsManager.setDistrictAdmin(true);
            break;

        default:
            break;
        }

        // Stored as given, including null.
        LoginDetailsManager.setViewType(deviceViewName);
    }

    public String getUserName() {
        return PersistenceManager.getLoginDetails("userName");
    }

    public String getGuid() {
        return PersistenceManager.getLoginDetails("guid");
    }

    public int getLoginType() {
        String type = PersistenceManager.getLoginDetails("loginType");
        // A missing value counts as a normal login. A stored value that is not a number makes
        // parseInt throw NumberFormatException.
        return type == null ? LOGIN_TYPE_NORMAL : Integer.parseInt(type);
    }
}
