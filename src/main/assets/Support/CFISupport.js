/*
 * Element paths in the manner of EPUB CFI: from the root element down, each step is the element's
 * position among its sibling elements times two (counted from 1: the first child is 2), with its
 * id in brackets, so "/4/2[title1]" is the first element of the body, whose id is title1. A path
 * runs from the root of the element's own document (a page's frame or this one).
 */
function getCFIForElement(element) {
    var steps = [];
    for (var node = element; node && node.parentNode && node !== node.ownerDocument.documentElement; node = node.parentNode) {
        var index = 0;
        for (var sibling = node; sibling; sibling = sibling.previousElementSibling) {
            index++;
        }
        steps.unshift('/' + (index * 2) + (node.id ? '[' + node.id + ']' : ''));
    }
    return steps.join('');
}

/*
 * The element at a path made by getCFIForElement (an "@x:y" offset after it is ignored), or null;
 * in doc (a page's frame document) when given, else in this document.
 */
function getElementForCFI(cfi, doc) {
    var path = String(cfi).split('@')[0];
    var node = (doc || document).documentElement;
    var steps = path.split('/');
    for (var i = 1; i < steps.length && node; i++) {
        var index = parseInt(steps[i], 10) / 2;
        var child = node.firstElementChild;
        while (child && --index > 0) {
            child = child.nextElementSibling;
        }
        node = child;
    }
    return node || null;
}
