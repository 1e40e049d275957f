/* Collaboration player (shell side): the reader calls webviewLoaded(pageNumber) once the page shell is built.
   The pop-up loader of the page is marked with the page number (1-based) that the collaborations belong to. */
function webviewLoaded(pageNumber) {
    nucleiVendor.ready(function () {
        var loader = document.getElementsByTagName('popup-loader')[0];
        if (loader) {
            loader.setAttribute('data-page', pageNumber);
        }
        document.body.className += ' nuclei-ready';
    });
}
