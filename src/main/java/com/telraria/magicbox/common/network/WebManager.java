/*
 * Maps each StaticWebConstants task code to a newly constructed WebService subclass bound to the
 * caller's listener, and cancels in-flight requests by code. The WebService constructor already
 * calls the listener's onServiceBegin when a service is created, and the caller then calls getData
 * on the returned object. Replies reach the listener through onServiceSuccess, onValidationError
 * or onServiceError. getHeaders supplies the header map that WebService.sendRequest passes with
 * every request. cancelService works because each service tags its requests with String.valueOf of
 * its code.
 */
package com.telraria.magicbox.common.network;

import static com.telraria.magicbox.common.network.StaticWebConstants.*;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.services.ActivateProductService;
import com.telraria.magicbox.authentication.services.CleverLoginService;
import com.telraria.magicbox.authentication.services.ForgotPasswordService;
import com.telraria.magicbox.authentication.services.GetAESKeyService;
import com.telraria.magicbox.authentication.services.GetTokenService;
import com.telraria.magicbox.authentication.services.MyResourcesCatalogueService;
import com.telraria.magicbox.authentication.services.ProductCatalogueService;
import com.telraria.magicbox.authentication.services.SSOLoginService;
import com.telraria.magicbox.authentication.services.SSOValidateUserService;
import com.telraria.magicbox.authentication.services.SchoolConfigService;
import com.telraria.magicbox.authentication.services.TenantConfigurationService;
import com.telraria.magicbox.authentication.services.TenantModuleConfigurationService;
import com.telraria.magicbox.authentication.services.ValidateTokenService;
import com.telraria.magicbox.home.service.AssessmentDownloadService;
import com.telraria.magicbox.home.service.CollaborationDownloadService;
import com.telraria.magicbox.library.filters.services.FilterService;
import com.telraria.magicbox.library.services.AnalyseAnnotationService;
import com.telraria.magicbox.library.services.AnalyseBookCompletionService;
import com.telraria.magicbox.library.services.BookDownloadStatusService;
import com.telraria.magicbox.library.services.GetUserProviderInfoService;
import com.telraria.magicbox.library.services.ProductThumbnailDownloadService;
import com.telraria.magicbox.library.services.SaveUserProviderInfoService;
import com.telraria.magicbox.notification.services.NotificationCountService;
import com.telraria.magicbox.notification.services.NotificationReadUnreadService;
import com.telraria.magicbox.notification.services.NotificationService;
import com.telraria.magicbox.products.services.AssessmentHotspotDownloadService;
import com.telraria.magicbox.products.services.ProductMetaDataUpdateService;
import com.telraria.magicbox.reader.services.GetAnnotationsService;
import com.telraria.magicbox.reader.services.ReaderAudioDownloadService;
import com.telraria.magicbox.reader.services.ReaderConfigService;
import com.telraria.magicbox.tincan.service.TincanService;

import java.util.HashMap;
import java.util.Map;

public class WebManager {

	/**
	 * Returns a new service on every call, never a cached one, so two calls with the same code
	 * give two objects whose requests share one tag. A null listener is passed through as it is,
	 * and WebService then skips every callback.
	 */
	public static WebService getService(int code, WebServiceListener listener) {
		WebService service = null;

		// Codes with no case leave service null, which covers 14, 24, 0 and anything above 33.
		// Callers must check for null before calling getData.
		switch (code) {
			case WS_CODE_FORGOT_PASSWORD:
				service = new ForgotPasswordService(code, listener);
				break;
			case WS_CODE_TENANT_CONFIGURATION:
				service = new TenantConfigurationService(code, listener);
				break;
			case WS_CODE_TENANT_MODULE_CONFIGURATION:
				service = new TenantModuleConfigurationService(code, listener);
				break;
			case WS_CODE_VALIDATE_TOKEN:
				service = new ValidateTokenService(code, listener);
				break;
			case WS_CODE_GET_TOKEN:
				service = new GetTokenService(code, listener);
				break;
			case WS_CODE_ACTIVATE_PRODUCT:
				service = new ActivateProductService(code, listener);
				break;
			case WS_CODE_GET_NOTIFICATION:
				service = new NotificationService(code, listener);
				break;
			case WS_CODE_GET_AES_KEY:
				service = new GetAESKeyService(code, listener);
				break;
			case WS_CODE_PRODUCT_CATALOGUE:
				service = new ProductCatalogueService(code, listener);
				break;
			case WS_CODE_PRODUCT_THUMBNAIL_DOWNLOAD:
				service = new ProductThumbnailDownloadService(code, listener);
				break;
			case WS_CODE_GET_FILTER:
				service = new FilterService(code, listener);
				break;
			case WS_CODE_ASSESSMENT_HOTSPOT_DOWNLOAD:
				service = new AssessmentHotspotDownloadService(code, listener);
				break;
			case WS_CODE_PRODUCT_UPDATE_CATALOGUE:
				service = new ProductMetaDataUpdateService(code, listener);
				break;
			case WS_CODE_ANALYSE_BOOK_COMPLETION:
				service = new AnalyseBookCompletionService(code, listener);
				break;

			case WS_CODE_ANALYSE_ANNOTATION:
				service = new AnalyseAnnotationService(code, listener);
				break;
			case WS_CODE_GET_NOTIFICATION_COUNT:
				service = new NotificationCountService(code, listener);
				break;
			case WS_CODE_GET_NOTIFICATION_READ_UNREAD:
				service = new NotificationReadUnreadService(code, listener);
				break;
			case WS_CODE_TINCAN_SERVICE:
				service = new TincanService(code, listener);
				break;
			// Clever sign-in (20) and SSO sign-in (28) each have their own service, separate from
			// the plain token request (5).
			case WS_CODE_GET_TOKEN_VIA_CLEVER:
				service = new CleverLoginService(code, listener);
				break;
			case WS_CODE_GET_USER_PROVIDER_INFO:
				service = new GetUserProviderInfoService(code, listener);
				break;
			case WS_CODE_SAVE_USER_PROVIDER_INFO:
				service = new SaveUserProviderInfoService(code, listener);
				break;
			case WS_CODE_GET_ANNOTATIONS:
				service = new GetAnnotationsService(code, listener);
				break;
			case WS_CODE_READER_CONFIG:
				service = new ReaderConfigService(code, listener);
				break;
			case WS_CODE_BOOK_DOWNLOAD_STATUS:
				service = new BookDownloadStatusService(code, listener);
				break;
			case WS_CODE_MY_RESOURCES:
				service = new MyResourcesCatalogueService(code, listener);
				break;
			case WS_CODE_GET_TOKEN_VIA_SSO:
				service = new SSOLoginService(code, listener);
				break;
			case WS_CODE_GET_ASSESSMENT_DOWNLOAD:
				service = new AssessmentDownloadService(code, listener);
				break;
			case WS_CODE_GET_COLLABORATION_RELEASE:
				service = new CollaborationDownloadService(code, listener);
				break;
			case WS_CODE_GET_SSO_USER_VALIDATE:
				service = new SSOValidateUserService(code, listener);
				break;
			case WS_CODE_DOWNLOAD_AUDIO_FILE:
				service = new ReaderAudioDownloadService(code, listener);
				break;
			case WS_CODE_SCHOOL_CONFIG:
				service = new SchoolConfigService(code, listener);
				break;
		}

		return service;
	}

	/**
	 * Builds a new, empty HashMap on each call. Every request is therefore sent with no extra
	 * headers, and a caller that adds entries changes only its own copy.
	 */
	public static Map<String, String> getHeaders() {

		Map<String, String> apiHeaders = new HashMap<String, String>();
		return apiHeaders;
	}

	/**
	 * Creates a short-lived AppHttpClient only to reach NetworkHandler.getInstance, then cancels
	 * by the tag String.valueOf(taskCode). For example, cancelService(9) drops every pending
	 * catalogue request, including those sent by different service objects.
	 */
	public static void cancelService(int taskCode) {
		AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
		// The tag must match the string form WebService uses; if it does not, nothing matches and
		// nothing is cancelled.
		appHttpClient.cancelRequests(String.valueOf(taskCode));
	}
}
