/*
 * Shows one reader page or a two-page spread in a web view, and lets the user bookmark pages, drop
 * and move on-tap note icons, and use a drawing tool over the page. readerAct, pageIndex and
 * contentInfo/contentInfo2 must be set before the view is created, because onCreateView calls
 * init, which reads them. init loads annotations, drawings and page sizes, finds the widgets and
 * wires the listeners. Page sizes come from the screen size and the page's aspect ratio and are
 * cached in the landscape and portrait fields, which the load methods, onDrag and
 * onConfigurationChanged read. Note icons are dragged with their JSON tag as the drag's local
 * state: onLongClick starts the drag, and onDrag turns the drop point into page coordinates for
 * OnTapNoteUtils or ReaderAddNoteActivity.
 */
package com.telraria.magicbox.reader.fragments;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MemoryClear;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderAddNoteActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.clients.ReaderLaunchBrowserClient;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;
import com.telraria.magicbox.reader.contentNotes.utils.OnTapNoteUtils;
import com.telraria.magicbox.reader.drawingTool.DrawingToolDragHandler;
import com.telraria.magicbox.reader.drawingTool.DrawingToolUtils;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.managers.LazyLoadPages;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.smil.SMILXMLParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that listens for drags on its root view, its web view and the note icons, for touches
 * on the note icons, and for long clicks that start an icon drag.
 */
public class ReaderFragment extends Fragment implements View.OnDragListener,
		View.OnTouchListener,View.OnLongClickListener {

	public RelativeLayout view;
	public ReaderLaunchBrowserClient webClient;
	/**
	 * Zero-based index of the left page shown. The left page is page number pageIndex+1 and the
	 * right page of a spread is pageIndex+2; bookmark keys, iframe ids and database lookups all
	 * use this offset.
	 */
	public int pageIndex;
	private String screenShotName,screenShotName2;
	public MagicBoxWebView readerWebView;
	public ImageView screenshotImageView,screenshotImageView2;

	public ProgressBar pageLoader;
	private boolean isRightBookmark, isLeftBookmark;
	public Button leftPageBookmark;
	public Button rightPageBookmark;
	public Button pageAudioPlayBtnLeft,pageAudioPlayBtnRight;
	public Button dragBtn;
	public AlertDialog saveDrawingAlert;
	public ImageButton highlighterBtn,penBtn,highlightColorBtn,erasorBtn;
	public ImageButton eraseAll,eraseDrag;
	public AlertDialog eraseDrawingAlert;
	public Button closeToolBtn,editTool;
	public double pageHeight;
	public double landscapeWidth;
	public double landscapeHeight;
	public double portraitWidth;
	public double portraitHeight;
	public double pageWidth;
	/**
	 * contentInfo is the left or single page and contentInfo2 the right page of a spread. Either
	 * may be null; most methods check for null before using it.
	 */
	public ContentInfo contentInfo,contentInfo2;
	private boolean isImageViewLongClicked;
	/**
	 * Holds the last bookmark JSON built, fetched or cleared by the bookmark methods.
	 * setBookMarkStatusForPage leaves it holding the left page's entry or null.
	 */
	private JSONObject bookmarkAnno;
	public ThemeItem tapNoteItem, bookmarkThemeItem,tapNoteTransitionItem;
	/**
	 * Offset from pageIndex to the page that the right bookmark button marks: 2 in a spread and 1
	 * for a single page, so one page number serves both layouts.
	 */
	private  int rightBookMarkerValue;
	
	/**
	 * viewportHeight is worked out again by each fixed-layout load method. onConfigurationChanged
	 * stores the content height and horizontal scroll in the other two before the layout changes.
	 */
	int viewportHeight, webPreviousX, webPreviousHeight;
	public LinearLayout erasorLayout;
	public LinearLayout colorLayout;
	public LinearLayout selectToolsLayout;
	public DrawingToolUtils drawingUtils;
	public RelativeLayout drawingLayout;
	/**
	 * Annotation arrays filled by readAnnotations; the arrays without a 2 belong to the left page
	 * and the arrays with a 2 to the right page.
	 */
	public JSONArray highlightsArray,notesArray,onTapNotesArray,highlights2Array,notes2Array,onTapNotes2Array;
	/**
	 * Saved drawing data for the left and right page. init sets both to null when the tenant hides
	 * the drawing tool.
	 */
	public JSONObject leftPageDrawObj,rightPageDrawObj;
	public ReaderLaunchActivity readerAct;
	public Button redColor,yellowColor,blueColor,greenColor,violetColor;
	public final int marginLevel = 100;
	public ImageView currImageViewHighLighted;
	public float mPosX;
	public float mPosY;
	public float mLastTouchX;
	public float mLastTouchY;
	/**
	 * Pointer id used to find the pointer index when onTouch handles ACTION_MOVE; it stays 0, so
	 * the first pointer is read.
	 */
	public int mActivePointerId = 0;
	public SMILXMLParser smilxmlParser = new SMILXMLParser();
	public LazyLoadPages lazyLoadTask;
	public float currScaleFactor;
	/**
	 * Page height that the fixed-layout load methods compare with viewportHeight to decide whether
	 * to turn on web view zoom.
	 */
	double pageHeightCheck;
	public View currDraggingImageView;
	/**
	 * String codes for the highlight colours. highlightColorBtn is tagged GREEN in init as the
	 * starting colour.
	 */
	public final String RED = "1";
	public final String YELLOW = "2";
	public final String BLUE = "3";
	public final String GREEN = "4";
	public final String VIOLET = "5";
	private Context mContext;
	public boolean isColorPalletOpen = true;
	public boolean isErasorPalletOpen = true;
	public boolean isPen = true;
	public boolean isHighlter = false;
	private RelativeLayout readerRelativeLayout;
	private double imagePageHeight, imagePageWidth;
	private Map<String, ContentNoteDataBean> mapContentNotesData;
	public boolean isDrawingPresent;
	public OnTapNoteUtils onTapUtils;
	
	public DrawingToolDragHandler drawingToolDragHandler;
	public boolean isViewMode = true;
	
	public boolean mIsDrawingButtonClicked;
	public String iFrameid,iFrameid2;
	
	/**
	 * The layout must be inflated and assigned to view before init runs, because init looks up
	 * every widget through view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = (RelativeLayout) inflater.inflate(R.layout.fragment_reader,
				container, false);
		 init();
		 System.out.println("On createView ReaderFragment");
		return view;
	}

	/**
	 * Handles three kinds of drag, told apart by the drag's local state. The string "drawingtool"
	 * moves the drawing tool, a JSONObject moves an existing note icon, and the string
	 * "notemenuitem" creates a new note. Which branch runs also depends on whether the event's
	 * view is the web view, the fragment root or a note icon. Returning true keeps the view in the
	 * drag and accepts a drop; returning false refuses it.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		
		// The local state is the object passed to startDrag: the icon's tag from onLongClick, or a
		// string from whatever started the drag.
		Object localState = event.getLocalState();

		// While the tool is being dragged over the fragment root, the real drawing tool is hidden
		// so that only the drag shadow shows. ACTION_DRAG_ENDED below shows it again.
		if (event.getAction()==DragEvent.ACTION_DRAG_ENTERED
				&& localState.equals("drawingtool")   && v.equals(this.view)) {
			this.drawingLayout.setVisibility(View.INVISIBLE);
		}
		
		// Moves the drawing tool as the drag goes along, without waiting for the drop.
		if(event.getAction()==DragEvent.ACTION_DRAG_LOCATION && localState.equals("drawingtool")   )
		{
			float dropX = event.getX();
			float dropY = event.getY();
			
			 // The tool lies in the page's own layout, which does not scroll with a reflowable
			 // chapter, so the event x, relative to the viewport, places it as it is.
			float dp45 = AppUtil.convertDpToPixel(45, readerAct.getApplicationContext());
			float dp400 = AppUtil.convertDpToPixel(400, readerAct.getApplicationContext());
			// The clamp keeps a 45dp-high, 400dp-wide tool inside the fragment. Example at a
			// density of 2 on a 1200x1800 view: dp400 is 800, so dropX 600 leaves 1200-600=600,
			// which is not more than 800, and x becomes 400. dropY 1750 leaves 50, which is not
			// more than 90, and y becomes 1710. Both values are then kept at 0 or more.
			int changedViewHeight = this.view.getHeight();
			int changedViewWidth = this.view.getWidth();
			// keep the drawing tool inside the fragment's bounds
			dropY = (changedViewHeight-dropY>dp45)?dropY:changedViewHeight-(dp45);
			dropY = (dropY>0)?dropY:0;
			dropX = (changedViewWidth-dropX>dp400)?dropX:changedViewWidth-(dp400);
			dropX = (dropX>0)?dropX:0;
			
			System.out.println("X: after "+ dropX );
			System.out.println("Y: after "+ dropY );
			
			// The width is fixed at 400dp to match the clamp above; only the top and left margins
			// carry the new position.
			RelativeLayout.LayoutParams layouParams = new RelativeLayout.LayoutParams((int)AppUtil.convertDpToPixel(400, readerAct), RelativeLayout.LayoutParams.WRAP_CONTENT);
			layouParams.setMargins((int)dropX, (int)dropY , 0, 0);
			drawingLayout.setLayoutParams(layouParams);
		}
		
		// In the web view branch every action, handled or not, returns true so the web view stays
		// a drop target for the whole drag.
		if (v.equals(readerWebView)) {
			System.out.println("Deps : eventresult--> " + event.getResult()
					+ " : " + event.getAction());
			switch (event.getAction()) {
			case DragEvent.ACTION_DROP:
				Object object = event.getLocalState();

				// An existing note icon is being moved; its tag is the note JSON, so
				// findViewWithTag finds the icon that was hidden in onLongClick.
				if (object instanceof JSONObject) {
					

					float dropX = event.getX();
					float dropY = event.getY();
					
					 // A reflowable chapter scrolls sideways inside the web view, so the scroll
					 // offset turns the viewport x into a content x for the icon's absolute
					 // position.
					 if (readerAct.isReflowable) {
			             dropX = dropX + readerWebView.getScrollX();
			        }
					
					JSONObject onTapNoteObject = (JSONObject) object;
					ImageView img = (ImageView)v.findViewWithTag(onTapNoteObject);
					// Index 0 is the page width and index 1 the page height for the current
					// orientation; in a spread the width covers both pages.
					double pageWidthHeight[] = this.setPageHeightWidth();
					float newPageWidth = (float) pageWidthHeight[0];
					float newPageHeight = (float) pageWidthHeight[1];

					int pageTOdropOn = 0;
					
					int half = (int)(pageWidthHeight[0]/2);
					
					
					// In a fixed-layout spread the drop half decides the target page. Example:
					// with pageIndex 4 and width 2000, dropX 1300 is on the right half, so the
					// target is page 6. A note whose object_id is not the target page is shown
					// again in its old place and not moved, so notes cannot cross between pages.
					if(HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable){

						if(dropX < half)
							pageTOdropOn = pageIndex+1;
						else
							pageTOdropOn = pageIndex+2;
						
						if(onTapNoteObject.optInt("object_id")!= pageTOdropOn){
							onTapUtils.setTapNoteImageFor(img, false);
							img.setVisibility(View.VISIBLE);
							return true;
						}
					}
					
					

					// Clamps the drop so the icon stays at least 50dp from the right and 75dp from
					// the bottom of the page area.
					float dp75 = AppUtil.convertDpToPixel(75, readerAct.getApplicationContext());
					float dp50 = AppUtil.convertDpToPixel(50, readerAct.getApplicationContext());
					dropY = (dropY<pageWidthHeight[1]-dp75)?dropY:(float)(pageWidthHeight[1]-(dp75));
					dropX = (dropX<pageWidthHeight[0]-dp50)?dropX:(float)(pageWidthHeight[0]-(dp50));
					
					AbsoluteLayout.LayoutParams absoluteParams = (AbsoluteLayout.LayoutParams) img
							.getLayoutParams();
					
								
	                // The icon is placed up and to the left of the finger, by 50,50 on
	                // portrait-only builds and by 40,30 on others. The stored location below uses
	                // the clamped drop point without this shift.
	                boolean isPortraitOnly = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only);
	                if(isPortraitOnly){
	                	absoluteParams.x = (int) dropX - 50;
	    				absoluteParams.y = (int) dropY - 50;	
	                }else{
	                	absoluteParams.x = (int) dropX - 40;
	    				absoluteParams.y = (int) dropY - 30;
	                }
					
					
					img.setLayoutParams(absoluteParams);
					img.setVisibility(View.VISIBLE);
					
					// Clears the icon's highlighted image that was set on ACTION_DOWN.
					onTapUtils.setTapNoteImageFor(img, false);
					
					// The saved location is relative to a single page. In a spread the width
					// passed is one page, and a right-page x loses the left page's width: x 1300
					// with half 1000 is saved as 300 on a 1000-wide page.
					if(HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable){
						newPageWidth = newPageWidth/2;
						
						if(pageTOdropOn==(pageIndex+2))
							dropX = dropX-half;

					}


					onTapUtils.updateOnTapNoteLocation(onTapNoteObject, dropX, dropY, newPageWidth, newPageHeight);
					

				} else if (object.equals("notemenuitem")) {

					// A new note dragged from the menu: the icon is created and placed before it
					// is known whether the target page exists, and it is removed again if not.
					float dropX = event.getX();
					float dropY = event.getY();
					ImageView img = new ImageView(readerAct.getApplicationContext());
					
					 
					 if (readerAct.isReflowable) {
			             dropX = dropX + readerWebView.getScrollX();
			        }
					
					
					double pageWidthHeight[] = this.setPageHeightWidth();
					float dp75 = AppUtil.convertDpToPixel(75, readerAct.getApplicationContext());
					float dp50 = AppUtil.convertDpToPixel(50, readerAct.getApplicationContext());
					dropY = (dropY<pageWidthHeight[1]-dp75)?dropY:(float)(pageWidthHeight[1]-(dp75));
					dropX = (dropX<pageWidthHeight[0]-dp50)?dropX:(float)(pageWidthHeight[0]-(dp50));
					
					int pageActiveIndex =  1;
					
					// A pageIndex of -1 moves the icon's x left by half the page area width.
					if(pageIndex == -1)
					{
						this.onTapUtils.addOnTapNoteImageView(img, dropX - ((int)(pageWidthHeight[0]/2)), dropY, pageActiveIndex, false);
					}
					else
					{
						this.onTapUtils.addOnTapNoteImageView(img, dropX, dropY, pageActiveIndex, false);
					}
					
					// In a fixed-layout spread the right half maps to page slot 2 with x made
					// relative to that page. Dropping on a half that has no content removes the
					// new icon and ends the drop without opening the editor.
					if(HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable){
						float half2 = (int)(pageWidthHeight[0]/2);
						if(dropX>=half2){
							pageActiveIndex = 2;
							dropX = dropX-half2;
							if(contentInfo2==null){
								readerWebView.removeView(img);
								return true;
								}
						}else {
							if(contentInfo==null){
								readerWebView.removeView(img);
								return true;
								}
						}
						
					}

					// Opens the note editor with page-relative coordinates and a page slot of 1 or
					// 2, not an absolute page number.
					Intent addNoteIntent = new Intent(readerAct.getApplicationContext(), ReaderAddNoteActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("ontapnote", true);
					bundle.putFloat("coord_x", dropX);
					bundle.putFloat("coord_y", dropY);
					bundle.putInt("page_index", pageActiveIndex);
					addNoteIntent.putExtras(bundle);
					startActivity(addNoteIntent);

				} else if(object.equals("drawingtool")) {
					// The drawing tool cannot be dropped on the web view; false tells the system
					// the drop was refused.
					return false;
				}
				break;

			case DragEvent.ACTION_DRAG_EXITED:
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				if(localState.equals("drawingtool")){
					// Posted to the layout's queue, so the tool shows again after the drag has
					// finished ending.
					drawingLayout.post(new Runnable() {
						@Override
						public void run() {
							ReaderFragment.this.drawingLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}

			return true;

		} else if (v.equals(this.view)) {
			
			// Drops on the fragment root outside the web view; only a new note from the menu is
			// handled here.
			System.out.println("<<-->> On Drop");

			switch (event.getAction()) {
			case DragEvent.ACTION_DROP:
				Object object = event.getLocalState();
				if (object.equals("notemenuitem")) {

					double pageWidthHeight[] = this.setPageHeightWidth();

					// The drop point is ignored and the note goes to a fixed place 50dp in from
					// the right edge and 120dp down. Example: page area width 2000 at density 2
					// gives x 1900 and y 240.
					float dropX = (float) (pageWidthHeight[0] - AppUtil.convertDpToPixel(50, readerAct));
					float dropY = AppUtil.convertDpToPixel(120, readerAct);
					
					if (readerAct.isReflowable) {
			             dropX = dropX + readerWebView.getScrollX();
			        }
					
					Log.d("MAGICBOX", "Drop :(X = "+dropX +", Y = "+ dropY);
					
					int pageActiveIndex =  1;
					
					// In a fixed-layout spread the note always goes to the right page; if there is
					// no right page nothing is created.
					if(HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable){
						if(contentInfo2==null){
							return true;
							}else
							pageActiveIndex = 2;
						
					}
					
					
					ImageView img = new ImageView(readerAct.getApplicationContext());
					this.onTapUtils.setTapNoteImageFor(img, true);
					// The icon gets the absolute x and the page number pageIndex+slot. Only
					// afterwards, for a spread, is x reduced by half the area width so that the
					// editor gets a right-page x: 1900 becomes 900 on a 2000-wide spread.
					this.onTapUtils.addOnTapNoteImageView(img, dropX, dropY, pageIndex+pageActiveIndex, true);
					
					if(HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable) { 
						dropX = (float) (dropX - pageWidthHeight[0] / 2.0); 
						
					}

					Intent addNoteIntent = new Intent(readerAct
							.getApplicationContext(), ReaderAddNoteActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("ontapnote", true);
					bundle.putFloat("coord_x", dropX);
					bundle.putFloat("coord_y", dropY);
					bundle.putInt("page_index", pageActiveIndex);
					addNoteIntent.putExtras(bundle);
					startActivity(addNoteIntent);

				}
				break;
			}
			
			return true;
		}  else if(v instanceof ImageView){
			// A note icon's drag ended. If no view accepted the drop, the icon hidden in
			// onLongClick is made visible again in its old place.
			if(event.getAction() == DragEvent.ACTION_DRAG_ENDED)
			{
				if(!event.getResult()){
					v.setVisibility(View.VISIBLE);}
				return true;
			}
		}

		return false;
	}

	/**
	 * Despite its name it only reads the cached size for readerAct.deviceOrientation and returns
	 * it as {width, height}; it stores nothing. Sizes are 0 until setLandscapeSizeParams or
	 * setPortraitSizeParams has run for that orientation.
	 */
	public double[] setPageHeightWidth() {
		double pageHeight,pageWidth;
		int orientation = readerAct.deviceOrientation;
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			pageHeight = this.landscapeHeight;
			pageWidth = this.landscapeWidth;
		}

		else {
			pageHeight = this.portraitHeight;
			pageWidth = this.portraitWidth;
		}
		
		return new double[]{pageWidth,pageHeight};
	}

	/**
	 * Only note icons are handled. It returns false in every case so the view's own touch handling
	 * still runs, which is what turns a long press into onLongClick and the drag.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (v instanceof ImageView) {
			switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN: {
	        	System.out.println("-------------DOWN" );
	        	// Highlights the icon at once on touch-down; ACTION_UP or the drop in onDrag sets
	        	// it back.
	        	currImageViewHighLighted = (ImageView)v;
	        	onTapUtils.setTapNoteImageFor(currImageViewHighLighted, true);
	        	
	        	break;
	        }
	         
	        case MotionEvent.ACTION_UP: {
	        	
	        	System.out.println("---------------UP" );
	        	// If the long-click flag is set, this release ends a long press, so the flag is
	        	// cleared and the editor is not opened.
	        	if(isImageViewLongClicked){
					isImageViewLongClicked = !isImageViewLongClicked;
					break;
					}
	        	
	        	
	        	// A tap on an icon tagged with note JSON opens the editor in update mode. The note
	        	// travels through readerAct.toUpdateNoteObj, not the intent.
	        	Object tag = v.getTag();
	        	if(tag!=null){
	        	if(tag instanceof JSONObject){
	        	readerAct.toUpdateNoteObj = (JSONObject)tag;
	        	
	        	Intent addNoteIntent = new Intent(readerAct.getApplicationContext(), ReaderAddNoteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("ontapnote", true);
				bundle.putString("ACTION", "update");
				addNoteIntent.putExtras(bundle);
				startActivity(addNoteIntent);
				
				onTapUtils.setTapNoteImageFor(((ImageView)v), false);
				currImageViewHighLighted = null;
	        	}
	        	}
	        	
	            break;
	        }
	            
	        case MotionEvent.ACTION_MOVE: {
	        	
	        	// findPointerIndex gives -1 when the pointer is gone, and getX may then throw; the
	        	// catch keeps the move from failing.
	        	final int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
	        	try{
				final float x = MotionEventCompat.getX(event, pointerIndex);
				final float y = MotionEventCompat.getY(event, pointerIndex);
				if(x>pageWidth && y>pageHeight)
					return false;
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	            break;
	        }
	    
	        }		
			
		}
		
		return false;
	}

	/**
	 * On-tap note icons are dropped along with the view; onConfigurationChanged rebuilds them the
	 * same way.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		onTapUtils.deleteAllOnTapNotes();
		
	}

	@Override
	public boolean onLongClick(View v) {
		// The icon's tag becomes the drag's local state, which is how onDrag knows which note
		// moved. The icon is hidden so only the shadow shows, and onDrag or the drop shows it
		// again. Returning false leaves the long click unconsumed.
		if (v instanceof ImageView) {
			// Start drag
			 v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), 
					 v.getTag(), 0 );
			 v.setVisibility(View.INVISIBLE);
			 this.currDraggingImageView = v;
		}
		return false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// readerWebView is set in init during onCreateView, so it exists here; this records the
		// web view's starting zoom.
		currScaleFactor = readerWebView.getScale();
		System.out.println("<<--!>>> currScaleFactor onActivityCreated "+ currScaleFactor );
	}
	
	/**
	 * Zooms out step by step until the web view reports it can go no further. Note icons are
	 * repositioned only if at least one step happened. It returns true in every case.
	 */
	public boolean setInitialZoomForPage(){
		boolean resetFlag = false;
		while(this.readerWebView.zoomOut()){
			System.out.print("Zooming Out");
			resetFlag = true;
			
		}
		
		if(resetFlag){
			onTapUtils.resetAllOnTapNotesOnZoom();
		}
		return true;
		
	}
	
	/**
	 * The order matters: bookmarks are hidden and the old scroll state saved first, then the
	 * orientation and size are updated, then notes and bookmarks are rebuilt for the new layout.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the web view scale 500 ms later, after the layout below has been applied.
        this.resetScaleFactor();
        leftPageBookmark.setVisibility(View.GONE);
		rightPageBookmark.setVisibility(View.GONE);
        resetImageSettings();
        // Saves the content height and horizontal scroll from before the web view is resized.
        webPreviousHeight = readerWebView.getContentHeight();
		webPreviousX = readerWebView.getScrollX();
		
		// deviceOrientation must be updated before setPageHeightWidth and the bookmark checks
		// below read it.
		readerAct.deviceOrientation = newConfig.orientation;
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Sizes are worked out once per orientation and reused; a cast value of 0 means the
			// size has not been computed yet.
			if(((int)landscapeWidth)==0||((int)landscapeHeight)==0)
			{
				setLandscapeSizeParams();
			}
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) readerWebView.getLayoutParams();
			layoutParams.width = (int) landscapeWidth;
			layoutParams.height = (int) landscapeHeight;
			readerWebView.setLayoutParams(layoutParams);
		        
	    }
		
	    else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	
	    	if(((int)portraitWidth)==0||((int)portraitHeight)==0)
			{
	    		setPortraitSizeParams();
			}
	    	readerWebView.getLayoutParams().width = (int) this.portraitWidth;
			readerWebView.getLayoutParams().height = (int)this.portraitHeight;
			
	    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) readerWebView.getLayoutParams();
			layoutParams.width = (int) portraitWidth;
			layoutParams.height = (int) portraitHeight;
			readerWebView.setLayoutParams(layoutParams);
			
	    }
        // In a fixed-layout spread, either in the two-page mode or in mode 0 in landscape, the
        // left button shows and the right button marks pageIndex+2. Otherwise the right button
        // marks pageIndex+1.
        if(!readerAct.isReflowable){
	        if (readerAct.pageViewMode == 2
					|| (readerAct.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE))
			{
				leftPageBookmark.setVisibility(View.VISIBLE);
				rightBookMarkerValue =2;
			}else{
				leftPageBookmark.setVisibility(View.GONE);
				rightBookMarkerValue =1;
			}
        						
			
        }
		
		System.out.println("-----------onconfig change---------");
		
		// Icons are removed and created again so they are placed for the new page size; they are
		// only recreated when hotspots are on.
		onTapUtils.deleteAllOnTapNotes();
		if(ReaderConstants.isShowHotspots){
			
		onTapUtils.populateOntapNotes();
		}
		
		this.setBookMarksVisibilityOptions();
		this.setBookMarkStatusForPage();
		
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	
	}
	
	/**
	 * Reports whether a shown page has a SMIL file. In a spread either page counts, but a null
	 * left page gives false even when the right page has one.
	 */
	public boolean isPageHavingSmil(){
		boolean isContentInfoForTwoPage = HTMLPageCreator.isTwoPageView(readerAct);
		if (contentInfo == null)
		return false;
		else if((!isContentInfoForTwoPage) && (contentInfo.getSmilFileName() != null)) {
		return true;
		}else if(isContentInfoForTwoPage){
		if((contentInfo!=null) && (contentInfo.getSmilFileName() != null))
		return true;
		else if((contentInfo2!=null) && (contentInfo2.getSmilFileName() != null))
		return true;
		else
		return false;
		}

		else {
		return false;
		}
	}
	
	/**
	 * Returns null when no map has been set or the id is absent.
	 */
	public ContentNoteDataBean getContentNotesDataBean(String mediaId){
		if(null == mapContentNotesData){
			return null;
		}
		return mapContentNotesData.get(mediaId);
	}
	
	/**
	 * Returns false until a map has been set or added.
	 */
	public boolean isTransactionPresent(String transactionId){
		if(null == mapContentNotesData){
			return false;
		}
		return mapContentNotesData.containsKey(transactionId);
	}

	
	/**
	 * The map is kept by reference, so later changes by the caller, and any additions made through
	 * addContentNoteDataBeans, land in the same map.
	 */
	public void setMapContentNotesData(
			Map<String, ContentNoteDataBean> mapContentNotesData) {
		this.mapContentNotesData = mapContentNotesData;
	}

	public void addContentNoteDataBeans(Map<String, ContentNoteDataBean> mapContentNotesData){
		// An empty map adds nothing; the internal map is created on first use, and putAll replaces
		// entries whose keys already exist.
		if(0 == mapContentNotesData.size()){
			return;
		}
		
		if(null == this.mapContentNotesData){
			this.mapContentNotesData = new HashMap<String, ContentNoteDataBean>();
		}
		this.mapContentNotesData.putAll(mapContentNotesData);
	}
	
	/**
	 * Sets sizes, then picks a loader. A reflowable chapter comes first, then the two-page mode,
	 * then mode 0 in landscape as a spread, then mode 1 in landscape on density id "5", and a
	 * single fixed page otherwise.
	 */
	public void loadCurrentPage() {

		this.setPageControls();
		
		// Re-enables swiping between pages before the new content loads.
		readerAct.pager.setPagingEnabled(true);
		if (readerAct.isReflowable) {
			
			this.loadReflowable();
		} 
		
		else if (readerAct.pageViewMode == 2) {
			
			this.loadTwoPages();
		} 
		else if (readerAct.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			
			this.loadTwoPages();
		}
		else if (readerAct.pageViewMode == 1 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE && AppUtil.getDeviceDensityId().equalsIgnoreCase("5")) 
		{
			
			this.loadTwoPagesforhdpi();
		}
		else {
			
			this.loadFixedLayoutSinglePage();
		}

	}
	
	/**
	 * The loader is only hidden for fixed-layout pages; a reflowable page keeps its loader as it
	 * is.
	 */
	public void hideLoader() {

		if (!readerAct.isReflowable) {
			pageLoader.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The right page's size is applied after the left page's size, so in a spread it wins. The web
	 * view's layout params are changed in place without setLayoutParams, so the change takes
	 * effect at the next layout pass.
	 */
	public void setPageControls() {

		if (contentInfo != null) {
			this.pageWidth = contentInfo.getPageWidth();
			this.pageHeight = contentInfo.getPageHeight();
		}

		if (this.contentInfo2 != null) {
			this.pageWidth = contentInfo2.getPageWidth();
			this.pageHeight = contentInfo2.getPageHeight();
		}

		if (readerAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			if(((int)landscapeWidth)==0||((int)landscapeHeight)==0)
			{
				setLandscapeSizeParams();
			}
			readerWebView.getLayoutParams().width = (int) this.landscapeWidth;
			readerWebView.getLayoutParams().height = (int) this.landscapeHeight;
			
		} else {
			if(((int)portraitWidth)==0||((int)portraitHeight)==0)
			{
				setPortraitSizeParams();
			}
			readerWebView.getLayoutParams().width = (int) this.portraitWidth;
			readerWebView.getLayoutParams().height = (int) this.portraitHeight;
		}

	}
	
	/**
	 * Loads the chapter HTML from HTMLPageCreator with the content's base URL and MIME type, so
	 * relative resources resolve against the book's files.
	 */
	public void loadReflowable() {

		this.readerWebView.loadDataWithBaseURL(contentInfo.getBaseURL(), 
				HTMLPageCreator.getReflowableChapterHTML(readerAct), 
				contentInfo.getType(), "utf-8", null);
		
	}
	
	
     /**
      * Same as the single-page load but without the density adjustments. It stops without loading
      * anything if there is no left page, or if the viewport or the page height is 0.
      */
     public void loadTwoPagesforhdpi() {

		// The portrait height is used first, and the landscape height only when no portrait size
		// has been computed.
		viewportHeight = (int) portraitHeight;

		if (viewportHeight == 0) {
			viewportHeight = (int) landscapeHeight;
			// landscape
		}
		if (contentInfo == null) {
			return;
		}
		pageHeightCheck = contentInfo.getPageHeight();
		

		if (viewportHeight == 0 || pageHeightCheck == 0) {
			return;
		}

		// Example: a viewport of 1600 over a page height of 1000 gives 1.6. Only a page shorter
		// than the viewport turns on built-in zoom, a wide viewport and overview mode.
		double ratio = viewportHeight / pageHeightCheck;

		if (ratio > 1) {
			WebSettings settings = readerWebView.getSettings();
			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);

		}

		this.readerWebView.loadDataWithBaseURL(contentInfo.getBaseURL(),
				HTMLPageCreator.getSinglePageHTML(readerAct, this), "text/html",
				"utf-8", null);

	}
	
	
	/**
	 * Works out a viewport height, compares it with the page height to decide on zoom settings,
	 * then loads the page HTML.
	 */
	public void loadFixedLayoutSinglePage() {

		viewportHeight = (int) portraitHeight;

		if (viewportHeight == 0) {
			viewportHeight = (int) landscapeHeight;
			// landscape
		}
		// Density ids "6" and "5" change the viewport used for the zoom decision. Example: 2000
		// with id "6" becomes 1000, and a page of 1024 then gives a ratio of about 0.98, so the
		// settings stay as they are.
		if(AppUtil.getDeviceDensityId().equalsIgnoreCase("6"))
			viewportHeight = viewportHeight/2;
		
		if(AppUtil.getDeviceDensityId().equalsIgnoreCase("5"))
		    viewportHeight = viewportHeight -300;
		
		if (contentInfo == null) {
			return;
		}
		pageHeightCheck = contentInfo.getPageHeight();
		
		if (viewportHeight == 0 || pageHeightCheck == 0) {
			return;
		}

		double ratio = viewportHeight / pageHeightCheck;

		if (ratio > 1) {
			WebSettings settings = readerWebView.getSettings();
			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);

		}

		this.readerWebView.loadDataWithBaseURL(contentInfo.getBaseURL(),
				HTMLPageCreator.getSinglePageHTML(readerAct, this), "text/html",
				"utf-8", null);

	}
	
	/**
	 * Takes the base URL from the left page, or from the right page when the left page is absent;
	 * at least one of them must be set.
	 */
	public void loadTwoPages() {

		ContentInfo contentInfoForTwoPage = null;
		if (contentInfo != null) {
			contentInfoForTwoPage = contentInfo;
		} else {
			contentInfoForTwoPage = contentInfo2;
		}

		String baseUrlForTwoPage = contentInfoForTwoPage.getBaseURL();

		// The spread layout uses the landscape sizes; density id "5" uses half the landscape width
		// as the height instead.
		viewportHeight = (int) landscapeHeight;
		// always landscape
		if(AppUtil.getDeviceDensityId().equalsIgnoreCase("6"))
			viewportHeight = viewportHeight/2;
		if(AppUtil.getDeviceDensityId().equalsIgnoreCase("5"))
		{
			viewportHeight = (int) landscapeWidth;
			viewportHeight = viewportHeight/2;
		}
		if (contentInfo2 != null) {
			pageHeightCheck = contentInfo2.getPageHeight();
		}
		// The left page's height is assigned last, so it wins when both pages exist.
		if (contentInfo != null) {
			pageHeightCheck = contentInfo.getPageHeight();
		}
		

		// Loading stops here only when both values are 0. A 0 page height with a nonzero viewport
		// gives an infinite ratio, so the zoom branch runs.
		if (viewportHeight == 0 && pageHeightCheck == 0) {
			return;
		}

		double ratio = viewportHeight / pageHeightCheck;

		// Unlike the single-page loaders, this turns the wide viewport, overview mode and
		// on-screen zoom buttons off and keeps only built-in zoom.
		if (ratio > 1) {
			WebSettings settings = readerWebView.getSettings();
			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(false);
			settings.setLoadWithOverviewMode(false);
			settings.setDisplayZoomControls(false);
		}

		this.readerWebView.loadDataWithBaseURL(baseUrlForTwoPage,
				HTMLPageCreator.getTwoPageHTML(readerAct, this), "text/html", "utf-8", null);
	}
	
	/**
	 * Fits the page's aspect ratio into the screen below the status bar and stores the result in
	 * the landscape fields and the image fields. pageWidth and pageHeight must be set first.
	 */
	private void setLandscapeSizeParams()
	{
		 
		int width = 0;
		int height = 0;
		Display display = readerAct.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		
		int[] textSizeAttr = new int[] { R.attr.actionBarSize };
		int indexOfAttrTextSize = 0;
		TypedArray a = getContext().obtainStyledAttributes(textSizeAttr);
		int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
		a.recycle();
		// The usable height is the display height minus the status bar; the action bar size read
		// above is not used in this calculation.
		height = height - readerAct.statusBarHeight;
		switch (readerAct.pageViewMode) {
		case 0:
		case 2:
			// In spread modes each page gets half the screen. Example: a 2560x1550 usable area and
			// a 768x1024 page give width 1280 and height 1706.7, which is taller than 1550. The
			// height becomes 1550 and the width 1162.5, which is then doubled to 2325 for the two
			// pages.
			landscapeWidth = width/2;
			landscapeHeight = (pageHeight / pageWidth) * landscapeWidth;
			
			if (landscapeHeight > height) {
				landscapeHeight = height;
				landscapeWidth = (pageWidth / pageHeight) * landscapeHeight;
			}
			landscapeWidth = landscapeWidth*2;
			break;

		// A single landscape page uses the full width with the same height clamp: 768x1024 on
		// 2560x1550 gives 1162.5x1550.
		case 1:
			landscapeWidth = width;
			landscapeHeight = (pageHeight / pageWidth) * landscapeWidth;
			if (landscapeHeight > height) {
				landscapeHeight = height;
				landscapeWidth = (pageWidth / pageHeight) * landscapeHeight;

			}
			// On a Chromebook the page fills the whole usable area and the aspect ratio is
			// ignored.
			boolean isChromebook = AppUtil.isChromebookEnvironment();
			if(isChromebook){
				landscapeWidth = width;
				landscapeHeight = height;
			}
			break;
		}
		// If the page size is still 0, 0/0 gives NaN, which casts to 0, so these fallbacks fill
		// the usable area.
		if(((int)landscapeHeight)==0){landscapeHeight = height;}
		if(((int)landscapeWidth)==0){landscapeWidth=width;}
		imagePageWidth = landscapeWidth;
		imagePageHeight = landscapeHeight;
		AppLogs.e("landscapeWidth, landscapeHeight", landscapeWidth + " ::: " + landscapeHeight);
	}
	
	/**
	 * Portrait counterpart of setLandscapeSizeParams: full width with the aspect ratio, clamped to
	 * the height below the status bar.
	 */
	private void setPortraitSizeParams()
	{
		int width = 0;
		int height = 0;
		
		Display display = readerAct.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		
		int[] textSizeAttr = new int[] { R.attr.actionBarSize };
		int indexOfAttrTextSize = 0;
		TypedArray a = getContext().obtainStyledAttributes(textSizeAttr);
		int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
		a.recycle();
		height = height - readerAct.statusBarHeight;
		// Modes 0 and 1 keep the fitted size. Example: a 1600x2510 usable area and a 768x1024 page
		// give 1600x2133.3, which fits as it is.
		switch (readerAct.pageViewMode) {
		case 0:
		case 1:
			portraitWidth = width;
			portraitHeight = (pageHeight / pageWidth) * portraitWidth;

			if (portraitHeight > height) {
				portraitHeight = height;
				portraitWidth = (pageWidth / pageHeight) * portraitHeight;
			}
			break;
		// The two-page mode in portrait fits the page the same way and then halves its height, so
		// 2133.3 becomes 1066.7.
		case 2:
			portraitWidth = width;
			portraitHeight = (pageHeight / pageWidth) * portraitWidth;

			if (portraitHeight > height) {
				portraitHeight = height;
				portraitWidth = (pageWidth / pageHeight) * portraitHeight;
			}
			portraitHeight = portraitHeight/2;
			break;
		}
		// Same NaN-to-0 fallback as the landscape method, so an unknown page size fills the usable
		// area.
		if(((int)portraitHeight)==0){portraitHeight = height;}
		if(((int)portraitWidth)==0){portraitWidth=width;}
		imagePageWidth = portraitWidth;
		imagePageHeight = portraitHeight;
	}
	
	/**
	 * currScaleFactor keeps its old value until the posted task runs 500 ms later on the UI
	 * thread.
	 */
	public void resetScaleFactor() {

		System.out.println(
				"<<--!>>> currScaleFactor resetScaleFactor" + this.currScaleFactor);
		
		this.readerWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
               ReaderFragment.this.currScaleFactor = ReaderFragment.this.readerWebView.getScale();
            }
        }, 500);
		
	}
	
	/**
	 * Called from onCreateView. readerAct must already be set, and the steps depend on order: page
	 * sizes must be known before the size methods run, the web view must be found before it is
	 * sized, and the widgets must be found before DrawingToolUtils, OnTapNoteUtils and the theme
	 * are set up.
	 */
	public void init() {
		
		// Drops on the fragment root reach onDrag, which handles a menu note dropped outside the
		// web view.
		this.view.setOnDragListener(this);
		drawingToolDragHandler = new DrawingToolDragHandler(readerAct);

		// Starts a MemoryClear with 3000 and 3000 for each fragment view created.
		new MemoryClear(3000, 3000).start();

		mContext = this.getContext();

		try {
			tapNoteItem = readerAct.readerThemeParser.themeDict
					.get("Page_Note_Icon");
			bookmarkThemeItem = readerAct.readerThemeParser.themeDict
					.get("Page_Bookmark_Icon");
			tapNoteTransitionItem = readerAct.readerThemeParser.themeDict
					.get("Page_Note_Transition_Icon");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Annotations and drawings are read per page: the left page at pageIndex and the right at
		// pageIndex+1, for the logged-in user.
		readAnnotations();
		if(contentInfo!=null){
			leftPageDrawObj = readerAct.mreadOfflineDBHandler.getDrawingsDataForProduct(readerAct.productID, MagicBoxApp.loginDetails.getUserName(),pageIndex);
			}
		
		if(contentInfo2!=null){
			rightPageDrawObj = readerAct.mreadOfflineDBHandler.getDrawingsDataForProduct(readerAct.productID, MagicBoxApp.loginDetails.getUserName(),pageIndex+1);
			}
		
		// With the tenant's drawing tool hidden, any saved drawings are dropped so that nothing is
		// drawn.
		if(!TenantReaderManager.getInstance().isDrawingToolVisible()){
			rightPageDrawObj = null;
			leftPageDrawObj = null;
		}
		
		try {
			tapNoteItem = readerAct.readerThemeParser.themeDict
					.get("Page_Note_Icon");
			bookmarkThemeItem = readerAct.readerThemeParser.themeDict
					.get("Page_Bookmark_Icon");
			tapNoteTransitionItem = readerAct.readerThemeParser.themeDict
					.get("Page_Note_Transition_Icon");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Two-page read-aloud is checked only when a right page exists; otherwise its control is
		// hidden.
		if(contentInfo2!=null){
		readerAct.checkForTwoPageTts();
		}else{
		readerAct.pageLevelTtsTwoPage.setVisibility(View.GONE);
		}
		
		// The assessment lookup uses the page number (1-based) of readerAct's current fragment, which
		// need not be this one.
		readerAct.assessmentDict = ReadOfflineDatabaseHandler.getInstance(readerAct).getAllAssessmentsHotspotData2(readerAct.productID,String.valueOf(readerAct.getCurrentFragment().pageIndex + 1));
		
		// The right page's size is set after the left page's size and overrides it, as in
		// setPageControls.
		if(contentInfo!=null){	
		screenShotName = HTMLPageCreator.getScreenShotName(this.contentInfo.getHref(),readerAct);
		this.pageWidth = contentInfo.getPageWidth();
		this.pageHeight = this.contentInfo.getPageHeight();
		}
		
		if (this.contentInfo2 != null)
		{
			screenShotName2 = HTMLPageCreator.getScreenShotName(this.contentInfo2.getHref(), readerAct);
			this.pageWidth = contentInfo2.getPageWidth();
			this.pageHeight = this.contentInfo2.getPageHeight();
		}
		
		screenshotImageView = (ImageView) this.view
				.findViewById(R.id.screenshotImageView);
		
		screenshotImageView2 = (ImageView) this.view.findViewById(R.id.screenshotImageView2);
		
		
		
		// FIT_XY stretches each page screenshot to fill its view so it lines up with the web view
		// page.
		this.screenshotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.screenshotImageView2.setScaleType(ImageView.ScaleType.FIT_XY);

		pageLoader = (ProgressBar) this.view.findViewById(R.id.readerLoader);
		// The tenant setting can remove the loader from the layout; the screenshot tasks then only
		// change a view that is already gone.
		if(!TenantReaderManager.getInstance().ReaderPageLoaderVisible())
		pageLoader.setVisibility(View.GONE);
		
		leftPageBookmark = (Button) view.findViewById(R.id.leftPageBookmark);
		leftPageBookmark.setVisibility(View.GONE);
		
		rightPageBookmark = (Button) view.findViewById(R.id.rightPageBookmark);
		rightPageBookmark.setVisibility(View.GONE);
		
		// Toggles the left page's bookmark, which is always page pageIndex+1. The button image
		// changes before the database write, and a failed delete is only printed.
		leftPageBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLeftBookmark) {
					isLeftBookmark = false;
					readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, false);
					try {
						deleteBookmark(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, true);
					isLeftBookmark = true;
					addNewBookmark(1);
				}
			}
		});

		// In a reflowable chapter this button asks the page's JavaScript for the top element
		// instead of toggling, and the toggle flag is not changed. Otherwise it toggles page
		// pageIndex+rightBookMarkerValue.
		rightPageBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (readerAct.isReflowable) {
					addNewBookMarkReflowable(1);
				}else if (isRightBookmark) {
					isRightBookmark = false;
					readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, false);
					try {
						deleteBookmark(rightBookMarkerValue);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, true);
					isRightBookmark = true;
					addNewBookmark(rightBookMarkerValue);
				}
			}
		});
		
		// The same spread test as onConfigurationChanged, based on the orientation readerAct holds
		// at creation.
		if (readerAct.pageViewMode == 2
				|| (readerAct.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE))
		{
			rightBookMarkerValue =2;
		}else
			rightBookMarkerValue =1;
		
		
		readerWebView = (MagicBoxWebView) this.view
				.findViewById(R.id.readerWebView);
		
		// Only the size for the current orientation is computed here; the other one is computed
		// lazily when it is first needed.
		if (readerAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandscapeSizeParams();
		}
		else if (readerAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortraitSizeParams();
		}
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) readerWebView.getLayoutParams();
			layoutParams.width = (int) landscapeWidth;
			layoutParams.height = (int) landscapeHeight;
			readerWebView.setLayoutParams(layoutParams);
		        
	    }
		
	    else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			
	    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) readerWebView.getLayoutParams();
			layoutParams.width = (int) portraitWidth;
			layoutParams.height = (int) portraitHeight;
			readerWebView.setLayoutParams(layoutParams);
			
	    }
		
		
		screenshotImageView = (ImageView) this.view
				.findViewById(R.id.screenshotImageView);
		
		screenshotImageView2 = (ImageView) this.view
				.findViewById(R.id.screenshotImageView2);
		
		this.screenshotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.screenshotImageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Gives the web view a link back to this fragment; it is set before the web interface and
		// client are attached.
		readerWebView.readerFragment = this;
		
		pageAudioPlayBtnLeft = (Button) this.view
				.findViewById(R.id.pageAudioBtnLeft);
		pageAudioPlayBtnLeft.setVisibility(View.GONE);
		
		pageAudioPlayBtnRight = (Button) this.view
				.findViewById(R.id.pageAudioBtnRight);
		pageAudioPlayBtnRight.setVisibility(View.GONE);
		
		// For a single non-spread page the second screenshot view is collapsed before any
		// screenshots load.
		resetImageSettings();

		
		if(!AppUtil.isChromebookEnvironment()){
			
		
		// Screenshots are decoded off the UI thread for fixed-layout pages only and are skipped on
		// a Chromebook. The non-short-circuit & evaluates both sides, which makes no difference to
		// these operands.
		if (contentInfo != null & readerAct.isReflowable != true) { 
			resetScreenShots(readerAct, screenShotName);
		}
		
		if (contentInfo2 != null & readerAct.isReflowable != true) {
			resetScreenShots2(readerAct, screenShotName2);
		} 
		
		}

		readerWebView.setWebInterface(this);
		
		webClient = new ReaderLaunchBrowserClient(this);
		readerWebView.setWebViewClient(webClient);

		// The web view gets the same drag listener, so drops on the page are handled in onDrag's
		// web view branch.
		readerWebView.setOnDragListener(this);
		dragBtn= (Button) view.findViewById(R.id.drag);
		drawingLayout = (RelativeLayout) view.findViewById(R.id.drawing_tool);
		erasorLayout = (LinearLayout) view.findViewById(R.id.erasor_selector);
		colorLayout = (LinearLayout) view.findViewById(R.id.color_selector);
		selectToolsLayout = (LinearLayout)view.findViewById(R.id.select_tools);
		penBtn = (ImageButton) view.findViewById(R.id.pen);
		highlighterBtn = (ImageButton) view.findViewById(R.id.highlighter);
		highlightColorBtn = (ImageButton) view.findViewById(R.id.highlight_color);
		erasorBtn = (ImageButton) view.findViewById(R.id.erasor);
		closeToolBtn = (Button) view.findViewById(R.id.close_tool);
		editTool = (Button) view.findViewById(R.id.edit_tool);
		
		highlightColorBtn.setTag(GREEN);
		
		// Element ids for the left and right page frames, numbered from page numbers: pageIndex 4
		// gives iframe5 and iframe6.
		iFrameid = "iframe"+(this.pageIndex+1);
		iFrameid2 = "iframe"+(this.pageIndex+2);
		
		drawingUtils = new DrawingToolUtils(this,readerAct);
		drawingUtils.setUpDrawingToolItems();
		
		readerRelativeLayout = (RelativeLayout) view.findViewById(R.id.readerRelativeLayout);
		// A tap on the page background hides the keyboard and toggles the bars. While the drawing
		// tool is open, a tap can only hide the toolbar and bottom bar, never show them. Bookmark
		// margins follow the toolbar state.
		readerRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				UIUtil.hideSoftKeyboard(readerAct);
				if (readerAct.isDrawingToolVisible) {
					if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
						readerAct.toolbar.setVisibility(View.GONE);
						ReaderFragment.this.inVisibleToolBarWithPageBookMark();
					}
					
					if (readerAct.bottomBar != null) {
						if (readerAct.bottomBar.getVisibility() == View.VISIBLE)
							readerAct.bottomBar.setVisibility(View.GONE);
					   }
				
				}
				else {
					
				
					if (readerAct.toolbar != null) {
						if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
							readerAct.toolbar.setVisibility(View.GONE);
							ReaderFragment.this.inVisibleToolBarWithPageBookMark();
						} 
						else {
							readerAct.toolbar.setVisibility(View.VISIBLE);
							ReaderFragment.this.visibleToolBarWithPageBookMark();
						}
					}

					if (readerAct.bottomBar != null) {
						if (readerAct.bottomBar.getVisibility() == View.VISIBLE)
							readerAct.bottomBar.setVisibility(View.GONE);
						else
							readerAct.bottomBar.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// Created after the web view and layouts exist, since the note icons are placed inside
		// them.
		onTapUtils = new OnTapNoteUtils(this,readerAct);
		
		readerAct.readerThemeParser.setUpReaderPageDesign(this);
        
	}

	
	/** Reads the highlights, notes and on-tap notes of the page (and of the right page of a spread). */
	public void readAnnotations() {
		// An absent page leaves its arrays unchanged, so the right page's arrays keep any earlier
		// values when there is no right page.
		if(contentInfo!=null){
			highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID,PersistenceManager.getLoginDetails("userName"), pageIndex, false);
			notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID,PersistenceManager.getLoginDetails("userName"), pageIndex, false);
			onTapNotesArray = readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.productID,PersistenceManager.getLoginDetails("userName"), pageIndex, false);
			}
		if(contentInfo2!=null){
			highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID,PersistenceManager.getLoginDetails("userName"), pageIndex+1, false);
			notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID,PersistenceManager.getLoginDetails("userName"), pageIndex+1, false);
			onTapNotes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.productID,PersistenceManager.getLoginDetails("userName"), pageIndex+1, false);
			}
	}

	/**
	 * Sets the top margin of both bookmark buttons so they clear the action bar when the toolbar
	 * is showing. The density "4" branch and the other branch apply the same three tests in the
	 * same order. When none of the tests applies, the margins stay as they were.
	 */
	public void visibleToolBarWithPageBookMark() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		readerAct.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int displayHeight = displaymetrics.heightPixels;
		
		// Room left below the page. Example: a display height of 2560, portraitHeight 2400 and an
		// action bar of 112 give 48, which is less than 112, so the first test sets a margin of
		// 112.
		int rightButtonPadding = displayHeight
				- ((int) (portraitHeight + mContext.getResources()
						.getDimension(R.dimen.action_bar_size)));

		String densityStr=AppUtil.getDeviceDensityId();
		Log.d("", "Device Density :"+densityStr);
		
		int res=0;
		
		if(densityStr.equals(String.valueOf(4)))
		{
			
			// A spread adds a middle test. Once the display is at least one action bar taller than
			// the web view, that test is chosen, but it only sets a margin of the action bar minus
			// 28 when portraitHeight is 0. With a nonzero portraitHeight nothing changes, and the
			// last test is not tried.
			if (contentInfo2 != null) {
				
				if (rightButtonPadding < mContext.getResources()
						.getDimension(R.dimen.action_bar_size)) {
					
					res=(int) (mContext
							.getResources().getDimension(R.dimen.action_bar_size));
					RelativeLayout.LayoutParams layoutParams =
				            (RelativeLayout.LayoutParams)this.rightPageBookmark.getLayoutParams();
					layoutParams.setMargins(0, res, 0, 0);
					rightPageBookmark.setLayoutParams(layoutParams);
				
					layoutParams =
			            (RelativeLayout.LayoutParams)this.leftPageBookmark.getLayoutParams();
					layoutParams.setMargins(0, res, 0, 0);
					leftPageBookmark.setLayoutParams(layoutParams);
				} 
				
				else if ((displayHeight - this.readerWebView.getHeight()) >= mContext
							.getResources().getDimension(R.dimen.action_bar_size)) {
					if (portraitHeight == 0) {
						
						res=(int) (mContext
								.getResources().getDimension(R.dimen.action_bar_size))-28;
						RelativeLayout.LayoutParams layoutParams =
						            (RelativeLayout.LayoutParams)this.rightPageBookmark.getLayoutParams();
						layoutParams.setMargins(0, res, 0, 0);
						rightPageBookmark.setLayoutParams(layoutParams);
						
						layoutParams =
					            (RelativeLayout.LayoutParams)this.leftPageBookmark.getLayoutParams();
						layoutParams.setMargins(0, res, 0, 0);
						leftPageBookmark.setLayoutParams(layoutParams);
						}
				
				} else if (pageHeight + (int) (mContext.getResources()
						.getDimension(R.dimen.action_bar_size)) > displayHeight || portraitHeight == 0) {
					
					// When the page plus the action bar is taller than the display, or no portrait
					// size exists, the margin is the action bar, or 28 less on portrait-only
					// builds.
					if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
						res=(int) (mContext
								.getResources().getDimension(R.dimen.action_bar_size))-28;
					} else {
						res=(int) (mContext
								.getResources().getDimension(R.dimen.action_bar_size));
					}
					RelativeLayout.LayoutParams layoutParams =
					            (RelativeLayout.LayoutParams)this.rightPageBookmark.getLayoutParams();
					layoutParams.setMargins(0, res, 0, 0);
					rightPageBookmark.setLayoutParams(layoutParams);
					
					layoutParams =
				            (RelativeLayout.LayoutParams)this.leftPageBookmark.getLayoutParams();
					layoutParams.setMargins(0, res, 0, 0);
					leftPageBookmark.setLayoutParams(layoutParams);
				}
				
			} else if (rightButtonPadding < mContext.getResources()
					.getDimension(R.dimen.action_bar_size)) {
				
				res=(int) (mContext
						.getResources().getDimension(R.dimen.action_bar_size));
				RelativeLayout.LayoutParams layoutParams =
			            (RelativeLayout.LayoutParams)this.rightPageBookmark.getLayoutParams();
				layoutParams.setMargins(0, res, 0, 0);
				rightPageBookmark.setLayoutParams(layoutParams);
			
				layoutParams =
		            (RelativeLayout.LayoutParams)this.leftPageBookmark.getLayoutParams();
				layoutParams.setMargins(0, res, 0, 0);
				leftPageBookmark.setLayoutParams(layoutParams);
				
			} else if (pageHeight + (int) (mContext.getResources()
					.getDimension(R.dimen.action_bar_size)) > displayHeight || portraitHeight == 0) {
				
				if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
					res=(int) (mContext
							.getResources().getDimension(R.dimen.action_bar_size))-28;
				} else {
					res=(int) (mContext
							.getResources().getDimension(R.dimen.action_bar_size));
				}
				RelativeLayout.LayoutParams layoutParams =
				            (RelativeLayout.LayoutParams)this.rightPageBookmark.getLayoutParams();
				layoutParams.setMargins(0, res, 0, 0);
				rightPageBookmark.setLayoutParams(layoutParams);
				
				layoutParams =
			            (RelativeLayout.LayoutParams)this.leftPageBookmark.getLayoutParams();
				layoutParams.setMargins(0, res, 0, 0);
				leftPageBookmark.setLayoutParams(layoutParams);
			}
			
		} else if (contentInfo2 != null) {
			
			// Same three tests as the density "4" spread case, for other densities.
			if (rightButtonPadding < mContext.getResources()
					.getDimension(R.dimen.action_bar_size)) {

				res=(int) (mContext
						.getResources().getDimension(R.dimen.action_bar_size));
				RelativeLayout.LayoutParams layoutParams =
				            (RelativeLayout.LayoutParams)this.rightPageBookmark.getLayoutParams();
				layoutParams.setMargins(0, res, 0, 0);
				rightPageBookmark.setLayoutParams(layoutParams);
				
				layoutParams =
			            (RelativeLayout.LayoutParams)this.leftPageBookmark.getLayoutParams();
				layoutParams.setMargins(0, res, 0, 0);
				leftPageBookmark.setLayoutParams(layoutParams);
				
			} else if ((displayHeight - this.readerWebView.getHeight()) >= mContext
						.getResources().getDimension(R.dimen.action_bar_size)) {
				if (portraitHeight == 0) {
					
					res=(int) (mContext
							.getResources().getDimension(R.dimen.action_bar_size))-28;
					RelativeLayout.LayoutParams layoutParams =
					            (RelativeLayout.LayoutParams)this.rightPageBookmark.getLayoutParams();
					layoutParams.setMargins(0, res, 0, 0);
					rightPageBookmark.setLayoutParams(layoutParams);
					
					layoutParams =
				            (RelativeLayout.LayoutParams)this.leftPageBookmark.getLayoutParams();
					layoutParams.setMargins(0, res, 0, 0);
					leftPageBookmark.setLayoutParams(layoutParams);
					}
			
			} else if (pageHeight + (int) (mContext.getResources()
					.getDimension(R.dimen.action_bar_size)) > displayHeight || portraitHeight == 0) {
				
				if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
					res=(int) (mContext
							.getResources().getDimension(R.dimen.action_bar_size))-28;
				} else {
					res=(int) (mContext
							.getResources().getDimension(R.dimen.action_bar_size));
				}
				RelativeLayout.LayoutParams layoutParams =
				            (RelativeLayout.LayoutParams)this.rightPageBookmark.getLayoutParams();
				layoutParams.setMargins(0, res, 0, 0);
				rightPageBookmark.setLayoutParams(layoutParams);
				
				layoutParams =
			            (RelativeLayout.LayoutParams)this.leftPageBookmark.getLayoutParams();
				layoutParams.setMargins(0, res, 0, 0);
				leftPageBookmark.setLayoutParams(layoutParams);
			}
			
		} else if (rightButtonPadding < mContext.getResources()
				.getDimension(R.dimen.action_bar_size)) {
			
			// A single page on other densities: the same two tests as the density "4" single-page
			// case.
			res=(int) (mContext
					.getResources().getDimension(R.dimen.action_bar_size));
			RelativeLayout.LayoutParams layoutParams =
		            (RelativeLayout.LayoutParams)this.rightPageBookmark.getLayoutParams();
			layoutParams.setMargins(0, res, 0, 0);
			rightPageBookmark.setLayoutParams(layoutParams);
		
			layoutParams =
	            (RelativeLayout.LayoutParams)this.leftPageBookmark.getLayoutParams();
			layoutParams.setMargins(0, res, 0, 0);
			leftPageBookmark.setLayoutParams(layoutParams);
			
		} else if (pageHeight + (int) (mContext.getResources()
				.getDimension(R.dimen.action_bar_size)) > displayHeight || portraitHeight == 0) {
			
			if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
				res=(int) (mContext
						.getResources().getDimension(R.dimen.action_bar_size))-28;
			} else {
				res=(int) (mContext
						.getResources().getDimension(R.dimen.action_bar_size));
			}
			RelativeLayout.LayoutParams layoutParams =
			            (RelativeLayout.LayoutParams)this.rightPageBookmark.getLayoutParams();
			layoutParams.setMargins(0, res, 0, 0);
			rightPageBookmark.setLayoutParams(layoutParams);
			
			layoutParams =
		            (RelativeLayout.LayoutParams)this.leftPageBookmark.getLayoutParams();
			layoutParams.setMargins(0, res, 0, 0);
			leftPageBookmark.setLayoutParams(layoutParams);
		}
	}
	
	
	/**
	 * With the toolbar hidden, the bookmark buttons go back to the top of their parent.
	 */
	public void inVisibleToolBarWithPageBookMark() {
		
		RelativeLayout.LayoutParams	layoutParams =
	            (RelativeLayout.LayoutParams)this.rightPageBookmark.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		rightPageBookmark.setLayoutParams(layoutParams);
		
		
		layoutParams =
	            (RelativeLayout.LayoutParams)this.leftPageBookmark.getLayoutParams();
	layoutParams.setMargins(0, 0, 0, 0);
	leftPageBookmark.setLayoutParams(layoutParams);
	}
	
	
	/**
	 * Decodes the left page's screenshot in the background and shows it in the first image view.
	 */
	private void resetScreenShots(ReaderLaunchActivity activity,
			final String paths) {

		final AsyncTask<Void, Void, Bitmap> scrennShotsProgressAsyncTask = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {

				// A missing file gives null, which clears the image and leaves the loader visible.
				if (new File(paths).exists() == false) {
					return null;
				}

				Bitmap screenShotBitmap = null;
				// If a full-size decode runs out of memory, it tries again at 1/8 width and
				// height, which is 1/64 of the pixels. A second failure that is an Error and not
				// an Exception is not caught here.
				try {
					screenShotBitmap = BitmapFactory.decodeFile(paths);

				} catch (OutOfMemoryError ome) {

					try {

						BitmapFactory.Options op = new BitmapFactory.Options();
						op.inSampleSize = 8;
						screenShotBitmap = BitmapFactory.decodeFile(paths, op);

					} catch (Exception e) {
						System.out.println(e);
					}

				}

				return screenShotBitmap;
			}

			@Override
			protected void onPostExecute(final Bitmap result) {

				// Runs on the UI thread. The loader is hidden only once an image has been decoded.
				screenshotImageView.setImageBitmap(result);

			
				if (result != null)
					pageLoader.setVisibility(View.INVISIBLE);
				
					
			}
					

		};

		scrennShotsProgressAsyncTask.execute();

	}
	
	/**
	 * Same as resetScreenShots, for the right page's file and the second image view.
	 */
	private void resetScreenShots2(ReaderLaunchActivity activity,
			final String paths) {

		final AsyncTask<Void, Void, Bitmap> scrennShotsProgressAsyncTask = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {

				if (new File(paths).exists() == false) {
					return null;
				}

				Bitmap screenShotBitmap = null;
				try {
					screenShotBitmap = BitmapFactory.decodeFile(paths);

				} catch (OutOfMemoryError ome) {

					try {

						BitmapFactory.Options op = new BitmapFactory.Options();
						op.inSampleSize = 8;
						screenShotBitmap = BitmapFactory.decodeFile(paths, op);

					} catch (Exception e) {
						System.out.println(e);
					}

				}

				return screenShotBitmap;
			}

			@Override
			protected void onPostExecute(final Bitmap result) {

				screenshotImageView2.setImageBitmap(result);

			
				if (result != null)
					pageLoader.setVisibility(View.INVISIBLE);
				
					
			}
					

		};

		scrennShotsProgressAsyncTask.execute();

	}
	
	/**
	 * Only a lone page outside a spread changes the layout: the first view takes all the weight
	 * and the second is collapsed. In other cases both views keep their layout.
	 */
	private void resetImageSettings() {

		if ((this.contentInfo2 == null)
				&& (HTMLPageCreator.isTwoPageView(readerAct) == false)) {

			screenshotImageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
			screenshotImageView2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 0.0f));
			screenshotImageView2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The argument is not used. The column number comes from whole viewport widths scrolled:
	 * scrollX 2160 and width 1080 give column 3. The JavaScript function receives scroll, size,
	 * page, column and 18 as strings and saves the bookmark from the page side.
	 */
	private void addNewBookMarkReflowable(int value) {

		int columnIndex = readerWebView.getScrollX() / readerWebView.getWidth()
				+ 1;

		Log.i("ReaderFragment", "columnIndex and pageIndex....." + columnIndex + "----"
				+ pageIndex);

		readerWebView.loadUrl("javascript:getTopElementDataForBookmark('"
				+ readerWebView.getScrollX() + "','" + readerWebView.getWidth()
				+ "','" + readerWebView.getHeight() + "','" + pageIndex + "','"
				+ columnIndex + "','" + 18 + "');");

	}
	
	/**
	 * Builds a bookmark record for the page pageIndex+value, saves it to the offline database and
	 * caches it in bookmarksDict under that page number. Example: pageIndex 4 and value 2 use
	 * spine entry 5 and key 6.
	 */
	private void addNewBookmark(int value) {

		try {
			bookmarkAnno = new JSONObject();
			// One transaction id serves as both id and transactionId, so the record can be matched
			// later.
			String transactionId = AppUtil
					.getTransactionId(MagicBoxApp.loginDetails.getGuid());

			// The spine list is zero-based, so page number n is spine entry n-1.
			bookmarkAnno.putOpt(
					"href",
					readerAct.contentDict.get(
							readerAct.spineArrayList
									.get((pageIndex + value) - 1)).getHref());
			bookmarkAnno.putOpt("id", transactionId);
			bookmarkAnno.put("type", "bookmarks");
			bookmarkAnno.put("src", "assets/img/sample.png");
			bookmarkAnno.put("pageTitle",
					readerAct.spineArrayList.get((pageIndex + value) - 1));
			// The cfi is fixed, so every bookmark points to the start of its page.
			bookmarkAnno.put("index", (pageIndex + value) - 1);
			bookmarkAnno.put("cfi",
					"{\"content\":\"/4/2@0:0\",\"isSyntheticSpread\":false}");

			bookmarkAnno.putOpt("transactionId", transactionId);
			bookmarkAnno.putOpt("content_id", readerAct.productID);
			bookmarkAnno.putOpt("tenant",
					PersistenceManager.getLoginDetails().get("tenantName"));
			bookmarkAnno.putOpt("object_id", "" + (pageIndex + value));

			bookmarkAnno.putOpt("userName",
					MagicBoxApp.loginDetails.getUserName());

			SimpleDateFormat sdf = new SimpleDateFormat(
					AppConstants.DATE_FORMAT_2, Locale.getDefault());
			Date date = new Date();
			bookmarkAnno.putOpt("type_id", "1");
			bookmarkAnno.putOpt("action", "insert");
			bookmarkAnno.putOpt("creationDate", sdf.format(date));
			bookmarkAnno.putOpt("modifyDate", sdf.format(date));
			bookmarkAnno.putOpt("path", "" + (pageIndex + value));

			readerAct.mreadOfflineDBHandler
					.insertBookMarkForProductAndUser(bookmarkAnno);
			// The cache key matches what setBookMarkStatusForPage and deleteBookmark look up.
			readerAct.bookmarksDict.put(pageIndex + value, bookmarkAnno);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Deletes the cached bookmark for page pageIndex+value. The record is marked with action
	 * delete and new dates before it is passed to the database, then removed from the cache. A
	 * JSON failure is printed and the cache keeps the entry.
	 */
	private void deleteBookmark(int value) {

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					AppConstants.DATE_FORMAT_2, Locale.getDefault());
			Date date = new Date();

			bookmarkAnno = readerAct.bookmarksDict.get(pageIndex + value);
			bookmarkAnno.putOpt("action", "delete");
			bookmarkAnno.putOpt("creationDate", sdf.format(date));
			bookmarkAnno.putOpt("modifyDate", sdf.format(date));

			readerAct.mreadOfflineDBHandler
					.deleteBookmarkForProductAndUser(bookmarkAnno);
			readerAct.bookmarksDict.remove(Integer.valueOf(pageIndex + value));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Places the bookmark buttons for the toolbar state, then sets their flags, images and
	 * visibility from bookmarksDict. With hotspots off both buttons are hidden. In a reflowable
	 * chapter the flags and visibility are left as they are.
	 */
	public void setBookMarkStatusForPage() {

		System.out.println("pageIndex setBookMarkStatusForPage " + pageIndex);

		if (readerAct.toolbar != null) {
			if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
				visibleToolBarWithPageBookMark();
			} else {
				inVisibleToolBarWithPageBookMark();
			}
		}

		if(ReaderConstants.isShowHotspots) {
			
		
		if(!readerAct.isReflowable){
			
		// The right button checks pageIndex+rightBookMarkerValue, so on a single page both checks
		// look at pageIndex+1.
		if(readerAct.bookmarksDict.keySet().contains(pageIndex + rightBookMarkerValue))
		{
			isRightBookmark = true;
			bookmarkAnno = readerAct.bookmarksDict.get(pageIndex + rightBookMarkerValue);
		}
		else
		{
			bookmarkAnno = null;
			isRightBookmark = false;
		}
		
		if(readerAct.bookmarksDict.keySet().contains(pageIndex + 1))
		{
			isLeftBookmark=true;
			bookmarkAnno = readerAct.bookmarksDict.get(pageIndex + 1);
		}
		else
		{
			bookmarkAnno = null;
			isLeftBookmark = false;
		}
		// The right button is shown here every time; the left button is shown only in spread
		// layouts, and it is not hidden here otherwise.
		rightPageBookmark.setVisibility(View.VISIBLE);
		if (readerAct.pageViewMode == 2
				|| (readerAct.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
				) {
		leftPageBookmark.setVisibility(View.VISIBLE);	
		}

		if (isRightBookmark) {
			readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, true);
		} else {
			readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, false);
		}

		if (isLeftBookmark) {
			readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, true);
		} else {
			readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, false);
		}
		
		}
	} else {
		rightPageBookmark.setVisibility(View.GONE);
		leftPageBookmark.setVisibility(View.GONE);
    	}
	
		
	}
	
	/**
	 * Hides both buttons for reflowable content or a Chromebook. Otherwise the right button shows,
	 * and in a spread each button shows only if its page exists. On a single page the left button
	 * keeps its visibility.
	 */
	public void setBookMarksVisibilityOptions() {
        if(readerAct.isReflowable || AppUtil.isChromebookEnvironment()){
        	rightPageBookmark.setVisibility(View.GONE);
       leftPageBookmark.setVisibility(View.GONE);
       		}else{
        rightPageBookmark.setVisibility(View.VISIBLE);
        if (readerAct.pageViewMode == 2
				|| (readerAct.pageViewMode == 0 && readerAct.deviceOrientation  == Configuration.ORIENTATION_LANDSCAPE))
				{

					if (this.contentInfo2 == null) {
						rightPageBookmark.setVisibility(View.GONE);
					} else {
						rightPageBookmark.setVisibility(View.VISIBLE);
						
					}
					
					if (this.contentInfo == null) {
						leftPageBookmark.setVisibility(View.GONE);
					} else {

						leftPageBookmark.setVisibility(View.VISIBLE);
					}
					
				} 
        }

	}
	
	/**
	 * A CountDownTimer that runs garbage collection twice on every tick and starts itself again
	 * when it finishes, so it repeats until it is cancelled.
	 */
	private class clearMemoryCountDownTimer extends CountDownTimer {

		public clearMemoryCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restarting from onFinish begins a new countdown of the same length and interval.
			this.start();

		}

		@Override
		public void onTick(long millisUntilFinished) {
			this.clearMemory();

		}

		void clearMemory() {
			System.gc();
			System.gc();
		}

	}

}
