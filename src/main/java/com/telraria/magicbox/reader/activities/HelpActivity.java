/*
 * Builds the reader's help screen, a grid of cards that each pair a feature title, a how-to
 * description and a .png image name. onCreate sets up the layout and toolbar, then calls init,
 * which picks the column count and has prepareHelpData walk three parallel arrays and pass each
 * triple to addHelpItem. addHelpItem keeps an entry only when its feature applies to the open
 * book, the tenant settings and the user's role. Most of that state is read from the static
 * ReaderLaunchActivity.readerLaunchActivity, which must already hold the current book's data. The
 * kept list has untitled models removed and is then handed to a ReaderHelpAdapter that backs the
 * GridView.
 */
package com.telraria.magicbox.reader.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.adapters.ReaderHelpAdapter;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.model.ReaderHelpModel;
import com.telraria.magicbox.reader.utils.ThumbnailUtilities;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {

    private GridView gridView;
    private ReaderHelpAdapter adapter;
    /**
     * Starts false and becomes true only in addHelpItem's Drawing Tool branch. The five drawing
     * sub-tool branches test it first, so they depend on that branch having run earlier.
     */
    private boolean isHelpDrawingToolEnables = false;
    /**
     * Filled in array order by addHelpItem, has untitled models removed in onCreate, then given to
     * the adapter. Nothing in this class clears it, and onCreate builds it once per activity
     * instance.
     */
    private ArrayList<ReaderHelpModel> mList = new ArrayList<>();
    /**
     * Resolved when the activity object is constructed, before onCreate runs, from the static
     * launch activity. addHelpItem uses it only to ask whether SMIL data exists for the current
     * productID.
     */
    private NativeReaderDatabaseHandler nativeReaderDatabaseHandler = NativeReaderDatabaseHandler.getInstance(ReaderLaunchActivity.readerLaunchActivity);
    /**
     * prepareHelpData initializes it against the launch activity before any item is added, because
     * the thumbnail branch asks it whether thumbnails exist.
     */
    private ThumbnailUtilities thumbNailUtils = new ThumbnailUtilities();

    /**
     * Parallel to descriptions and myImageList: index i of all three describes one help card.
     * prepareHelpData loops to titles.length and indexes the other two arrays with the same i, so
     * all three need 26 entries in matching order. The two Read Aloud titles differ only by a
     * digit so addHelpItem can reach separate branches, and it strips the digit before display.
     */
    private String[] titles = {"Highlight", "Note", "Read", "Define", "Google", "Wikipedia", "On Page Bookmark",
            "All Pages", "Add Note", "Contents", "Resources", "Assessments", "My Notes", "Collaboration", "Go To Page", "Search",
            "Drawing Tool" , "Pen Tool" , "Highlighter" , "Eraser" , "Erase Drag" , "Erase All",
            "Record Audio","Settings", "Read Aloud1", "Read Aloud2"};

    /**
     * Text shown on each card; entry i belongs to titles[i] and must move with it.
     */
    private String[] descriptions = {
            "To create a highlight, select some text on the page, tap the Highlight option and then select the desired color for highlighting.",
            "To create a note, select some text on the page and then tap the Note option.",
            "Select some text on the page and then tap the Read option to hear narration for the selected text.",
            "Select some text on the page and then tap the Define option to view the definition of the first selected text.",
            "Select some text on the page and then tap the Google option to search the selected text on Google.",
            "Select some text on the page and then tap the Wikipedia option to search the selected text on Wikipedia.",
            "Tap this icon to add or remove the bookmark from the current page. The bookmarked page will be displayed in the bookmark list.",
            "Tap this icon to open the thumbnail view. You can navigate forward and backward by scrolling through the thumbnail. Click on the page thumbnail to go to the corresponding page.",
            "Tap this icon to create a page level note. You can drag the on-page note icon anywhere on the page where the note is to be placed.",
            "Tap this icon to view the table of contents for the book. Navigate through the book using the options in the toolbar panel.",
            "Tap this icon to view the multimedia resources and assessments within the book. Open a resource using the options in the toolbar panel.",
            "Tap this icon within the Resources panel to view the list of assessments within the book. To attempt an assessment, tap the assessment from the list or the assessment icon on the page.",
            "Tap this icon to view the Bookmarks, Notes, and Highlights created within the book. Open and navigate to a resource using the options in the toolbar panel.",
            "Tap this icon within the My Notes panel to view the list of collaborations created by you or shared by others. To create and share a collaboration, tap on the icon located at the top left corner of the page and then select the area on the page.",
            "Tap on this field, type the page number and then tap on the Go button on the keypad to navigate to a specific page within the book. You can also drag the slider at the bottom of the page to navigate to a specific page.",
            "Tap this icon on the top panel and type at least 3 characters of your search keyword. ",
            "Tap this icon on the top panel to select different drawing tool options. You can select either pen, highlighter or eraser as per your need." ,
            "Scribble freehand or take notes! Personalise the color of the pen tool to suit your preferences." ,
            "Highlight freehand by selecting the highlight option and then the text or area to highlight.",
            "Use this icon to select the eraser option.",
            "Erase the highlights or scribble selectively. Drag the eraser over the area of the scribble or highlights that you want to erase.",
            "Erase your scribbles created by the pen tool or highlighter all at once.",
            "Tap this icon on the top panel. You can then tap on 'Start Recording' button to record your voice and then click on 'Finish Recording' button to finish the audio recording.",
            "Tap this icon on the top panel and change the page display view to 1-Page, 2-Page or Auto mode. You can also specify the read-aloud options - auto or manual page turn, and word highlighting - on or off.",
            "Tap this icon to hear narration and see real-time text highlighting while you read.",
            "Tap this icon to hear narration while you read."
    };


    /**
     * Passed to addHelpItem as imageFolderPath and stored on each model through setImagePath;
     * entry i belongs to titles[i].
     */
    String myImageList[] = {"highlight_help.png","note_help.png","read_help.png","define_help.png", "google_help.png", "wikipedia_help.png",
            "on_page_bookmark_help.png", "thumbnail_help.png", "add_note_help.png", "toc_help.png","resources_help.png" ,"assessment_help.png" ,
            "my_notes_help.png", "collaboration_help.png", "go_to_page_help.png", "search_help.png", "drawing_tool_help.png",
            "drawing_pen_tool_help.png","highlights_help.png","drawing_eraser_tool_help.png","drawing_eraser_drag_help.png",
            "drawing_eraser_all_help.png","audio_recording_help.png" ,"setting_help.png","smil_help.png", "tts_help.png"};

    /**
     * The order of steps matters. setContentView must come before init, whose findViewById lookup
     * needs the inflated grid. The list must then be built and filtered before the adapter is
     * created from it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_help_gridview);
        setupToolbar(AppUtil.getStringResourceByName(R.string.title_activity_reader_help), true);
        Toolbar toolBar = findViewById(R.id.toolbar);
        // Colors the toolbar found in the layout with temporarytheme after setupToolbar has run.
        toolBar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        init();
        // Drop entries that were added without a title
        for (int i = 0; i < mList.size(); i++) {
            // Runs after init, so it sees every model addHelpItem appended. In the shown code, an
            // untitled model can only come from the Read branch when the book is ImageBased.
            if (mList.get(i).getHelpTitle() == null) {
                mList.remove(i);
            }
        }
        // Built after filtering, so the grid receives only titled entries.
        adapter = new ReaderHelpAdapter(HelpActivity.this, mList);
        gridView.setAdapter(adapter);
    }

    /**
     * Looks up the grid and sets its column count from the portrait_only boolean resource: 1
     * column when it is true, 2 otherwise. For example, a configuration whose resources set
     * portrait_only shows the help as a single-column list. It then fills mList, and it relies on
     * setContentView having already run.
     */
    public void init() {
        gridView = findViewById(R.id.grid_view);
        if(getResources().getBoolean(R.bool.portrait_only)){
            gridView.setNumColumns(1);
        }else{
            gridView.setNumColumns(2);
        }
        prepareHelpData();
    }

    /**
     * Feeds each title, description and image triple to addHelpItem in array order. The order
     * matters because the drawing sub-tool entries are kept only if the Drawing Tool entry was
     * processed and kept before them.
     */
    private void prepareHelpData() {

        thumbNailUtils.initialize(ReaderLaunchActivity.readerLaunchActivity);

        for (int i=0; i<titles.length; i++)
            addHelpItem(titles[i],descriptions[i],myImageList[i]);

    }

    /**
     * Compares the title case-insensitively with ReaderConstants help names in one else-if chain.
     * On the first branch whose whole condition holds, it sets title, description and image on a
     * new model and appends it. Where the feature check sits in the branch condition, a disabled
     * feature falls through to the later comparisons. Where the check is nested inside, the branch
     * is taken but adds nothing. A title that matches no branch is ignored without error.
     */
    public void addHelpItem(String helpTitle, String helpDescription, String imageFolderPath) {
        ReaderHelpModel readerHelpModel = new ReaderHelpModel();
        // This branch and the Note, Define, Google and Wikipedia branches each need their tenant
        // visibility flag. They also need a book whose content image type, trimmed and compared
        // case-insensitively, is not ImageBased.
        if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Text_Selection_Highlight) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderCreateHighlightVisible()) {
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")){
                readerHelpModel.setHelpTitle(helpTitle);
                readerHelpModel.setHelpDescription(helpDescription);
                readerHelpModel.setImagePath(imageFolderPath);
                mList.add(readerHelpModel);
            }
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Text_Selection_Notes) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderCreateNoteVisible()) {
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")){
                readerHelpModel.setHelpTitle(helpTitle);
                readerHelpModel.setHelpDescription(helpDescription);
                readerHelpModel.setImagePath(imageFolderPath);
                mList.add(readerHelpModel);
            }
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Text_Selection_Read) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isTextToSpeechVisible()) {
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")){
                readerHelpModel.setHelpTitle(helpTitle);
                readerHelpModel.setHelpDescription(helpDescription);
                readerHelpModel.setImagePath(imageFolderPath);
            }
            // Sits outside the ImageBased check, so an ImageBased book still gets a model here
            // with no title set. onCreate's filter later drops it.
            mList.add(readerHelpModel);
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Text_Selection_Define) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isDefineVisible()) {
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")){
                readerHelpModel.setHelpTitle(helpTitle);
                readerHelpModel.setHelpDescription(helpDescription);
                readerHelpModel.setImagePath(imageFolderPath);
                mList.add(readerHelpModel);
            }
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Text_Selection_Google) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isGoogleVisible()) {
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")){
                readerHelpModel.setHelpTitle(helpTitle);
                readerHelpModel.setHelpDescription(helpDescription);
                readerHelpModel.setImagePath(imageFolderPath);
                mList.add(readerHelpModel);
            }
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Text_Selection_Wiki) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isWikipediaVisible()) {
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")){
                readerHelpModel.setHelpTitle(helpTitle);
                readerHelpModel.setHelpDescription(helpDescription);
                readerHelpModel.setImagePath(imageFolderPath);
                mList.add(readerHelpModel);
            }
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_On_Page_Bookmark)) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Thumbnail) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isThumbnailVisible()) {
            if (thumbNailUtils.isThumbnailsExist()) {
                readerHelpModel.setHelpTitle(helpTitle);
                readerHelpModel.setHelpDescription(helpDescription);
                readerHelpModel.setImagePath(imageFolderPath);
                mList.add(readerHelpModel);
            }
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_On_Tap_Note) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderOnTapNoteVisible()) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_TOC) && ReaderLaunchActivity.readerLaunchActivity.tocJSONArray.length()>0) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Assessments) && TenantSettingsManager.getInstance().isAssessmentVisible()) {
            if (ReaderLaunchActivity.readerLaunchActivity.assessmentData.size() > 0) {
                readerHelpModel.setHelpTitle(helpTitle);
                readerHelpModel.setHelpDescription(helpDescription);
                readerHelpModel.setImagePath(imageFolderPath);
                mList.add(readerHelpModel);
            }
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Collaboration) && TenantSettingsManager.getInstance().isCollaborationVisible()
                && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
            // Reached only with the tenant collaboration setting plus a student, individual
            // learner, teacher or individual teacher login. A user with none of those roles gets
            // no card.
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Go_To_Page)) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Search) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderSearchVisible()) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Settings)) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Resources)) {
            // Any one non-empty list is enough; all three empty drops the card.
            if (ReaderLaunchActivity.readerLaunchActivity.assessmentData.size() != 0 || ReaderLaunchActivity.readerLaunchActivity.listTitleData.size() != 0 ||
                    ReaderLaunchActivity.readerLaunchActivity.teacherListTitleData.size() != 0) {
                readerHelpModel.setHelpTitle(helpTitle);
                readerHelpModel.setHelpDescription(helpDescription);
                readerHelpModel.setImagePath(imageFolderPath);
                mList.add(readerHelpModel);
            }
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_My_Notes)) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Record_Audio)) {
            // The flag check is nested here, so a matching title with recording hidden adds
            // nothing. The role set differs from Collaboration's: student, individual user or
            // individual learner, with no teacher roles.
            if (ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isAudioRecordingVisible() && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualUser() || MagicBoxApp.loginDetails.isIndividualLearner())) {
                readerHelpModel.setHelpTitle(helpTitle);
                readerHelpModel.setHelpDescription(helpDescription);
                readerHelpModel.setImagePath(imageFolderPath);
                mList.add(readerHelpModel);
            }
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_SMIL) && nativeReaderDatabaseHandler.isSMILPresent(ReaderLaunchActivity.readerLaunchActivity.productID)) {
            helpTitle = helpTitle.replace("Read Aloud1", "Read Aloud");
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_TTS) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isTextToSpeechVisible()) {
            // Needs text-to-speech enabled, a book that is not reflowable and content that is not
            // ImageBased. Failing either inner test takes the branch but adds nothing.
            if (!ReaderLaunchActivity.readerLaunchActivity.isReflowable &&
                    !ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")) {
                helpTitle = helpTitle.replace("Read Aloud2", "Read Aloud");
                readerHelpModel.setHelpTitle(helpTitle);
                readerHelpModel.setHelpDescription(helpDescription);
                readerHelpModel.setImagePath(imageFolderPath);
                mList.add(readerHelpModel);
            }
        } else if (helpTitle.equalsIgnoreCase(ReaderConstants.Help_Drawing_Tool) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isDrawingToolVisible()) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
            // Must be set before the sub-tool titles are processed. That holds only because they
            // follow Drawing Tool in titles; placing them earlier would drop them even with
            // drawing enabled.
            isHelpDrawingToolEnables = true;
        }else if (isHelpDrawingToolEnables && helpTitle.equalsIgnoreCase(ReaderConstants.Help_Drawing_Pen_Tool)) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        }else if (isHelpDrawingToolEnables && helpTitle.equalsIgnoreCase(ReaderConstants.Help_Drawing_Highlighter_Tool)) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        }else if (isHelpDrawingToolEnables && helpTitle.equalsIgnoreCase(ReaderConstants.Help_Drawing_Eraser_Tool)) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        }else if (isHelpDrawingToolEnables && helpTitle.equalsIgnoreCase(ReaderConstants.Help_Drawing_Erase_Drag_Tool)) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        }else if (isHelpDrawingToolEnables && helpTitle.equalsIgnoreCase(ReaderConstants.Help_Drawing_Erase_All_Tool)) {
            readerHelpModel.setHelpTitle(helpTitle);
            readerHelpModel.setHelpDescription(helpDescription);
            readerHelpModel.setImagePath(imageFolderPath);
            mList.add(readerHelpModel);
        }
    }


}
