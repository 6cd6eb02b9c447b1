// Page side of the app's bridge. The app injects this script into pages of its own host, sets
// NativeApp.nc_fct to the names of the app's calls, runs nc_init(), fills in api's device values
// and calls _ready(). A call NativeApp.api.NAME(args..., function (results...) {}) navigates to
// native://NAME/<id>/<args>; the app answers with nc_cbf or nc_cberror, and sends its own events
// (onBack, onCloseWindow, ...) through nc_cbfevent.
window.NativeApp = window.NativeApp || {
    api: {},
    nc_fct: [],
    events: {},
    lastId: 0,
    pending: {},
    nc_init: function () {
        var app = this;
        app.nc_fct.forEach(function (name) {
            app.api[name] = function () {
                var args = Array.prototype.slice.call(arguments);
                var done = typeof args[args.length - 1] === "function" ? args.pop() : null;
                return app.call(name, args, done);
            };
        });
    },
    call: function (name, args, done) {
        var id = ++this.lastId;
        this.pending[id] = done;
        // The app decodes the URL's path and then the argument once more, so it is encoded twice
        // and a "/" inside an argument stays inside it.
        var arg = encodeURIComponent(encodeURIComponent(JSON.stringify(args)));
        var frame = document.createElement("iframe");
        frame.style.display = "none";
        frame.src = "native://" + name + "/" + id + "/" + arg;
        document.documentElement.appendChild(frame);
        setTimeout(function () { frame.parentNode.removeChild(frame); }, 0);
        return id;
    },
    nc_cbf: function (name, id, results) {
        var done = this.pending[id];
        delete this.pending[id];
        if (done) {
            done.apply(null, results || []);
        }
    },
    nc_cberror: function (name, id, error) {
        delete this.pending[id];
        if (this.onerror) {
            this.onerror(name, error);
        }
    },
    nc_cbfevent: function (name, args) {
        var handler = this.events[name] || window[name];
        if (typeof handler === "function") {
            handler.apply(null, Array.isArray(args) ? args : [args]);
        }
    },
    on: function (name, handler) {
        this.events[name] = handler;
    },
    _ready: function () {
        this.ready = true;
        var event = document.createEvent("Event");
        event.initEvent("nativeready", true, true);
        document.dispatchEvent(event);
    }
};
