package com.telraria.magicbox.authentication.constants;

public class AuthenticationConstants {

    /** The tenant configuration in the app's assets: the tenant's app id and its servers. */
    public static final String tenantConfigurationXML = "tenant_configuration.xml";
}
