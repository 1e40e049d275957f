/* Collaboration player (page side), library helpers: adds a class to an element once. */
var nucleiLib = {
    addClass: function (element, name) {
        if ((' ' + element.className + ' ').indexOf(' ' + name + ' ') < 0) {
            element.className = (element.className ? element.className + ' ' : '') + name;
        }
    }
};
