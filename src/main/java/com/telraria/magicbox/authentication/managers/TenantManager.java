/*
 * Holds the shipped tenant configuration in a single, lazily created instance.
 * TenantConfigurationXMLParser fills it through the setters, and readers take the values from the
 * same object through getInstance.
 */
package com.telraria.magicbox.authentication.managers;

/**
 * The tenant configuration that the app ships with, as TenantConfigurationXMLParser reads it.
 */
public class TenantManager {

    /**
     * Created on the first getInstance call and then reused, so the parser and readers see the
     * same values.
     */
    private static TenantManager instance;

    private String appID;
    private String serverPath;
    private String contentServerPath;
    /**
     * False until the parser sets it from the tinCanEnable element.
     */
    private boolean tinCanEnable;

    public static TenantManager getInstance() {
        if (instance == null) {
            instance = new TenantManager();
        }
        return instance;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    /** The server's host and port, without the scheme. */
    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getContentServerPath() {
        return contentServerPath;
    }

    public void setContentServerPath(String contentServerPath) {
        this.contentServerPath = contentServerPath;
    }

    public boolean isTinCanEnable() {
        return tinCanEnable;
    }

    public void setTinCanEnable(boolean tinCanEnable) {
        this.tinCanEnable = tinCanEnable;
    }
}
