/*
 * Decides, for each link followed inside the reader's WebView, whether the WebView loads it itself
 * or the app opens it elsewhere. shouldOverrideUrlLoading sorts URLs first by scheme (http, file,
 * anything else) and then by substrings such as ".mp4" or ".pdf". It starts video, audio, link,
 * document or page screens, mostly for a result, and before most launches records the attempt with
 * the activity's tin-can handler. The isURLOpened flag on the fragment's readerAct is set before
 * link, page and web-document launches, and the http link branches and openWebDocument return
 * early while it is set. File links that name a book page become a spine position through
 * moveToPage, and recorrectPath rebuilds local file paths under external storage.
 */
package com.telraria.magicbox.reader.clients;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.DocumentsWebViewActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;

import java.net.URLEncoder;

/**
 * Routes link clicks in the reader by scheme and by extension substring. Request codes: 102 audio,
 * 103 video, 104 links, 105 local PDF documents, 106 activity pages, 1000 the web document viewer.
 */
public class ReaderLaunchBrowserClient extends WebViewClient {

	private ReaderLaunchActivity activity;
	private ReaderFragment readerFragment;
	/**
	 * Taken from the activity in the constructor; each launch reports its resource kind and URL to
	 * it.
	 */
	private NativeReaderTinCanHandler nativeReaderTinCanHandler;
	/**
	 * Static, so one value is shared by every instance; while true, every URL gets the default
	 * WebViewClient handling, and each new client resets it to false.
	 */
	public static boolean openFlagWindowPopup = false;

	public ReaderLaunchBrowserClient(ReaderFragment readerFragment) {
		this.readerFragment = readerFragment;
		openFlagWindowPopup = false;
		// The cast requires the fragment to be attached to a ReaderLaunchActivity; a detached
		// fragment gives null here and the next line throws.
		this.activity = (ReaderLaunchActivity) readerFragment.getActivity();
		nativeReaderTinCanHandler = activity.getNativeReaderTinCanHandler();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		System.gc();
		System.gc();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		System.gc();
		System.gc();
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.e("shouldOverrideUrl", url);
		System.out.println("=========== url =============  " + url);
		// With the popup flag set, all routing below is skipped.
		if (openFlagWindowPopup) {
			return super.shouldOverrideUrlLoading(view, url);
		} else {
			if (url.startsWith("http")) {
				// endsWith checks the whole URL, so "a.css?v=2" is not treated as a stylesheet and
				// falls through to the link branches.
				if (url.endsWith("css") || url.endsWith("js")) {
					return super.shouldOverrideUrlLoading(view, url);
				} else {
					// Offline, every other http link is consumed with a toast and returns true, so
					// the WebView does not try to load it.
					if (!AppUtil.isInternetAvailableOnDevice()) {
						Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.check_internet_message), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return true;
					} else if (url.contains(".mp4") || url.contains(".mov")) {
						Intent intent = new Intent(activity, ProductVideoActivity.class);
						intent.putExtra("video_path", url);
						// The URL doubles as the title, and the description is left empty.
						intent.putExtra("title", url);
						intent.putExtra("discription", "");

						nativeReaderTinCanHandler.setProductResourceAttempt("video", url);
						activity.startActivityForResult(intent, ReaderConstants.PRODUCT_RES_VIDEO);

					} else if (url.contains(".mp3") || url.contains(".wav") || url.contains(".ogg")) {
						Intent intent = new Intent(activity, ProductAudioActivity.class);
						intent.putExtra("audio_path", url);

						nativeReaderTinCanHandler.setProductResourceAttempt("audio", url);
						activity.startActivityForResult(intent, ReaderConstants.PRODUCT_RES_AUDIO);

					} else if (url.contains(".txt") || url.contains(".xls") || url.contains(".xlsx") || url.contains(".pdf") || url.contains(".doc") || url.contains(".docx") || url.contains(".ppt") || url.contains(".pptx") || url.contains(".pot")) {
						// Only URLs ending exactly in ".pdf" go to the web document viewer;
						// "x.pdf?dl=1" opens in WebLinksActivity instead.
						if (url.endsWith(".pdf")) {
							openWebDocument(url);
						} else {
							// Consumes the click without launching while another link screen is
							// marked open.
							if (readerFragment.readerAct.isURLOpened)
								return true;

							Intent intent = new Intent(activity, WebLinksActivity.class);
							intent.putExtra("LoadUrl", url);
							nativeReaderTinCanHandler.setProductResourceAttempt("link", url);
							readerFragment.readerAct.isURLOpened = true;
							activity.startActivityForResult(intent, ReaderConstants.PRODUCT_RES_URL);
							activity.pageLoadedAfterFragment(readerFragment);

						}

					} else {
						if (readerFragment.readerAct.isURLOpened)
							return true;

						Intent intent = new Intent(activity, WebLinksActivity.class);
						intent.putExtra("LoadUrl", url);
						// Wiktionary links get the IsSmallSize extra.
						if (url.contains("en.wiktionary.org"))
							intent.putExtra("IsSmallSize", true);
						nativeReaderTinCanHandler.setProductResourceAttempt("link", url);
						readerFragment.readerAct.isURLOpened = true;
						activity.startActivityForResult(intent, ReaderConstants.PRODUCT_RES_URL);
						activity.pageLoadedAfterFragment(readerFragment);
					}
				}
			} else if (url.startsWith("file")) {
				// File URLs naming index.html, about:blank or ?iframe skip this block; apart from
				// index.html with ?simulation=true, they reach the final super call.
				if (!url.contains("index.html") && !url.contains("about:blank") && !url.contains("?iframe")) {
					try {
						if (url.contains(".html") || url.contains(".htm") || url.contains(".xhtm") || url.contains(".xhtml")) {

							String[] array = url.split("/");

							int indexLength = array.length;

							boolean moveToPage;

							if (indexLength >= 2) {
								moveToPage = moveToPage(array[indexLength - 1]);
							} else {
								moveToPage = false;
							}

							if (moveToPage) {
								// The linked page is part of the book and is already shown
							} else if (url.toLowerCase().endsWith("activity.html".toLowerCase())) {

								Intent intent = new Intent(activity, WebLinksActivity.class);
								intent.putExtra("LoadUrl", url);
								nativeReaderTinCanHandler.setProductResourceAttempt("animation", url);
								readerFragment.readerAct.isURLOpened = true;
								activity.startActivityForResult(intent, ReaderConstants.PRODUCT_RES_ANIMATION);
								activity.pageLoadedAfterFragment(readerFragment);

								return true;
							} else {
								// Other HTML files that are not book pages return false so the
								// WebView loads them in place.
								return false;
							}

						} else if (url.contains(".pdf")) {
							try {
								// view pdf document in other application
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);

								// The path is rebuilt under the app's external content folder
								// before being handed to another app.
								String correctedUrl = recorrectPath(url);
								intent.setDataAndType(Uri.parse(correctedUrl), "application/pdf");

								nativeReaderTinCanHandler.setProductResourceAttempt("document", correctedUrl);
								// Only the PDF branch marks a URL as opened; its result clears the mark.
								readerFragment.readerAct.isURLOpened = true;
								activity.startActivityForResult(intent, ReaderConstants.PRODUCT_RES_LOCAL_FILE_URL);

							} catch (ActivityNotFoundException e) {
								// Shown when no installed app can view the type; the PDF case
								// passes true, the other document types false.
								AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, true);
							}
						} else if (url.contains(".doc") || url.contains(".docx")) {
							try {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								String correctedUrl = recorrectPath(url);
								intent.setDataAndType(Uri.parse(correctedUrl), "application/msword");

								nativeReaderTinCanHandler.setProductResourceAttempt("document", correctedUrl);
								// Started without a result, so these document branches leave
								// isURLOpened untouched.
								activity.startActivity(intent);
							} catch (ActivityNotFoundException e) {

								AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);

							}
						} else if (url.contains(".ppt") || url.contains(".pptx") || url.contains(".pot")) {
							try {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);

								String correctedUrl = recorrectPath(url);
								intent.setDataAndType(Uri.parse(correctedUrl), "application/vnd.ms-powerpoint");

								nativeReaderTinCanHandler.setProductResourceAttempt("document", correctedUrl);
								activity.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);
							}
						} else if (url.contains(".xls") || url.contains(".xlsx")) {
							try {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								String correctedUrl = recorrectPath(url);
								intent.setDataAndType(Uri.parse(correctedUrl), "application/vnd.ms-excel");

								nativeReaderTinCanHandler.setProductResourceAttempt("document", correctedUrl);
								activity.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);
							}
						} else if (url.contains(".txt")) {
							try {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								String correctedUrl = recorrectPath(url);
								intent.setDataAndType(Uri.parse(correctedUrl), "text/plain");

								nativeReaderTinCanHandler.setProductResourceAttempt("document", correctedUrl);
								activity.startActivity(intent);
							} catch (ActivityNotFoundException e) {

								AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);
							}
						} else if (url.contains(".mp4") || url.contains(".mov")) {
							Intent intent = new Intent(activity, ProductVideoActivity.class);
							intent.putExtra("video_path", url);
							nativeReaderTinCanHandler.setProductResourceAttempt("video", url);
							activity.startActivityForResult(intent, ReaderConstants.PRODUCT_RES_VIDEO);

						} else if (url.contains(".mp3") || url.contains(".wav") || url.contains(".ogg")) {
							Intent intent = new Intent(activity, ProductAudioActivity.class);
							intent.putExtra("audio_path", url);
							nativeReaderTinCanHandler.setProductResourceAttempt("audio", url);
							activity.startActivityForResult(intent, ReaderConstants.PRODUCT_RES_AUDIO);

						} else if (url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg")) {
							Intent intent = new Intent(activity, WebLinksActivity.class);
							// The rebuilt path is loaded, while the attempt is recorded with the
							// URL as clicked.
							String correctedUrl = recorrectPath(url);
							intent.putExtra("LoadUrl", correctedUrl);
							nativeReaderTinCanHandler.setProductResourceAttempt("animation", url);
							activity.startActivity(intent);

						} else if (!url.startsWith("android://")) {
							// Any other file type gets a toast, and the URL is still consumed.
							Toast toast = Toast.makeText(activity, activity.getString(R.string.unsupported_file_format), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} catch (Exception ex) {
						// Failures such as recorrectPath finding neither "/OPS" nor "/OEBPS"
						// (substring from index -1 throws) are only printed, and the click is
						// still consumed.
						ex.printStackTrace();
					}

					// Except for the false returned above, every file URL reaching this block,
					// page jumps included, returns true so the WebView does not navigate itself.
					return true;
				} else if (url.contains("index.html") && url.contains("?simulation=true")) {
					Intent intent = new Intent(activity, WebViewPopUp.class);
					intent.putExtra("LoadURL", url);
					readerFragment.readerAct.isURLOpened = true;
					activity.startActivityForResult(intent, ReaderConstants.PRODUCT_RES_URL);
					activity.pageLoadedAfterFragment(readerFragment);

					return true;
				}
			} else {
				// Schemes other than http and file open in WebLinksActivity with no check of
				// isURLOpened.
				Intent intent = new Intent(activity, WebLinksActivity.class);
				intent.putExtra("LoadUrl", url);
				nativeReaderTinCanHandler.setProductResourceAttempt("link", url);
				readerFragment.readerAct.isURLOpened = true;
				activity.startActivityForResult(intent, ReaderConstants.PRODUCT_RES_URL);
				activity.pageLoadedAfterFragment(readerFragment);

				return true;
			}
		}
		// Reached with the popup flag, css or js URLs, the http media and document branches, and
		// excluded file URLs, all of which leave the decision to the default handling.
		return super.shouldOverrideUrlLoading(view, url);
	}

	/**
	 * Shows a remote document through the viewer under request code 1000, doing nothing while
	 * another URL is marked open.
	 */
	private void openWebDocument(String url) {
		if (readerFragment.readerAct.isURLOpened)
			return;

		// The document URL is encoded as the value of the viewer's query.
		url = "http://docs.google.com/gview?url=" + URLEncoder.encode(url);
		Intent intent = new Intent(activity, DocumentsWebViewActivity.class);
		intent.putExtra("docpath", url);
		readerFragment.readerAct.isURLOpened = true;
		activity.startActivityForResult(intent, 1000);
		activity.pageLoadedAfterFragment(readerFragment);
	}

	/**
	 * Maps a file name to its spine index via the activity and jumps there, returning false when
	 * the lookup gives a negative index.
	 */
	public boolean moveToPage(String filePath) {
		int position = activity.getContentInfoForFileName(filePath);

		if (position >= 0) {

			// In two-page view, even positions above zero move back by one so the jump lands on
			// the pair's odd index: 4 becomes 3, while 3 stays 3.
			if (HTMLPageCreator.isTwoPageView(activity)) {
				if (position == 0) {
					position = 0;
				} else {
					if (position % 2 == 0) {
						position = position - 1;
					}
				}
			}
			// Right-to-left books count pages from the end: with 10 spine entries, position 3
			// becomes 9 - 3 = 6.
			if (activity.bookNavigationDirectionType.equals("rtl")) {
				int pos = (activity.spineArrayList.size() - 1) - position;
				activity.moveToPage(pos);
			} else {

				activity.moveToPage(position);
			}

			return true;
		}

		return false;
	}

	private String recorrectPath(String path) {
		if (path.startsWith("http")) {
			return path;
		}
		String basePath = Environment.getExternalStorageDirectory().getPath();
		String correctedUrl = "/Android/data/" + MagicBoxApp.appContext.getPackageName() + "/content/en/";
		// Whether the tail is cut at "/OPS" or "/OEBPS" follows the static
		// ReaderLaunchActivity.isOPSFolder.
		return "file://" + basePath + correctedUrl + readerFragment.getArguments().getString("id") + path.substring(path.indexOf(ReaderLaunchActivity.isOPSFolder ? "/OPS" : "/OEBPS"), path.length());
	}
}
