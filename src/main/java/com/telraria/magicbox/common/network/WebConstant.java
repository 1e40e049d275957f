/*
 * Builds the full set of web-service URLs for one server. The constructor picks http or https from
 * the persisted httpsEnabled flag, then joins every endpoint onto BASE_URL once. It reads the app
 * ID and tenant details from TenantManager and PersistenceManager at that moment. WebService
 * subclasses reach the app's instance through WebService.urls(), and the class also inherits the
 * task codes from StaticWebConstants.
 */
package com.telraria.magicbox.common.network;

import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.persistance.PersistenceManager;

public class WebConstant implements StaticWebConstants {

	static WebConstant webConstant = null;
	/**
	 * Starts as http, but the constructor always overwrites both PROTOCOL and BASE_URL from the
	 * persisted flag.
	 */
	public String PROTOCOL = "http";
	public String BASE_URL;

	public String URL_LOGIN;
	public String URL_FORGOT_PASSWORD;
	public String URL_TENANT_CONFIGURATION;
	public String URL_TENANT_MODULE_CONFIGURATION;
	public String URL_VALIDATE_TOKEN;
	public String URL_GET_TOKEN ;
	public String URL_ACTIVATE_PRODUCT;
	public String URL_AES_KEY;
	public String URL_PUBLISHER_VIEW;
	public String URL_PRODUCT_CATALOGUE;
	public String URL_GET_NOTIFICATION ;
	public String URL_GET_NOTIFICATION_COUNT;
	public String URL_GET_NOTIFICATION_READ_UNREAD;
	public String URL_GET_FILTER;
	public String URL_ASSESSMENT_HOTSPOT_DOWNLOAD;
	public String URL_ASSESSMENT;
	public String URL_READER_THEME_DOWNLOAD;
	public String URL_MY_RESOURCES;
	public String URL_ANALYSE_BOOK_COMPLETION;
	public String URL_ANALYSE_ANNOTATION;
	public String URL_TIN_CAN_WEB_SERVICE;
	public String URL_PROFILE_IMAGE_UPLOAD_PATH;
	public String URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH ;
	/**
	 * Both fields on this line are assigned in the constructor: URL_ADMIN from the bare server and
	 * EXT_RESOURCE_LAUNCH_PATH from BASE_URL.
	 */
	public String URL_ADMIN,EXT_RESOURCE_LAUNCH_PATH;
	public String URL_POWERED_BY;
	public String URL_GOTO_ADMIN;
	public String URL_GET_USER_PROVIDER_INFO;
	public String URL_SAVE_USER_PROVIDER_INFO;
	public String URL_GET_ANNOTATIONS;
	public String	URL_SYNC_ANNOTATIONS;
	public String URL_READER_CONFIG;
	public String URL_BOOK_DOWNLOAD_STATUS;
	public String URL_LTI_TOOL_LAUNCH;
	public String URL_ASSESSMENT_DOWNLOAD;
	public String URL_COLLABORATION_RELEASE_CHECK;
	public String URL_ASSIGNMENT_LAUNCH;
	public String URL_ASSESSMENT_IMAGE_UPLOAD_PATH;
	public String URL_GET_NUCLEI_LISTING;
	public String URL_SSO_VALIDATE_USER;
	public String URL_CAMPION_ASSESSMENT_LAUNCH;
	public String URL_DELETE_AUDIO_FILE;
	public String URL_UPLOAD_AUDIO_FILE;
	public String URL_DOWNLOAD_AUDIO_FILE;
	/**
	 * URL_ASSIGNMENT is the only URL the constructor leaves unset, and it stays null until
	 * setURL_ASSIGNMENT is called.
	 */
	public String URL_ASSIGNMENT;
	public String URL_DOWNLOAD_AUDIO_FILE_TEACHER;
	public String URL_SCHOOL_CONFIG;
	/** The Clever sign-in page, which sends the browser back to the app (magicbox://clever, to Splash) with a code. */
	public String URL_CLEVER_LOGIN;

	private WebConstant(String server) {
		BASE_URL = PROTOCOL + "://" + server;
		// The https choice is read only once, here. Changing the persisted flag later has no
		// effect until getInstance builds a new instance.
		if (PersistenceManager.getHttpsEnabled("httpsEnabled")) {
			BASE_URL = "https://" + server;
			PROTOCOL = "https";
		} else {
			BASE_URL = "http://" + server;
			PROTOCOL = "http";
		}

		URL_LOGIN = BASE_URL + "";
		// URLs that end in a bare parameter such as username= or token= are complete only after a
		// value is appended to them.
		URL_FORGOT_PASSWORD = BASE_URL + "/services/user/account/forgetpassword.json?username=";
		// The app ID, and further down the server path and tenant name, are read at construction.
		// A later tenant change therefore needs a new instance.
		URL_TENANT_CONFIGURATION = BASE_URL + "/services/configuration/getDeviceConfigInfo.json?appId=" + TenantManager.getInstance().getAppID();
		URL_TENANT_MODULE_CONFIGURATION = BASE_URL + "/services/configuration/getDeviceConfigAppInfo.json?appId=" + TenantManager.getInstance().getAppID();
		URL_VALIDATE_TOKEN = BASE_URL + "/services/secure/authenticate/validateToken.json?token=";
		// Unlike the URLs around it, this token request already carries its only query parameter,
		// version=1.
		URL_GET_TOKEN = BASE_URL + "/services/authenticate/getToken.json?version=1";
		URL_ACTIVATE_PRODUCT = BASE_URL + "/services/secure/licensing/accesscode/activation.json";
		URL_AES_KEY = BASE_URL + "/services/encryption/content/database/activate.json";
		// Uses TenantManager's server path instead of the server argument, with the same protocol.
		URL_PUBLISHER_VIEW = PROTOCOL + "://" + TenantManager.getInstance().getServerPath() + "/login.htm?tenant=" + PersistenceManager.getUserLoginDetails("tenantName");
		URL_PRODUCT_CATALOGUE = BASE_URL + "/services/catalog/productdetaillist.json";
		// Paging is fixed here at start=1 and pageLength=15, and only the user name is left to
		// append.
		URL_GET_NOTIFICATION = BASE_URL + "/services/secure/notification/getusernotifications.json?start=1&pageLength=15&userName=";
		URL_GET_NOTIFICATION_COUNT = BASE_URL + "/services/secure/notification/getNotificationCountDetails.json?token=";
		URL_GET_NOTIFICATION_READ_UNREAD = BASE_URL + "/services/secure/notification/readunreadnotification?token=";
		URL_GET_FILTER = BASE_URL + "/services/common/getFiltersUsingToken?token=";
		URL_ASSESSMENT_HOTSPOT_DOWNLOAD = BASE_URL + "/services/assessment/offline/getBookAssignment.json?content_id=";
		// Starts with the bare server and no scheme, and passes the protocol as the domainprotocol
		// parameter instead.
		URL_ASSESSMENT = server + "&domainprotocol=" + PROTOCOL + "&tenant=";
		URL_READER_THEME_DOWNLOAD = BASE_URL + "/product/downloadReaderThemejsonAndAssets.htm?readerThemeId=";
		URL_MY_RESOURCES = BASE_URL + "/services/catalog/getMyResources.json";
		// Ends in the path segment user/, so whatever follows is added to the path rather than to
		// the query.
		URL_ANALYSE_BOOK_COMPLETION = BASE_URL + "/services/analytic/v1.0/book-completion/user/";
		URL_ANALYSE_ANNOTATION = BASE_URL + "/services/analytic/v1.0/annotation/user/";
		URL_TIN_CAN_WEB_SERVICE = BASE_URL + "/services/tincanreceiver/insertstatement.json";
		URL_PROFILE_IMAGE_UPLOAD_PATH = BASE_URL + "/upload/uploadprofileimage.htm?tenant=";
		URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH = BASE_URL + "/upload/getprofileimage.htm?tenant=";
		URL_ADMIN = server + "/j_spring_security_check?tenant=";
		EXT_RESOURCE_LAUNCH_PATH = BASE_URL + "/product/launchProduct.htm";
		URL_POWERED_BY = "https://www.vendor.example/";
		URL_GOTO_ADMIN = BASE_URL + "/login.htm?tenant=";
		URL_GET_USER_PROVIDER_INFO = BASE_URL + "/services/epl/getUserProviderInfo.json";
		URL_SAVE_USER_PROVIDER_INFO = BASE_URL + "/services/epl/saveUserProviderInfo.json";
		URL_GET_ANNOTATIONS = BASE_URL + "/services/mread/annotation/getannotation";
		URL_SYNC_ANNOTATIONS = BASE_URL + "/services/mread/annotation/syncannotation";
		URL_READER_CONFIG = BASE_URL + "/services/secure/configuration/reader.json?token=";
		URL_BOOK_DOWNLOAD_STATUS = BASE_URL + "/services/catalog/downloadContentStatus.json";
		URL_LTI_TOOL_LAUNCH = BASE_URL + "/ltiConsumerLauncher/ltiLauncher.htm?productid=";
		URL_ASSESSMENT_DOWNLOAD =  BASE_URL + "/services/secure/assessment/rendering/get-player-status.json?deviceType=android&token=";
		// Holds only a path, with no host.
		URL_COLLABORATION_RELEASE_CHECK =  "/api/Releases/current";
		URL_ASSIGNMENT_LAUNCH = BASE_URL + "/j_spring_security_check?tenant=";
		URL_ASSESSMENT_IMAGE_UPLOAD_PATH = BASE_URL + "/services/assessment/rendering/save-attachment.json?assignmentId=";
		URL_GET_NUCLEI_LISTING = BASE_URL + "/api/Nucleus/getNucleusWithFilter?access_token=";
		URL_SSO_VALIDATE_USER =  BASE_URL + "/api/campionsso/security/usercheck.json?username=";
		URL_CAMPION_ASSESSMENT_LAUNCH = BASE_URL +"/security/user/userlogin.htm?username=";
		URL_DELETE_AUDIO_FILE = BASE_URL + "/services/secure/reader/resource/delete-page-audio.json?product_id=";
		URL_UPLOAD_AUDIO_FILE = BASE_URL + "/services/secure/reader/resource/save-page-audio.json?product_id=";
		URL_DOWNLOAD_AUDIO_FILE = BASE_URL + "/services/secure/reader/resource/get-page-audio.json?product_id=";
		URL_DOWNLOAD_AUDIO_FILE_TEACHER = BASE_URL + "/services/secure/reader/resource/get-page-hotspot.json?product_id=";
		URL_SCHOOL_CONFIG = BASE_URL + "/services/configuration/getSchoolConfig.json?userName=";
		URL_CLEVER_LOGIN = BASE_URL + "/clever/oauth/authorize?response_type=code&redirect_uri=magicbox%3A%2F%2Fclever&client_id=" + TenantManager.getInstance().getAppID();
	}

	public static synchronized WebConstant getInstance(String server) {
		// Builds a new instance on every call, so each caller gets URLs based on the current HTTPS
		// flag and tenant data for the given server.
		return webConstant == null ? (new WebConstant(server)) : (new WebConstant(server));
	}

	public String getBASE_URL() {
		return BASE_URL;
	}

	/**
	 * Changing BASE_URL does not rebuild the other URLs, because the constructor built them from
	 * the old value.
	 */
	public void setBASE_URL(String bASE_URL) {
		BASE_URL = bASE_URL;
	}

	public String getURL_LOGIN() {
		return URL_LOGIN;
	}

	/**
	 * Replaces only URL_LOGIN, which the constructor sets to BASE_URL itself.
	 */
	public void setURL_LOGIN(String uRL_LOGIN) {
		URL_LOGIN = uRL_LOGIN;
	}

	public String getURL_ASSIGNMENT() {
		return URL_ASSIGNMENT;
	}

	public void setURL_ASSIGNMENT(String uRL_ASSIGNMENT_DOWNLOAD) {
		URL_ASSIGNMENT = uRL_ASSIGNMENT_DOWNLOAD;
	}

}
