/*
 * Records reading analytics by loading a local TinCan HTML page into a MagicBoxWebView and
 * exchanging data with it. The page gets user, device and book details as query parameters, and it
 * calls insertTinCanStatement to save each statement in the offline database. Reading time is
 * tracked through one map of start times, keyed by a page marker or by a resource path. Each start
 * must be stored before the matching time-spend call, which works out the elapsed whole seconds
 * and pushes them to the page's AnalyticsManager through javascript: URLs.
 */
package com.telraria.magicbox.reader.theme;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeReaderTinCanHandler
{
	/**
	 * Stays null when the ReaderLaunchActivity constructor finds TinCan disabled.
	 */
	public MagicBoxWebView	webView;
	/**
	 * Set only by the ReaderLaunchActivity constructor; the other constructor leaves it null.
	 */
	private ReaderLaunchActivity activity;
	
	/**
	 * Holds start times in epoch milliseconds: PAGE_TIME_SPEND holds the current page's start, and
	 * each other key is a cleaned resource path whose viewing started at that time.
	 */
	private Map<String,Long> mapTimeSpendTracker = new HashMap<String, Long>();
	
	final private String PAGE_TIME_SPEND = "PAGE_TIME_SPEND";

	public NativeReaderTinCanHandler(Activity activity,String userID,String ipAddress,String deviceId,String bookId,String bookName,String deviceType)
	{
		webView = new MagicBoxWebView(activity, null);
		WebConstant magicBoxWebConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

		try
		{
			// The colons and dots are swapped for words before encoding, so these two values reach
			// the page without those characters.
			deviceId = deviceId.replace(":", "COLON");
			ipAddress = ipAddress.replace(".", "DOT");
			// A NameNotFoundException from getPackageInfo, or any other exception while building
			// the address, lands in the catch below, so neither the page load nor the interface
			// registration happens.
			String url = "file:///android_asset/tincan/index.html?userType="+queryValue(userID)+"&ipAddress="+queryValue(ipAddress)+"&deviceID="+queryValue(deviceId)+"&actionType="+queryValue(bookId)+"&appName="+queryValue(bookName)+"&deviceType="+queryValue(deviceType)+"&userName="+queryValue(PersistenceManager.getLoginDetails().get("userName"))+"&isNative=true&url="+queryValue(magicBoxWebConstant.URL_ACTIVATE_PRODUCT)+"&tenant="+queryValue(PersistenceManager.getTenantDetails("tenantName"))+"&deviceName="+queryValue(AppConstants.DEVICE_NAME)+"&OsVersion="+queryValue(AppConstants.OS_VERSION)+"&appVersion="+queryValue(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
			webView.loadUrl(url);

			// The page reaches insertTinCanStatement under the name JS_INTERFACE.
			webView.addJavascriptInterface(this, "JS_INTERFACE");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/** A query value of the page's address, which the page reads with decodeURIComponent. */
	private static String queryValue(Object value) throws UnsupportedEncodingException
	{
		// URLEncoder uses form encoding, where a space becomes "+", and decodeURIComponent does
		// not turn "+" back into a space. A literal plus is already "%2B" by this point, so the
		// replace touches only spaces: "My Book" becomes "My+Book" and then "My%20Book". A null
		// value is sent as the text "null".
		return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
	}

	/** A value put into a single-quoted JavaScript string. */
	private static String jsText(String value)
	{
		// Backslashes are doubled before quotes are escaped, so the backslash added before a quote
		// is not doubled again; it's becomes it\'s.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}
	
	public NativeReaderTinCanHandler(ReaderLaunchActivity activity)
	{
		this.activity = activity;
		if(TenantManager.getInstance().isTinCanEnable())
		{
			webView = new MagicBoxWebView(activity, null);
			BookData bookData = AppConstants.bookDataDictionary.get(activity.productID);

			String urlString = null;
			
			try 
			{
				// A book opened without its library entry is named from its own package document.
				String bookExtensionType = bookData != null ? bookData.bookType : "epub";
				// The types ebook, Books and ePub map to "epub" in any letter case; any other type
				// passes through unchanged.
				bookExtensionType = bookExtensionType.equalsIgnoreCase("ebook") || bookExtensionType.equalsIgnoreCase("Books") || bookExtensionType.equalsIgnoreCase("ePub") ? "epub" : bookExtensionType;
				urlString = AppUtil.getTinCanHTMLURL(bookExtensionType, activity.productID, bookData != null ? bookData.bookName : activity.bookInfoData.getTitle(), AppUtil.wifiIpAddress(activity));
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}
			
			System.out.println("---tincan--- loading tincan url " +urlString);

			webView.loadUrl(urlString);

			webView.addJavascriptInterface(this, "JS_INTERFACE");
		}
	}
	
	@JavascriptInterface
	public void insertTinCanStatement(String statement) 
	{
		try 
		{
			// The page sends the statement URL-encoded; the decoded text is both what gets parsed
			// and what gets stored.
			statement = URLDecoder.decode(statement,"UTF-8");
			
			System.out.println("-----TINCAN statementTINCAN statement--------" + statement);
			
			JSONObject jsonObj = new JSONObject(statement);
			
			// TinCanType is stored empty, and Transaction_ID comes from the statement's "id"
			// field, which is empty when the field is absent.
			ReadOfflineDatabaseHandler.getInstance(activity).insertInTincan("insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject') values ('" + ""+ "','" + AppUtil.getDBOptimizedString(jsonObj.optString("id")) + "','" + AppUtil.getDBOptimizedString(statement) + "')");
			
			System.out.println("jsonObjForTincan" + jsonObj);
			
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			
		} 
		catch (JSONException e) 
		{
			// When the JSON is malformed, nothing is stored.
			e.printStackTrace();
		}
	}
	
	public void setProductLaunchTime()
	{
		// Must run before setTimeSpendOnpage, which reads the previous start time from this entry.
		mapTimeSpendTracker.put(PAGE_TIME_SPEND, System.currentTimeMillis());
	}
	
	public void setTimeSpendOnpage(String pageName)
	{
		int timeSpend = getAndResetPageTurnTimeSpendInSecs();
		
		// The timer has already been reset, so a visit under 5 seconds is dropped and not added to
		// the next page: 3.9 s truncates to 3 and nothing is sent.
		if(timeSpend < 5)
			return;
		
		webView.loadUrl("javascript:AnalyticsManager.setPageData('"+jsText(pageName)+"','"+jsText(pageName)+"','"+timeSpend+"')");
	}

	private int getAndResetPageTurnTimeSpendInSecs() 
	{
		long currentTimeMillis = System.currentTimeMillis();
		// put stores the new start time and returns the old one in one step: a start of 10000 and
		// a current time of 17500 give 7500 ms.
		long pageTimeDiffInMilis = currentTimeMillis - mapTimeSpendTracker.put(PAGE_TIME_SPEND, currentTimeMillis);
		// Integer division truncates, so 7500 ms becomes 7 seconds.
		int timeSpend = (int) (pageTimeDiffInMilis/1000);
		return timeSpend;
	}
	
	public void setProductResourceAttempt(String documentID,String resourceName)
	{
		resourceName = AppUtil.getPathAfterOPS(ReaderLaunchActivity.isOPSFolder, resourceName);
		// PDF and Office files get no start time, so the time-spend methods ignore them later;
		// only timed names lose their backslashes, which keeps their keys in step with the cleanup
		// in those methods.
		if(!(resourceName.endsWith(".pdf") || resourceName.endsWith(".doc") || resourceName.endsWith(".docx") || resourceName.endsWith(".xls") || resourceName.endsWith(".xlsx") || resourceName.endsWith(".ppt") || resourceName.endsWith(".pptx")))
		{
			resourceName = resourceName.replaceAll("\\\\","");
			mapTimeSpendTracker.put(resourceName, System.currentTimeMillis());
		}
		
		// An attempt is reported for every local resource, including the untimed document types;
		// http and https addresses are skipped.
		if (!(resourceName.startsWith("http:") || resourceName.startsWith("https:"))) 
		{
			try
			{
				webView.loadUrl("javascript:AnalyticsManager.setProductResourceAttemptData('','"+jsText(documentID)+"','"+jsText(resourceName)+"')");
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setProductResourceTimeSpend(String documentID,String resourceName)
	{
		resourceName = AppUtil.getPathAfterOPS(ReaderLaunchActivity.isOPSFolder, resourceName);
		resourceName = resourceName.replaceAll("\\\\","");
		
		// This returns when no start time exists, either because no attempt was recorded or
		// because the resource is one of the document types.
		if(!mapTimeSpendTracker.containsKey(resourceName))
			return;
		
		int timeSpend = getProductResourceTimeSpendInSecs(resourceName);
		
		if(timeSpend < 5)
			return;
		
		webView.loadUrl("javascript:AnalyticsManager.setProductResourceTimeSpentData('"+jsText(documentID)+"','"+timeSpend+"','"+jsText(resourceName)+"')");
		
		// The entry is removed only after a report is sent. A short view keeps its start time, so
		// a later call measures from the first attempt: returning at 3 s sends nothing, and a call
		// at 8 s reports 8.
		mapTimeSpendTracker.remove(resourceName);
	}
	
	/**
	 * set SMIL time spend
	 */
	public void setSMILTimeSpend(String documentID, String resourceName) {
		resourceName = AppUtil.getPathAfterOPS(ReaderLaunchActivity.isOPSFolder, resourceName);
		resourceName = resourceName.replaceAll("\\\\","");
		
		if(!mapTimeSpendTracker.containsKey(resourceName))
			return;
		
		int timeSpend = getProductResourceTimeSpendInSecs(resourceName);
		
		// SMIL playback uses a 2-second minimum instead of 5, and an entry below it is also kept
		// for a later call.
		if(timeSpend < 2) {
			Log.e("SMIL Time spent tincan", "SMIL Time is less then 2 seconds");
			return;
		}
			
		else
		{
			Log.e("SMIL event", "SMIL Time Spend logging :: Timespent "+ timeSpend+ "  ::  Page  ::  " + resourceName);
		}
		
		webView.loadUrl("javascript:AnalyticsManager.setProductResourceTimeSpentData('"+jsText(documentID)+"','"+timeSpend+"','"+jsText(resourceName)+"')");
		
		mapTimeSpendTracker.remove(resourceName);
	}

	private int getProductResourceTimeSpendInSecs(String resourceName) 
	{
		// The callers check containsKey first, so the stored start time is present here.
		long pageTimeDiffInMilis = System.currentTimeMillis() - mapTimeSpendTracker.get(resourceName);
		int timeSpend = (int) (pageTimeDiffInMilis/1000);
		return timeSpend;
	}
}
