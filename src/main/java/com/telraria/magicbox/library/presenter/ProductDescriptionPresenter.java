/*
 * Starts the book-completion and annotation-count requests for one book together, then routes each
 * reply to the view by its task code. Both requests use this presenter as their listener. Progress
 * is shown on each begin and hidden on each success, error or validation error. The first reply to
 * arrive therefore hides progress while the other request may still be pending.
 */
package com.telraria.magicbox.library.presenter;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.contract.ProductDescriptionContract;
import com.telraria.magicbox.library.model.AnalyseAnnotationResponse;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.model.AnalyseBookCompletionResponse;

/**
 * Asks the server how far the user has read a book (WS 15) and how many bookmarks, highlights and
 * notes they have made in it (WS 16), and hands the answers to the details screen.
 */
public class ProductDescriptionPresenter implements WebServiceListener {

    private final ProductDescriptionContract.View view;

    public ProductDescriptionPresenter(ProductDescriptionContract.View view) {
        this.view = view;
    }

    /**
     * The same request object goes to both services, and both read only its bookID; the two
     * replies may arrive in either order.
     */
    public void callAnalyseBookCompletionWebService(AnalyseBookCompletionRequest request) {
        WebManager.getService(StaticWebConstants.WS_CODE_ANALYSE_BOOK_COMPLETION, this).getData(request);
        WebManager.getService(StaticWebConstants.WS_CODE_ANALYSE_ANNOTATION, this).getData(request);
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        view.hideProgress();
        // Any task code other than book completion is taken as the annotation reply, so a reply of
        // another type would fail the cast below.
        if (taskCode == StaticWebConstants.WS_CODE_ANALYSE_BOOK_COMPLETION) {
            view.showBookCompletionData(((AnalyseBookCompletionResponse) response).completion);
        } else {
            AnalyseAnnotationResponse counts = (AnalyseAnnotationResponse) response;
            view.showAnnotationBar(counts.locked, counts.bookmarks, counts.highlights, counts.notes);
        }
    }

    @Override
    public void onServiceError(String message, int taskCode, int errorCode) {
        view.hideProgress();
        view.showError(message);
    }

    @Override
    public void onServiceBegin(int taskCode) {
        view.showProgress();
    }

    /**
     * Validation errors only stop the progress indicator; nothing is shown to the user.
     */
    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
        view.hideProgress();
    }
}
