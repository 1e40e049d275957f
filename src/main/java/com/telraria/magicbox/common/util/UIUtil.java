/*
 * Static screen helpers for the soft keyboard, toasts, progress dialogs, snackbars, one shared
 * alert dialog, dp to pixel conversion and asynchronous bitmap loading. The static fields dialog
 * and count let only one alert from showAlertDialog be open at a time. The static toast field
 * stops a new toast from replacing one whose view is still on screen. getUIUtilInstance stores the
 * activity that showLoaderAnimation builds its loader with, so it must be called before that
 * method.
 */
package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;

public class UIUtil {

    /**
     * The alert last built by showAlertDialog; it stays set after that alert is dismissed.
     */
    public static Dialog dialog;

    /**
     * Set to 1 while the alert is open and reset to 0 when it is cancelled, closed with the
     * neutral button or closed with dismissDialog().
     */
    public static int count;

    private static boolean isShowingGotoSetting;
    private static UIUtil uiUtil;

    /**
     * The activity from the latest getUIUtilInstance call; each call replaces it.
     */
    private static Activity mActivity;

    private static Toast toast = null;

    public static void showSoftKeyboard(EditText editText) {
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Uses the decor view so the token belongs to the whole activity window.
        UIUtil.hideSoftKeyboard(activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        final IBinder windowToken = view.getWindowToken();

        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        inputManager.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showToast(int resID) {
        showToast(MagicBoxApp.appContext.getString(resID));
    }

    public static void showToast(String message) {
        // A text toast has no view where the system draws it (Robolectric, or a target of API 30 and later)
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
            // The new message is dropped, not queued, while the previous toast is still visible.
            return;
        }
        toast = Toast.makeText(MagicBoxApp.appContext, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean indeterminate, boolean cancelable) {
        ProgressDialog progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
        return progressDialog;
    }

    public static Dialog showProgressDialog(Context context) {
        // Shows an indeterminate spinner with an empty title and message that the user cannot
        // cancel.
        return showProgressDialog(context, "", "", true, false);
    }

    public static void dismissDialog(Dialog mDialog) {
        // A null dialog is ignored, and any exception thrown by dismiss is caught and discarded.
        try {
            if (mDialog != null)
                mDialog.dismiss();
        } catch (Exception e) {
        }
    }

    public static Snackbar showSnackbar(View parentLayout, String message, boolean indefinite) {
        Snackbar snackbar = Snackbar.make(parentLayout, message, indefinite ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    public static Snackbar showSnackbar(View parentLayout, String message, String actionLabel, final View.OnClickListener onClickListener) {
        // An action snackbar always stays on screen until it is dismissed or its action is tapped.
        Snackbar snackbar = Snackbar.make(parentLayout, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(actionLabel, onClickListener);
        snackbar.show();
        return snackbar;
    }

    /**
     * Returns without doing anything while an earlier alert is still open (count is 1).
     */
    public static void showAlertDialog(Context context, int icon_id, String header, String title, View.OnClickListener positiveListener, String positiveButtonText, View.OnClickListener negativeListener, String negativeButtonText,
                                       View.OnClickListener listener, String neutralButtonText, boolean cancelable) {
        // A null dialog means no alert has been built yet, so count is reset to let this call
        // build one.
        if (dialog == null) {
            count = 0;
        }
        if (count == 0) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            // Cancelling resets count, so the next call builds a new alert.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    count = 0;
                }
            });
            dialog.setContentView(R.layout.dialog_layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView headerTextview = (TextView) dialog.findViewById(R.id.header);
            TextView titleTextview = (TextView) dialog.findViewById(R.id.title);
            Button positiveButton = (Button) dialog.findViewById(R.id.buttonPositive);
            Button negativeButton = (Button) dialog.findViewById(R.id.buttonNegative);
            Button neutralButton = (Button) dialog.findViewById(R.id.buttonNeutral);
            // These listeners do not reset count, so they must call dismissDialog() or no later
            // alert will appear.
            positiveButton.setOnClickListener(positiveListener);
            negativeButton.setOnClickListener(negativeListener);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    count = 0;
                }
            });

            // Each button's text and visibility are set only when its label is not empty.
            if (!AppUtil.isStringEmpty(positiveButtonText)) {
                positiveButton.setText(positiveButtonText);
                positiveButton.setVisibility(View.VISIBLE);
            }

            if (!AppUtil.isStringEmpty(negativeButtonText)) {
                negativeButton.setText(negativeButtonText);
                negativeButton.setVisibility(View.VISIBLE);
            }

            if (!AppUtil.isStringEmpty(neutralButtonText)) {
                neutralButton.setText(neutralButtonText);
                neutralButton.setVisibility(View.VISIBLE);
            }

            headerTextview.setText(header);
            titleTextview.setText(title);

            if (dialog != null) {
                dialog.show();
                count = 1;
            }
        }
    }

    public static void dismissDialog() {
        if (UIUtil.dialog != null) {
            UIUtil.dialog.dismiss();
        }
        UIUtil.count = 0;
    }

    /**
     * Returns a loader built on mActivity but not shown, or null if it could not be built; the
     * caller must call show().
     */
    public LoaderAnimation showLoaderAnimation(String text) {
        LoaderAnimation loaderActivity = null;
        try {
            loaderActivity = new LoaderAnimation(mActivity, text);
            loaderActivity.setCancelable(false);
        } catch (Exception ex) {
        }
        return loaderActivity;
    }

    public static UIUtil getUIUtilInstance(Activity activity) {
        mActivity = activity;
        if (uiUtil == null) {
            uiUtil = new UIUtil();
        }
        return uiUtil;
    }

    public static void loadBitmapAsynchronously(ImageView imageView, Button btnDefaultImage, String url) {
        BitmapWorkerTask task = new BitmapWorkerTask(imageView, btnDefaultImage);
        task.execute(url);
    }

    /**
     * Converts input value from dp to px
     *
     * @param dpValue = dp value to be converted
     * @param context
     */
    public static int dpToPx(int dpValue, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The result is rounded: for example, 15 dp at density 1.5 gives 22.5, which rounds to 23
        // px.
        int px = Math.round(dpValue * displayMetrics.density);
        return px;
    }
}
