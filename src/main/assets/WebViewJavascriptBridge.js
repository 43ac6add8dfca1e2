// The page side of WVJBWebView's bridge: callHandler queues a call and signals the view, which
// fetches the queue and answers each call with a callback id.
(function () {
  if (window.WebViewJavascriptBridge) return;
  var queue = [], callbacks = {}, nextId = 1;
  function signal() {
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    frame.src = 'wvjbscheme://__WVJB_QUEUE_MESSAGE__';
    document.documentElement.appendChild(frame);
    setTimeout(function () { frame.parentNode.removeChild(frame); }, 0);
  }
  window.WebViewJavascriptBridge = {
    callHandler: function (name, data, callback) {
      var message = { handlerName: name, data: data };
      if (callback) { message.callbackId = 'cb_' + (nextId++); callbacks[message.callbackId] = callback; }
      queue.push(message);
      signal();
    },
    _fetchQueue: function () { var json = JSON.stringify(queue); queue = []; return json; },
    _handleMessageFromNative: function (json) {
      var message = JSON.parse(json), callback = callbacks[message.responseId];
      if (callback) { delete callbacks[message.responseId]; callback(message.responseData); }
    }
  };
  var waiting = window.WVJBCallbacks || [];
  delete window.WVJBCallbacks;
  for (var i = 0; i < waiting.length; i++) waiting[i](window.WebViewJavascriptBridge);
})();
