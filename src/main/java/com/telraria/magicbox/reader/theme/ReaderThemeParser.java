/*
 * Loads reader theme definitions from JSON into a shared map keyed by element name, then applies
 * them to reader views, menu items and toolbars, or turns them into file URLs for page icons.
 * initializeContentThemeData must run first. It parses the book's theme file and then the bundled
 * ReaderThemeLocal.json asset into the static themeDict, and asset entries replace same-named
 * earlier ones. Every other method looks up one or more element names in that map. It then joins
 * the chosen state's image name to imagesPath or parses its colour string, and pushes the result
 * onto a view. A failed lookup or parse is caught and printed, so the view keeps its previous look
 * or a bundled default path is returned.
 */
package com.telraria.magicbox.reader.theme;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderThemeParser {
	/**
	 * Static, so every parser instance and any class reading ReaderThemeParser.themeDict share one
	 * map; each constructor call replaces it with an empty map, dropping entries loaded by an
	 * earlier instance.
	 */
	public static HashMap<String, ThemeItem> themeDict;
	/**
	 * Path of the theme JSON that initializeContentThemeData reads first.
	 */
	public String jsonPath;
	/**
	 * Holds the last JSON text read; after initialization it is the asset text, or whatever
	 * readFileData returned if the asset stream could not be opened.
	 */
	public String jsonStr;
	// For Teacher Recording Icon
	public String HotspId;
	/**
	 * Raw status record from the audio annotations database, expected as status and action joined
	 * by "#####", such as "SUBMIT#####INSERT".
	 */
	public String resultStr;
	/**
	 * Last path returned by getContentNoteTeacherRecordingImage(String).
	 */
	public String resultStrPath;
	/**
	 * Directory prefix joined directly to image names with nothing added between them, so "/t/"
	 * plus "a.png" gives "/t/a.png"; the prefix therefore needs its own trailing separator.
	 */
	public String imagesPath;

	/**
	 * Activity whose fields (highlight switch, SMIL and TTS buttons, product id, insert flag, its
	 * own parser) several methods read and style directly.
	 */
	ReaderLaunchActivity readerAct;

	public ReaderThemeParser(String jPath, String imgsPath,
			ReaderLaunchActivity rAct) {
		this.jsonPath = jPath;
		this.readerAct = rAct;
		this.imagesPath = imgsPath;
		// Because the map is cleared here, lookups return null until initializeContentThemeData
		// has filled it again.
		themeDict = new HashMap<String, ThemeItem>();

	}

	/**
	 * Parses two sources into themeDict in turn and returns true only when both parse without an
	 * exception; a failure in the first pass still lets the second run, but the result is then
	 * false.
	 */
	public boolean initializeContentThemeData() {
		boolean isLoaded;

		// Using local file.
		try {
			// Any read or JSON error from here on jumps to the catch and marks the first pass as
			// failed, skipping the rest of this file's entries.
			this.jsonStr = AppUtil.readFileData(jsonPath);
			JSONArray arrList = new JSONArray(jsonStr);
			for (int i = 0; i < arrList.length(); i++) {
				// optJSONObject returns null for array entries that are not objects, and those
				// entries are skipped.
				JSONObject obj = arrList.optJSONObject(i);
				if (obj != null) {
					ThemeItem item = new ThemeItem();
					// optString gives "" when ElementName is absent, so all such entries share the
					// "" key and the last one wins.
					String elementName = obj.optString("ElementName");
					item.setElementName(elementName);
					// Each block runs only when its key is present; optString with "" as fallback
					// stores "" for a missing state, so getters return an empty string rather than
					// null.
					if (obj.has("BackgroundColor")) {
						JSONObject bgObj = obj
								.optJSONObject("BackgroundColor");
						ThemeColor bgColor = new ThemeColor();
						bgColor.setNormalColor(bgObj.optString("Normal", ""));
						bgColor.setSelectedColor(bgObj
								.optString("Selected", ""));
						bgColor.setDisabledColor(bgObj.optString("Disabled", ""));
						item.setBackgroundColor(bgColor);
					}
					// TintColor is a plain string rather than an object with states, so only the
					// normal colour is filled.
					if (obj.has("TintColor")) {
						
						ThemeColor tColor = new ThemeColor();
						tColor.setNormalColor(obj.optString("TintColor", ""));
						
						item.setTintColor(tColor);
					}
					if (obj.has("TextColor")) {
						JSONObject txObj = obj.optJSONObject("TextColor");
						ThemeColor txColor = new ThemeColor();
						txColor.setNormalColor(txObj.optString("Normal", ""));
						txColor.setSelectedColor(txObj.optString("Selected", ""));
						txColor.setDisabledColor(txObj.optString("Disabled", ""));
						item.setTextColor(txColor);
					}
					if (obj.has("Image")) {
						JSONObject txObj = obj.optJSONObject("Image");
						ThemeImage elemImage = new ThemeImage();
						elemImage.setNormalImage(txObj.optString("Normal",
								""));
						elemImage.setSelectedImage(txObj.optString(
								"Selected", ""));
						elemImage.setDisabledImage(txObj.optString("Disabled",
								""));
						item.setElementImage(elemImage);
					}
					// put replaces any item already stored under the same element name.
					themeDict.put(item.getElementName(), item);
				} // Add in Dict
			} // For
			isLoaded = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			isLoaded = false;
		}

		// Using asset file.
		try {
			// Second pass over the bundled asset; its entries overwrite first-pass entries with
			// the same ElementName, so for those elements the asset values win.
			this.jsonStr = "";
			jsonStr = AppUtil
					.readFileData("file:///android_asset/ReaderThemeLocal.json");
			try {
				// When the asset stream opens, its bytes decoded as UTF-8 replace the text from
				// readFileData; on IOException jsonStr keeps the readFileData result and parsing
				// goes on with it.
				InputStream is = MagicBoxApp.appContext.getAssets().open(
						"ReaderThemeLocal.json");
				// The buffer is sized by available() and filled by one read call.
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				jsonStr = new String(buffer, "UTF-8");
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			JSONArray arrList = new JSONArray(jsonStr);
			for (int i = 0; i < arrList.length(); i++) {
				JSONObject obj = arrList.optJSONObject(i);
				if (obj != null) {
					ThemeItem item = new ThemeItem();
					String elementName = obj.optString("ElementName");
					item.setElementName(elementName);
					if (obj.has("BackgroundColor")) {
						JSONObject bgObj = obj
								.optJSONObject("BackgroundColor");
						ThemeColor bgColor = new ThemeColor();
						bgColor.setNormalColor(bgObj.optString("Normal", ""));
						bgColor.setSelectedColor(bgObj
								.optString("Selected", ""));
						bgColor.setDisabledColor(bgObj.optString("Disabled", ""));
						item.setBackgroundColor(bgColor);
					}
					if (obj.has("TintColor")) {
						ThemeColor tColor = new ThemeColor();
						tColor.setNormalColor(obj.optString("TintColor", ""));
						item.setTintColor(tColor);
					}
					if (obj.has("TextColor")) {
						JSONObject txObj = obj.optJSONObject("TextColor");
						ThemeColor txColor = new ThemeColor();
						txColor.setNormalColor(txObj.optString("Normal", ""));
						txColor.setSelectedColor(txObj.optString("Selected", ""));
						txColor.setDisabledColor(txObj.optString("Disabled", ""));
						item.setTextColor(txColor);
					}
					if (obj.has("Image")) {
						JSONObject txObj = obj.optJSONObject("Image");
						ThemeImage elemImage = new ThemeImage();
						elemImage.setNormalImage(txObj.optString("Normal",
								""));
						elemImage.setSelectedImage(txObj.optString(
								"Selected", ""));
						elemImage.setDisabledImage(txObj.optString("Disabled",
								""));
						item.setElementImage(elemImage);
					}
					themeDict.put(item.getElementName(), item);
				} // Add in Dict
			} // For-Loop
			// Reached only if the asset parse succeeded, so the result now depends on the first
			// pass alone.
			return isLoaded;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Control comes here so return false
		return false;
	}

	/**
	 * Loads the selected or normal image of elemName onto a Button, passed in the second argument
	 * of loadBitmapAsynchronously with null in the first. A missing element or Image entry throws
	 * inside the try and leaves the button as it was.
	 */
	public void setUpReaderButtonThemeForState(Button btn,
			String elemName, boolean isSelected) {
		try {
			ThemeItem item = ReaderThemeParser.themeDict
					.get(elemName);
			if (isSelected) {
				String selectedImage = item.getElementImage()
						.getSelectedImage();
				UIUtil.loadBitmapAsynchronously(null, btn, imagesPath
						+ selectedImage);
			} else {
				String normalImage = item.getElementImage().getNormalImage();
				UIUtil.loadBitmapAsynchronously(null, btn,
						imagesPath + normalImage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same as the Button overload, but the ImageButton goes in the first argument and null in the
	 * second.
	 */
	public void setUpReaderImageButtonThemeForState(
			ImageButton imgBtn, String elemName,
			boolean isSelected) {
		try {
			ThemeItem item = ReaderThemeParser.themeDict
					.get(elemName);
			if (isSelected) {
				String selectedImage = item.getElementImage()
						.getSelectedImage();
				UIUtil.loadBitmapAsynchronously(imgBtn, null, imagesPath
						+ selectedImage);
			} else {
				String normalImage = item.getElementImage().getNormalImage();
				UIUtil.loadBitmapAsynchronously(imgBtn, null, imagesPath
						+ normalImage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Both states show drawableId as the top compound drawable; selection only changes the
	 * typeface, bold when selected and normal otherwise.
	 */
	public void setUpReaderButtonThemeForState(Button btn,
			int tabIndex, int drawableId, boolean isSelected) {
		try {
			ThemeItem item = ReaderThemeParser.themeDict
					.get(drawableId);
			if (isSelected) {
				btn.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
				
				btn.setTypeface(null, Typeface.BOLD);

			} else {
				btn.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
				
				btn.setTypeface(null, Typeface.NORMAL);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the tab at tabIndex to the drawable resource drawableId in both states; if there is no
	 * tab at that index, getTabAt returns null and the resulting exception is caught.
	 */
	public void setUpReaderButtonThemeForState(TabLayout tabs, int tabIndex,
			int drawableId, boolean isSelected) {
		try {
			ThemeItem item = ReaderThemeParser.themeDict
					.get(drawableId);
			if (isSelected) {
				tabs.getTabAt(tabIndex).setIcon(
						MagicBoxApp.appContext.getResources().getDrawable(
								drawableId));

			} else {
				tabs.getTabAt(tabIndex).setIcon(
						MagicBoxApp.appContext.getResources().getDrawable(
								drawableId));

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only three element names are handled; any other name leaves the menu item untouched.
	 */
	public void setUpReaderHeaderThemeForState(MenuItem itemMenu,
			String elementName) {
		if (elementName.equals("Header_Search")) {
			try {
				ThemeItem item = ReaderThemeParser.themeDict
						.get(elementName);
				String normalImage = item.getElementImage().getNormalImage();
				// The search icon is the only header icon loaded from the theme directory, decoded
				// by Drawable.createFromPath from imagesPath plus the normal image.
				itemMenu.setIcon(Drawable.createFromPath(imagesPath
						+ normalImage));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (elementName.equals("Header_Help_Button")) {
			try {
				// The theme lookup and getNormalImage run before the bundled icon is set, so
				// without a Header_Help_Button entry that has an Image, the exception skips
				// setIcon and the icon stays as it was.
				ThemeItem item = ReaderThemeParser.themeDict
						.get(elementName);
				String normalImage = item.getElementImage().getNormalImage();
				itemMenu.setIcon(R.drawable.reader_help_normal);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (elementName.equals("Header_Settings_Button_Tablet")) {
			try {
				// Same rule as the help button: the bundled settings icon is applied only when the
				// theme has this element with an Image.
				ThemeItem item = ReaderThemeParser.themeDict
						.get(elementName);
				String normalImage = item.getElementImage().getNormalImage();
				itemMenu.setIcon(R.drawable.reader_settings_normal);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Needs both BackgroundColor and TextColor on Drawer_Segmented_Buttons. Color.parseColor
	 * accepts forms such as "#RRGGBB", and an empty or unparseable string throws. Since the
	 * background is set first, a bad text colour leaves the new background with the old text
	 * colour.
	 */
	public void setUpSegmentThemeForState(Button btn, boolean isSelected) {
		try {
			ThemeItem item = ReaderThemeParser.themeDict
					.get("Drawer_Segmented_Buttons");
			if (isSelected) {
				btn.setBackgroundColor(Color.parseColor(item
						.getBackgroundColor().getSelectedColor()));
				btn.setTextColor(Color.parseColor(item.getTextColor()
						.getSelectedColor()));

			} else {
				btn.setBackgroundColor(Color.parseColor(item
						.getBackgroundColor().getNormalColor()));
				btn.setTextColor(Color.parseColor(item.getTextColor()
						.getNormalColor()));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setUpReaderBaseDesign() {
	}

	public void setUpActionBarOverFlowDesign() {
	}

	/**
	 * Wraps the toolbar's overflow icon and tints a mutated copy, so the tint does not spread to
	 * other drawables sharing the same constant state; does nothing when the toolbar has no
	 * overflow icon.
	 */
	public void setOverflowButtonColor(Toolbar toolBar,
			final int color) {
		final Drawable drawable = toolBar.getOverflowIcon();
		if (drawable != null) {
			final Drawable wrapped = DrawableCompat.wrap(drawable);
			DrawableCompat.setTint(wrapped.mutate(), color);
			toolBar.setOverflowIcon(wrapped);
		}
	}

	/**
	 * Swaps in the bundled overflow resource, not the theme image. This happens only when the
	 * toolbar already has an overflow icon and the theme has elementName with an Image; otherwise
	 * the icon is left as is.
	 */
	public void setOverflowButtonImage(Toolbar toolBar,
			String elementName) {
		final Drawable drawable = toolBar.getOverflowIcon();
		try {
			ThemeItem item = ReaderThemeParser.themeDict
					.get(elementName);
			String normalImage = item.getElementImage().getNormalImage();
			final Drawable newDrawable = MagicBoxApp.appContext.getResources()
					.getDrawable(R.drawable.reader_overflow_menu_normal);
			if (drawable != null) {
				toolBar.setOverflowIcon(newDrawable);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Gives the toolbar a fixed background colour, replaces its overflow icon, then walks every
	 * menu item and restyles settings and help. The search item is matched but left alone. An
	 * exception part way stops the remaining items.
	 */
	public void setUpActionBarDesign(Toolbar toolBar,
			Menu menu) {

		try {
			ThemeItem item = ReaderThemeParser.themeDict
					.get("Header");
			toolBar.setBackground(new ColorDrawable(Color.parseColor("#1A222D")));
			this.setOverflowButtonImage(toolBar, "Header_OverflowMenu");
			for (int h = 0; h < menu.size(); h++) {
				MenuItem menuItem = menu.getItem(h);
				switch (menuItem.getItemId()) {
				case R.id.action_reader_settings:
					setUpReaderHeaderThemeForState(menuItem,
							"Header_Settings_Button_Tablet");
					break;
				case R.id.action_reader_help:
					setUpReaderHeaderThemeForState(menuItem,
							"Header_Help_Button");
					break;
				case R.id.action_reader_search:

					break;
				}
			}
		} catch (Exception ex) {

			ex.printStackTrace();

		}
	}

	/**
	 * The mapping is inverted: on=false loads the selected image onto
	 * readerAct.switchTextHighlight and on=true loads the normal image.
	 */
	public void setSMILSettingsImageForState(boolean on) {
		try {
			ThemeItem item = ReaderThemeParser.themeDict
					.get("Drawer_Settings_Switch_Word_Highlighting");
			if (!on) {
				String selectedImage = item.getElementImage()
						.getSelectedImage();
				UIUtil.loadBitmapAsynchronously(null,
						readerAct.switchTextHighlight, imagesPath
								+ selectedImage);
			} else {
				String normalImage = item.getElementImage().getNormalImage();
				UIUtil.loadBitmapAsynchronously(null,
						readerAct.switchTextHighlight, imagesPath + normalImage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * First reloads the draggable base image onto bookSMILDragView, then applies Page_SMIL_Button
	 * for state 0 (disabled), 1 (normal) or 2 (selected); any other value only refreshes the base
	 * image.
	 */
	public void setSMILThemeState(int state) {
		try {
			// Draggable Base Image
			ThemeItem tItem = themeDict
					.get("Drawing_Tool_Draggable_Button");
			String normalBaseImage = tItem.getElementImage().getNormalImage();
			UIUtil.loadBitmapAsynchronously(
					readerAct.bookSMILDragView,
					null, imagesPath + normalBaseImage);
			// Background Image of SMIL
			switch (state) {
			case 0: { // Disabled State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_SMIL_Button");
				String disableTextColor = item.getTextColor()
						.getDisabledColor();
				// The text colour is set before the background, so a missing or unparseable colour
				// throws and leaves the button background unchanged; smilTextView is reached
				// statically on the activity class.
				ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(disableTextColor));
				String disableImage = item.getElementImage()
						.getDisabledImage();
				// The background bitmap comes straight from ImageCache.getImageBitmap instead of
				// the asynchronous loader, wrapped in a BitmapDrawable built with null Resources.
				readerAct.bookSMILMenuBtn.setBackground (new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ disableImage)));
				break;
			}
			case 1: { // Normal State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_SMIL_Button");
				String normalTextColor = item.getTextColor().getNormalColor();
				ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(normalTextColor));
				String normalImage = item.getElementImage().getNormalImage();
				readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ normalImage)));
				break;
			}
			case 2: { // Selected State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_SMIL_Button");
				String selectTextColor = item.getTextColor()
						.getSelectedColor();
				ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(selectTextColor));
				String selectImage = item.getElementImage()
						.getSelectedImage();
				readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ selectImage)));
				break;
			}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// PAGE TTS
	public void setPageTTSThemeState(int state) {
		try {
			// Draggable Base Image
			ThemeItem tItem = themeDict
					.get("Drawing_Tool_Draggable_Button");
			String normalBaseImage = tItem.getElementImage().getNormalImage();
			UIUtil.loadBitmapAsynchronously(
					readerAct.bookPgeTTS,
					null,
					imagesPath + normalBaseImage);
			// Background Image of TTS
			switch (state) {
			case 0: { // Disabled State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_TTS_Button");
				String disableTextColor = item.getTextColor()
						.getDisabledColor();
				String disableImage = item.getElementImage()
						.getDisabledImage();
				readerAct.PageTTsMenuBtn.setBackground (new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ disableImage)));
				break;
			}
			case 1: { // Normal State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_TTS_Button");
				String normalTextColor = item.getTextColor().getNormalColor();
				String normalImage = item.getElementImage().getNormalImage();
				readerAct.PageTTsMenuBtn.setBackground(new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ normalImage)));
				break;
			}
			case 2: { // Selected State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_TTS_Button");
				String selectTextColor = item.getTextColor()
						.getSelectedColor();
				String selectImage = item.getElementImage()
						.getSelectedImage();
				readerAct.PageTTsMenuBtn.setBackground(new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ selectImage)));
				break;
			}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Two-page counterpart of setPageTTSThemeState, styling bookTwoPgeTTS and twoPageTTsMenuBtn
	 * from the same theme elements and with the same state numbers.
	 */
	public void setPageTTSThemeStatePage2(int state) {
		try {
			// Draggable Base Image
			ThemeItem tItem = themeDict
					.get("Drawing_Tool_Draggable_Button");
			String normalBaseImage = tItem.getElementImage().getNormalImage();
			UIUtil.loadBitmapAsynchronously(
					readerAct.bookTwoPgeTTS,
					null,
					imagesPath + normalBaseImage);
			// Background Image of TTS
			switch (state) {
			case 0: { // Disabled State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_TTS_Button");
				String disableTextColor = item.getTextColor()
						.getDisabledColor();
				String disableImage = item.getElementImage()
						.getDisabledImage();
				readerAct.twoPageTTsMenuBtn.setBackground (new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ disableImage)));
				break;
			}
			case 1: { // Normal State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_TTS_Button");
				String normalTextColor = item.getTextColor().getNormalColor();
				String normalImage = item.getElementImage().getNormalImage();
				readerAct.twoPageTTsMenuBtn.setBackground(new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ normalImage)));
				break;
			}
			case 2: { // Selected State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_TTS_Button");
				String selectTextColor = item.getTextColor()
						.getSelectedColor();
				String selectImage = item.getElementImage()
						.getSelectedImage();
				readerAct.twoPageTTsMenuBtn.setBackground(new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ selectImage)));
				break;
			}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// my notes Audio
	public void setMyNotesIconsState(int state) {
		try {
			// Draggable Base Image
			ThemeItem tItem = themeDict
					.get("Drawing_Tool_Draggable_Button");
			String normalBaseImage = tItem.getElementImage().getNormalImage();
			UIUtil.loadBitmapAsynchronously(
					this.readerAct.bookSMILDragView,
					null, imagesPath + normalBaseImage);
			// Background Image of SMIL
			switch (state) {
			case 0: { // Disabled State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_SMIL_Button");
				String disableTextColor = item.getTextColor()
						.getDisabledColor();
				ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(disableTextColor));
				String disableImage = item.getElementImage()
						.getDisabledImage();
				this.readerAct.bookSMILMenuBtn.setBackground (new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ disableImage)));
				break;
			}
			case 1: { // Normal State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_SMIL_Button");
				String normalTextColor = item.getTextColor().getNormalColor();
				ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(normalTextColor));
				String normalImage = item.getElementImage().getNormalImage();
				this.readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ normalImage)));
				break;
			}
			case 2: { // Selected State
				ThemeItem item = ReaderThemeParser.themeDict
						.get("Page_SMIL_Button");
				String selectTextColor = item.getTextColor()
						.getSelectedColor();
				ReaderLaunchActivity.smilTextView.setTextColor(Color.parseColor(selectTextColor));
				String selectImage = item.getElementImage()
						.getSelectedImage();
				this.readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null,ImageCache.getImageBitmap(imagesPath
						+ selectImage)));
				break;
			}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setUpReaderMenuDesign() {
	}

	/**
	 * Sets the fragment view's background from Reader_Page's normal background colour, then loads
	 * the Page_AudioRecorderIcon normal image onto both the left and right audio buttons; a
	 * failure at the colour step skips both icons.
	 */
	public void setUpReaderPageDesign(ReaderFragment rFrag) {
		try {
			ThemeItem item = ReaderThemeParser.themeDict
					.get("Reader_Page");
			String bgColor = item.getBackgroundColor().getNormalColor();

			rFrag.view.setBackgroundColor(Color.parseColor(bgColor));

			item = ReaderThemeParser.themeDict
					.get("Page_AudioRecorderIcon");

			String audioRecorderImage = item.getElementImage().getNormalImage();
			UIUtil.loadBitmapAsynchronously(null,
					rFrag.pageAudioPlayBtnLeft, imagesPath
							+ audioRecorderImage);
			UIUtil.loadBitmapAsynchronously(null,
					rFrag.pageAudioPlayBtnRight, imagesPath
							+ audioRecorderImage);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getContentNoteNonTextImage(int contentNoteType) {
		String defaultImagePath = "file:///android_asset/content_notes_img/note_link.png";
		try {
			switch (contentNoteType) {
			case 1: {
				defaultImagePath = "file:///android_asset/content_notes_img/note_video.png";
				ThemeItem hotImage = themeDict.get("Page_ContentNoteVideo_Icon");
				String normalImage = hotImage.getElementImage().getNormalImage();
				return "file://" + imagesPath + normalImage;
			}
			case 2: {
				defaultImagePath = "file:///android_asset/content_notes_img/note_audio.png";
				ThemeItem hotImage = themeDict.get("Page_ContentNoteAudio_Icon");
				String normalImage = hotImage.getElementImage().getNormalImage();
				return "file://" + imagesPath + normalImage;
			}
			case 3: {
				defaultImagePath = "file:///android_asset/content_notes_img/note_image.png";
				ThemeItem hotImage = themeDict
						.get("Page_ContentNoteImage_Icon");
				String normalImage = hotImage.getElementImage().getNormalImage();
				return "file://" + imagesPath + normalImage;
			}
			case 4: {
				defaultImagePath = "file:///android_asset/content_notes_img/note_link.png";
				ThemeItem hotImage = themeDict.get("Page_ContentNoteURL_Icon");
				String normalImage = hotImage.getElementImage().getNormalImage();
				return "file://" + imagesPath + normalImage;
			}
			case 6: {
				defaultImagePath = "file:///android_asset/content_notes_img/note_doc.png";
				ThemeItem hotImage = themeDict
						.get("Page_ContentNoteDocument_Icon");
				String normalImage = hotImage.getElementImage().getNormalImage();
				return "file://" + imagesPath + normalImage;
			}
			// Type 11 uses the same URL icon and fallback as type 4.
			case 11: {
				defaultImagePath = "file:///android_asset/content_notes_img/note_link.png";
				ThemeItem hotImage = themeDict.get("Page_ContentNoteURL_Icon");
				String normalImage = hotImage.getElementImage().getNormalImage();
				return "file://" + imagesPath + normalImage;
			}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defaultImagePath;
	}

	public String getContentNoteTextImage() {
		String defaultImagePath = null;
		try {
			defaultImagePath = "file:///android_asset/content_notes_img/note_text.png";
			ThemeItem hotImage = themeDict.get("Page_ContentNoteText_Icon");
			String normalImage = hotImage.getElementImage().getNormalImage();
			defaultImagePath = "file://" + imagesPath + normalImage;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defaultImagePath;
	}

	/**
	 * Returns one icon for teacher recordings whatever their status, with the same fallback
	 * pattern as getContentNoteTextImage and the bundled audio_icon_page asset.
	 */
	public String getContentNoteTeacherRecordingImage() {
		String defaultImagePath = null;
		try {
			defaultImagePath = "file:///android_asset/content_notes_img/audio_icon_page.png";
			ThemeItem hotImage = themeDict
					.get("Page_ContentNoteRecording_Icon");
			String normalImage = hotImage.getElementImage().getNormalImage();
			defaultImagePath = "file://" + imagesPath + normalImage;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defaultImagePath;
	}

	/**
	 * Records hotspotId and sets readerAct.isInsertFinish to true when the device is offline. It
	 * then returns the status-based icon path from getallDataForTeacherRecording and keeps that
	 * path in resultStrPath.
	 */
	public String getContentNoteTeacherRecordingImage(String hotspotId) {
		// funtion is used to get the image for teacher recording ICon on the
		// basis on its status and action
		HotspId = hotspotId;
		if (!AppUtil.isInternetAvailableOnDevice())
			readerAct.isInsertFinish = true;

		resultStrPath = getallDataForTeacherRecording(HotspId);

		return resultStrPath;
	}

	/**
	 * Picks the recording icon from the hotspot's stored status and action. No record, a DELETE
	 * action, or NOTSUBMIT with INSERT gives the plain recording icon; SUBMIT or PENDING with
	 * INSERT gives the submitted icon; any other pair returns "". For example,
	 * "PENDING#####INSERT" splits into PENDING and INSERT and selects the submitted icon.
	 */
	public String getallDataForTeacherRecording(String hotspotID) {
		String action = null;
		String contentstatus = null;
		AudioAnnotationsDBHandler.getInstance(readerAct);

		String resID = readerAct.productID;
		resultStr = AudioAnnotationsDBHandler.getInstance(readerAct)
				.getResourceStatus(hotspotID);
		if (resultStr != null) {
			// Index 0 of the split is the status and index 1 is the action.
			contentstatus = resultStr.split("#####")[0];
			action = resultStr.split("#####")[1];
		}
		String defaultImagePath = "";
		try {

			// The null check comes first so that, when no record exists, action is never
			// dereferenced.
			if (contentstatus == null
					|| action.equals("DELETE")
					|| (contentstatus.equals("NOTSUBMIT") && action
							.equals("INSERT"))) {

				ThemeItem hotImage = themeDict
						.get("Page_ContentNoteRecording_Icon");
				String normalImage = hotImage.getElementImage().getNormalImage();
				// This branch takes the images path from the activity's readerThemeParser field
				// rather than from this instance.
				defaultImagePath = "file://"
						+ readerAct.readerThemeParser.imagesPath + normalImage;

			} else if ((contentstatus.equals("SUBMIT") && action
					.equals("INSERT"))
					|| (contentstatus.equals("PENDING") && action
							.equals("INSERT"))) {

				ThemeItem hotImage = themeDict
						.get("Page_ContentNoteRecordingSubmitted_Icon");
				String normalImage = hotImage.getElementImage().getNormalImage();
				defaultImagePath = "file://" + imagesPath + normalImage;

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defaultImagePath;
	}

	/**
	 * Same fallback pattern as the text note icon; the assessment and quiz icons share one bundled
	 * default asset.
	 */
	public String getAssessmentPageIconImage() {
		String defaultImagePath = null;
		try {
			defaultImagePath = "file:///android_asset/content_notes_img/assessmetHotpsot.png";
			ThemeItem hotImage = themeDict.get("Page_Assessment_Icon");
			String normalImage = hotImage.getElementImage().getNormalImage();
			defaultImagePath = "file://" + imagesPath + normalImage;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defaultImagePath;
	}

	/**
	 * Differs from getAssessmentPageIconImage only in looking up Page_Quiz_Icon.
	 */
	public String getQuizPageIconImage() {
		String defaultImagePath = null;
		try {
			defaultImagePath = "file:///android_asset/content_notes_img/assessmetHotpsot.png";
			ThemeItem hotImage = themeDict.get("Page_Quiz_Icon");
			String normalImage = hotImage.getElementImage().getNormalImage();
			defaultImagePath = "file://" + imagesPath + normalImage;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defaultImagePath;
	}

	/**
	 * Loads the selected or normal Drawer_Menu_AutoPageView image onto btn; a missing element or
	 * Image entry leaves the button unchanged.
	 */
	public void setAutoPageButtonImage(Button btn, boolean isSelected) {
		try {
			ThemeItem hotImage = themeDict.get("Drawer_Menu_AutoPageView");
			if (isSelected) {
				String selectedImage = hotImage.getElementImage()
						.getSelectedImage();
				UIUtil.loadBitmapAsynchronously(
						null, btn, imagesPath + selectedImage);
			} else {
				String normalImage = hotImage.getElementImage()
						.getNormalImage();
				UIUtil.loadBitmapAsynchronously(
						null, btn, imagesPath + normalImage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Same pattern as setAutoPageButtonImage, using Drawer_Menu_OnePageView.
	 */
	public void setOnePageButtonImage(Button btn, boolean isSelected) {
		try {
			ThemeItem hotImage = themeDict.get("Drawer_Menu_OnePageView");
			if (isSelected) {
				String selectedImage = hotImage.getElementImage()
						.getSelectedImage();
				UIUtil.loadBitmapAsynchronously(
						null, btn, imagesPath + selectedImage);
			} else {
				String normalImage = hotImage.getElementImage()
						.getNormalImage();
				UIUtil.loadBitmapAsynchronously(
						null, btn, imagesPath + normalImage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same pattern as setAutoPageButtonImage, using Drawer_Menu_TwoPageView.
	 */
	public void setTwoPageButtonImage(Button btn, boolean isSelected) {
		try {
			ThemeItem hotImage = themeDict.get("Drawer_Menu_TwoPageView");
			if (isSelected) {
				String selectedImage = hotImage.getElementImage()
						.getSelectedImage();
				UIUtil.loadBitmapAsynchronously(
						null, btn, imagesPath + selectedImage);
			} else {
				String normalImage = hotImage.getElementImage()
						.getNormalImage();
				UIUtil.loadBitmapAsynchronously(
						null, btn, imagesPath + normalImage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A missing (empty) image name falls back to the bundled bookmark tab resource for that state.
	 */
	public void setBookMarkStateImageFor(Button btn, boolean isSelected) {
		try {
			// A missing Page_Bookmark_Icon or Image entry throws before either branch runs, so the
			// bundled fallback is not reached in that case and the button keeps its current
			// background.
			ThemeItem hotImage = themeDict.get("Page_Bookmark_Icon");
			if (isSelected) {
				String selectedImage = hotImage.getElementImage()
						.getSelectedImage();
				// The parser stores "" for a state absent from the JSON, so the length check is
				// what routes such states to the bundled resource.
				if (selectedImage != null && selectedImage.length() > 0)
					UIUtil.loadBitmapAsynchronously(
							null, btn,
							imagesPath + selectedImage);
				else
					btn.setBackgroundResource(R.drawable.reader_bookmarks_selected_tab);
			} else {
				String normalImage = hotImage.getElementImage()
						.getNormalImage();
				if (normalImage != null && normalImage.length() > 0)
					UIUtil.loadBitmapAsynchronously(
							null, btn, imagesPath + normalImage);
				else
					btn.setBackgroundResource(R.drawable.reader_bookmarks_normal_tab);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
