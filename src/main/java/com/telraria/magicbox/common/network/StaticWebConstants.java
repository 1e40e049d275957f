/*
 * Defines the integer task codes, 1 to 33 with no gaps, that name each web-service call.
 * WebManager.getService switches on them to build a service, and WebService turns the same code
 * into the Volley request tag with String.valueOf.
 */
package com.telraria.magicbox.common.network;

public interface StaticWebConstants {

	/**
	 * Codes must stay distinct: two calls that share a code also share a tag, and
	 * WebManager.cancelService would then cancel both. A new code also needs its own case in
	 * WebManager.getService, which returns null otherwise.
	 */
	public static final int WS_CODE_FORGOT_PASSWORD = 1;
	public static final int WS_CODE_TENANT_CONFIGURATION = 2;
	public static final int WS_CODE_TENANT_MODULE_CONFIGURATION = 3;
	public static final int WS_CODE_VALIDATE_TOKEN = 4;
	public static final int WS_CODE_GET_TOKEN = 5;
	public static final int WS_CODE_ACTIVATE_PRODUCT = 6;
	public static final int WS_CODE_GET_NOTIFICATION = 7;
	public static final int WS_CODE_GET_AES_KEY = 8;
	public static final int WS_CODE_PRODUCT_CATALOGUE = 9;
	public static final int WS_CODE_PRODUCT_THUMBNAIL_DOWNLOAD = 10;
	public static final int WS_CODE_GET_FILTER = 11;
	public static final int WS_CODE_ASSESSMENT_HOTSPOT_DOWNLOAD = 12;
	public static final int WS_CODE_PRODUCT_UPDATE_CATALOGUE = 13;
	/**
	 * Codes 14 and 24 have no case in WebManager.getService, so asking for either one yields null.
	 */
	public static final int WS_CODE_READER_THEME_DOWNLOAD = 14;
	public static final int WS_CODE_ANALYSE_BOOK_COMPLETION = 15;
	public static final int WS_CODE_ANALYSE_ANNOTATION = 16;
	public static final int WS_CODE_GET_NOTIFICATION_COUNT = 17;
	public static final int WS_CODE_GET_NOTIFICATION_READ_UNREAD = 18;
	public static final int WS_CODE_TINCAN_SERVICE = 19;
	public static final int WS_CODE_GET_TOKEN_VIA_CLEVER = 20;
	public static final int WS_CODE_GET_USER_PROVIDER_INFO = 21;
	public static final int WS_CODE_SAVE_USER_PROVIDER_INFO = 22;
	public static final int WS_CODE_GET_ANNOTATIONS = 23;
	public static final int WS_CODE_SYNC_ANNOTATIONS = 24;
	public static final int WS_CODE_READER_CONFIG = 25;
	public static final int WS_CODE_BOOK_DOWNLOAD_STATUS =  26;
	public static final int WS_CODE_MY_RESOURCES=  27;
	public static final int WS_CODE_GET_TOKEN_VIA_SSO= 28;
	public static final int WS_CODE_GET_ASSESSMENT_DOWNLOAD= 29;
	public static final int WS_CODE_GET_COLLABORATION_RELEASE = 30;
	public static final int WS_CODE_GET_SSO_USER_VALIDATE=  31;
	public static final int WS_CODE_DOWNLOAD_AUDIO_FILE = 32;
	public static final int WS_CODE_SCHOOL_CONFIG =  33;

}
