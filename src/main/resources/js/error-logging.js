/* Posts the browser's script errors to the wiki's log; the host serves this script empty when error logging is off. */
window.addEventListener("error", function (event) {
    var request = new XMLHttpRequest();
    request.open("POST", AJS.contextPath() + "/rest/simplewiki/1.0/log");
    request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    request.send("message=" + encodeURIComponent(event.message)
            + "&url=" + encodeURIComponent(event.filename)
            + "&line=" + event.lineno
            + "&page=" + encodeURIComponent(location.href));
});
