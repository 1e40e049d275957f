package com.telraria.magicbox.reader.contentNotes.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderPageAudioRecorder {

	public String audioFileSystemPath;
	private String audioName, pageTitle, objectID, recordingType, recDuration;
	private String audioFilePath, productID;
	private int timerCount;
	/**
	 * Ticks of the one-second AudioTimer before recording stops on its own: default 60 * 2 + 2 =
	 * 122. The first tick fires at once, so the stop comes about 121 seconds after start.
	 */
	private int audioRecMaxLength = 60 * 2 + 2;
	private LayoutInflater layoutInflater;
	private View readerAudioRecorderPopupView;
	public ImageButton closeImageButton;
	public PopupWindow recorderPopupWindow;
	public CheckBox startStopAudioRecordingCheckBox;
	public TextView recordingTextView;
	public Chronometer cmRecordTimer;
	private Timer audioRecTimer;
	private RelativeLayout submitButtonLayout;
	public Button submitRecButton;
	private ReaderLaunchActivity readerActivity;
	private MediaRecorder mediaRecorder;
	public static final int REQUEST_ID_AUDIO_PERMISSIONS = 1;
	public HashMap<String, String> teacherRecInfoHashMap;

	/*
	 * This method initialize the Audio Recorder and makes it available for Audio Recording.
	 * This is common for both SRO/Reader and  Teacher Interaction.
	 * 1)Customized audio intent launched from the current activity i.e Reader Launch/SRO activity.
	 * 2)If the intent is launched from Teacher Interaction, then Audio Recording can not exceed the	
	 * recording duration set to the ebook (if duration is not present default duration is of 2 minutes)
	 * 3)The Audio Recorder pop up is draggable.
	 * 4)In Teacher Interaction, we show the submit button.
	 * 5)Start/Stop checkbox, we register onCheckChange event to the checkbox, 
	 * which enables single checkbox interface to accomplish start/stop recording functionality
	 * 6)Close ImageButton, we register onClick event to the close imagebutton, 
	 * clicking on which invokes stopAudiorecording method
	 * 
	 */
	public PopupWindow getAudioRecorder(View rootView, ReaderLaunchActivity activity, final String productId, final String audio_name, final String objectId, String recordingType, HashMap<String, String> teacherRecInfoMap, String pageTitle) {

		readerActivity = activity;
		objectID = objectId;
		this.recordingType = recordingType;
		this.teacherRecInfoHashMap = teacherRecInfoMap;
		this.pageTitle = pageTitle;
		// recDuration is in whole minutes. For example, "3" gives 3 * 60 + 2 = 182 ticks. A
		// missing or empty value keeps the default, and a non-numeric value makes Integer.valueOf
		// throw. teacherRecInfoMap itself must be non-null.
		recDuration = teacherRecInfoMap.get("recDuration");
		if (recDuration != null && !recDuration.equals(""))
			audioRecMaxLength = Integer.valueOf(recDuration) * 60 + 2;

		layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		readerAudioRecorderPopupView = layoutInflater.inflate(R.layout.audio_recorder_popup, null);

		// The recorder popup.
		recorderPopupWindow = new PopupWindow(readerAudioRecorderPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// audioFilePath must be set before startAudioRecording and setBeanInfoData build file
		// paths from it.
		initAudioFilePathForUser(productId);
		// The view fields are null until initView runs, so the visibility and listener setup below
		// must come after it.
		initView();

		// recordingType must be non-null because equals is called on it here and in
		// stopAudiorecording.
		if (recordingType.equals(readerActivity.TEACHER_AUDIO_REC)) {
			submitButtonLayout.setVisibility(View.VISIBLE);
			submitRecButton.setVisibility(View.VISIBLE);
		} else {
			submitButtonLayout.setVisibility(View.GONE);
			submitRecButton.setVisibility(View.GONE);
		}

		/*
		 * Platform Indicator
		 */
		if (AppUtil.isChromebookEnvironment()) {
			// DP - action bar height + drag bar.
			recorderPopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, 0, (int) AppUtil.convertDpToPixel(140, activity)); // Showing
		} else if (readerActivity.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// center
			recorderPopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 50, (int) AppUtil.convertDpToPixel(140 + ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? activity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP) : 0), activity)); // Showing
		} else {
			// default
			// DP - action bar height + drag bar.
			recorderPopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 10, (int) AppUtil.convertDpToPixel(140 + ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? activity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP) : 0), activity)); // Showing
		}

		// Dragging works through touches on the popup's root view, so child views that consume
		// touches will not drag it.
		PopupDragUtility dragUtility = new PopupDragUtility(readerActivity, recorderPopupWindow);
		readerAudioRecorderPopupView.setOnTouchListener(dragUtility);

		audioName = audio_name;
		productID = productId;

		/*
		 * onCheckChange event registered to the check box, which enables start/stop of the Audio Recording functionality
		 */
		startStopAudioRecordingCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked starts a recording. Unchecked finishes it with isStopped = true, which
				// saves it and opens the player.
				if (isChecked) {
					cmRecordTimer.setBase(SystemClock.elapsedRealtime());
					cmRecordTimer.start();
					recordingTextView.setVisibility(View.VISIBLE);
					startStopAudioRecordingCheckBox.setText(R.string.recorder_finish_recording);
					startAudioRecording(audioName);
				} else {
					// Dismissing runs the OnDismissListener below, which clears the activity's
					// references to this recorder.
					recorderPopupWindow.dismiss();
					cmRecordTimer.stop();
					cmRecordTimer.setBase(SystemClock.elapsedRealtime());
					try {
						stopAudiorecording(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					recorderPopupWindow = null;
				}
			}
		});

		/*
		 * Click on Close ImageButton stops the Audio Recording
		 */
		closeImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button stops with isStopped = false, so no database row is written and
				// no player is shown.
				recorderPopupWindow.dismiss();
				cmRecordTimer.stop();
				cmRecordTimer.setBase(SystemClock.elapsedRealtime());
				try {
					stopAudiorecording(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Clearing these activity fields lets a later request build a fresh recorder and popup.
		recorderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				readerActivity.audioRecPopupWindow = null;
				readerActivity.readerAudioRecorder=null;
			}
		});
		return recorderPopupWindow;
	}

	/*
	 * This method cancels Audio Recording
	 */
	public void cancelAudioRecording() {
		cmRecordTimer.stop();
		cmRecordTimer.setBase(SystemClock.elapsedRealtime());
		try {
			stopAudiorecording(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * initialize the Audio Record View.
	 */
	private void initView() {
		cmRecordTimer = (Chronometer) readerAudioRecorderPopupView.findViewById(R.id.cmtimeaudiorecord);
		closeImageButton = (ImageButton) readerAudioRecorderPopupView.findViewById(R.id.ply_close_btn);
		startStopAudioRecordingCheckBox = (CheckBox) readerAudioRecorderPopupView.findViewById(R.id.startStopRecordChkBox);
		recordingTextView = (TextView) readerAudioRecorderPopupView.findViewById(R.id.recordingText);
		submitRecButton = (Button) readerAudioRecorderPopupView.findViewById(R.id.submitRecButton);
		submitButtonLayout = (RelativeLayout) readerAudioRecorderPopupView.findViewById(R.id.submitButtonLayout);
	}

	/*
	 * Initialize the fields of ContentAudioPageDataBean with the previously set values and returns the bean.
	 */
	private ContentAudioPageDataBean setBeanInfoData() {

		ContentAudioPageDataBean contentAudioPageDataBean = new ContentAudioPageDataBean();
		// The data bean describes a new, unsynced local recording: no checksum, no download path,
		// not dirty, not submitted.
		contentAudioPageDataBean.setActionType("INSERT");
		contentAudioPageDataBean.setFileChecksum("");
		contentAudioPageDataBean.setFileDownloadPath("");
		contentAudioPageDataBean.setFileLocalPath(audioFilePath + File.separator + audioName + ".wav");
		contentAudioPageDataBean.setIsDirty("false");
		contentAudioPageDataBean.setObjectID(objectID);
		contentAudioPageDataBean.setPageTitle(pageTitle);
		contentAudioPageDataBean.setProductID(productID);
		// Resource type "1" marks page audio. Every other recording type, including teacher audio,
		// is stored as "2".
		if (recordingType.equals(readerActivity.PAGE_AUDIO_REC)) {
			contentAudioPageDataBean.setResourceType("1");
		} else {
			contentAudioPageDataBean.setResourceType("2");
		}
		contentAudioPageDataBean.setTransactionID("");
		contentAudioPageDataBean.setUserID(MagicBoxApp.loginDetails.getUserName());

		/*
		 * Setting the Hotspot ID and transaction ID 
		 */
		contentAudioPageDataBean.setHotspotId(teacherRecInfoHashMap.get("hotSpotID"));
		// This replaces the empty transaction ID set above.
		contentAudioPageDataBean.setTransactionID(teacherRecInfoHashMap.get("transactionId"));
		contentAudioPageDataBean.setStatus("NOTSUBMIT");
		contentAudioPageDataBean.setIsSubmitted("false");

		return contentAudioPageDataBean;
	}

	/*
	 * This method initializes User and product specific directory 
	 * into which the audio file is recorded.
	 */
	private void initAudioFilePathForUser(final String product_id) {

		// The path has the form <external
		// storage>/Android/data/<package>/content/en/<productId>/userdata/<user name>/audio.
		audioFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android/data" + File.separator + MagicBoxApp.appContext.getPackageName() + File.separator + "content" + File.separator + "en" + File.separator + product_id + File.separator + "userdata" + File.separator + MagicBoxApp.loginDetails.getUserName() + File.separator + "audio";

		File file = new File(audioFilePath);
		if (!file.exists()) {
			// mkdirs also creates any missing parent folders.
			file.mkdirs();
		}
	}

	/*
	 * Start Audio Recording
	 */
	public void startAudioRecording(String fileName) {

		AudioTimer audioTimer = new AudioTimer();
		audioRecTimer = new Timer();
		// The first tick runs immediately, then once per second on the Timer's background thread.
		audioRecTimer.scheduleAtFixedRate(audioTimer, 0, 1000);

		audioFileSystemPath = audioFilePath + File.separator + fileName + ".wav";
		mediaRecorder = new MediaRecorder();
		// MediaRecorder requires this order. The source comes first, the output format before the
		// encoder and output file, and prepare before start.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setOutputFile(audioFileSystemPath);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
			// A recorder that cannot be prepared cannot start, so the recorder closes as its close
			// button closes it: the timer is cancelled and the recorder released.
			recorderPopupWindow.dismiss();
			cancelAudioRecording();
			return;
		}
		// The chronometer is restarted so it counts from the moment the recorder starts.
		cmRecordTimer.setBase(SystemClock.elapsedRealtime());
		cmRecordTimer.start();
		mediaRecorder.start();
	}

	/*
	 * Counts recorded seconds and stops the recording once the maximum length is reached.
	 */
	class AudioTimer extends TimerTask {
		public void run() {
			timerCount++;
			// The exact equality check works because timerCount only grows by one per tick and is
			// reset to 0 on every stop.
			if (timerCount == audioRecMaxLength) {
				readerActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A stop or close made by the user before this ran has released the recorder.
						if (mediaRecorder == null)
							return;
						recorderPopupWindow.dismiss();
						cmRecordTimer.stop();
						cmRecordTimer.setBase(SystemClock.elapsedRealtime());
						try {
							stopAudiorecording(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						recorderPopupWindow = null;
					}
				});
			}
		}
	}

	/*
	 * Stop Audio Recording Stores the Transaction details in the DB and launches the Audio Player to play recorded audio
	 */
	public void stopAudiorecording(boolean isStopped) throws Exception {

		// The timer is cancelled first so that no further tick can trigger a second stop while
		// this one runs.
		if (audioRecTimer != null)
			audioRecTimer.cancel();
		timerCount = 0;
		cmRecordTimer.stop();
		cmRecordTimer.setBase(SystemClock.elapsedRealtime());
		try {
			// The database row is written before the recorder is stopped. A recording type other
			// than page or teacher audio is neither stored nor played.
			if (isStopped && recordingType.equals(readerActivity.PAGE_AUDIO_REC)) {
				AudioAnnotationsDBHandler.getInstance(readerActivity).insertPageAudioData(setBeanInfoData());
				readerActivity.audioPageDataBeansArrayList.add(objectID);
				readerActivity.checkAudioPlayButtonVisibility();
			} else if (isStopped && recordingType.equals(readerActivity.TEACHER_AUDIO_REC)) {
				AudioAnnotationsDBHandler.getInstance(readerActivity).insertTeacherAudioData(setBeanInfoData());
				readerActivity.audioTeacherRecDataBeansArrayList.add(teacherRecInfoHashMap.get("hotSpotID"));
				// setBeanInfoData builds a new bean on each call, so the map holds a different
				// object from the one inserted.
				readerActivity.teacherRecDataMap.put(teacherRecInfoHashMap.get("hotSpotID"), setBeanInfoData());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// mediaRecorder is null when recording never started or was already stopped, so
			// repeated stops skip this block.
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} finally {
					mediaRecorder.reset(); // clear recorder configuration
					mediaRecorder.release(); // release the recorder object
					// The recorder cannot be used after release, so the field is cleared, also
					// when stop throws because nothing was recorded.
					mediaRecorder = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (readerActivity != null) {
			if (isStopped && recordingType.equals(readerActivity.PAGE_AUDIO_REC)) {
				// Page audio clears the activity's hotspot, while teacher audio sets it to this
				// recording's hotspot before the player opens.
				readerActivity.hotSpotID = "";
				readerActivity.showAudioPlayerDialog(audioFileSystemPath, objectID, audioName, recordingType, teacherRecInfoHashMap);
			} else if (isStopped && recordingType.equals(readerActivity.TEACHER_AUDIO_REC)) {
				readerActivity.hotSpotID = teacherRecInfoHashMap.get("hotSpotID");
				readerActivity.showAudioPlayerDialog(audioFileSystemPath, objectID, audioName, recordingType, teacherRecInfoHashMap);
			}
		}
	}
}
