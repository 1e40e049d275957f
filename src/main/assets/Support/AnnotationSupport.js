/*
 * Highlights and notes on a reader page. A page is the document of its frame ("iframe" + page
 * number, counted from 1) in a fixed-layout shell, or the chapter's own document (frame id "").
 * An annotation covers the text between two offsets into the text of its page's body, kept in its
 * cfi as {"content": "<path of the body>@<start>:<end>"} (CFISupport.js), and is drawn as spans
 * that carry its id. What the reader's selection menu asks for goes to the reader with the
 * selected text (JS_INTERFACE.onTextSelection); new highlights and notes are reported to it
 * (JS_INTERFACE.saveAnnotation), and a tap on a note opens it (JS_INTERFACE.openNote).
 */

/* The last text selected in a page: {frameId, range}. */
var annotationSelection = null;

function annotationDocument(frameId) {
    var frame = frameId ? document.getElementById(frameId) : null;
    return frame && frame.contentDocument ? frame.contentDocument : document;
}

/* The page documents shown: the chapter, or each page frame. */
function annotationFrames() {
    var frames = [{frameId: '', doc: document}];
    var iframes = document.getElementsByTagName('iframe');
    for (var i = 0; i < iframes.length; i++) {
        if (iframes[i].id && iframes[i].contentDocument) {
            frames.push({frameId: iframes[i].id, doc: iframes[i].contentDocument});
        }
    }
    return frames;
}

function selectionIn(frameId, doc) {
    var selection = doc.getSelection();
    if (selection && selection.rangeCount && !selection.isCollapsed && selection.toString().trim()) {
        return {frameId: frameId, range: selection.getRangeAt(0).cloneRange()};
    }
    return null;
}

/* An item of the reader's selection menu (its key) on the text selected. */
function textSelectionAction(key) {
    var frames = annotationFrames();
    for (var i = 0; i < frames.length; i++) {
        annotationSelection = selectionIn(frames[i].frameId, frames[i].doc) || annotationSelection;
    }
    if (annotationSelection) {
        JS_INTERFACE.onTextSelection(key, annotationSelection.range.toString());
    }
}

/* The text nodes of an element in document order, those of scripts and styles left out. */
function annotationTextNodes(root) {
    var walker = root.ownerDocument.createTreeWalker(root, NodeFilter.SHOW_TEXT, {
        acceptNode: function (node) {
            return /^(SCRIPT|STYLE)$/.test(node.parentNode.nodeName) ? NodeFilter.FILTER_REJECT : NodeFilter.FILTER_ACCEPT;
        }
    });
    var nodes = [];
    while (walker.nextNode()) {
        nodes.push(walker.currentNode);
    }
    return nodes;
}

/* The offset into the text of nodes of a range boundary (container, offset). */
function annotationOffset(nodes, container, offset) {
    var boundary = container.ownerDocument.createRange();
    boundary.setStart(container, offset);
    var total = 0;
    for (var i = 0; i < nodes.length; i++) {
        if (nodes[i] === container) {
            return total + offset;
        }
        if (boundary.comparePoint(nodes[i], 0) >= 0) {
            break;
        }
        total += nodes[i].length;
    }
    return total;
}

/* Wraps the text of root between offsets start and end in spans of the annotation. */
function wrapAnnotation(root, start, end, annotation) {
    var doc = root.ownerDocument;
    var isNote = annotation.type === 'notes';
    var nodes = annotationTextNodes(root);
    var total = 0;
    for (var i = 0; i < nodes.length; i++) {
        var node = nodes[i];
        var from = total;
        total += node.length;
        if (total <= start || from >= end) {
            continue;
        }
        if (end < total) {
            node.splitText(end - from);
        }
        if (start > from) {
            node = node.splitText(start - from);
        }
        if (!node.data.trim()) {
            continue;
        }
        var span = doc.createElement('span');
        span.className = 'mb-annotation';
        span.setAttribute('data-id', annotation.transactionId);
        span.style.backgroundColor = isNote ? 'rgba(120, 190, 255, 0.5)' : 'rgba(255, 225, 0, 0.5)';
        if (isNote) {
            span.style.borderBottom = '2px solid #1E63C4';
            span.onclick = function () {
                JS_INTERFACE.openNote(annotation.transactionId);
            };
        }
        node.parentNode.insertBefore(span, node);
        span.appendChild(node);
    }
}

/* Makes the selection a highlight or a note (type "highlights" or "notes") and reports it. */
function annotateSelection(annotation, type) {
    if (!annotationSelection) {
        return;
    }
    var range = annotationSelection.range;
    var doc = range.startContainer.ownerDocument;
    var nodes = annotationTextNodes(doc.body);
    var start = annotationOffset(nodes, range.startContainer, range.startOffset);
    var end = annotationOffset(nodes, range.endContainer, range.endOffset);
    annotation.type = type;
    annotation.text = range.toString();
    annotation.cfi = JSON.stringify({content: getCFIForElement(doc.body) + '@' + start + ':' + end, isSyntheticSpread: false});
    wrapAnnotation(doc.body, start, end, annotation);
    doc.getSelection().removeAllRanges();
    var frameId = annotationSelection.frameId;
    annotationSelection = null;
    JS_INTERFACE.saveAnnotation(frameId, JSON.stringify(annotation));
}

/* A highlight (its id given by the reader) on the text selected. */
function startHighlight(annotation) {
    annotateSelection(annotation, 'highlights');
}

/* A note (its id given by the reader) on the text selected, with its text URL-encoded. */
function startTextNote(encodedText, note) {
    note.body_text = decodeURIComponent(String(encodedText).replace(/\+/g, ' '));
    annotateSelection(note, 'notes');
}

/* Draws a page's stored highlights and notes, and follows what is selected in it. */
function showAnnotations(frameId, highlights, notes) {
    var doc = annotationDocument(frameId);
    if (!doc.body) {
        return;
    }
    removeAnnotationSpans(doc, null);
    var annotations = highlights.concat(notes);
    for (var i = 0; i < annotations.length; i++) {
        var content = JSON.parse(annotations[i].cfi).content;
        var offsets = content.split('@')[1].split(':');
        wrapAnnotation(getElementForCFI(content, doc) || doc.body, Number(offsets[0]), Number(offsets[1]), annotations[i]);
    }
    if (!doc.annotationsFollowed) {
        doc.annotationsFollowed = true;
        doc.addEventListener('selectionchange', function () {
            annotationSelection = selectionIn(frameId, doc) || annotationSelection;
        });
    }
}

/* Removes the spans of an annotation (by id), or all of them when id is null. */
function removeAnnotationSpans(doc, id) {
    var spans = doc.querySelectorAll('span.mb-annotation');
    for (var i = 0; i < spans.length; i++) {
        if (id === null || spans[i].getAttribute('data-id') === id) {
            var parent = spans[i].parentNode;
            while (spans[i].firstChild) {
                parent.insertBefore(spans[i].firstChild, spans[i]);
            }
            parent.removeChild(spans[i]);
            parent.normalize();
        }
    }
}

/* A deleted note's text is shown plain again. */
function removeHighlightFor(note) {
    var frames = annotationFrames();
    for (var i = 0; i < frames.length; i++) {
        removeAnnotationSpans(frames[i].doc, note.transactionId);
    }
}

/* Marks an on-tap note's point (page pixels) in its page, by the note's id. */
function createSpanTagForOnTapNote(frameId, id, x, y) {
    var doc = annotationDocument(frameId);
    var span = doc.createElement('span');
    span.id = id;
    span.className = 'mb-ontapnote';
    span.style.position = 'absolute';
    span.style.left = x + 'px';
    span.style.top = y + 'px';
    doc.body.appendChild(span);
}
