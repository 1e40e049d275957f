/*
 * Search highlights. The reader calls these with the page number (counted from 1) of the page in
 * its web view: a fixed-layout page lies in the frame "iframe" + page (a spread also in the next
 * frame), a reflowable chapter or a page shown without a frame is the document itself.
 */
var SEARCH_HIGHLIGHT_CLASS = 'searchHighlight';

function searchDocuments(page) {
    var docs = [];
    var numbers = [Number(page), Number(page) + 1];
    for (var i = 0; i < numbers.length; i++) {
        var frame = document.getElementById('iframe' + numbers[i]);
        if (frame && frame.contentWindow && frame.contentWindow.document.body) {
            docs.push(frame.contentWindow.document);
        }
    }
    if (docs.length === 0) {
        docs.push(document);
    }
    return docs;
}

/* Marks each occurrence of text (any case) on the page; returns how many were marked. */
function highlightAllOccurencesOfString(text, page) {
    removeAllHighlights(page);
    var search = String(text).toLowerCase();
    if (!search) {
        return 0;
    }
    var count = 0;
    var docs = searchDocuments(page);
    for (var d = 0; d < docs.length; d++) {
        var doc = docs[d];
        var walker = doc.createTreeWalker(doc.body, NodeFilter.SHOW_TEXT, null, false);
        var nodes = [];
        while (walker.nextNode()) {
            var parent = walker.currentNode.parentNode;
            if (parent && !/^(SCRIPT|STYLE)$/i.test(parent.nodeName)) {
                nodes.push(walker.currentNode);
            }
        }
        for (var n = 0; n < nodes.length; n++) {
            var node = nodes[n];
            var at = node.nodeValue.toLowerCase().indexOf(search);
            while (at >= 0) {
                var match = node.splitText(at);
                node = match.splitText(search.length);
                var mark = doc.createElement('span');
                mark.className = SEARCH_HIGHLIGHT_CLASS;
                mark.style.backgroundColor = '#FDE68A';
                match.parentNode.replaceChild(mark, match);
                mark.appendChild(match);
                count++;
                at = node.nodeValue.toLowerCase().indexOf(search);
            }
        }
    }
    return count;
}

/* Takes the search marks off the page, leaving its text as it was. */
function removeAllHighlights(page) {
    var docs = searchDocuments(page);
    for (var d = 0; d < docs.length; d++) {
        var marks = docs[d].querySelectorAll('span.' + SEARCH_HIGHLIGHT_CLASS);
        for (var i = 0; i < marks.length; i++) {
            var parent = marks[i].parentNode;
            while (marks[i].firstChild) {
                parent.insertBefore(marks[i].firstChild, marks[i]);
            }
            parent.removeChild(marks[i]);
            parent.normalize();
        }
    }
}
