/*
 * Read aloud (SMIL media overlays). The reader plays the overlay's audio and, for each clip, calls
 * smilHighlight with the element the clip speaks: frameId is the frame of a fixed-layout page
 * ("iframe" + page number) or "" for a reflowable chapter. With highlight the element is marked;
 * with turnPage a chapter scrolls to the column (page) that holds it.
 */
var smilHighlighted = null;

function smilHighlight(frameId, elementId, highlight, turnPage) {
    smilClear();
    var frame = frameId ? document.getElementById(frameId) : null;
    var doc = frame ? frame.contentWindow.document : document;
    var element = doc.getElementById(elementId);
    if (!element) {
        return;
    }
    if (highlight) {
        if (!doc.getElementById('smilStyle')) {
            var style = doc.createElement('style');
            style.id = 'smilStyle';
            style.textContent = '.smilHighlight { background-color: #FFE066; border-radius: 3px; }';
            (doc.head || doc.body).appendChild(style);
        }
        element.classList.add('smilHighlight');
        smilHighlighted = element;
    }
    if (turnPage && !frame) {
        var column = Math.floor((element.getBoundingClientRect().left + window.scrollX) / window.innerWidth);
        window.scrollTo(column * window.innerWidth, 0);
    }
}

function smilClear() {
    if (smilHighlighted) {
        smilHighlighted.classList.remove('smilHighlight');
        smilHighlighted = null;
    }
}
