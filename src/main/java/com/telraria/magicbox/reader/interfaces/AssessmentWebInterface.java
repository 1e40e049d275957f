/*
 * Serves as a JavaScript bridge for web views: page script calls executeCommand to close, minimize
 * or maximize the reader's assessment web view, and calls dismissQuiz to tear down a popup web
 * view and finish its activity. Each command moves to the UI thread before it touches any view.
 * Minimize and maximize both start a zero-distance 50 ms translate animation on the assessment web
 * view. When it ends, they resize the view and, after a 100 ms delayed message, show or hide the
 * reader's toolbar and bottom bar. The constructor used decides which fields are set:
 * executeCommand needs readerAct, and dismissQuiz needs mActivity to be a WebViewPopUp.
 */
package com.telraria.magicbox.reader.interfaces;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

public class AssessmentWebInterface {
    /**
     * Set only by the single-argument constructor, and read only by dismissQuiz, which casts it to
     * WebViewPopUp.
     */
    Activity mActivity;
    /**
     * Owns the assessment web view, toolbar and bottom bar that the commands change; while it is
     * null, executeCommand ignores every command.
     */
    ReaderLaunchActivity readerAct;
    AssignmentFragment assessmentFrag;
    ProductLaunchActivity assessmentAct;

    public AssessmentWebInterface( ReaderLaunchActivity readerAct, ProductLaunchActivity assessmentAct, Activity activity) {
        this.readerAct = readerAct;
        this.assessmentAct = assessmentAct;
    }

    public AssessmentWebInterface(ReaderLaunchActivity readerAct, AssignmentFragment assessmentFragment) {
        this.readerAct = readerAct;
        this.assessmentFrag = assessmentFragment;
    }
    public AssessmentWebInterface(Activity activity) {
        this.mActivity= activity;
    }
    /**
     * Commands are matched ignoring case. Any other value, or a missing readerAct, does nothing.
     * command must not be null. The command runs on the UI thread, as JavaScript calls arrive off it.
     */
    @JavascriptInterface
    public void executeCommand(final String command) {
        if (readerAct != null)
            readerAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runCommand(command);
                }
            });
    }

    /**
     * Runs only inside executeCommand's UI-thread runnable, so each branch may change views
     * directly.
     */
    private void runCommand(String command) {
        if (command.equalsIgnoreCase("close")) {
            if (readerAct != null)
                readerAct.closeAssessmentView();
        } else if (command.equalsIgnoreCase("minimize")) {
            if (readerAct != null)
                onAssessmentMinimize();

        } else if (command.equalsIgnoreCase("maximize")) {
            if (readerAct != null)
                onAssessmentMaximize();
        }
    }
    @JavascriptInterface
    public void dismissQuiz(String score) {
        System.out.println("================ dismissQuiz =================  "+score);
        WebViewPopUp activity=(WebViewPopUp)mActivity;
        activity.runOnUiThread(new Runnable()
        {

            @Override
            public void run() {

                // The web view is cleared, stripped of child views and destroyed before the
                // activity finishes; destroy comes last among the webView calls because the view
                // is unusable afterwards.
                activity.webView.clearView();
                activity.webView.removeAllViews();
                activity.webView.destroy();
                activity.finish();



            }

        });
    }

    @JavascriptInterface
    public void selectAndUploadFile(String arg){
        arg.equals("image");
    }

    /**
     * Collapses the assessment web view to a full-width strip 65 pixels high and brings back the
     * reader's bars.
     */
    private void onAssessmentMinimize() {
        AnimationSet animSet = new AnimationSet(true);
        // The listener sits on the inner TranslateAnimation that setAnimationEffects returns, and
        // the set started below drives it, so onAnimationEnd fires about 50 ms after the start.
        setAnimationEffects(animSet).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A Handler built without a looper binds to the current thread's looper, which is
                // the UI thread here. The 100 ms delay makes the bars reappear after the resize
                // below has already been applied.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        readerAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only GONE bars are made visible; an INVISIBLE bar keeps its
                                // state.
                                if (readerAct.toolbar != null
                                        && readerAct.toolbar.getVisibility() == View.GONE) {
                                    readerAct.toolbar.setVisibility(View.VISIBLE);
                                }
                                if (readerAct.bottomBar != null
                                        && readerAct.bottomBar.getVisibility() == View.GONE) {
                                    readerAct.bottomBar.setVisibility(View.VISIBLE);
                                }
                            }
                        });


                    }

                }.sendEmptyMessageDelayed(0, 100);


                // The cast requires the web view's parent to be a FrameLayout; any other parent
                // makes it throw ClassCastException.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) readerAct.assessmentWebView.getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = 65;
                readerAct.assessmentWebView.setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        readerAct.assessmentWebView.startAnimation(animSet);
    }

    /**
     * Adds a translate from (0,0) to (0,0) lasting 50 ms to animSet and returns it for the
     * caller's listener. It moves nothing, so its only effect is the 50 ms wait before
     * onAnimationEnd. fillAfter keeps its end state, which is the identity.
     */
    private TranslateAnimation setAnimationEffects(AnimationSet animSet) {
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        animation.setDuration(50);
        animation.setFillAfter(true);
        animSet.addAnimation(animation);
        return animation;
    }

    private void onAssessmentMaximize() {
        // The view is shown before animating, so a view hidden earlier is on screen when the
        // full-size layout is applied at the end.
        readerAct.assessmentWebView.setVisibility(View.VISIBLE);
        AnimationSet animSet = new AnimationSet(true);
        setAnimationEffects(animSet).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        readerAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only VISIBLE bars are hidden, which mirrors the GONE check in
                                // onAssessmentMinimize.
                                if (readerAct.toolbar != null
                                        && readerAct.toolbar.getVisibility() == View.VISIBLE) {
                                    readerAct.toolbar.setVisibility(View.GONE);
                                }
                                if (readerAct.bottomBar != null
                                        && readerAct.bottomBar.getVisibility() == View.VISIBLE) {
                                    readerAct.bottomBar.setVisibility(View.GONE);
                                }
                            }
                        });

                    }

                }.sendEmptyMessageDelayed(0, 100);


                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) readerAct.assessmentWebView.getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.MATCH_PARENT;
                readerAct.assessmentWebView.setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        readerAct.assessmentWebView.startAnimation(animSet);
    }
}
