/* Collaboration player (page side): marks the page's body so that collaboration styles apply to it. */
document.addEventListener('DOMContentLoaded', function () {
    nucleiLib.addClass(document.body, 'nuclei-page');
});
