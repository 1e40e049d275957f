/*
 * Turns a per-tenant configuration map into reader feature flags. setValues finds the sub-map
 * stored under the current tenant name, reads each feature's "enabled" value and parses it as a
 * boolean into a private flag with a getter. The static helpers do the map walking, and
 * isVisibleForLoginType with containsLoginType check a list against the login type taken from
 * shared preferences. The Activity constructor overwrites the static sharedPreference and
 * LoginType, and getInstance returns a separate lazily built object from the private constructor.
 * Helper failures are caught and printed, so flags fall back to false.
 */
package com.telraria.magicbox.reader.managers;

import android.app.Activity;
import android.content.SharedPreferences;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TenantReaderManager {

	/**
	 * Assigned only by getInstance; an object from the public constructor is never stored here.
	 */
	public static TenantReaderManager instance = null;
	public static SharedPreferences sharedPreference = null;
	public static String LoginType = null;
	public Map<String, Object> readerValues = null;
	private boolean isTextToSpeechVisible;
	private boolean isDrawingToolVisible;
	private boolean isDefineVisible;
	private boolean isGoogleVisible;
	private boolean isWikipediaVisible;
	private boolean isThumbnailVisible;
	private boolean isPollViewVisible;
	private boolean isAudioRecordingVisible;
	private boolean isReaderPageLoaderVisible;
	private boolean isPageLevelAudioRecordingVisible;
	private boolean isReaderOnTapNoteVisible;
	private boolean isReaderCreateNoteVisible;
	private boolean isReaderCreateHighlightVisible;
	private boolean isReaderReadSpeakerVisible;
	private boolean isReaderSearchVisible;
	/**
	 * Holds the last map given to the constructor or to setValues.
	 */
	public Map<String, Object> JsonReader = null;
	public Activity mActivity;
	public boolean isNotificationsVisible;
	
	private TenantReaderManager() {
	}

	/**
	 * Each call replaces the static LoginType, so the last construction decides the result of
	 * containsLoginType for every caller.
	 */
	public TenantReaderManager(Activity act, Map<String, Object> json) {

		this.mActivity = act;
		JsonReader = json;
		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreference = act.getSharedPreferences(
				act.getString(R.string.sp_auto_login), 0);
		// This is null when the preference has no "type" entry. containsLoginType then returns false.
		LoginType = sharedPreference.getString("type", null);

	}

	public static TenantReaderManager getInstance() {
		if (instance == null)
			instance = new TenantReaderManager();

		return instance;

	}

	/**
	 * A flag ends up false when the tenant entry, the feature key or its "enabled" entry is
	 * missing, or when the value is any text other than "true" in any case. For example, "TRUE"
	 * gives true and "yes" gives false.
	 */
	public void setValues(Map<String, Object> map) {
		try {
			JsonReader = map;

			hashMapper(map, "textToSpeech");

			isTextToSpeechVisible = Boolean.parseBoolean(hashMapper(map,
					"textToSpeech"));

			isDrawingToolVisible = Boolean.parseBoolean(hashMapper(map,
					"Drawing"));

			isDefineVisible = Boolean.parseBoolean(hashMapper(map, "Define"));

			isGoogleVisible = Boolean.parseBoolean(hashMapper(map, "Google"));
			isWikipediaVisible = Boolean.parseBoolean(hashMapper(map,
					"Wikipedia"));
			isThumbnailVisible = Boolean.parseBoolean(hashMapper(map,
					"Thumbnail"));
			isAudioRecordingVisible = Boolean.parseBoolean(hashMapper(map,
					"AudioRecording"));
			isReaderPageLoaderVisible =  Boolean.parseBoolean(hashMapper(map,
					"ReaderPageLoader"));
			isPageLevelAudioRecordingVisible = Boolean.parseBoolean(hashMapper(
					map, "PageLevelAudioRecording"));

			isReaderOnTapNoteVisible = Boolean.parseBoolean(hashMapper(map,
					"OnTapNote"));

			isReaderCreateNoteVisible = Boolean.parseBoolean(hashMapper(map,
					"createNote"));
				isReaderCreateHighlightVisible = Boolean.parseBoolean(hashMapper(
					map, "createHighlight"));
			isReaderReadSpeakerVisible = Boolean.parseBoolean(hashMapper(map,
					"ReadSpeaker"));
			isReaderSearchVisible = Boolean.parseBoolean(hashMapper(map,
					"Search"));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns "false" when the tenant entry is missing or is not a HashMap, because the exception
	 * is caught, and also when no entry matches key. It returns null when the matching feature map
	 * has no "enabled" entry; Boolean.parseBoolean reads that null as false.
	 */
	public static String hashMapper(Map<String, Object> map, String key)
			throws ParseException {
		String isEnabled = "false";
		try {
			for (Iterator<Map.Entry<String, Object>> it = ((HashMap<String, Object>) map
					.get(PersistenceManager.getTenantDetails("tenantName")))
					.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Object> pair = it.next();
				if (pair.getKey().equals(key)) {
					isEnabled = TenantReaderManager.getValueOf(
							(HashMap<String, Object>) pair.getValue(),
							"enabled");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEnabled;
	}

	/**
	 * Returns the toString of the value under key. It returns null if key is absent, if map is not
	 * a HashMap, or if that value is null, since the exception is caught. For example, {"enabled":
	 * true} gives "true".
	 */
	public static String getValueOf(Map<String, Object> map, String key) {
		String isEnabled = null;
		try {
			for (Iterator<Map.Entry<String, Object>> it = ((HashMap<String, Object>) map)
					.entrySet().iterator(); it.hasNext();) {

				Map.Entry<String, Object> pair = it.next();

				if (pair.getKey().equals(key)) {

					isEnabled = pair.getValue().toString();
					System.out.println("isEnabled" + isEnabled);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEnabled;
	}

	/**
	 * True only when the value under key is an ArrayList holding the stored login type; a value of
	 * any other List type gives false.
	 */
	public static boolean isVisibleForLoginType(Map<String, Object> map, String key) {

		boolean isNotificationVisible = false;

		try {

			for (Iterator<Map.Entry<String, Object>> it = ((HashMap<String, Object>) map)
					.entrySet().iterator(); it.hasNext();) {

				Map.Entry<String, Object> pair = it.next();

				if (pair.getKey().equals(key)) {

					System.out.println(pair.getValue());

					if (pair.getValue() instanceof ArrayList) {

						isNotificationVisible = containsLoginType((ArrayList) pair
								.getValue());

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return isNotificationVisible;
	}

	/**
	 * Elements are compared with String.equals, so non-String elements never match. An empty list
	 * gives false, and a null LoginType throws on the first element, which is caught and gives
	 * false.
	 */
	public static boolean containsLoginType(ArrayList arrayList) {

		boolean isvisible = false;

		try {

			for (int j = 0; j < arrayList.size(); j++) {

				if (LoginType.equals(arrayList.get(j))) {

					System.out.println("logintype is" + arrayList.get(j));
					isvisible = true;

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isvisible;
	}



	public boolean isTextToSpeechVisible() {
		return isTextToSpeechVisible;
	}

	public boolean isDrawingToolVisible() {
		return isDrawingToolVisible;
	}

	public boolean isDefineVisible() {
		return isDefineVisible;
	}

	public boolean isGoogleVisible(){
		return isGoogleVisible;
	}
	
	public boolean isWikipediaVisible(){
		return isWikipediaVisible;
	}

	public boolean isAudioRecordingVisible(){
		return isAudioRecordingVisible;
	}
	
	public boolean ReaderPageLoaderVisible(){
		return isReaderPageLoaderVisible;
	}
	
	public boolean isPageLevelAudioRecordingVisible(){
		
		return isPageLevelAudioRecordingVisible;	
	}
	
	public boolean isReaderCreateNoteVisible(){
		
		return isReaderCreateNoteVisible;	
	}
	
	public boolean isReaderCreateHighlightVisible(){
		
		return isReaderCreateHighlightVisible;	
	}
	
	public boolean isReaderOnTapNoteVisible(){
		
		return isReaderOnTapNoteVisible;	
	}
	
	public boolean isReaderReadSpeakerVisible(){
		
		return isReaderReadSpeakerVisible;	
	}
	
	public boolean isReaderSearchVisible(){
		
		return isReaderSearchVisible;	
	}

	public boolean isThumbnailVisible() {
		return true;
	}


}
