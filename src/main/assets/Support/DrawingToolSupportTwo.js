/*
 * The drawing tool on a spread of two pages: each page (frame) has the canvas that
 * DrawingToolSupportSingle.js makes, loaded here first, and the left and right page functions
 * act on their own frame.
 */
document.write("<script src='file:///android_asset/Support/DrawingToolSupportSingle.js'></script>");

function freeHandPenDrawingLeftPage(contentId, iframeId, color) {
    freeHandPenDrawing(contentId, iframeId, color);
}

function freeHandPenDrawingRightPage(contentId, iframeId, color) {
    freeHandPenDrawing(contentId, iframeId, color);
}

function freeHandHighlightDrawingLeftPage(contentId, iframeId, color) {
    freeHandHighlightDrawing(contentId, iframeId, color);
}

function freeHandHighlightDrawingRightPage(contentId, iframeId, color) {
    freeHandHighlightDrawing(contentId, iframeId, color);
}

function eraseDrawingLeftPage(contentId, iframeId) {
    eraseDrawing(contentId, iframeId);
}

function eraseDrawingRightPage(contentId, iframeId) {
    eraseDrawing(contentId, iframeId);
}

function removeLeftCanvas(contentId, iframeId) {
    removeCanvas(contentId, iframeId);
}

function removeRightCanvas(contentId, iframeId) {
    removeCanvas(contentId, iframeId);
}

function loadDrawingLeftPage(contentId, iframeId, drawObj, isViewMode) {
    loadDrawing(contentId, iframeId, drawObj, isViewMode);
}

function loadDrawingRightPage(contentId, iframeId, drawObj, isViewMode) {
    loadDrawing(contentId, iframeId, drawObj, isViewMode);
}

function loadTwoPageDrawings(leftContentId, leftIframeId, leftDrawObj, rightContentId, rightIframeId, rightDrawObj, isViewMode) {
    loadDrawing(leftContentId, leftIframeId, leftDrawObj, isViewMode);
    loadDrawing(rightContentId, rightIframeId, rightDrawObj, isViewMode);
}

function saveDrawingLeftPage(contentId, iframeId, pageIndex) {
    saveDrawing(contentId, iframeId, pageIndex);
}

function saveDrawingRightPage(contentId, iframeId, pageIndex) {
    saveDrawing(contentId, iframeId, pageIndex);
}

/* Whether either page has a drawing to save. */
function getNewDrawingStatusOnTwoPage(leftContentId, leftIframeId, leftData, rightContentId, rightIframeId, rightData) {
    JS_INTERFACE.showCloseAndSaveDialog(hasNewDrawing(leftIframeId, leftData) || hasNewDrawing(rightIframeId, rightData));
}
