/*
 * Lets the reader write a new note, or edit or delete an existing one, on the current reader page,
 * and shows either as a sized dialog or full screen. All state it reads and changes lives on the
 * shared ReaderLaunchActivity.readerLaunchActivity instance; its toUpdateNoteObj decides the mode,
 * since non-null means editing. onCreate picks the theme, binds views through init, then reads
 * intent extras; save and delete, started from onClick, write through the offline database or the
 * page's web view and close the activity. Saving takes one of three paths: a text note handed to
 * the web view, a tap note built from extras and inserted directly, or an update of the existing
 * note.
 */
package com.telraria.magicbox.reader.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for close, delete and save; onClick routes by view id.
 */
public class ReaderAddNoteActivity extends BaseActivity implements OnClickListener{
	private ReaderLaunchActivity readerAct;
	private EditText noteTextView;
	private Button saveButton,closeButton,deleteButton;
	private TextView titleView;
	private String titleText =null;
	private boolean isOnTapNote;
	/**
	 * Boxed flag set in onCreate from whether a note was being edited; the close button uses it to
	 * decide whether to clear the shared note object.
	 */
	private Boolean isUpdate;
	private RelativeLayout noteLayout;
	public ReaderAddNoteActivity() {
	}
	/**
	 * The four items assigned in onCreate come from the parser's theme dictionary; a key that is
	 * not found leaves its item null.
	 */
	ThemeItem bgItem,boxItem,saveItem,closeItem,deleteItem,titleItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogs.e("--------------ReaderAddNoteActivity  onCreate -------------");
		// The theme must be chosen before super.onCreate; when portrait_only is false the activity
		// shows as a titleless dialog, otherwise it uses the full-screen app theme.
		if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){ 
			setTheme(R.style.DialogReaderNoteActivityTheme);
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		}else{
			setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);
		readerAct = ReaderLaunchActivity.readerLaunchActivity;
		// Runs inside a try so a missing parser or dictionary leaves the theme items null rather
		// than stopping creation.
		try {
			bgItem = readerAct.readerThemeParser.themeDict.get("Annotation_PopUp_Notes");
			closeItem = readerAct.readerThemeParser.themeDict.get("Annotation_CloseIcon");
			boxItem = readerAct.readerThemeParser.themeDict.get("Annotation_TextBox");
			titleItem = readerAct.readerThemeParser.themeDict.get("Annotation_Title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_reader_note);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		myToolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
		setSupportActionBar(myToolbar);
		readerAct = ReaderLaunchActivity.readerLaunchActivity;
		// init must run first because getIntentDataFromActivity changes titleView and
		// deleteButton, which init binds.
		init();
		getIntentDataFromActivity();
		closeButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// The ontapnote extra picks the tap-note path in saveNote when no note is being edited.
		final Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			isOnTapNote = extras.getBoolean("ontapnote");
		}
		// Edit mode: the existing body is prefilled, delete is enabled, and save stays disabled
		// until the text watcher sees a change.
		if(readerAct.toUpdateNoteObj!=null){
			isUpdate=true;
			try {
				saveButton.setEnabled(false);
				deleteButton.setEnabled(true);
				deleteButton.setTextColor(getResources().getColor(R.color.colorWhite));
				saveButton.setTextColor(getResources().getColor(R.color.color_black_oppocity_notes_text));
				String mNoteBody = readerAct.toUpdateNoteObj.getString("body_text");
				noteTextView.setText(mNoteBody);
				// Places the cursor after the last character of the loaded body.
				noteTextView.setSelection(mNoteBody.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{	
			isUpdate=false;
		}
		// Both isEnable branches do the same thing, so save is enabled only when the text holds a
		// character other than a plain space; for example "   " becomes "" after removal and
		// disables save, while a newline alone still enables it.
		noteTextView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				boolean isEnable=saveButton.isEnabled();
				if(s.toString().replace(" ", "").length()>0){
					if(isEnable){
						saveButton.setEnabled(true);
						try {
							saveButton.setTextColor(getResources().getColor(R.color.color_black_notes_text));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						saveButton.setEnabled(true);
						try {
							saveButton.setTextColor(getResources().getColor(R.color.color_black_notes_text));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{	
					if(isEnable){
						saveButton.setEnabled(false);
						try {
							saveButton.setTextColor(getResources().getColor(R.color.color_black_oppocity_notes_text));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						saveButton.setEnabled(false);
						try {
							saveButton.setTextColor(getResources().getColor(R.color.color_black_oppocity_notes_text));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}
	/**
	 * Initialization of all UI components
	 */
	public void init() {
		saveButton = (Button) findViewById(R.id.saveButton);
		closeButton=(Button)findViewById(R.id.imageviewClose);
		deleteButton=(Button)findViewById(R.id.textviewDelete);
		titleView=(TextView)findViewById(R.id.textviewTitle);
		noteTextView = (EditText) findViewById(R.id.edittext_note);
		noteLayout = (RelativeLayout) findViewById(R.id.noteLayout);
		// Delete stays hidden until getIntentDataFromActivity finds an ACTION extra.
		deleteButton.setVisibility(View.INVISIBLE);
		titleView.setText(getResources().getString(R.string.text_notes_add));
		// In dialog mode the window takes its height and width from integer resources read as dp
		// and converted to pixels.
		if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){ 
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes(); 
			layoutParams.height =(int)dipToPixels(getResources().getInteger(R.integer.Notes_dialog_height)); 
			layoutParams.width =(int)dipToPixels(getResources().getInteger(R.integer.Notes_dialog_width)); 
			getWindow().setAttributes(layoutParams);
			closeButton.setVisibility(View.VISIBLE);
		}else{
			// Full-screen mode pins save to the parent's right edge; setMargins takes raw pixels,
			// not dp.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0,25,40,25);
			saveButton.setLayoutParams(params);
			closeButton.setVisibility(View.VISIBLE);
		}
		noteTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus) {
					 // Forces the soft keyboard open whenever the note field gains focus.
					 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				 }
			}
		});
		noteTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				noteTextView.setCursorVisible(true);      
				UIUtil.showSoftKeyboard(noteTextView);
			}
		});
	}
	/******************
	 * Method Name : setPopUpTheme(); 
	 * Purpose     : to set theme for activity 
	 *****************/
	public void setPopUpTheme() {
		// Theme images load asynchronously from the parser's image folder plus each file name; a
		// null item or a colour that Color.parseColor rejects stops the remaining styling in the
		// catch.
		try {
			String bgImage=bgItem.getElementImage().getNormalImage();
			
			String cl_btnImage=closeItem.getElementImage().getNormalImage();
			AppUtil.loadBitmapAsynchronously(null,closeButton,readerAct.readerThemeParser.imagesPath+cl_btnImage);
			String dleImage=deleteItem.getElementImage().getDisabledImage();
			AppUtil.loadBitmapAsynchronously(null,deleteButton,readerAct.readerThemeParser.imagesPath+dleImage);
			String saveImage=saveItem.getElementImage().getDisabledImage();
			AppUtil.loadBitmapAsynchronously(null,saveButton,readerAct.readerThemeParser.imagesPath+saveImage);
			
			String boxBgColor=boxItem.getBackgroundColor().getNormalColor();
			noteTextView.setBackgroundColor(Color.parseColor(boxBgColor));
			String boxtxtColor=boxItem.getTextColor().getNormalColor();
			noteTextView.setTextColor(Color.parseColor(boxtxtColor));
			String saveColor=saveItem.getTextColor().getNormalColor();
			saveButton.setTextColor(Color.parseColor(saveColor));
			String deleteColor=deleteItem.getTextColor().getDisabledColor();
			deleteButton.setTextColor(Color.parseColor(deleteColor));
			String titleColor=titleItem.getTextColor().getNormalColor();
			titleView.setTextColor(Color.parseColor(titleColor));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/******************
	 * Method Name : getIntentDataFromActivity(); 
	 * Purpose     : to get the to determine notes mode whether its edit or create and change the title accordingly , delete is visible if notes is in edit mode
	 *****************/
	private void getIntentDataFromActivity() {
		Bundle bundle = this.getIntent().getExtras();
		// Any non-null ACTION value switches to the edit title and shows delete; the value itself
		// is not used.
		titleText = bundle.getString("ACTION");
		if (titleText != null) {
			titleView.setText(getResources().getString(R.string.text_notes_edit));
			deleteButton.setVisibility(View.VISIBLE);
		}
	}
	/******************
	 * Method Name : onBackPressed(); 
	 * Purpose     :  to close the notes activity 
	 *****************/
	@Override
	public void onBackPressed() {
		// After the default back handling, focus and cursor are reset and the keyboard is hidden.
		super.onBackPressed();
		noteTextView.requestFocus();
		noteTextView.setCursorVisible(false);
		UIUtil.hideSoftKeyboard(this);
	}
	/**
	 * Converts dp to pixels with the display density, e.g. 300 dp at density 2.0 gives 600 px.
	 */
	public float dipToPixels(float dipValue) {
		Resources resources = getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,resources.getDisplayMetrics());
	}
	/******************
	 * Method Name : saveNote(); 
	 * Purpose     : to save the added note . 
	 *****************/
	public void saveNote() {
		// Text of 1000 characters or more shows an alert and keeps the activity open; 999 passes.
		// Text that is blank after trim returns silently, also without closing.
		if(noteTextView.getText().toString().length()>=1000){
			UIUtil.showAlertDialog(ReaderAddNoteActivity.this, -1,AppUtil.getStringResourceByName(R.string.app_name),AppUtil.getStringResourceByName(R.string.note_text_lenght_msg), null, null, null, null, null,AppUtil.getStringResourceByName(R.string.text_ok), false);
			return;
		}else if(noteTextView.getText().toString().trim().length()<1){
			return;
		}
		// With no note being edited this is a new note; otherwise the shared object is updated in
		// place.
		if(readerAct.toUpdateNoteObj==null){
			if(!isOnTapNote){
				// A new text note gets one generated id under both transactionId and id, then the
				// web view receives the trimmed body URL-encoded along with that object.
				readerAct.toUpdateNoteObj = new JSONObject();
				try {
					String idNote = AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());
					readerAct.toUpdateNoteObj.put("transactionId", idNote);
					readerAct.toUpdateNoteObj.putOpt("id", idNote);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				readerAct.getCurrentFragment().readerWebView.startTextNote(URLEncoder.encode(noteTextView.getText().toString().trim()), readerAct.toUpdateNoteObj);
			}else{
				createAndSaveOntapnote();
			}
		}else{
			try {
				// Update stamps action, trimmed body, and the same formatted time for date and
				// modifyDate before writing to the offline database.
				readerAct.toUpdateNoteObj.put("action", "update");
				readerAct.toUpdateNoteObj.put("body_text", noteTextView.getText().toString().trim());
				SimpleDateFormat df = new SimpleDateFormat(AppConstants.DATE_FORMAT_2);
				Date date = new Date();
				readerAct.toUpdateNoteObj.putOpt("date",df.format(date));
				readerAct.toUpdateNoteObj.putOpt("modifyDate",df.format(date));
				readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(readerAct.toUpdateNoteObj);
				// Clearing the shared object means the next opening of this screen starts in
				// create mode.
				readerAct.toUpdateNoteObj=null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached on every path that passed the length checks, including after a JSON error or an
		// early return from createAndSaveOntapnote.
		finish();
	}
	
	/**
	 * Builds a tap-note record from intent extras and the current fragment, inserts it with type
	 * id "12", then draws and registers it on the page.
	 */
	private void createAndSaveOntapnote() {
		JSONObject toAddNote = new JSONObject();
		ReaderFragment fragment = readerAct.getCurrentFragment();
		SimpleDateFormat df;
		try {
			String idNote = AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());	
			df = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
			Date date = new Date();
			
			Bundle extras = this.getIntent().getExtras();
			
			// The page index is the fragment's pageIndex plus page_index minus one; e.g. pageIndex
			// 4 and page_index 2 give index 5, and object_id 6 below.
			int spineIndex = extras.getInt("page_index");
			String contentHref=readerAct.spineArrayList.get(fragment.pageIndex+spineIndex-1);
			
			toAddNote.putOpt("id", idNote);
			toAddNote.putOpt("type", "tapnote");
			toAddNote.putOpt("date", df.format(date));
			toAddNote.putOpt("index", (fragment.pageIndex + spineIndex - 1));
			toAddNote.putOpt("pageTitle", contentHref);
			toAddNote.putOpt("href", readerAct.contentDict.get(contentHref).getHref());
			toAddNote.putOpt("action", "insert");
			toAddNote.putOpt("body_text",noteTextView.getText().toString().trim());
			toAddNote.putOpt("content_id", readerAct.productID);
			// Index 0 of the returned array is used for X correction and index 1 for Y.
			double[] mPageHeightWidth = fragment.setPageHeightWidth();
			// page view mode 2, or mode 0 in landscape, shows two pages side by side
			if(readerAct.pageViewMode == 2  || (readerAct.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE))
			{
				// In two-page layouts half the width is passed when correcting the tapped X
				// coordinate; Y always uses the full height.
				toAddNote.put("coord_x",String.valueOf(fragment.onTapUtils.recorrectOnTapCoordX(extras.getFloat("coord_x"),(int) mPageHeightWidth[0]/2,(int) fragment.pageWidth)));
				toAddNote.put("coord_y",String.valueOf(fragment.onTapUtils.recorrectOnTapCoordY(extras.getFloat("coord_y"),(int) mPageHeightWidth[1],(int) fragment.pageHeight)));
			}
			else
			{
				toAddNote.put("coord_x",String.valueOf(fragment.onTapUtils.recorrectOnTapCoordX(extras.getFloat("coord_x"),(int) mPageHeightWidth[0],(int) fragment.pageWidth)));
				toAddNote.put("coord_y",String.valueOf(fragment.onTapUtils.recorrectOnTapCoordY(extras.getFloat("coord_y"),(int) mPageHeightWidth[1],(int) fragment.pageHeight)));
			}
			
			
			toAddNote.putOpt("creationDate",df.format(date));
			toAddNote.putOpt("modifyDate", df.format(date));
			toAddNote.putOpt("object_id", fragment.pageIndex+spineIndex);
			// A zero page dimension returns before the database insert, so nothing is saved, yet
			// saveNote still closes the activity.
			if(mPageHeightWidth[0]==0 || mPageHeightWidth[1]==0){
				return;
			}
			toAddNote.putOpt("tenant", PersistenceManager.getLoginDetails("tenantName"));
			toAddNote.putOpt("transactionId", idNote);
			toAddNote.putOpt("type_id", "12");
			toAddNote.putOpt("userName", PersistenceManager.getLoginDetails("userName"));
			// Once stored, the note gets its completed image, a span tag keyed by transactionId
			// with its coordinates, and an entry in the fragment's tap-note list.
			ReadOfflineDatabaseHandler.getInstance(readerAct).insertNoteForProductAndUser(toAddNote,new JSONArray(),"12");
			fragment.onTapUtils.setNoteCompletedImage(toAddNote);
			fragment.onTapUtils.createSpanTagForOnTapNote(toAddNote.optString("transactionId"),toAddNote.optString("coord_x"),toAddNote.optString("coord_y"));
			fragment.onTapUtils.addOnTapNote(spineIndex, toAddNote);
			System.out.println("-------createAndSaveOntapnote() jsonObj--------------"+toAddNote.toString());
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/******************
	 * Method Name :  deleteNote(); 
	 * Purpose     :  to delete the added note. 
	 *****************/
	public void deleteNote() {
		try {
			// Without a note being edited this returns inside the try, so finish is skipped and
			// the activity stays open.
			if(readerAct.toUpdateNoteObj==null){
				return;
			}
			// Deletion is sent as an update carrying action "delete" and a new modifyDate, with
			// the current trimmed text as body.
			readerAct.toUpdateNoteObj.put("action", "delete");
			readerAct.toUpdateNoteObj.put("body_text", noteTextView.getText().toString().trim());
			SimpleDateFormat df = new SimpleDateFormat(AppConstants.DATE_FORMAT_2);
			Date date = new Date();
			readerAct.toUpdateNoteObj.putOpt("modifyDate", df.format(date));
			readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(readerAct.toUpdateNoteObj);
			ReaderFragment fragment = readerAct.getCurrentFragment();
			try {
				// Type id "3" with type "notes" removes the highlight in the web view; "12" with
				// "tapnote" removes the tap icon. The inner try keeps missing keys from skipping
				// the refresh below.
				if(readerAct.toUpdateNoteObj.getString("type_id").equalsIgnoreCase("3") && readerAct.toUpdateNoteObj.getString("type").equalsIgnoreCase("notes"))
				{
					fragment.readerWebView.removeHighlightFor(readerAct.toUpdateNoteObj);
				}
				else if(readerAct.toUpdateNoteObj.getString("type_id").equalsIgnoreCase("12") && readerAct.toUpdateNoteObj.getString("type").equalsIgnoreCase("tapnote"))
				{
					fragment.onTapUtils.removeOnTapImageView(readerAct.toUpdateNoteObj);
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			// Reloads highlights, notes and tap notes for the shown page, and for pageIndex+1 only
			// when a second page's content is present.
			if(fragment.contentInfo!=null){
				fragment.highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID,PersistenceManager.getLoginDetails("userName"),fragment.pageIndex,false);
				fragment.notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, PersistenceManager.getLoginDetails("userName"), fragment.pageIndex,false);
				fragment.onTapNotesArray=readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.productID, PersistenceManager.getLoginDetails("userName"), fragment.pageIndex,false);
			}
			if(fragment.contentInfo2!=null){
				fragment.highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID,PersistenceManager.getLoginDetails("userName"),fragment.pageIndex+1,false);
				fragment.notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, PersistenceManager.getLoginDetails("userName"), fragment.pageIndex+1,false);
				fragment.onTapNotes2Array=readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.productID, PersistenceManager.getLoginDetails("userName"), fragment.pageIndex+1,false);
			}
			// Clearing the shared object returns the next opening to create mode.
			readerAct.toUpdateNoteObj=null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLogs.e("--------------  Orientaion Change -------------");
		// Closes the note screen on any configuration change delivered here, dropping unsaved
		// text.
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Close clears the shared note only in edit mode, so a new note's state is left as it was,
		// then removes the tap marker tagged "imageview".
		case R.id.imageviewClose:
			UIUtil.hideSoftKeyboard(this);
			try {
				if(isUpdate){
					readerAct.toUpdateNoteObj=null;
				}
				readerAct.getCurrentFragment().onTapUtils.removeOnTapImageView("imageview");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		// Delete and save hide the keyboard first; each method decides whether the activity
		// closes.
		case R.id.textviewDelete:
			UIUtil.hideSoftKeyboard(this);
			deleteNote();
			break;
		case R.id.saveButton:
			UIUtil.hideSoftKeyboard(this);
			saveNote();
			break;
		default:
			break;
		}
	}	
}
