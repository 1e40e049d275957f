/*
 * Drives a reader's drawing toolbar by wiring click listeners onto buttons held by a
 * ReaderFragment and turning each choice into a javascript: URL run in that fragment's
 * readerWebView. Tool state lives on the fragment and the ReaderLaunchActivity: the pen and
 * highlighter flags, the palette flags, view mode, and the colour tag stored on highlightColorBtn.
 * When HTMLPageCreator.isTwoPageView reports a spread, commands go out as left-page and right-page
 * variants using contentInfo/iFrameid and contentInfo2/iFrameid2; otherwise a single-page variant
 * uses contentInfo and iFrameid. enableDrawingTool opens editable canvases, setDefaultDrawingTool
 * shows saved drawings with the tools disabled, and closeDrawingTool hides the panel and removes
 * the canvases. A second group of setters paints buttons from theme images and does nothing until
 * setThemeItems has cached the theme entries.
 */
package com.telraria.magicbox.reader.drawingTool;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.ThemeItem;

import org.json.JSONException;

/**
 * Holds no tool state of its own apart from the cached theme entries; every flag and view it
 * changes belongs to the fragment or activity passed to the constructor.
 */
public class DrawingToolUtils {


    /**
     * Filled by setThemeItems and read by the set...Theme methods. They start null, and a null
     * entry turns its setter into a no-op, so that button simply keeps its current look.
     */
    ThemeItem penItem, highlightItem, blueItem, yellowItem, greenItem, redItem, violetItem, erasorItem, closeItem, editItem, draggableItem, eraseAllItem, eraseSelectedItem, blueSubMenuItem, yellowSubMenuItem, greenSubMenuItem, redSubMenuItem,violetSubMenuItem, submenuViewItem;

    /**
     * Source of the toolbar buttons, the web view, the page ids and content infos, and the tool
     * flags; changes made through it are the fragment's own state, shared with any other code
     * holding the same fragment.
     */
    ReaderFragment readerFrag;
    /**
     * Supplies the theme parser (themeDict and imagesPath), the pager whose paging is switched off
     * while editing, and the flags isActionDrawingButton, isCloseTool, isDrawingToolVisible and
     * isDrawingToolOn.
     */
    ReaderLaunchActivity readerAct;


    /**
     * Only stores the two references and looks nothing up, so setThemeItems and
     * setUpDrawingToolItems still have to be called before the theme setters or the toolbar
     * listeners have any effect.
     */
    public DrawingToolUtils(ReaderFragment readerFrag, ReaderLaunchActivity readerAct){
        this.readerAct = readerAct;
        this.readerFrag = readerFrag;
    }

    /**
     * Caches the theme entries by fixed keys from the activity's theme dictionary. One try block
     * covers every lookup, so an exception, such as a null readerThemeParser, stops at that lookup
     * and leaves the later fields unchanged; it is printed, not rethrown. Calling it again
     * overwrites each field with the current lookup.
     */
    void setThemeItems() {
        try {
            // The keys are fixed strings: the colour and control keys end in _Android and the
            // sub-menu keys do not, so an entry stored under any other name is not picked up.
            penItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Pen");
            highlightItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Highlight");
            blueItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Blue_Android");
            yellowItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Yellow_Android");
            greenItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Green_Android");
            redItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Red_Android");
            violetItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Violet_Android");
            erasorItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Erasor_Android");
            closeItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Close_Button_Android");
            editItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Edit_Button");
            draggableItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Draggable_Button");
            blueSubMenuItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Blue_Tool");
            yellowSubMenuItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Yellow_Tool");
            redSubMenuItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Red_Tool");
            violetSubMenuItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Violet_Tool");
            greenSubMenuItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Green_Tool");
            eraseAllItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Erase_All_Tool");
            eraseSelectedItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Erase_Selected_Tool");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses the pen's selected image when isOn is true and its normal image otherwise. The file
     * path is built by plain concatenation with imagesPath, so imagesPath must already end in any
     * separator it needs: "themes/img/" plus "pen.png" gives "themes/img/pen.png". A null image
     * name becomes the text null in the path. Exceptions, such as a null element image, are
     * printed and swallowed.
     */
    void setPenBtnTheme(Button btn,boolean isOn){
        if(penItem != null){
            try{
                if(isOn){
                    String imageName = penItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = penItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same selected/normal choice as the pen setter, using the highlighter entry; the button is
     * left untouched when that entry was never loaded.
     */
    void setHighlightBtnTheme(Button btn,boolean isOn){
        if(highlightItem != null){
            try{
                if(isOn){
                    String imageName = highlightItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = highlightItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Paints a colour-choice button from the red entry, with the selected image for isOn true and
     * the normal image for false. The other colour setters below follow the same steps and differ
     * only in the entry they read.
     */
    void setRedBtnTheme(Button btn,boolean isOn){
        if(redItem != null){
            try{
                if(isOn){
                    String imageName = redItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = redItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Green counterpart of the red setter. A failure inside the try, such as getElementImage
     * returning null, is printed, and the button keeps its previous image.
     */
    void setGreenBtnTheme(Button btn,boolean isOn){
        if(greenItem != null){
            try{
                if(isOn){
                    String imageName = greenItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = greenItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Yellow counterpart. The isOn flag picks between the two image names before the shared
     * imagesPath prefix is added.
     */
    void setYellowBtnTheme(Button btn,boolean isOn){
        if(yellowItem != null){
            try{
                if(isOn){
                    String imageName = yellowItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = yellowItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Blue counterpart, reading the entry stored under the Drawing_Tool_Color_Blue_Android key.
     */
    void setBlueBtnTheme(Button btn,boolean isOn){
        if(blueItem != null){
            try{
                if(isOn){
                    String imageName = blueItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = blueItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Violet counterpart, reading the entry stored under the Drawing_Tool_Color_Violet_Android
     * key.
     */
    void setVioletBtnTheme(Button btn,boolean isOn){
        if(violetItem != null){
            try{
                if(isOn){
                    String imageName = violetItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = violetItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Uses erasorItem, loaded under the Drawing_Tool_Erasor_Android key. It takes the selected
     * image when isOn is true and the normal image when it is false.
     */
    void setEraserBtnTheme(Button btn,boolean isOn){
        if(erasorItem != null){
            try{
                if(isOn){
                    String imageName = erasorItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = erasorItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * isOn does not change the outcome here: both branches load the close entry's normal image and
     * take the text colour from editItem's normal colour string. Color.parseColor throws on a
     * string it cannot parse, and a null editItem also throws; both are caught after the image
     * load has already been requested.
     */
    void setCloseBtnTheme(Button btn,boolean isOn){
        if(closeItem != null){
            try{
                if(isOn){
                    String imageName = closeItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                    btn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
                }else{
                    String imageName = closeItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                    btn.setTextColor(Color.parseColor(editItem.getTextColor().getNormalColor()));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads no image and ignores isOn. The text takes a fixed colour resource and the background a
     * transparent colour resource. The body still runs only when editItem is non-null, so a theme
     * without the edit entry leaves the button as it was.
     */
    void setEditBtnTheme(Button btn,boolean isOn){
        if(editItem != null){
            try{
                editItem.getTextColor().getNormalColor();
                int color = R.color.colorPrimaryDark;
                btn.setTextColor(readerAct.getResources().getColor(color));
                btn.setBackgroundColor(readerAct.getResources().getColor(R.color.TRANSPARENT));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Selected or normal image of the draggable entry, chosen by isOn, with the same null guard
     * and swallowed exceptions as the other setters.
     */
    void setDraggableTheme(Button btn,boolean isOn){
        if(draggableItem != null){
            try{
                if(isOn){
                    String imageName = draggableItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = draggableItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Sub-menu blue swatch: it reads its own theme entry, separate from blueItem, so the main
     * toolbar and the sub-menu can use different images.
     */
    void setSubMenuBlueTheme(Button btn,boolean isOn){
        if(blueSubMenuItem != null){
            try{
                if(isOn){
                    String imageName = blueSubMenuItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = blueSubMenuItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sub-menu yellow swatch, using the selected image when isOn is true and the normal image
     * otherwise.
     */
    void setSubMenuYellowTheme(Button btn,boolean isOn){
        if(yellowSubMenuItem != null){
            try{
                if(isOn){
                    String imageName = yellowSubMenuItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = yellowSubMenuItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sub-menu red swatch. It does nothing when the red sub-menu entry is absent.
     */
    void setSubMenuRedTheme(Button btn,boolean isOn){
        if(redSubMenuItem != null){
            try{
                if(isOn){
                    String imageName = redSubMenuItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = redSubMenuItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sub-menu violet swatch, following the same selected/normal choice and null guard as its
     * siblings.
     */
    void setSubMenuVioletTheme(Button btn,boolean isOn){
        if(violetSubMenuItem != null){
            try{
                if(isOn){
                    String imageName = violetSubMenuItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = violetSubMenuItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sub-menu green swatch. An exception while resolving the image name is printed, and the
     * button keeps its current image.
     */
    void setSubMenuGreenTheme(Button btn,boolean isOn){
        if(greenSubMenuItem != null){
            try{
                if(isOn){
                    String imageName = greenSubMenuItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = greenSubMenuItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Image for the erase-selected option of the eraser sub-menu, with the selected variant when
     * isOn is true.
     */
    void setSubMenuEraseSelectedTheme(Button btn,boolean isOn){
        if(eraseSelectedItem != null){
            try{
                if(isOn){
                    String imageName = eraseSelectedItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = eraseSelectedItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Image for the erase-all option of the eraser sub-menu, with the selected variant when isOn
     * is true.
     */
    void setSubMenuEraseAllTheme(Button btn,boolean isOn){
        if(eraseAllItem != null){
            try{
                if(isOn){
                    String imageName = eraseAllItem.getElementImage().getSelectedImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
                }else{
                    String imageName = eraseAllItem.getElementImage().getNormalImage();
                    UIUtil.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Installs the toolbar's click listeners and sets the starting images of the eraser
     * sub-buttons and the five colour swatches. It reads readerFrag.view and the fragment's button
     * fields, so the fragment's view must already be inflated. Calling it a second time replaces
     * the earlier listeners, because setOnClickListener keeps only one listener per view.
     */
    public void setUpDrawingToolItems (){

        // Styles the edit and close buttons first. Both setters do nothing until setThemeItems has
        // cached editItem and closeItem.
        setEditBtnTheme(readerFrag.editTool , true);
        setCloseBtnTheme(readerFrag.closeToolBtn , true);
        // One button plays two roles, told apart only by its current label, which is compared
        // case-insensitively with the edit and save strings. A label matching neither does
        // nothing, so any code that sets this text controls which branch runs.
        readerFrag.editTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readerFrag.editTool.getText().toString().equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.drawing_tool_edit))) {
                    // Paging stays off until closeDrawingTool or showCloseAndSaveDialog turns it
                    // back on.
                    readerAct.pager.setPagingEnabled(false);
                    boolean hasZoomed = false;
                    // WebView.zoomOut returns false once no further zoom-out is possible, so the
                    // loop steps down to the smallest zoom. hasZoomed records whether at least one
                    // step happened: three successful steps followed by false leave it true, while
                    // an immediate false leaves it false.
                    while (readerFrag.readerWebView.zoomOut()) {
                        hasZoomed = true;
                        System.out.print("Zooming Out");
                    }
                    // The following should be called after the zooming has completed
                    if (hasZoomed) {
                        // A Handler built with no arguments is tied to the looper of the thread
                        // running this click, so enableDrawingTool runs on that thread after the
                        // fixed 1000 ms delay. When no zoom step happened, it is called at once
                        // instead.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                enableDrawingTool();
                            }
                        }, 1000);
                    } else {
                        enableDrawingTool();
                    }
                } else if (readerFrag.editTool.getText().toString().equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.drawing_tool_save))) {
                    // Save branch: clears the activity's isActionDrawingButton flag, then gathers
                    // each page's drawing data and screen id before calling the page script. Both
                    // ids start empty, so a missing contentInfo or contentInfo2 sends an empty id.
                    readerAct.isActionDrawingButton = false;
                    String leftPageData = null;
                    String rightPageData = null;
                    String readerRightPageScreenId = "";
                    String readerLeftPageScreenId = "";
                    try {
                        if (readerFrag.leftPageDrawObj != null) {
                            // The get calls are what can raise JSONException. A failure there
                            // skips the rest of this branch, including the script call and the
                            // label update.
                            leftPageData = (String) readerFrag.leftPageDrawObj.get("data");
                        }

                        if (readerFrag.rightPageDrawObj != null) {
                            rightPageData = (String) readerFrag.rightPageDrawObj.get("data");
                        }

                        if (readerFrag.contentInfo2 != null) {
                            readerRightPageScreenId = readerFrag.contentInfo2.getContentID();
                            // A content id of "toc", in any letter case, is replaced by an empty
                            // id; the left page below follows the same rule.
                            if (readerRightPageScreenId.equalsIgnoreCase("toc")) {
                                readerRightPageScreenId = "";
                            }
                        }

                        if (readerFrag.contentInfo != null) {
                            readerLeftPageScreenId = readerFrag.contentInfo.getContentID();
                            if (readerLeftPageScreenId.equalsIgnoreCase("toc")) {
                                readerLeftPageScreenId = "";
                            }
                        }

                        // Two-page mode passes six quoted arguments, the left id, frame and data
                        // followed by the right ones; single-page mode passes only the left three.
                        // Values are spliced in as text, so a null page data arrives at the script
                        // as the string null.
                        if (HTMLPageCreator.isTwoPageView(readerAct)) {
                            readerFrag.readerWebView.loadUrl("javascript:getNewDrawingStatusOnTwoPage" +
                                    "('" + readerLeftPageScreenId + "','" + readerFrag.iFrameid + "','" + leftPageData +
                                    "','" + readerRightPageScreenId + "','" + readerFrag.iFrameid2 + "','" + rightPageData + "');");
                        } else {
                            readerFrag.readerWebView.loadUrl("javascript:getNewDrawingStatus('" + readerLeftPageScreenId + "','" + readerFrag.iFrameid + "','" + leftPageData + "');");
                        }


                        // While editing, the label stays as save; only view mode switches it back
                        // to edit. enableDrawingTool sets isViewMode to false, so a save press
                        // during editing leaves the button in its save role.
                        if (readerFrag.isViewMode) {
                            readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_edit));
                        } else {
                            readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_save));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Makes the pen the active tool. The two flags are set as an exclusive pair, both pop-ups
        // are closed, and the page script is told to start pen drawing with the current colour
        // tag, for example 3 after the blue swatch was chosen.
        readerFrag.penBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerFrag.isPen = true;
                readerFrag.isHighlter = false;
                // closeErasorSelector always sets isErasorPalletOpen to true, and
                // closeDefaultColorSelector does the same for the colour flag when the palette was
                // showing, so the next press on either button opens its palette.
                closeDefaultColorSelector();
                closeErasorSelector();
                if (HTMLPageCreator.isTwoPageView(readerAct)) {
                    if (readerFrag.contentInfo != null) {
                        readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                    }

                    if (readerFrag.contentInfo2 != null) {
                        readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                    }
                } else {
                    // Single-page mode reads contentInfo without a null check, so it must be set
                    // before the pen is chosen; the two-page branch above sends nothing for a page
                    // whose info is null.
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
                // The pen shows the selected background and the highlighter's background is
                // cleared, so only one of the two is marked.
                readerFrag.penBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_pen));
                readerFrag.penBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
                readerFrag.highlighterBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_hilighter));
                readerFrag.highlighterBtn.setBackground(null);
            }
        });
        // Mirror of the pen listener, with the flags reversed and the highlight script functions.
        // It sends the same colour tag, so both tools share one colour choice.
        readerFrag.highlighterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerFrag.isHighlter = true;
                readerFrag.isPen = false;
                closeDefaultColorSelector();
                closeErasorSelector();
                if (HTMLPageCreator.isTwoPageView(readerAct)) {
                    if (readerFrag.contentInfo != null) {
                        readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                    }
                    if (readerFrag.contentInfo2 != null) {
                        readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                    }
                } else {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
                readerFrag.highlighterBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_hilighter));
                readerFrag.highlighterBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
                readerFrag.penBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_pen));
                readerFrag.penBtn.setBackground(null);
            }

        });

        // isColorPalletOpen is true while the palette is hidden: showColorSelector sets it to
        // false and closeDefaultColorSelector sets it back to true. A true value here therefore
        // opens the palette, and a false one closes it and re-sends the current tool to the page.
        // The eraser palette is closed first, so only one palette shows at a time.
        readerFrag.highlightColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeErasorSelector();
                if (readerFrag.isColorPalletOpen) {
                    showColorSelector();
                } else {
                    closeColorSelector();
                }
            }
        });
        // Same toggle scheme as the colour button, driven by isErasorPalletOpen. The colour
        // palette is hidden without re-sending a tool, because closeDefaultColorSelector, unlike
        // closeColorSelector, makes no script call.
        readerFrag.erasorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDefaultColorSelector();
                if (readerFrag.isErasorPalletOpen) {
                    showErasorSelector();
                } else {
                    // Closing the eraser palette re-marks and re-sends whichever tool is active.
                    // The two checks are separate ifs, so if both flags were true both commands
                    // would go out, highlighter last; the listeners and enableDrawingTool keep the
                    // flags exclusive.
                    closeErasorSelector();
                    if (readerFrag.isPen) {
                        readerFrag.penBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_pen));
                        readerFrag.penBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
                        if (HTMLPageCreator.isTwoPageView(readerAct)) {
                            if (readerFrag.contentInfo != null) {
                                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                            }
                            if (readerFrag.contentInfo2 != null) {
                                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                            }
                        } else {
                            readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                        }
                    }
                    if (readerFrag.isHighlter) {
                        readerFrag.highlighterBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_hilighter));
                        readerFrag.highlighterBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
                        if (HTMLPageCreator.isTwoPageView(readerAct)) {
                            if (readerFrag.contentInfo != null) {
                                readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                            }
                            if (readerFrag.contentInfo2 != null) {
                                readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                            }
                        } else {
                            readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                        }
                    }
                }
            }
        });
        // Assigned here from the fragment's view. closeErasorSelector dereferences eraseDrag, so
        // it relies on this field being non-null.
        readerFrag.eraseAll = (ImageButton) readerFrag.view.findViewById(R.id.erase_all);
        readerFrag.eraseDrag = (ImageButton) readerFrag.view.findViewById(R.id.erase_drag);


        // Starting look: erase-all uses its drawable as a background, and the drag eraser shows
        // its icon with no selected background.
        readerFrag.eraseAll.setBackgroundResource(R.drawable.reader_toolbar_erasor_eraseall);
        readerFrag.eraseDrag.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_erasor_erase));
        readerFrag.eraseDrag.setBackground(null);
        readerFrag.eraseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the page script whether the visible page or pages hold a drawing; this
                // handler erases nothing itself. In two-page mode, when contentInfo2 is present
                // both pairs are sent, with an empty left id if contentInfo is null. When only
                // contentInfo is present, the right pair is sent as empty strings, and when
                // neither is present no call is made.
                if (HTMLPageCreator.isTwoPageView(readerAct)) {
                    if (readerFrag.contentInfo2 != null) {
                        // The parentheses force numeric addition before concatenation. pageIndex 4
                        // gives 'iframe5' and 'iframe6', whereas without them the text would
                        // become 'iframe41'. These iframe names come from pageIndex, not from
                        // iFrameid and iFrameid2. The left page of the first spread is empty.
                        readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing('" + (readerFrag.contentInfo != null ? readerFrag.contentInfo.getContentID() : "") + "','iframe" + (readerFrag.pageIndex + 1) + "','" + readerFrag.contentInfo2.getContentID() + "','iframe" + (readerFrag.pageIndex + 2) + "')");
                    } else if (readerFrag.contentInfo != null) {
                        readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing('" + readerFrag.contentInfo.getContentID() + "','iframe" + (readerFrag.pageIndex + 1) + "','','')");
                    }
                } else {
                    // Single-page mode sends only two arguments and needs contentInfo to be
                    // non-null.
                    readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing('" + readerFrag.contentInfo.getContentID() + "','iframe" + (readerFrag.pageIndex + 1) + "')");
                }
            }
        });
        // Switches the page or pages into erase-by-drag mode using the stored iframe ids, then
        // marks the drag eraser as selected. The eraser panel stays open.
        readerFrag.eraseDrag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HTMLPageCreator.isTwoPageView(readerAct)) {
                    if (readerFrag.contentInfo != null) {
                        readerFrag.readerWebView.loadUrl("javascript:eraseDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                    }
                    if (readerFrag.contentInfo2 != null) {
                        readerFrag.readerWebView.loadUrl("javascript:eraseDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "');");
                    }
                } else {
                    readerFrag.readerWebView.loadUrl("javascript:eraseDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                }
                readerFrag.eraseDrag.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_erasor_erase));
                readerFrag.eraseDrag.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
            }
        });

        // Clears isActionDrawingButton and sets isCloseTool before closing; closeDrawingTool
        // resets isCloseTool to false as one of its first steps.
        readerFrag.closeToolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerAct.isActionDrawingButton = false;
                readerAct.isCloseTool = true;
                closeDrawingTool();
            }
        });

        // The five swatches are found in the fragment's view and stored on the fragment, so the
        // listeners below and the fragment share the same button objects.
        readerFrag.redColor = (Button) readerFrag.view.findViewById(R.id.select_red);
        readerFrag.yellowColor = (Button) readerFrag.view.findViewById(R.id.select_yellow);
        readerFrag.blueColor = (Button) readerFrag.view.findViewById(R.id.select_blue);
        readerFrag.greenColor = (Button) readerFrag.view.findViewById(R.id.select_green);
        readerFrag.violetColor = (Button) readerFrag.view.findViewById(R.id.select_violet);

        readerFrag.redColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_red);
        readerFrag.yellowColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_yellow);
        readerFrag.blueColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_blue);
        // Green starts in its selected look, which matches the colour chains elsewhere in the
        // class, where any tag other than 1, 2, 3 or 5 is treated as green.
        readerFrag.greenColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_green_selected);
        readerFrag.violetColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_voilet);

        // Each swatch listener follows one pattern: paint highlightColorBtn in the swatch colour,
        // show only this swatch as selected, store the colour tag and close the palette. The tag
        // is the value later sent to the page script: red stores 1, yellow 2, blue 3, green 4 and
        // violet 5.
        readerFrag.redColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_red);
                readerFrag.redColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_red_selected);
                readerFrag.yellowColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_yellow);
                readerFrag.blueColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_blue);
                readerFrag.greenColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_green);
                readerFrag.violetColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_voilet);
                readerFrag.highlightColorBtn.setTag("1");
                // Calls closeColorSelector rather than closeDefaultColorSelector, so the active
                // tool is re-sent to the page with the new tag straight away.
                closeColorSelector();
            }
        });
        // Yellow swatch, tag 2; the colour chains map 2 to the yellow drawables.
        readerFrag.yellowColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_yellow);
                readerFrag.redColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_red);
                readerFrag.yellowColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_yellow_selected);
                readerFrag.blueColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_blue);
                readerFrag.greenColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_green);
                readerFrag.violetColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_voilet);
                readerFrag.highlightColorBtn.setTag("2");
                closeColorSelector();
            }
        });
        // Blue swatch, tag 3; the colour chains map 3 to the blue drawables.
        readerFrag.blueColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_blue);
                readerFrag.redColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_red);
                readerFrag.yellowColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_yellow);
                readerFrag.blueColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_blue_selected);
                readerFrag.greenColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_green);
                readerFrag.violetColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_voilet);
                readerFrag.highlightColorBtn.setTag("3");
                closeColorSelector();
            }
        });
        // Green swatch, tag 4, which the colour chains reach only through their final else branch.
        readerFrag.greenColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_green);
                readerFrag.redColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_red);
                readerFrag.yellowColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_yellow);
                readerFrag.blueColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_blue);
                readerFrag.greenColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_green_selected);
                readerFrag.violetColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_voilet);
                readerFrag.highlightColorBtn.setTag("4");
                closeColorSelector();
            }
        });
        // Violet swatch, tag 5; the colour chains map 5 to the violet drawables.
        readerFrag.violetColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_voilet);
                readerFrag.redColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_red);
                readerFrag.yellowColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_yellow);
                readerFrag.blueColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_blue);
                readerFrag.greenColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_green);
                readerFrag.violetColor.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_voilet_selected);
                readerFrag.highlightColorBtn.setTag("5");
                closeColorSelector();
            }
        });
    }

    /**
     * Makes the toolbar container visible and records that on the activity. Touches reach
     * drawingToolDragHandler through the container, and the drag button's own touch listener is
     * removed.
     */
    public void showDrawingTool() {
        RelativeLayout drawingTool = (RelativeLayout) readerFrag.view.findViewById(R.id.drawing_tool);
        drawingTool.setVisibility(View.VISIBLE);
        Button drag = (Button) readerFrag.view.findViewById(R.id.drag);
        drawingTool.setOnTouchListener(readerFrag.drawingToolDragHandler);
        drag.setOnTouchListener(null);
        readerAct.isDrawingToolVisible = true;
    }

    /**
     * Hides the toolbar and reverses what editing changed: paging back on, the activity's tool
     * flags cleared, both palettes closed and the page canvases removed. It sends no save call.
     */
    public void closeDrawingTool() {
        RelativeLayout drawingTool = (RelativeLayout) readerFrag.view.findViewById(R.id.drawing_tool);
        drawingTool.setVisibility(View.GONE);
        readerAct.isDrawingToolVisible = false;
        readerAct.pager.setPagingEnabled(true);
        readerAct.isDrawingToolOn = false;
        readerAct.isCloseTool = false;
        closeDefaultColorSelector();
        closeErasorSelector();
        // Canvas removal follows the same page split as the drawing commands; in single-page mode
        // nothing is sent when contentInfo is null.
        if (HTMLPageCreator.isTwoPageView(readerAct)) {
            if (readerFrag.contentInfo != null) {
                readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
            }
            if (readerFrag.contentInfo2 != null) {
                readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "');");
            }
        } else {
            if (readerFrag.contentInfo != null) {
                readerFrag.readerWebView.loadUrl("javascript:removeCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
            }
        }
    }

    /**
     * Opens the colour palette and shows highlightColorBtn in the selected variant of the current
     * tag's colour. Tags 1, 2, 3 and 5 map to red, yellow, blue and violet, and anything else,
     * including 4, maps to green. The tag must be non-null, or the equals call throws.
     */
    public void showColorSelector() {
        readerFrag.colorLayout.setVisibility(View.VISIBLE);
        if (readerFrag.highlightColorBtn.getTag().equals("1")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_red_selected);
        } else if (readerFrag.highlightColorBtn.getTag().equals("3")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_blue_selected);
        } else if (readerFrag.highlightColorBtn.getTag().equals("2")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_yellow_selected);
        } else if (readerFrag.highlightColorBtn.getTag().equals("5")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_voilet_selected);
        } else {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_green_selected);
        }
        // False here means the palette is showing; the colour button's listener reads this to
        // decide that the next press closes it.
        readerFrag.isColorPalletOpen = false;
        // Re-marks the active tool's button. When isPen is false the highlighter is marked, even
        // if isHighlter is also false.
        if (readerFrag.isPen) {
            readerFrag.penBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_pen));
            readerFrag.penBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
        } else {
            readerFrag.highlighterBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_hilighter));
            readerFrag.highlighterBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
        }
    }

    /**
     * Hides the palette and returns highlightColorBtn to the unselected variant of its colour,
     * using the same tag mapping as showColorSelector. It acts only when the palette is visible,
     * so calling it with the palette already hidden changes nothing, the flag included.
     */
    public void closeDefaultColorSelector() {
        if (readerFrag.colorLayout.getVisibility() == View.VISIBLE) {
            readerFrag.colorLayout.setVisibility(View.GONE);
            if (readerFrag.highlightColorBtn.getTag().equals("1")) {
                readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_red);
            } else if (readerFrag.highlightColorBtn.getTag().equals("3")) {
                readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_blue);
            } else if (readerFrag.highlightColorBtn.getTag().equals("2")) {
                readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_yellow);
            } else if (readerFrag.highlightColorBtn.getTag().equals("5")) {
                readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_voilet);
            } else {
                readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_green);
            }
            readerFrag.isColorPalletOpen = true;
        }
    }

    /**
     * Closes the palette as closeDefaultColorSelector does, then re-sends the active tool to the
     * page with the current colour tag and re-marks its button. When neither isPen nor isHighlter
     * is set, no script call is made.
     */
    public void closeColorSelector() {
        closeDefaultColorSelector();
        if (readerFrag.isPen) {
            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
                if (readerFrag.contentInfo2 != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
            } else {
                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
            }
            readerFrag.penBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_pen));
            readerFrag.penBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
        }
        if (readerFrag.isHighlter) {
            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
                if (readerFrag.contentInfo2 != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
            } else {
                readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
            }
            readerFrag.highlighterBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_hilighter));
            readerFrag.highlighterBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
        }
    }

    /**
     * Shows the eraser sub-panel and marks the eraser button as selected. isErasorPalletOpen
     * becomes false, so the eraser listener's next press takes its closing branch.
     */
    public void showErasorSelector() {
        LinearLayout erasorSelect = (LinearLayout) readerFrag.view.findViewById(R.id.erasor_selector);
        erasorSelect.setVisibility(View.VISIBLE);
        readerFrag.erasorBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_erasor));
        readerFrag.erasorBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
        readerFrag.isErasorPalletOpen = false;
    }

    /**
     * Hides the eraser sub-panel, clears the selected background of both the eraser button and the
     * drag eraser, and sets the flag back to true. Unlike closeDefaultColorSelector it runs
     * unconditionally, so it also resets the images when the panel was already hidden.
     */
    public void closeErasorSelector() {
        LinearLayout erasorSelect = (LinearLayout) readerFrag.view.findViewById(R.id.erasor_selector);
        erasorSelect.setVisibility(View.GONE);
        readerFrag.erasorBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_erasor));
        readerFrag.erasorBtn.setBackground(null);
        readerFrag.eraseDrag.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_erasor_erase));
        readerFrag.eraseDrag.setBackground(null);
        readerFrag.isErasorPalletOpen = true;
    }

    /**
     * Switches the toolbar into edit mode: shows it, relabels editTool as save, clears isViewMode,
     * and re-enables the four tool buttons with their normal images. It then prepares a canvas on
     * each visible page, reloading a saved drawing object or creating an empty canvas, and finally
     * sends the active tool with the current colour tag.
     */
    public void enableDrawingTool() {
        showDrawingTool();
        readerFrag.closeToolBtn.setVisibility(View.VISIBLE);
        readerFrag.editTool.setVisibility(View.VISIBLE);
        readerFrag.editTool.setText(R.string.drawing_tool_save);
        readerFrag.isViewMode = false;
        readerFrag.penBtn.setEnabled(true);
        readerFrag.penBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_pen));
        readerFrag.penBtn.setBackground(null);
        readerFrag.highlighterBtn.setEnabled(true);
        readerFrag.highlighterBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_hilighter));
        readerFrag.highlighterBtn.setBackground(null);
        readerFrag.erasorBtn.setEnabled(true);
        readerFrag.erasorBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_erasor));
        readerFrag.erasorBtn.setBackground(null);
        readerFrag.highlightColorBtn.setEnabled(true);

        // Unselected variant of the current colour, using the same tag mapping as
        // closeDefaultColorSelector; this method leaves the palette's visibility as it is.
        if (readerFrag.highlightColorBtn.getTag().equals("1")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_red);
        } else if (readerFrag.highlightColorBtn.getTag().equals("3")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_blue);
        } else if (readerFrag.highlightColorBtn.getTag().equals("2")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_yellow);
        } else if (readerFrag.highlightColorBtn.getTag().equals("5")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_voilet);
        } else {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_green);
        }

        if (HTMLPageCreator.isTwoPageView(readerAct)) {
            if (readerFrag.contentInfo != null) {
                // For a page with a drawing object, removeLeftCanvas is issued before
                // loadDrawingLeftPage. The object is spliced in without quotes, so its text form
                // becomes a script expression, while isViewMode is sent quoted, here as 'false'.
                if (readerFrag.leftPageDrawObj != null) {
                    readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                    readerFrag.readerWebView.loadUrl("javascript:loadDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "'," + readerFrag.leftPageDrawObj + ",'" + readerFrag.isViewMode + "');");
                } else {
                    // There is no saved object for this page, so only createCanvas is called with
                    // the page's id pair.
                    readerFrag.readerWebView.loadUrl("javascript:createCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                }
            }
            if (readerFrag.contentInfo2 != null) {
                if (readerFrag.rightPageDrawObj != null) {
                    readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "');");
                    readerFrag.readerWebView.loadUrl("javascript:loadDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "'," + readerFrag.rightPageDrawObj + ",'" + readerFrag.isViewMode + "');");
                } else {
                    readerFrag.readerWebView.loadUrl("javascript:createCanvas('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "');");
                }
            }
            // The pen command goes to each present page here whatever tool is active. The branch
            // below then sends the command for the actual tool, so with the highlighter active the
            // page receives a pen call followed by a highlight call.
            if (readerFrag.contentInfo != null) {
                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
            }
            if (readerFrag.contentInfo2 != null) {
                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
            }

        } else {
            // Single-page mode uses contentInfo without a null check, so it must be set; only the
            // left drawing object is used.
            if (readerFrag.leftPageDrawObj != null) {
                readerFrag.readerWebView.loadUrl("javascript:removeCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                readerFrag.readerWebView.loadUrl("javascript:loadDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "'," + readerFrag.leftPageDrawObj + ",'" + readerFrag.isViewMode + "');");
            } else {
                readerFrag.readerWebView.loadUrl("javascript:createCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
            }
            readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
        }

        // Settles the active tool: isPen takes precedence over isHighlter, and with neither set
        // the pen becomes active. In every case the two flags end up exclusive, and the chosen
        // button shows the selected background.
        if (readerFrag.isPen) {
            readerFrag.penBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_pen));
            readerFrag.penBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
            readerFrag.isHighlter = false;
            readerFrag.isPen = true;
            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
                if (readerFrag.contentInfo2 != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
            } else {
                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
            }
        } else if (readerFrag.isHighlter) {
            readerFrag.highlighterBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_hilighter));
            readerFrag.highlighterBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
            readerFrag.isHighlter = true;
            readerFrag.isPen = false;
            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
                if (readerFrag.contentInfo2 != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
            } else {
                readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
            }

        } else {
            // Fallback when neither flag is set: behaves like the pen branch and sets isPen to
            // true.
            readerFrag.penBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_pen));
            readerFrag.penBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
            readerFrag.isHighlter = false;
            readerFrag.isPen = true;
            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                if (readerFrag.contentInfo != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
                if (readerFrag.contentInfo2 != null) {
                    readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                }
            } else {
                readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
            }
        }
    }

    /**
     * Closes both palettes, stores isDrawingButton on the fragment, and either asks whether to
     * save the drawing or, when isDrawingButton is false, shows a message whose single OK button
     * only closes the eraser panel again and dismisses the dialog.
     */
    public void showCloseAndSaveDialog(boolean isDrawingButton) {
        // closeColorSelector may re-send the active tool to the page before the dialog appears.
        closeColorSelector();
        closeErasorSelector();
        readerFrag.mIsDrawingButtonClicked = isDrawingButton;
        AppLogs.e(readerFrag.isViewMode + " isViewMode");
        if (readerFrag.mIsDrawingButtonClicked) {
            // Paging is re-enabled as soon as the dialog is shown, before the user answers.
            readerAct.pager.setPagingEnabled(true);
            UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.save_drawing), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HTMLPageCreator.isTwoPageView(readerAct)) {
                        if (readerFrag.contentInfo != null) {
                            // Save calls carry a page number: the left page gets pageIndex and the
                            // right page gets pageIndex + 1, added numerically, so pageIndex 6
                            // sends '6' and '7'.
                            readerFrag.readerWebView.loadUrl("javascript:saveDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.pageIndex + "');");
                        }
                        if (readerFrag.contentInfo2 != null) {
                            readerFrag.readerWebView.loadUrl("javascript:saveDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + (readerFrag.pageIndex + 1) + "');");
                        }
                    } else {
                        readerFrag.readerWebView.loadUrl("javascript:saveDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.pageIndex + "');");
                    }
                    // After the save request, the fragment records that a drawing exists, which
                    // closeExistingDrawingTool later reads to choose view mode over closing. The
                    // label returns to edit and the drawing-button flag is cleared.
                    readerFrag.isDrawingPresent = true;
                    readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_edit));
                    readerFrag.mIsDrawingButtonClicked = false;
                    UIUtil.dismissDialog();
                    UIUtil.showToast(AppUtil.getStringResourceByName(R.string.drawing_saved));
                }
            }, AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    readerFrag.editTool.setText(AppUtil.getStringResourceByName(R.string.drawing_tool_edit));
                    // closeExistingDrawingTool receives the field's value at click time; a true
                    // value makes it close the toolbar after removing the canvases.
                    closeExistingDrawingTool(readerFrag.mIsDrawingButtonClicked);
                    UIUtil.dismissDialog();
                }
            }, AppUtil.getStringResourceByName(R.string.text_no), null, null, false);

        } else {
            UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.no_drawing), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeErasorSelector();
                    UIUtil.dismissDialog();
                }
            }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
        }
    }

    /**
     * Removes the page canvases, then decides what the toolbar does next. showDrawingButton true
     * closes it; otherwise isDrawingPresent true switches to read-only view mode through
     * setDefaultDrawingTool, and false closes it. Any exception from setDefaultDrawingTool is
     * printed, and the method returns normally.
     */
    public void closeExistingDrawingTool(boolean showDrawingButton) {
        if (HTMLPageCreator.isTwoPageView(readerAct)) {
            if (readerFrag.contentInfo != null) {
                readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
            }
            if (readerFrag.contentInfo2 != null) {
                readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "');");
            }
        } else {
            readerFrag.readerWebView.loadUrl("javascript:removeCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
        }
        if (showDrawingButton) {
            closeDrawingTool();
        } else if (readerFrag.isDrawingPresent) {
            try {
                setDefaultDrawingTool();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            closeDrawingTool();
        }
    }

    /**
     * View mode: sets isViewMode to true, keeps the close and edit buttons visible, disables the
     * pen, highlighter, eraser and colour button with their disabled images, and shows saved
     * drawings with isViewMode passed as 'true'. It declares Exception, so a failure such as a
     * null contentInfo reaches the caller's catch instead of being handled here.
     */
    public void setDefaultDrawingTool() throws Exception {
        readerFrag.isViewMode = true;
        readerFrag.closeToolBtn.setVisibility(View.VISIBLE);
        readerFrag.editTool.setVisibility(View.VISIBLE);
        readerFrag.penBtn.setEnabled(false);
        readerFrag.penBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_pen_disable));
        readerFrag.penBtn.setBackground(null);
        readerFrag.highlighterBtn.setEnabled(false);
        readerFrag.highlighterBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_hilighter_disable));
        readerFrag.highlighterBtn.setBackground(null);
        readerFrag.erasorBtn.setEnabled(false);
        readerFrag.erasorBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_erasor_disable));
        readerFrag.erasorBtn.setBackground(null);
        readerFrag.highlightColorBtn.setEnabled(false);
        // Disabled variant of the current colour, using the same tag mapping as the other colour
        // chains.
        if (readerFrag.highlightColorBtn.getTag().equals("1")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_red_disabled);
        } else if (readerFrag.highlightColorBtn.getTag().equals("3")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_blue_disabled);
        } else if (readerFrag.highlightColorBtn.getTag().equals("2")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_yellow_disabled);
        } else if (readerFrag.highlightColorBtn.getTag().equals("5")) {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_voilet_disabled);
        } else {
            readerFrag.highlightColorBtn.setBackgroundResource(R.drawable.reader_toolbar_drawingtool_highlighter_green_disabled);
        }
        // The colour palette is hidden before the toolbar is shown, and showDrawingTool attaches
        // the drag handler to the container again.
        closeDefaultColorSelector();
        showDrawingTool();

        if (HTMLPageCreator.isTwoPageView(readerAct)) {
            // With both drawing objects present, one combined call loads both pages; otherwise
            // each present object gets its own call, and a page without one gets nothing. These
            // calls read contentInfo or contentInfo2 for each present object without a null check.
            if (readerFrag.leftPageDrawObj != null && readerFrag.rightPageDrawObj != null) {
                readerFrag.readerWebView.loadUrl("javascript:loadTwoPageDrawings('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "'," + readerFrag.leftPageDrawObj + ",'" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "'," + readerFrag.rightPageDrawObj + ",'" + readerFrag.isViewMode + "');");
            } else {
                if (readerFrag.leftPageDrawObj != null) {
                    readerFrag.readerWebView.loadUrl("javascript:loadDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "'," + readerFrag.leftPageDrawObj + ",'" + readerFrag.isViewMode + "');");
                }
                if (readerFrag.rightPageDrawObj != null) {
                    readerFrag.readerWebView.loadUrl("javascript:loadDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "'," + readerFrag.rightPageDrawObj + ",'" + readerFrag.isViewMode + "');");
                }
            }
        } else {
            // Single-page mode calls loadDrawing even when leftPageDrawObj is null, in which case
            // the text null is spliced in as the drawing argument.
            readerFrag.readerWebView.loadUrl("javascript:loadDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "'," + readerFrag.leftPageDrawObj + ",'" + readerFrag.isViewMode + "');");
        }
    }

    /**
     * isEraseDrawing true asks for confirmation before the page canvases are replaced; false shows
     * a message whose OK button only dismisses the dialog.
     */
    public void showErasedrawingDialog(boolean isEraseDrawing) {
        if (isEraseDrawing) {
            UIUtil.showAlertDialog(readerAct, -1, readerAct.getString(R.string.app_name), readerAct.getString(R.string.erase_drawing), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Yes button clicked
                    if (HTMLPageCreator.isTwoPageView(readerAct)) {
                        // On yes, each present page's canvas is removed, a new one is created, and
                        // pen drawing is started with the current colour tag. All removals are
                        // sent before any creation, and all creations before the pen calls.
                        if (readerFrag.contentInfo != null) {
                            readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                        }
                        if (readerFrag.contentInfo2 != null) {
                            readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "');");
                        }
                        if (readerFrag.contentInfo != null) {
                            readerFrag.readerWebView.loadUrl("javascript:createCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                        }
                        if (readerFrag.contentInfo2 != null) {
                            readerFrag.readerWebView.loadUrl("javascript:createCanvas('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "');");
                        }
                        if (readerFrag.contentInfo != null) {
                            readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                        }
                        if (readerFrag.contentInfo2 != null) {
                            readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('" + readerFrag.contentInfo2.getContentID() + "','" + readerFrag.iFrameid2 + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                        }
                    } else {
                        readerFrag.readerWebView.loadUrl("javascript:removeCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                        readerFrag.readerWebView.loadUrl("javascript:createCanvas('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "');");
                        readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('" + readerFrag.contentInfo.getContentID() + "','" + readerFrag.iFrameid + "','" + readerFrag.highlightColorBtn.getTag().toString() + "');");
                    }
                    // After erasing, the pen becomes the active tool whatever was active before,
                    // and the eraser panel is closed.
                    closeErasorSelector();
                    readerFrag.penBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_pen));
                    readerFrag.penBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
                    readerFrag.highlighterBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_hilighter));
                    readerFrag.highlighterBtn.setBackground(null);
                    readerFrag.isHighlter = false;
                    readerFrag.isPen = true;
                    UIUtil.dismissDialog();
                }
            }, readerAct.getResources().getString(R.string.YES), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //No button clicked
                    closeErasorSelector();
                    // On no, the eraser panel closes and the active tool's button is re-marked;
                    // nothing is sent to the page.
                    if (readerFrag.isPen) {
                        readerFrag.penBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_pen));
                        readerFrag.penBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
                    } else {
                        readerFrag.highlighterBtn.setImageBitmap(AppUtil.getBitmapFromDrawable(R.drawable.reader_toolbar_drawingtool_hilighter));
                        readerFrag.highlighterBtn.setBackground(AppUtil.getDrawable(R.drawable.reader_drawing_tool_selected_bg));
                    }
                    UIUtil.dismissDialog();
                }
            }, readerAct.getResources().getString(R.string.NO), null, null, true);
        } else {
            UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.no_drawing), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtil.dismissDialog();
                }
            }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
        }
    }

    /**
     * Loads the pen's disabled image instead of the selected or normal one, with the same null
     * guard and swallowed exceptions as the other setters.
     */
    void setPenBtnDisabledTheme(Button btn) {
        if (penItem != null) {
            try {
                String imageName = penItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disabled image for the highlighter, taken from highlightItem and skipped when that entry is
     * null.
     */
    void setHighlightBtnDisabledTheme(Button btn) {
        if (highlightItem != null) {
            try {
                String imageName = highlightItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disabled image for the eraser, taken from erasorItem and skipped when that entry is null.
     */
    void setErasorBtnDisabledTheme(Button btn) {
        if (erasorItem != null) {
            try {
                String imageName = erasorItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disabled image for the red colour button; it does nothing until setThemeItems has loaded
     * redItem.
     */
    void setRedBtnDisabledTheme(Button btn) {
        if (redItem != null) {
            try {
                String imageName = redItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disabled image for the yellow colour button; it does nothing until setThemeItems has loaded
     * yellowItem.
     */
    void setYellowBtnDisabledTheme(Button btn) {
        if (yellowItem != null) {
            try {
                String imageName = yellowItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disabled image for the green colour button; a failure while resolving the image name is
     * printed and swallowed.
     */
    void setGreenBtnDisabledTheme(Button btn) {
        if (greenItem != null) {
            try {
                String imageName = greenItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disabled image for the violet colour button; a failure while resolving the image name is
     * printed and swallowed.
     */
    void setVioletBtnDisabledTheme(Button btn) {
        if (violetItem != null) {
            try {
                String imageName = violetItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disabled image for the blue colour button, built by concatenating imagesPath with the
     * entry's disabled image name.
     */
    void setBlueBtnDisabledTheme(Button btn) {
        if (blueItem != null) {
            try {
                String imageName = blueItem.getElementImage().getDisabledImage();
                UIUtil.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
