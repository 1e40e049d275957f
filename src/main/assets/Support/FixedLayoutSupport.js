/*
 * Fixed-layout pages. The reader's shell holds one iframe per page (id "iframe" + page number,
 * counted from 1); each iframe is filled with its page's HTML from the reader (JS_INTERFACE),
 * and the page reports back through bodyLoaded() -> setStyleOnPage1/2 when it is drawn.
 */
var loadedFrames = {};

function loadFrame(pageNumber, html) {
    var frame = document.getElementById('iframe' + pageNumber);
    // Writing the page into the frame fires its onload again: each frame is filled once.
    if (!frame || loadedFrames[pageNumber]) {
        return;
    }
    loadedFrames[pageNumber] = true;
    var doc = frame.contentWindow.document;
    doc.open();
    doc.write(html);
    doc.close();
}

function loadPage1(pageNumber) {
    loadFrame(pageNumber, JS_INTERFACE.getPage1HTML(pageNumber));
}

function loadPage2(pageNumber) {
    loadFrame(pageNumber, JS_INTERFACE.getPage2HTML(pageNumber));
}

/* The page in frame pageNumber is width x height; its content is drawn at dataMultiplier. */
function setStyleOnPage(pageNumber, width, height, dataMultiplier) {
    var frame = document.getElementById('iframe' + pageNumber);
    if (!frame) {
        return;
    }
    var body = frame.contentWindow.document.body;
    if (body && dataMultiplier && dataMultiplier != 1) {
        body.style.transformOrigin = '0 0';
        body.style.transform = 'scale(' + dataMultiplier + ')';
    }
    frame.style.visibility = 'visible';
    document.body.style.visibility = 'visible';
    JS_INTERFACE.pageLoaded(pageNumber);
}

function setStyleOnPage1(pageNumber, width, height, dataMultiplier) {
    setStyleOnPage(pageNumber, width, height, dataMultiplier);
}

function setStyleOnPage2(pageNumber, width, height, dataMultiplier) {
    setStyleOnPage(pageNumber, width, height, dataMultiplier);
}

/* A page shown on its own, without a frame (getNeatPageHTML). */
function neatPageLoaded(pageNumber, pageCount) {
    JS_INTERFACE.pageLoaded(pageNumber);
}

/* Taps in a page that the reader answers. */
function contentNoteHandler(id) {
    JS_INTERFACE.contentNoteEventHandler(id);
}

function assessmentID(id) {
    JS_INTERFACE.assessmentID(id);
}

function openQuiz(key) {
    JS_INTERFACE.openQuiz(key);
}

function disableBars() {
    JS_INTERFACE.disableBars();
}
