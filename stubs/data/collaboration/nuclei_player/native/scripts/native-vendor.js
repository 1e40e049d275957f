/* Collaboration player (shell side), vendor helpers: runs a function once the document is parsed. */
var nucleiVendor = {
    ready: function (fn) {
        if (document.readyState !== 'loading') {
            fn();
        } else {
            document.addEventListener('DOMContentLoaded', fn);
        }
    }
};
