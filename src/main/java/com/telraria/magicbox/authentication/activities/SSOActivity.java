package com.telraria.magicbox.authentication.activities;

/**
 * The sign-in screen for a tenant that signs in through SSO only: the login screen, whose SSO
 * check sends an SSO user name to SSOWebView.
 */
public class SSOActivity extends LoginActivity {
}
