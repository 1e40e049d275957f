/*
 * Shows one library book's details and switches its buttons, progress bar and overlays between the
 * download, extraction, update, reading and archive states. onCreate loads the layout and calls
 * init. init reads the "position" and "text" extras, loads the BookData and picks the starting
 * layout from the book's local path, download queue, progress, content versions and the extracting
 * or finalizing flags. Views and the current book are kept in static fields, so the static update
 * methods can change the open screen; each of them acts only when the incoming book ID equals
 * bd.bookID. Clicks go to ProductManager.productAccessedFor, and the presenter's completion result
 * returns through showBookCompletionData.
 */
package com.telraria.magicbox.library.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AnimatedDotsView;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.contract.ProductDescriptionContract;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.presenter.ProductDescriptionPresenter;
import com.telraria.magicbox.products.managers.ProductManager;

import java.util.HashMap;

public class ProductDescriptionActivity extends BaseActivity implements
        View.OnClickListener, ProductDescriptionContract.View {
    /**
     * Animation built by completeFast; it is held here and not started by this class.
     */
    private ObjectAnimator objectAnimator;
    /**
     * True from onCreate until onDestroy, so outside code can tell whether this screen exists.
     */
    public static boolean activityOpen;
    /**
     * Set to the newest instance in init; a later instance replaces the earlier one.
     */
    public static ProductDescriptionActivity productDescriptionActivity;
    private ImageView productThumbnail;
    public static Button actionButton;
    public static Button mArchive;
    public static ProgressBar progressBar;
    public static TextView progressBarTextview, progressBarStatusTextview,
            productTitleTextview, productDescriptionTextView, productAuthorNameTextview;
    /**
     * Last known download percent. init parses it from the "text" extra with "%" stripped, so
     * "45%" gives 45, and updateProductDownloadProgress refreshes it. Being static, it keeps an
     * earlier instance's value when the extra is empty.
     */
    public static int updatedValue;
    public LinearLayout mBookDetailsLayout;
    public static FrameLayout progressBarFrameLayout, progressBarFrameLayout2,
            updateFrameLayout, updateIconFrameLayout, mProcessingFrameLayout;
    /**
     * Book on display. The static methods compare incoming IDs with bd.bookID, and some of them
     * replace it.
     */
    public static BookData bd;
    /**
     * Static so that the static hideProductDownloadProgressBarAndViewProduct can send the
     * completion request.
     */
    private static ProductDescriptionPresenter productDescriptionPresenter;
    public static TextView processingTextView;
    /**
     * These flags are only read in this class: the two text flags in init and themeDownloaded in
     * hideProductDownloadProgressBarAndViewProduct.
     */
    public static boolean isExtractingText, themeDownloaded, isFinalizingText;
    /**
     * Passed to ProductManager and used to archive and refresh the grid. It is static and not
     * assigned in this class.
     */
    public static LibraryFragment libraryFragment;
    /**
     * Key passed to dbHelper.getBookData to load bd.
     */
    private String position;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    private TextView mBookMarks, mHighlights, mNotes;

    /**
     * Handles download, cancel, update and open actions for bd; it is created in onCreate after
     * init.
     */
    private ProductManager prodAccess;
    public static AnimatedDotsView dotView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run after setContentView because it calls findViewById. prodAccess is built
        // last because only the click handlers use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_description);
        setupToolbar(getResources().getString(R.string.title_activity_product_description), true);
        init();
        activityOpen = true;
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(getApplicationContext());
        AppUtil appUtil = AppUtil.getAppUtilInstance(this);
        // The fragment, database helper, utility and offline database handler are handed to the
        // manager, which performs every button action.
        prodAccess = new ProductManager(libraryFragment, DBConstants.dbHelper, appUtil, mreadOfflineDBHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the framework state is saved; the screen's book and progress survive in static
        // fields while the process lives.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Builds a 2-second animation of the bar from startValue up to 100 but does not start it. When it
     * reaches 100 the bar frame is hidden and the action button is shown.
     */
    private void completeFast(ProgressBar progressBar, int startValue) {
        // Animates the bar's "progress" property from startValue to 100 over 2000 ms; a startValue
        // of 40 runs through 40..100.
        objectAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                startValue, 100).setDuration(2000);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the value to the bar and to the status text, for example "70%
                // Completed".
                int v = (Integer) animation.getAnimatedValue();
                progressBar.setProgress(v);
                progressBarStatusTextview.setText(v + "% Completed");
                // Only the final frame, value 100, hides the bar frame and brings back the action
                // button.
                if (v == 100) {
                    progressBarFrameLayout.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    progressBarTextview.setText("START READING");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here, but the static views and bd stay referenced until the next init replaces
        // them.
        activityOpen = false;
    }

    /**
     * Binds every view to the static fields, then chooses the visible controls from bd in a fixed
     * order. First the download or local-path branch, then the extracting overlay, then the
     * finalizing overlay. A later step overrides an earlier one.
     */
    public void init() {
        AppLogs.e("init called");
        // Published first, so static callers reach this instance as soon as init begins.
        productDescriptionActivity = this;
        // The portrait_only resource also decides below whether an empty author name is hidden.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        productThumbnail = (ImageView) findViewById(R.id.imageview_product_thumbnail);
        productTitleTextview = (TextView) findViewById(R.id.product_title);
        productAuthorNameTextview = (TextView) findViewById(R.id.product_author_name);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBarTextview = (TextView) findViewById(R.id.text_view_button);
        progressBarStatusTextview = (TextView) findViewById(R.id.textView_product_download_status);
        productDescriptionTextView = (TextView) findViewById(R.id.textview_book_details);
        progressBarFrameLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
        progressBarFrameLayout2 = (FrameLayout) findViewById(R.id.progress_bar_layout2);
        actionButton = (Button) findViewById(R.id.product_action_button);
        mArchive = (Button) findViewById(R.id.button_archive);
        dotView = (AnimatedDotsView) findViewById(R.id.view_processing_animation);
        processingTextView = (TextView) findViewById(R.id.textView_processing_text);
        mProcessingFrameLayout = (FrameLayout) findViewById(R.id.frameLayout_processing_overlay);
        updateFrameLayout = (FrameLayout) findViewById(R.id.update_frameLayout);
        updateIconFrameLayout = (FrameLayout) findViewById(R.id.update_force_optional);
        mBookDetailsLayout = (LinearLayout) findViewById(R.id.ll_book_details);

        mBookMarks = (TextView) findViewById(R.id.textView_bookMark);
        mHighlights = (TextView) findViewById(R.id.textView_highLights);
        mNotes = (TextView) findViewById(R.id.textView_notes);

        // The presenter gets this activity as its view, so results come back through the contract
        // methods below.
        productDescriptionPresenter = new ProductDescriptionPresenter(this);

        progressBarTextview.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        mArchive.setOnClickListener(this);

        // The intent must carry a "text" extra, because equals is called on it. A non-numeric
        // value other than "" makes parseInt throw, and "" leaves updatedValue as it was.
        position = getIntent().getStringExtra("position");
        if (!getIntent().getStringExtra("text").equals("")) {
            updatedValue = Integer.parseInt(getIntent().getStringExtra("text").replace("%", ""));
        }

        // The same helper later persists progress in updateProductDownloadProgress.
        bd = DBConstants.dbHelper.getBookData(position);

        productTitleTextview.setText(bd.bookName);

        // Without portrait_only, an author that is null or empty is hidden. With portrait_only,
        // the field is always shown, even when blank.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            if (bd.authorName != null && !bd.authorName.equals("")) {
                productAuthorNameTextview.setVisibility(View.VISIBLE);
                productAuthorNameTextview.setText(bd.authorName);
            } else productAuthorNameTextview.setVisibility(View.GONE);
        } else {
            productAuthorNameTextview.setVisibility(View.VISIBLE);
            productAuthorNameTextview.setText(bd.authorName);
        }
        // The literal text "null" counts as no description, so the layout's default text stays.
        if (bd.description != null && !bd.description.equals("null"))
            productDescriptionTextView.setText(bd.description);

        // The cached thumbnail path is the library path plus the book ID plus the png extension;
        // on a cache miss the default book drawable is used.
        Bitmap bitmap = ImageCache.getImageBitmap(AppConstants.productThumbnailLibraryPath
                + bd.bookID + AppConstants.pngExtension);
        if (bitmap != null)
            productThumbnail.setImageBitmap(bitmap);
        else {
            Bitmap bitmap_default = BitmapFactory.decodeResource(MagicBoxApp
                    .getAppInstance().getResources(), R.drawable.ic_book_default);
            productThumbnail.setImageBitmap(bitmap_default);
        }
        // When isAvlToTeachers is 2 the details block is hidden; the same value changes the flow
        // in hideProductDownloadProgressBar.
        if (bd.isAvlToTeachers == 2)
            mBookDetailsLayout.setVisibility(View.GONE);

        // No local path means the book is not on the device yet. There are three cases: it is
        // queued in productDownloads, its progress is -1, or it is partly downloaded.
        if (bd.productLocalPath == null) {
            if (AppConstants.productDownloads.contains(bd.bookID)) {
                progressBarFrameLayout.setVisibility(View.VISIBLE);
                progressBarFrameLayout2.setVisibility(View.GONE);
                AppLogs.e(AppLogs.TAG, "as expected value" + updatedValue);
                progressBarTextview.setVisibility(ImageView.VISIBLE);
                progressBar.setVisibility(ProgressBar.VISIBLE);
                progressBar.setProgress(updatedValue);
                progressBarTextview.setText("CANCEL");
                // A negative updatedValue hides the percent text, yet the text is still written.
                if (updatedValue >= 0)
                    progressBarStatusTextview.setVisibility(ImageView.VISIBLE);
                else
                    progressBarStatusTextview.setVisibility(ImageView.GONE);
                progressBarStatusTextview.setText(updatedValue
                        + "% downloaded");
            } else if (bd.progress == -1) {
                progressBarStatusTextview.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                actionButton.setText("DOWNLOAD");
            } else {
                // Visibility follows bd.progress, while the bar and text show updatedValue; the
                // two can differ when the "text" extra was empty.
                if (bd.progress >= 0)
                    progressBarStatusTextview.setVisibility(ImageView.VISIBLE);
                else
                    progressBarStatusTextview.setVisibility(ImageView.GONE);
                progressBarTextview.setVisibility(ImageView.VISIBLE);
                progressBar.setVisibility(ProgressBar.VISIBLE);
                progressBar.setProgress(updatedValue);
                progressBarTextview.setText("DOWNLOAD");
                AppLogs.e(AppLogs.TAG, "value " + updatedValue);
                progressBarStatusTextview.setText(updatedValue
                        + "% downloaded");
            }
        } else {
            // Downloaded books that are not selected for archiving and are not EXT_RESOURCE get
            // the action and archive buttons.
            if (!AppConstants.selectionLinkedHashSet.contains(bd.bookID) && !bd.bookType.equals("EXT_RESOURCE")) {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                progressBarTextview.setVisibility(ImageView.VISIBLE);
                progressBar.setVisibility(ProgressBar.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                // The update check needs an extracted book, three non-null version fields and a
                // non-empty newContentVersion; equal versions show no update.
                if (bd.isProductExtracted() && bd.newContentVersion != null
                        && bd.contentVersion != null
                        && bd.forceUpdate != null
                        && !bd.newContentVersion.equals("")) {
                    if (!bd.contentVersion.equals(bd.newContentVersion)) {
                        System.out.println("============== values not equal ==============");
                        // A forced update shows UPDATE and returns at once. That skips the
                        // completion request and the extracting and finalizing overlays below.
                        if(bd.forceUpdate.equalsIgnoreCase("true")){
                            progressBarTextview.setVisibility(View.GONE);
                            actionButton.setText("UPDATE");
                            updateFrameLayout.setVisibility(View.VISIBLE);
                            updateIconFrameLayout.setVisibility(View.VISIBLE);
                            updateIconFrameLayout.setBackgroundResource(R.drawable.ic_book_update_force);
                            progressBarStatusTextview.setVisibility(View.GONE);
                            mArchive.setVisibility(View.VISIBLE);
                            return;
                        }
                        else if (bd.forceUpdate.equalsIgnoreCase("false")){
                                updateFrameLayout.setVisibility(View.VISIBLE);
                                updateIconFrameLayout.setVisibility(View.VISIBLE);
                                updateIconFrameLayout.setBackgroundResource(R.drawable.ic_book_update_optional);
                        }
                    }
                }
                // The answer arrives in showBookCompletionData, which picks RESUME READING or
                // START READING.
                AnalyseBookCompletionRequest analyseBookCompletionRequest = new AnalyseBookCompletionRequest();
                analyseBookCompletionRequest.bookID = bd.bookID;
                productDescriptionPresenter.callAnalyseBookCompletionWebService(analyseBookCompletionRequest);

                progressBarStatusTextview.setVisibility(ImageView.GONE);
                mArchive.setVisibility(View.VISIBLE);
            }
        }
        // While text is being extracted, a book in bookIDGridItemDisable gets the processing
        // overlay in place of every control.
        if (isExtractingText) {
            if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarStatusTextview.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.GONE);
                mArchive.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                mProcessingFrameLayout.setVisibility(View.VISIBLE);
                processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                dotView.startAnimation();
            }
        }
        // If both flags are set, this block runs last, so "Finalizing" replaces the extracting
        // text.
        if (isFinalizingText) {
            if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarStatusTextview.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.GONE);
                mArchive.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);

                mProcessingFrameLayout.setVisibility(View.VISIBLE);
                processingTextView.setText("Finalizing");
                // A running dot animation is cleared before it restarts, so it is not started
                // twice.
                if(!dotView.isStop()){
                    dotView.clearAnimation();
                }
                dotView.startAnimation();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two download or read buttons need a network connection; archiving does not.
        switch (v.getId()) {
            case R.id.text_view_button:
                if (AppUtil.isInternetAvailableOnDevice()) {
                    if (bd.bookID != null) {
                        // The label switches between CANCEL and DOWNLOAD; any other label becomes
                        // RESUME READING.
                        if (progressBarTextview.getText().equals("CANCEL"))
                            progressBarTextview.setText("DOWNLOAD");
                        else if (progressBarTextview.getText().equals(
                                "DOWNLOAD"))
                            progressBarTextview.setText("CANCEL");
                        else progressBarTextview.setText("RESUME READING");
                        // The manager receives the latest known percent through bd.progress before
                        // it acts.
                        bd.progress = updatedValue;
                        prodAccess.productAccessedFor(bd, -1);
                    }
                } else {
                    UIUtil.showAlertDialog(this, -1, getString(R.string.app_name),
                            getString(R.string.alert_check_network), null, null, null, null, null,
                            getString(R.string.text_ok),false);
                }
                break;
            case R.id.product_action_button:
                if (AppUtil.isInternetAvailableOnDevice()) {
                    if (bd.bookID != null) {
                        // Every branch makes the same productAccessedFor(bd, -1) call, so what
                        // happens is decided by bd's fields inside ProductManager.
                        if(bd.isProductExtracted() && bd.newContentVersion != null
                                && bd.contentVersion !=null && bd.forceUpdate !=null
                                && !bd.newContentVersion.equals("")){
                            if(!bd.contentVersion.equals(bd.newContentVersion)){
                                System.out.println("============== values not equal ==============");
                                if (bd.forceUpdate.equalsIgnoreCase("true")){
                                    prodAccess.productAccessedFor(bd, -1);
                                }
                                else {
                                    prodAccess.productAccessedFor(bd, -1);
                                }
                            }else {
                                prodAccess.productAccessedFor(bd, -1);
                            }
                        }else if(bd.isProductExtracted() && bd.productLocalPath != null){
                            prodAccess.productAccessedFor(bd, -1);
                        }
                        else {
                            prodAccess.productAccessedFor(bd, -1);
                        }
                    }
                } else {
                    UIUtil.showAlertDialog(this, -1, getString(R.string.app_name),
                            getString(R.string.alert_check_network), null, null, null, null, null,
                            getString(R.string.text_ok),false);
                }
                break;
            // Archiving asks for confirmation first; the Yes listener does the work and the No
            // listener only closes the dialog.
            case R.id.button_archive:
                if (bd.bookID != null) {
                    UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.text_title_archive),
                            AppUtil.getStringResourceByName(R.string.alert_content_archive), new View.OnClickListener() {
                                @Override
                                public void onClick( View v) {
                                    // The book is added to the selection set, which makes init
                                    // skip the downloaded branch for it. Adding it again further
                                    // down leaves the set unchanged.
                                    AppConstants.selectionLinkedHashSet.add(bd.bookID);
                                    progressBarStatusTextview.setVisibility(View.GONE);
                                    progressBarTextview.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    mArchive.setVisibility(View.GONE);
                                    // Progress -1 matches init's DOWNLOAD-only branch, so a
                                    // reopened screen shows the same state.
                                    bd.progress = -1;
                                    progressBarFrameLayout.setVisibility(View.GONE);
                                    progressBarFrameLayout2.setVisibility(View.VISIBLE);
                                    actionButton.setVisibility(View.VISIBLE);
                                    updateFrameLayout.setVisibility(View.GONE);
                                    updateIconFrameLayout.setVisibility(View.GONE);
                                    actionButton.setText("DOWNLOAD");
                                    AppConstants.selectionLinkedHashSet.add(bd.bookID);
                                    // The fragment archives everything in the shared selection
                                    // set, then redraws its grid.
                                    libraryFragment.archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
                                    libraryFragment.refreshAdapter();
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {
                                @Override
                                public void onClick( View v) {
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_no), null, null, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * These contract callbacks have empty bodies here, so presenter calls to them change nothing
     * on this screen.
     */
    @Override
    public void refreshAdapter() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showDialogMessage(int titleResourceId, int messageResourceId) {

    }

    /**
     * Applies a progress message whose map holds "BookID" and "Progress". bookData comes from
     * bookDataDictionary, and the whole method does nothing unless the ID matches bd.bookID.
     */
    public static void updateProductDownloadProgress(HashMap<String, String> data) {
        String bookID = data.get("BookID");
        AppLogs.e("bookID ", bookID);
        final BookData bookData = AppConstants.bookDataDictionary.get(bookID);
        if (bookID.equals(bd.bookID)) {
            try {
                // A missing or "null" Progress skips the screen update but still reaches the save
                // step with the old value. A bad number throws inside the try and returns before
                // saving.
                if (data.get("Progress") != null)
                    if (!data.get("Progress").equals("null")) {
                        bookData.progress = Integer.parseInt(data
                                .get("Progress"));
                        AppLogs.e(bookData.progress);
                        // 100 counts as finished only once the book is extracted. At 100 before
                        // extraction the bar still shows "100% downloaded" with CANCEL.
                        if (bookData.progress == 100
                                && bookData.isProductExtracted()) {
                            progressBarFrameLayout.setVisibility(View.GONE);
                            progressBarFrameLayout2.setVisibility(View.VISIBLE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setText("START READING");
                            mArchive.setVisibility(View.VISIBLE);
                            progressBarStatusTextview.setVisibility(View.GONE);
                        } else {
                            mArchive.setVisibility(View.GONE);
                            progressBarFrameLayout.setVisibility(View.VISIBLE);
                            progressBarFrameLayout2.setVisibility(View.GONE);
                            if (bookData.progress >= 0)
                                progressBarStatusTextview.setVisibility(ImageView.VISIBLE);
                            else
                                progressBarStatusTextview.setVisibility(ImageView.GONE);
                            progressBarTextview.setVisibility(ImageView.VISIBLE);
                            progressBar.setVisibility(ProgressBar.VISIBLE);
                            progressBar.setProgress(bookData.progress);
                            progressBarTextview.setText("CANCEL");
                            progressBarStatusTextview.setText("" + bookData.progress + "% " + "downloaded");
                            // Keeps updatedValue in step so a later click or init uses this
                            // percent.
                            updatedValue = bookData.progress;
                        }

                    }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // Persist the progress to the database at every 10% step.
                if (previous != bookData.progress && bookData.progress % 10 == 0)

                    new Thread() {
                        public void run() {
                            DBConstants.dbHelper.updateProduct(bookData, false);
                        }
                    }.start();

                previous = bookData.progress;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Last progress seen by updateProductDownloadProgress for any book. It starts at 0, so a first
     * report of 0 is not saved.
     */
    public static int previous;

    /**
     * Shows the cancelable download bar when the book is on screen and listed in viewIds, starting
     * from the dictionary entry's progress.
     */
    public static void showProductDownloadProgressBar(String bookID) {
        final BookData bookData = AppConstants.bookDataDictionary.get(bookID);
        if (bookID.equals(bd.bookID))
            if (AppConstants.viewIds.contains(bookID)) {
                progressBarFrameLayout.setVisibility(View.VISIBLE);
                progressBarFrameLayout2.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                progressBarTextview.setVisibility(ImageView.VISIBLE);
                progressBar.setVisibility(ProgressBar.VISIBLE);
                progressBar.setProgress(bookData.progress);
                progressBarTextview.setText("CANCEL");
            }
    }

    /**
     * Does nothing unless translatorComplete is true. Then the bar is hidden, and isAvlToTeachers
     * decides between the action buttons and the extracting overlay.
     */
    public static void hideProductDownloadProgressBar(String bookID, boolean translatorComplete) {
        final BookData bookData = AppConstants.bookDataDictionary.get(bookID);
        {
            if (bookID.equals(bd.bookID))
                if (AppConstants.viewIds.contains(bookID))
                    if (translatorComplete) {
                        progressBarFrameLayout.setVisibility(View.GONE);
                        progressBarStatusTextview.setVisibility(View.GONE);
                        progressBarTextview.setVisibility(View.GONE);
                        if (bookData.isAvlToTeachers == 2) {
                            progressBarFrameLayout.setVisibility(View.GONE);
                            progressBarStatusTextview.setVisibility(View.GONE);
                            mProcessingFrameLayout.setVisibility(View.GONE);
                            progressBarFrameLayout2.setVisibility(View.VISIBLE);
                            actionButton.setVisibility(View.VISIBLE);
                            mArchive.setVisibility(View.VISIBLE);
                            // bd is reloaded from the database so later clicks see the finished
                            // book's local path.
                            bd = DBConstants.dbHelper.getBookData(bookID);
                        } else {
                            mProcessingFrameLayout.setVisibility(View.VISIBLE);
                            processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                            dotView.startAnimation();
                        }
                    }
        }
    }

    /**
     * Replaces the bar with the finalizing overlay for the matching book listed in viewIds.
     */
    public static void showProductDownloadProgressBarAndViewProduct(BookData bookData) {
        if (bookData.bookID.equals(bd.bookID))
            if (AppConstants.viewIds.contains(bookData.bookID)) {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarStatusTextview.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.GONE);
                mProcessingFrameLayout.setVisibility(View.VISIBLE);
                processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
                if(!dotView.isStop()){
                    dotView.clearAnimation();
                }
                dotView.startAnimation();
            }
    }

    /**
     * Acts only on an extracted book with themeDownloaded set, and adopts the passed object as bd
     * before requesting completion.
     */
    public static void hideProductDownloadProgressBarAndViewProduct(BookData bookData) {
        // check translator completed / download completed or not and execute below code to show product actionButton.
        if (bookData.bookID.equals(bd.bookID) && bookData.isProductExtracted() && themeDownloaded) {
            bd = bookData;
            progressBarFrameLayout.setVisibility(View.GONE);
            progressBarFrameLayout2.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            AnalyseBookCompletionRequest analyseBookCompletionRequest = new AnalyseBookCompletionRequest();
            analyseBookCompletionRequest.bookID = bd.bookID;
            productDescriptionPresenter.callAnalyseBookCompletionWebService(analyseBookCompletionRequest);
            mArchive.setVisibility(View.VISIBLE);
            progressBarStatusTextview.setVisibility(View.GONE);
            // The content is at its newest version now: no update is shown any more.
            updateFrameLayout.setVisibility(View.GONE);

            mProcessingFrameLayout.setVisibility(View.GONE);
            // Stops the dots started by the extracting or finalizing overlay.
            dotView.clearAnimation();

        }
    }

    @Override
    public void showAnnotationBar(boolean isLocked, int bookmarks, int highlights, int notes) {
        mBookMarks.setText("" + bookmarks);
        mHighlights.setText("" + highlights);
        mNotes.setText("" + notes);
    }

    @Override
    public void showBookCompletionData(double value) {

        if(value > 0 && bd.productLocalPath != null) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("RESUME READING");
            progressBarFrameLayout.setVisibility(View.VISIBLE);
            progressBarFrameLayout2.setVisibility(View.GONE);
            progressBarTextview.setVisibility(ImageView.VISIBLE);
            progressBarTextview.setText("RESUME READING");
            progressBar.setVisibility(ProgressBar.VISIBLE);
            progressBar.setProgress((int) value);
            progressBarStatusTextview.setVisibility(ImageView.VISIBLE);
            progressBarStatusTextview.setText(value
                + "% completed");

        }
        else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("START READING");
        }
    }
}
