package com.telraria.magicbox.reader.contentNotes.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.library.sort.TeacherResourcesData;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import java.io.File;

public class ReaderResourceViewUtility {

	private static ReaderResourceViewUtility readerResourceViewUtility;
	/**
	 * Every getInstance call replaces this shared activity, so all callers use the most recently
	 * passed one.
	 */
	public static ReaderLaunchActivity mActivity;
	private ContentNoteDataBean contentNoteDataBean;
	private MediaPlayer mpAudio;
	String contentId;

	private ReaderResourceViewUtility() {
	}

	public static ReaderResourceViewUtility getInstance(ReaderLaunchActivity activity) {
		mActivity = activity;
		if (readerResourceViewUtility == null)
			readerResourceViewUtility = new ReaderResourceViewUtility();

		return readerResourceViewUtility;
	}

	/*
	 * This is used for Loading the rendered resources.
	 * For Student, Teacher view different lists are used.
	 */
	public void loadResourceDrawerView(int groupPosition, int childPosition, boolean isTeacher) {
		String title, hrefPath, spineId, pageNumber, mimeType, resourceType;
		TeacherResourcesData teacherResourcesData;

		if (isTeacher) {
			// The incoming groupPosition is a fixed category slot: Text 1, Image 2, Audio 3, Video
			// 4, Document 5, Animation 6, Web Link 7. The loop turns it into that category's index
			// in the title list. If no title matches, groupPosition is used as an index unchanged.
			for (int i = 0; i < mActivity.teacherListDataChild.size(); i++) {
				if (mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Audio") && groupPosition == 3 || mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Video") && groupPosition == 4 || mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Text") && groupPosition == 1 || mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Image") && groupPosition == 2 || mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Document") && groupPosition == 5 || mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Animation") && groupPosition == 6 || mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Web Link") && groupPosition == 7) {
					groupPosition = i;
					break;
				}
			}
			// The child map is keyed by category title, and childPosition indexes the list under
			// it.
			teacherResourcesData = mActivity.teacherListDataChild.get(mActivity.teacherListTitleData.get(groupPosition)).get(childPosition);
		} else {
			for (int i = 0; i < mActivity.listDataChild.size(); i++) {
				if (mActivity.listTitleData.get(i).equalsIgnoreCase("Audio") && groupPosition == 3 || mActivity.listTitleData.get(i).equalsIgnoreCase("Video") && groupPosition == 4 || mActivity.listTitleData.get(i).equalsIgnoreCase("Text") && groupPosition == 1 || mActivity.listTitleData.get(i).equalsIgnoreCase("Image") && groupPosition == 2 || mActivity.listTitleData.get(i).equalsIgnoreCase("Document") && groupPosition == 5 || mActivity.listTitleData.get(i).equalsIgnoreCase("Animation") && groupPosition == 6 || mActivity.listTitleData.get(i).equalsIgnoreCase("Web Link") && groupPosition == 7) {
					groupPosition = i;
					break;
				}
			}
			teacherResourcesData = mActivity.listDataChild.get(mActivity.listTitleData.get(groupPosition)).get(childPosition);
		}

		title = teacherResourcesData.getTitle();
		hrefPath = teacherResourcesData.getHrefPath();
		contentId = teacherResourcesData.getContentId();
		spineId = teacherResourcesData.getSpineId();
		// A page number of "-1" means the resource is not placed on a page. It is then opened on
		// its own instead of through its content note.
		pageNumber = NativeReaderDatabaseHandler.getInstance(mActivity).getPageNumberForResources(mActivity.productID, spineId);
		mimeType = teacherResourcesData.getMimeType();
		if (isTeacher) {
			// The type is the title of the matched group.
			resourceType = mActivity.teacherListTitleData.get(groupPosition > 0 ? groupPosition : 0);
		} else {
			resourceType = mActivity.listTitleData.get(groupPosition > 0 ? groupPosition : 0);
		}

		// Chromebook Platform Check for not able to launch content notes.
		if (AppUtil.isChromebookEnvironment()) {
			Toast resourceToast = Toast.makeText(mActivity, mActivity.getResources().getString(R.string.resource_feature_not_available), Toast.LENGTH_LONG);
			resourceToast.setGravity(Gravity.CENTER, 0, 0);
			resourceToast.show();
			return;
		}

		// Move the user to the page where the resource is activated
		if (!(pageNumber.equalsIgnoreCase("-1")))
			mActivity.moveToPage(Integer.parseInt(pageNumber));
		/*
		 * If the resource is document, carry out the intent for corresponding document type.
		 */
		if (resourceType.equalsIgnoreCase("Document")) {

			Intent onWebLink = new Intent();
			onWebLink.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			onWebLink.setAction(Intent.ACTION_VIEW);
			// The regex "\\\\" matches one backslash, so every backslash is removed. For example,
			// "docs\a.pdf" becomes "docsa.pdf".
			File file = new File((mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + hrefPath).replaceAll("\\\\", ""));
			try {
				onWebLink.setDataAndType(Uri.fromFile(file), mimeType);
				mActivity.startActivity(onWebLink);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				AppUtil.getAppUtilInstance(mActivity).askToDownloadApp(mActivity, false);
			}
		}
		/*
		 * If the resource is video, open it on its page or launch the Video activity.
		 */
		else if (resourceType.equalsIgnoreCase("Video")) {
			if (!pageNumber.equalsIgnoreCase("-1")) {
				// The fragment is fetched when the handler runs, 3000 ms after the page move, not
				// when the task is posted.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(contentId);
					}
				}, 3000);// Delay for moving between the pages.

			} else {
				Intent videoWebLink = new Intent(mActivity, ProductVideoActivity.class);
				videoWebLink.putExtra("video_path", mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + hrefPath);
				if (mActivity.nativeReaderTinCanHandler != null)
					mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("video", hrefPath);
				// The result returns to the activity with request code 103 for video. Audio uses
				// 102.
				mActivity.startActivityForResult(videoWebLink, ReaderConstants.PRODUCT_RES_VIDEO);

			}

		}
		/*
		 * If the resource is Audio, open it on its page or launch the Audio activity.
		 */
		else if (resourceType.equalsIgnoreCase("Audio")) {
			if (!pageNumber.equalsIgnoreCase("-1")) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(contentId);
					}
				}, 3000); // Delay for moving between the pages.

			} else {
				Intent audioWebLink = new Intent(mActivity, ProductAudioActivity.class);
				audioWebLink.putExtra("audio_path", mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + hrefPath);
				try {
					audioWebLink.putExtra("audio_name", mActivity.formatName(hrefPath));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mActivity.nativeReaderTinCanHandler != null)
					mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("audio", hrefPath);
				mActivity.startActivityForResult(audioWebLink, ReaderConstants.PRODUCT_RES_AUDIO);

			}

		}
		/*
		 * If the resource is Image, launch web view pop up with the image for viewing.
		 */
		else if (resourceType.equalsIgnoreCase("Image")) {
			if (!pageNumber.equalsIgnoreCase("-1")) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(contentId);
					}
				}, 3000); // Delay for moving between the pages.

			} else {
				Intent onWebLink = new Intent(mActivity, WebViewPopUp.class);
				onWebLink.putExtra("LoadURL", "file://" + mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + hrefPath);
				mActivity.startActivity(onWebLink);
			}

		}

		/*
		 * If the resource is Web link, check for pageNumber if it is not -1, if so switch to the corresponding page and then open the content note there.
		 * If not, Check hrefPath if it starts with http or www, then open the link on web pop up.
		 */
		else if (resourceType.equalsIgnoreCase("Web Link")) {

			if (!pageNumber.equalsIgnoreCase("-1")) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(contentId);
					}
				}, 3000); // Delay for moving between the pages.

			} else if (hrefPath.startsWith("http") || hrefPath.startsWith("www")) {
				Intent onWebLink = new Intent(mActivity, WebViewPopUp.class);
				onWebLink.putExtra("LoadURL", hrefPath);
				mActivity.startActivity(onWebLink);
			}
		} else if (resourceType.equalsIgnoreCase("Animation")) {
			Intent onWebLink = new Intent(mActivity, WebViewPopUp.class);
			onWebLink.putExtra("LoadURL", "file:///" + mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + hrefPath);
			onWebLink.putExtra("resourceTitle", title);
			mActivity.startActivity(onWebLink);
		} else {
			// If the current fragment already has this content ID's transaction, the note opens at
			// once. Otherwise the code waits 5000 ms for the page to load. Both paths need a page
			// number other than "-1".
			boolean isTransactionAvialable = mActivity.getCurrentFragment().isTransactionPresent(contentId);
			if (isTransactionAvialable) {
				if (!pageNumber.equalsIgnoreCase("-1")) {
					new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(contentId);
				}
			} else {
				if (!pageNumber.equalsIgnoreCase("-1")) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(contentId);
						}
					}, 5000); // Delay for moving between the pages.
				}
			}
		}
	}
}
