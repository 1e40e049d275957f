/*
 * Reflowable chapters. The chapter is laid out in columns as wide and as high as the reader's
 * view, side by side, so that the view scrolls across it a page at a time.
 */
function chapterLoaded() {
    var columns = document.getElementById('setColumnDimensions');
    if (columns) {
        var top = parseInt(window.getComputedStyle(columns).marginTop, 10) || 0;
        columns.style.height = (window.innerHeight - top) + 'px';
        columns.style.webkitColumnWidth = window.innerWidth + 'px';
        columns.style.columnWidth = window.innerWidth + 'px';
        document.body.style.overflowY = 'hidden';
    }
    JS_INTERFACE.chapterLoaded();
}

/* The number of columns (pages) the chapter takes. */
function getColumnCount() {
    return Math.max(1, Math.ceil(document.body.scrollWidth / window.innerWidth));
}

/*
 * A bookmark of the column shown (scrollX, width and height of the view; column counted from 1):
 * the first text element that begins in it, given to the reader as {cfi, text, column, pageIndex}.
 */
function getTopElementDataForBookmark(scrollX, width, height, pageIndex, column, fontSize) {
    var root = document.getElementById('setMarginAndFont') || document.body;
    var elements = root.querySelectorAll('h1,h2,h3,h4,h5,h6,p,li,blockquote,pre,img,td,div');
    var top = null;
    for (var i = 0; i < elements.length && !top; i++) {
        var rect = elements[i].getBoundingClientRect();
        if (rect.width > 0 && rect.height > 0 && rect.left >= 0 && rect.left < Number(width) && rect.top < Number(height)) {
            top = elements[i];
        }
    }
    top = top || root;
    var data = {
        cfi: JSON.stringify({content: getCFIForElement(top) + '@0:0', isSyntheticSpread: false}),
        text: (top.textContent || '').replace(/\s+/g, ' ').trim().substring(0, 100),
        column: Number(column),
        pageIndex: Number(pageIndex)
    };
    JS_INTERFACE.setBookmarkData(JSON.stringify(data));
}
