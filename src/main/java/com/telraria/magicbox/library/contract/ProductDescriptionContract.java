/*
 * Declares the calls a presenter makes on the product details view: list refresh, progress and
 * error display, the annotation counts bar and the book's completion value.
 */
package com.telraria.magicbox.library.contract;

/**
 * The product details screen, as its presenter sees it.
 */
public interface ProductDescriptionContract {

    interface View {
        void refreshAdapter();

        void showProgress();

        void hideProgress();

        void showError(String errorMsg);

        void showDialogMessage(int titleResourceId, int messageResourceId);

        void showAnnotationBar(boolean isLocked, int bookmarks, int highlights, int notes);

        void showBookCompletionData(double value);
    }
}
