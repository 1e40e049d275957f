/*
 * Shows the assignment portal in a web view once a status check succeeds. onCreateView builds the
 * web view and asks the assessment service for the player's status with the login token. When the
 * answer carries code 200, launchPortal builds the portal address from the fragment's arguments
 * and loads a sign-in URL that redirects to it. Any other code, a service error or a validation
 * error shows an OK dialog instead. Answers that arrive after the fragment was detached are
 * dropped.
 */
package com.telraria.magicbox.homework.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.StatusResponse;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

/**
 * The assignment portal: once the assessment player is ready for the device (WS 29), the portal
 * signs the user in (URL_ASSIGNMENT_LAUNCH) and shows the assignments (URL_ASSIGNMENT), at the one
 * that the arguments "type" (2 an assignment, 3 an assessment) and "entityDetailsId" name, if any.
 */
public class AssignmentFragment extends Fragment implements WebServiceListener {

    public MagicBoxWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new MagicBoxWebView(getActivity(), null);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebInterface(new AssessmentWebInterface(ReaderLaunchActivity.readerLaunchActivity, this));
        // The status request is sent on every view creation, and the portal loads only after its
        // answer, so the view stays blank until then.
        WebManager.getService(StaticWebConstants.WS_CODE_GET_ASSESSMENT_DOWNLOAD, this).getData(PersistenceManager.getLoginDetails("token"));
        return webView;
    }

    private void launchPortal() {
        WebConstant urls = MagicBoxApp.getAppInstance().getWebConstantInstance();
        Bundle arguments = getArguments();
        String portal = urls.getURL_ASSIGNMENT();
        // A type of 0, which getInt also returns for an absent key, means no deep link, and the
        // bare portal URL is used. Example: type 2 and entityDetailsId 45 give portal +
        // "?type=2&entityDetailsId=45"; an absent entityDetailsId becomes 0.
        if (arguments != null && arguments.getInt("type") != 0) {
            portal += "?type=" + arguments.getInt("type") + "&entityDetailsId=" + arguments.getInt("entityDetailsId");
        }
        // The tenant name follows URL_ASSIGNMENT_LAUNCH directly, so that constant must end with
        // the parameter it fills. The user name and the redirect are URL-encoded, the redirect so
        // that its own ? and & stay inside one parameter; the tenant name and token are added as
        // they are.
        webView.loadUrl(urls.URL_ASSIGNMENT_LAUNCH + PersistenceManager.getLoginDetails("tenantName")
                + "&j_username=" + Uri.encode(PersistenceManager.getLoginDetails("userName"))
                + "&token=" + PersistenceManager.getLoginDetails("token")
                + "&spring-security-redirect=" + Uri.encode(portal));
    }

    @Override
    public void onServiceSuccess(MasterResponse masterResponse, int taskCode) {
        StatusResponse.InnerObjects status = ((StatusResponse) masterResponse).innerObjects;
        // The answer can come after the fragment was removed; showMessage calls getString and
        // getActivity, which need it attached.
        if (!isAdded()) {
            return;
        }
        // Only a body code of 200 counts as ready; any other code shows the server's message and
        // the portal is not loaded.
        if (status.code != 200) {
            showMessage(status.message);
            return;
        }
        launchPortal();
    }

    @Override
    public void onServiceError(String message, int taskCode, int errorStatusCode) {
        if (isAdded()) {
            showMessage(message);
        }
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
        // Field errors are not shown one by one; a single generic technical message replaces them.
        if (isAdded()) {
            showMessage(getString(R.string.error_tech));
        }
    }

    @Override
    public void onServiceBegin(int taskCode) {
    }

    /**
     * The only button, OK, just dismisses the dialog; nothing is retried.
     */
    private void showMessage(String message) {
        UIUtil.showAlertDialog(getActivity(), 0, getString(R.string.app_name), message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.dismissDialog();
            }
        }, getString(R.string.text_ok), null, null, null, null, false);
    }
}
