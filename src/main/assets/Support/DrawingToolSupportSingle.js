/*
 * The drawing tool on a reader page: a canvas over the page (in the page's frame iframeId, or in
 * this document when there is no such frame), drawn on with the pen or the highlighter in a
 * colour (1 red, 2 yellow, 3 blue, 4 green, 5 violet) and erased stroke by stroke or all at once.
 * A drawing is its strokes as JSON ([{tool, color, points: [[x, y], ...]}], in page pixels): the
 * reader stores it (JS_INTERFACE.saveDrawingData) and hands it back ({data}) to load it, to edit
 * or in view mode. The tool's questions are answered through JS_INTERFACE (showErasedrawingDialog,
 * showCloseAndSaveDialog). contentId names the page for the reader; the frame is what counts here.
 */
var drawingColors = {'1': '#E53935', '2': '#FDD835', '3': '#1E88E5', '4': '#43A047', '5': '#8E24AA'};

/* The canvas of each page frame shown: {canvas, strokes, tool, color, stroke, erasing}. */
var drawings = {};

function drawingPoint(drawing, event) {
    var rect = drawing.canvas.getBoundingClientRect();
    return [Math.round(event.clientX - rect.left), Math.round(event.clientY - rect.top)];
}

function redrawDrawing(drawing) {
    var context = drawing.canvas.getContext('2d');
    context.clearRect(0, 0, drawing.canvas.width, drawing.canvas.height);
    context.lineCap = 'round';
    context.lineJoin = 'round';
    for (var i = 0; i < drawing.strokes.length; i++) {
        var stroke = drawing.strokes[i];
        context.globalAlpha = stroke.tool === 'highlighter' ? 0.4 : 1;
        context.lineWidth = stroke.tool === 'highlighter' ? 16 : 3;
        context.strokeStyle = drawingColors[stroke.color] || drawingColors['4'];
        context.beginPath();
        context.moveTo(stroke.points[0][0], stroke.points[0][1]);
        for (var j = 0; j < stroke.points.length; j++) {
            context.lineTo(stroke.points[j][0] + (stroke.points.length === 1 ? 0.1 : 0), stroke.points[j][1]);
        }
        context.stroke();
    }
}

/* Removes the strokes that pass within reach of a point. */
function eraseAtPoint(drawing, point) {
    drawing.strokes = drawing.strokes.filter(function (stroke) {
        for (var i = 0; i < stroke.points.length; i++) {
            var from = stroke.points[Math.max(i - 1, 0)], to = stroke.points[i];
            var dx = to[0] - from[0], dy = to[1] - from[1];
            var t = dx || dy ? Math.max(0, Math.min(1, ((point[0] - from[0]) * dx + (point[1] - from[1]) * dy) / (dx * dx + dy * dy))) : 0;
            if (Math.hypot(from[0] + t * dx - point[0], from[1] + t * dy - point[1]) <= 12) {
                return false;
            }
        }
        return true;
    });
}

/* A new empty canvas over the page, drawn on with the pen. */
function createCanvas(contentId, iframeId) {
    removeCanvas(contentId, iframeId);
    var frame = document.getElementById(iframeId);
    var doc = frame && frame.contentDocument ? frame.contentDocument : document;
    var canvas = doc.createElement('canvas');
    canvas.width = frame ? frame.clientWidth : doc.documentElement.scrollWidth;
    canvas.height = frame ? frame.clientHeight : doc.documentElement.scrollHeight;
    canvas.style.cssText = 'position:absolute; left:0; top:0; z-index:2147483646; touch-action:none;';
    var drawing = {canvas: canvas, strokes: [], tool: 'pen', color: '4', stroke: null, erasing: false};
    canvas.addEventListener('pointerdown', function (event) {
        event.preventDefault();
        var point = drawingPoint(drawing, event);
        if (drawing.tool === 'erase') {
            drawing.erasing = true;
            eraseAtPoint(drawing, point);
        } else {
            drawing.stroke = {tool: drawing.tool, color: drawing.color, points: [point]};
            drawing.strokes.push(drawing.stroke);
        }
        redrawDrawing(drawing);
    });
    canvas.addEventListener('pointermove', function (event) {
        if (drawing.stroke) {
            drawing.stroke.points.push(drawingPoint(drawing, event));
        } else if (drawing.erasing) {
            eraseAtPoint(drawing, drawingPoint(drawing, event));
        } else {
            return;
        }
        redrawDrawing(drawing);
    });
    var end = function () {
        drawing.stroke = null;
        drawing.erasing = false;
    };
    canvas.addEventListener('pointerup', end);
    canvas.addEventListener('pointercancel', end);
    canvas.addEventListener('pointerleave', end);
    doc.documentElement.appendChild(canvas);
    drawings[iframeId] = drawing;
    return drawing;
}

function removeCanvas(contentId, iframeId) {
    var drawing = drawings[iframeId];
    if (drawing && drawing.canvas.parentNode) {
        drawing.canvas.parentNode.removeChild(drawing.canvas);
    }
    delete drawings[iframeId];
}

function setDrawingTool(iframeId, tool, color) {
    var drawing = drawings[iframeId];
    if (drawing) {
        drawing.tool = tool;
        drawing.color = color || drawing.color;
    }
}

function freeHandPenDrawing(contentId, iframeId, color) {
    setDrawingTool(iframeId, 'pen', color);
}

function freeHandHighlightDrawing(contentId, iframeId, color) {
    setDrawingTool(iframeId, 'highlighter', color);
}

/* Dragging over the page erases the strokes it passes. */
function eraseDrawing(contentId, iframeId) {
    setDrawingTool(iframeId, 'erase', null);
}

/* A saved drawing ({data}) on a new canvas; in view mode ('true') it shows and takes no touch. */
function loadDrawing(contentId, iframeId, drawObj, isViewMode) {
    var drawing = createCanvas(contentId, iframeId);
    drawing.strokes = drawObj && drawObj.data ? JSON.parse(drawObj.data) : [];
    if (String(isViewMode) === 'true') {
        drawing.canvas.style.pointerEvents = 'none';
    }
    redrawDrawing(drawing);
}

function drawingData(iframeId) {
    return JSON.stringify(drawings[iframeId] ? drawings[iframeId].strokes : []);
}

/* The page's drawing goes to the reader, to be stored for the page (0-based index). */
function saveDrawing(contentId, iframeId, pageIndex) {
    JS_INTERFACE.saveDrawingData(String(pageIndex), drawingData(iframeId));
}

/* Whether the page (or either page of a spread) has strokes to erase. */
function checkPageHasDrawing(contentId, iframeId, contentId2, iframeId2) {
    var hasDrawing = drawingData(iframeId) !== '[]' || (iframeId2 ? drawingData(iframeId2) !== '[]' : false);
    JS_INTERFACE.showErasedrawingDialog(hasDrawing);
}

/* Whether the page has a drawing to save: strokes, or a change from the saved data ('null' if none). */
function hasNewDrawing(iframeId, savedData) {
    var data = drawingData(iframeId);
    var saved = !savedData || savedData === 'null' ? '[]' : JSON.stringify(JSON.parse(savedData));
    return data !== '[]' || data !== saved;
}

function getNewDrawingStatus(contentId, iframeId, savedData) {
    JS_INTERFACE.showCloseAndSaveDialog(hasNewDrawing(iframeId, savedData));
}
