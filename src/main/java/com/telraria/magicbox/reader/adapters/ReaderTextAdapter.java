/*
 * Builds one row per TeacherResourcesData item for a resource list of a single resourceType,
 * showing the title, a page number and a type icon, with colors and images taken from the
 * ReaderLaunchActivity's theme dictionary. The constructor looks up the theme entries once.
 * getView turns each item's spine id into a displayed page number, first through the activity's
 * annotationsSpineHashMap and otherwise through NativeReaderDatabaseHandler. It then picks an icon
 * by resource type, or by mime type through setChildImageIcon for documents. Tapping a row may
 * move the reader to a page, then opens the resource drawer view and finishes the
 * ResourcesTabsActivityTemp activity.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.sort.TeacherResourcesData;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ResourcesTabsActivityTemp;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderResourceViewUtility;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.List;

/* This Class is for displaying Text in list format for Assessment Items,Links,Video,Audio,Images etc */
public class ReaderTextAdapter extends BaseAdapter{

	ThemeItem groupItem;
	ThemeItem childItem;

	/**
	 * Theme entries from readerThemeParser.themeDict; getView applies bgItem, textItem and
	 * dateItem only when they are non-null.
	 */
	ThemeItem dateItem;
	ThemeItem bgItem;
	ThemeItem textItem;
	ThemeItem bookmarksItem;
	ThemeItem notesItem;
	ThemeItem highlightsItem;
	ThemeItem searchBgItem;
	ThemeItem searchMoreItem;
	ThemeItem searchTextItem;
	private List<TeacherResourcesData> teacherResourcesDataList;
	/**
	 * Selects the icon branch in getView, which compares it without regard to case.
	 */
	String resourceType;
	/**
	 * parentPosition and isTeacherResourcesEnable are passed on to loadResourceDrawerView when a
	 * row is tapped.
	 */
	int parentPosition;
	boolean isAllResourcesEnable;
	boolean isTeacherResourcesEnable;
	private ReaderLaunchActivity readerAct;
 
	public ReaderTextAdapter(ReaderLaunchActivity rAct, List<TeacherResourcesData> resourcesData, String rType, int position, boolean isAllResources, boolean isTeacherResources) {
			readerAct = rAct;
			resourceType = rType;
			teacherResourcesDataList = resourcesData;
			parentPosition = position;
			isAllResourcesEnable = isAllResources;
			isTeacherResourcesEnable = isTeacherResources;
			// If any lookup throws, for example because readerThemeParser is null, the exception
			// is printed and every field not yet assigned stays null. getView then keeps the
			// layout's own colors for those fields.
			try {
				groupItem = readerAct.readerThemeParser.themeDict
				.get("Drawer_Parent_Node_Cell");
				childItem = readerAct.readerThemeParser.themeDict
				.get("Drawer_Leaf_Node_Cell");

				dateItem = readerAct.readerThemeParser.themeDict
				.get("Drawer_Basic_Node_Cell_SubDetails");
				bgItem = readerAct.readerThemeParser.themeDict
				.get("Drawer_Basic_Node_Cell");

				textItem = readerAct.readerThemeParser.themeDict
				.get("Drawer_Basic_Node_Cell");
				// dateItem is assigned a second time here, so the page number is colored from the
				// Drawer_Basic_Node_Cell entry, not from the SubDetails entry.
				dateItem = readerAct.readerThemeParser.themeDict
				.get("Drawer_Basic_Node_Cell");

				bookmarksItem = readerAct.readerThemeParser.themeDict
				.get("Drawer_Bookmarks_Cell_Image");
				notesItem = readerAct.readerThemeParser.themeDict
				.get("Drawer_Notes_Cell_Image");
				highlightsItem = readerAct.readerThemeParser.themeDict
				.get("Drawer_Highlights_Cell_Image");
				searchBgItem = readerAct.readerThemeParser.themeDict
				.get("Search_Results_Cell");
				searchMoreItem = readerAct.readerThemeParser.themeDict
				.get("Search_Results_Cell_SubDetails");
				searchTextItem = readerAct.readerThemeParser.themeDict
				.get("Search_Results_Cell");
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	@Override
	public int getCount() {
		// The row count follows the list passed to the constructor.
		return teacherResourcesDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// create a new Row
	public View getView(final int position, View convertView, ViewGroup parent) {

		// pageno becomes the text shown in the page-number view and pno its numeric form;
		// whichever path below completes sets them.
		String title = null;
        String pageno = null;
        int pno = 0;
        try {
            
            title = String.valueOf(teacherResourcesDataList.get(position).getTitle());
            // A spine id such as page12 becomes 12 once page is removed, while a spine id of cover
            // stays cover.
            pageno = String.valueOf(teacherResourcesDataList.get(position)
                    .getSpineId()).replace("page", "");
            
            if (!pageno.equalsIgnoreCase("cover")) {
                // For example, page12 gives pageNumber 12 and pno 11, which is looked up as the
                // key 11; a stored value of 14 then becomes pno.
                int pageNumber = Integer.parseInt(pageno);
                pno = pageNumber - 1;

                // a missing spine entry fails to parse and falls back to the database lookup
                String spineIndex = String.valueOf(pno);
                String spineIndexValue = readerAct.annotationsSpineHashMap
                        .get(spineIndex);
                pno = Integer.parseInt(spineIndexValue);

            } else {
                // For the cover, pno is 0 and pageno stays cover, so the row shows the word cover.
                pno = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // The database result replaces pageno and is increased by one; for example, a stored 3
            // gives pno 4. A result that is not numeric makes parseInt throw out of getView.
            pageno = NativeReaderDatabaseHandler
                    .getInstance(readerAct)
                    .getPageNumberForResources(readerAct.productID,
                            teacherResourcesDataList.get(position)
                                    .getSpineId());
            pno = Integer.parseInt(pageno);
            pno = pno + 1;

        } 
        
		LayoutInflater inflater = LayoutInflater.from(readerAct);

		// A new row is inflated on every call, and convertView is not reused.
		View view = inflater.inflate(R.layout.assessment_list_row, null);

		LinearLayout selectItemLayout = (LinearLayout) view
				.findViewById(R.id.reader_assesment_child_bg);
		TextView name = (TextView) view.findViewById(R.id.titleListingItem);
		TextView pageNumberView = (TextView) view.findViewById(R.id.pageNumber);
		ImageView iconview = (ImageView) view.findViewById(R.id.iconImageView);

		// Theme colors are strings parsed by Color.parseColor, such as #RRGGBB.
		if (bgItem != null)
			selectItemLayout.setBackgroundColor(Color.parseColor(bgItem
					.getBackgroundColor().getNormalColor()));
		if (textItem != null)
			name.setTextColor(Color.parseColor(textItem.getTextColor()
					.getNormalColor()));
		if (dateItem != null)
			pageNumberView.setTextColor(Color.parseColor(dateItem.getTextColor()
					.getNormalColor()));

		// Assessment rows get no icon. Each other listed type loads its themed image
		// asynchronously from readerThemeParser.imagesPath, and a type not listed keeps the
		// layout's default icon.
		if (resourceType.equalsIgnoreCase("Assessment")) {
			iconview.setVisibility(View.GONE);
		} else if (resourceType.equalsIgnoreCase("Text")) {

			// Load the text image
			ThemeItem textItem = readerAct.readerThemeParser.themeDict
					.get("Drawer_Resources_Leaf_Node_Cell_Text");
			AppUtil.loadBitmapAsynchronously(iconview, null,
					readerAct.readerThemeParser.imagesPath
							+ textItem.getElementImage().getNormalImage());

		} else if (resourceType.equalsIgnoreCase("Image")) {

			// Load the image image
			ThemeItem imageItem = readerAct.readerThemeParser.themeDict
					.get("Drawer_Resources_Leaf_Node_Cell_Image");
			AppUtil.loadBitmapAsynchronously(iconview, null,
					readerAct.readerThemeParser.imagesPath
							+ imageItem.getElementImage().getNormalImage());

		} else if (resourceType.equalsIgnoreCase("Audio")) {

			// Load the audio image
			ThemeItem audioItem = readerAct.readerThemeParser.themeDict
					.get("Drawer_Resources_Leaf_Node_Cell_Audio");
			AppUtil.loadBitmapAsynchronously(iconview, null,
					readerAct.readerThemeParser.imagesPath
							+ audioItem.getElementImage().getNormalImage());

		} else if (resourceType.equalsIgnoreCase("Video")) {

			// Load the video image
			ThemeItem videoItem = readerAct.readerThemeParser.themeDict
					.get("Drawer_Resources_Leaf_Node_Cell_Video");
			AppUtil.loadBitmapAsynchronously(iconview, null,
					readerAct.readerThemeParser.imagesPath
							+ videoItem.getElementImage().getNormalImage());
		}else if (resourceType.equalsIgnoreCase("Document")) {

			// Pick the icon from the document's mime type
			setChildImageIcon(iconview, teacherResourcesDataList.get(position)
					.getMimeType());
		} else if (resourceType.equalsIgnoreCase("Animation")) {

			// Load the animation image
			ThemeItem animationItem = readerAct.readerThemeParser.themeDict
					.get("Drawer_Resources_Leaf_Node_Cell_Animation");
			AppUtil.loadBitmapAsynchronously(iconview, null,
					readerAct.readerThemeParser.imagesPath
							+ animationItem.getElementImage().getNormalImage());

		} else if (resourceType.equalsIgnoreCase("Web Link")) {

			// Load the Web Resources image
			ThemeItem linkItem = readerAct.readerThemeParser.themeDict
					.get("Drawer_Resources_Leaf_Node_Cell_Link");
			AppUtil.loadBitmapAsynchronously(iconview, null,
					readerAct.readerThemeParser.imagesPath
							+ linkItem.getElementImage().getNormalImage());

		}

            
            // Rows other than the cover show pno, whichever path set it; for example, a map value
            // of 14 shows 14 and a database value of 3 shows 4.
            if (!pageno.equalsIgnoreCase("cover")) {
                pageno = pno + "";
            }
           
       

		name.setText(title);

		// A page of 0 is shown as an empty label.
		if (!pageno.equals("0"))
			pageNumberView.setText("" + pageno);
		else
			pageNumberView.setText("");

		// The listener captures the final position, so each row opens its own resource.
		selectItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// At tap time the page is looked up again from the database instead of reusing the
				// number shown.
				String cPage = NativeReaderDatabaseHandler
						.getInstance(readerAct)
						.getPageNumberForResources(readerAct.productID,
								teacherResourcesDataList.get(position)
										.getSpineId());
				
				// Only the results 0 and -1 move the reader first, 0 to page 1 and -1 to page 0;
				// any other result opens the resource without moving.
				if(!cPage.equals("0")&&!cPage.equals("-1")){
					loadToResources();
				}
				else{
					int pNo = Integer.parseInt(cPage);
					pNo = pNo + 1;
					readerAct.moveToPage(pNo);
					loadToResources();					
				}
							
			}

			// Opens the resource drawer view for parentPosition and this row, passing
			// isTeacherResourcesEnable as the flag. It then finishes the activity held in
			// ResourcesTabsActivityTemp.activity, so that static field must be set by the time a
			// row is tapped.
			private void loadToResources() {
				
				if (isTeacherResourcesEnable) {
					ReaderResourceViewUtility.getInstance(readerAct)
							.loadResourceDrawerView(parentPosition, position, true);
				} else {
					ReaderResourceViewUtility.getInstance(readerAct)
							.loadResourceDrawerView(parentPosition, position, false);
				}
				ResourcesTabsActivityTemp.activity.finish();
			}

			

		});

		return view;

	}

	/**
	 * Maps a document's mime type to a theme icon key, and several types share an icon. For
	 * example, application/doc, application/rtf and application/msword all use
	 * Drawer_Resources_Leaf_Node_Cell_Doc_Word, and application/html uses the Animation icon.
	 */
	void setChildImageIcon(ImageView image, String mimeType) {
		// A null mime type or a missing theme entry throws inside this block and is printed,
		// leaving the icon unchanged. A mime type not listed also leaves it unchanged.
		try {
			// Matching is exact and case-sensitive, unlike the resourceType checks in getView.
			if (mimeType.equals("application/doc")
					|| mimeType.equals("application/rtf")) {

				// Load the Doument image
				ThemeItem docItem = readerAct.readerThemeParser.themeDict
						.get("Drawer_Resources_Leaf_Node_Cell_Doc_Word");
				AppUtil.loadBitmapAsynchronously(image, null,
						readerAct.readerThemeParser.imagesPath
								+ docItem.getElementImage().getNormalImage());

			} else if (mimeType.equals("application/pdf")) {

				// Load the Document(PDF images)
				ThemeItem docPDFItem = readerAct.readerThemeParser.themeDict
						.get("Drawer_Resources_Leaf_Node_Cell_Doc_PDF");
				AppUtil.loadBitmapAsynchronously(image, null,
						readerAct.readerThemeParser.imagesPath
								+ docPDFItem.getElementImage().getNormalImage());

			}

			else if (mimeType.equals("audio/mpeg")
					|| mimeType.equals("audio/mp3")) {

				// Load the audio images
				ThemeItem audioItem = readerAct.readerThemeParser.themeDict
						.get("Drawer_Resources_Leaf_Node_Cell_Audio");
				AppUtil.loadBitmapAsynchronously(image, null,
						readerAct.readerThemeParser.imagesPath
								+ audioItem.getElementImage().getNormalImage());

			} else if (mimeType.equals("video/mp4")
					|| mimeType.equals("video/quicktime")) {

				// Load the video images
				ThemeItem videoItem = readerAct.readerThemeParser.themeDict
						.get("Drawer_Resources_Leaf_Node_Cell_Video");
				AppUtil.loadBitmapAsynchronously(image, null,
						readerAct.readerThemeParser.imagesPath
								+ videoItem.getElementImage().getNormalImage());

			} else if (mimeType.equals("image/png")
					|| mimeType.equals("image/jpeg")
					|| mimeType.equals("image/jpg")) {
				// Load the image images
				ThemeItem imageItem = readerAct.readerThemeParser.themeDict
						.get("Drawer_Resources_Leaf_Node_Cell_Image");
				AppUtil.loadBitmapAsynchronously(image, null,
						readerAct.readerThemeParser.imagesPath
								+ imageItem.getElementImage().getNormalImage());

			} else if (mimeType.equals("application/html")) {

				// Load the Html images
				ThemeItem animationItem = readerAct.readerThemeParser.themeDict
						.get("Drawer_Resources_Leaf_Node_Cell_Animation");
				AppUtil.loadBitmapAsynchronously(image, null,
						readerAct.readerThemeParser.imagesPath
								+ animationItem.getElementImage()
										.getNormalImage());

			} else if (mimeType.equals("application/hta")) {

				// Load the Link images
				ThemeItem linkItem = readerAct.readerThemeParser.themeDict
						.get("Drawer_Resources_Leaf_Node_Cell_Link");
				AppUtil.loadBitmapAsynchronously(image, null,
						readerAct.readerThemeParser.imagesPath
								+ linkItem.getElementImage().getNormalImage());

			} else if (mimeType.equals("application/vnd.ms-powerpoint")) {

				// Load the ppt images
				ThemeItem pptItem = readerAct.readerThemeParser.themeDict
						.get("Drawer_Resources_Leaf_Node_Cell_Doc_PPT");
				AppUtil.loadBitmapAsynchronously(image, null,
						readerAct.readerThemeParser.imagesPath
								+ pptItem.getElementImage().getNormalImage());

			} else if (mimeType.equals("text/contentnote")
					|| mimeType.equals("text/plain")) {

				// Load the text images
				ThemeItem textItem = readerAct.readerThemeParser.themeDict
						.get("Drawer_Resources_Leaf_Node_Cell_Text");
				AppUtil.loadBitmapAsynchronously(image, null,
						readerAct.readerThemeParser.imagesPath
								+ textItem.getElementImage().getNormalImage());

			} else if (mimeType.equals("application/msword")) {

				// Load the word images
				ThemeItem docItem = readerAct.readerThemeParser.themeDict
						.get("Drawer_Resources_Leaf_Node_Cell_Doc_Word");
				AppUtil.loadBitmapAsynchronously(image, null,
						readerAct.readerThemeParser.imagesPath
								+ docItem.getElementImage().getNormalImage());

			} else if (mimeType.equals("application/vnd.ms-excel")
					|| mimeType
							.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
					|| mimeType
							.equals("application/vnd.openxmlformats-officedocument")) {

				// Load the spreadsheet images
				ThemeItem xlsItem = readerAct.readerThemeParser.themeDict
						.get("Drawer_Resources_Leaf_Node_Cell_Doc_XLS");
				AppUtil.loadBitmapAsynchronously(image, null,
						readerAct.readerThemeParser.imagesPath
								+ xlsItem.getElementImage().getNormalImage());

			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
