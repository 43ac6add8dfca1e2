/*
 * Connects Dart-side calls to a `WechatPigeonMessages.WechatApi` implementation by registering one
 * handler per named channel on the given `BinaryMessenger`. Each handler casts the decoded message
 * to a positional argument list, checks the required arguments for null, calls the matching `api`
 * method and answers with a map holding either "result" or "error". Methods that take a `Reply`
 * callback answer only when the implementation calls `onReply`. The other methods answer as soon
 * as the call returns. Calling `setUp` with a null `api` removes the handler from every one of
 * these channels.
 */
package wechat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * Holds no fields, so all wiring lives in the static `setUp` call; each channel is rebuilt from
 * the messenger and channel name on every call.
 */
public final class WechatApiHandlers {
    /**
     * Sets up an instance of `WechatApi` to handle messages through the `binaryMessenger`.
     */
    public static void setUp(BinaryMessenger binaryMessenger, WechatPigeonMessages.WechatApi api) {
        {
            // Each registration sits in its own brace block so the local name `channel` can be
            // reused. The channel string and the codec from `getCodec()` must match what the Dart
            // sender uses, or messages never reach this handler or fail to decode.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.payGoods", getCodec());
            // A null `api` takes the else branch below, which clears any handler left on this
            // channel by an earlier `setUp` call.
            if (api != null) {
                // Runs once for each incoming message. The lambda does not reply on the success
                // path; the `resultCallback` built below carries `reply` and answers later.
                channel.setMessageHandler((message, reply) -> {

                    // Captured by both the callback and the catch block. On success it ends up as
                    // {"result": <Boolean>}. On failure it ends up as {"error": <map from
                    // wrapError>}.
                    Map<String, Object> response = new HashMap<>();
                    try {
                        // The codec has already decoded the payload into a list of positional
                        // arguments. A null message, a non-list payload or a list shorter than
                        // three items throws NullPointerException, ClassCastException or
                        // IndexOutOfBoundsException here or below. All of these are
                        // RuntimeExceptions, so they become an error reply.
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String goodsIdArg = (String) args.get(0);
                        // Turning a missing argument into an exception means `api.payGoods` never
                        // receives null. The catch below sends the message text back inside the
                        // error map.
                        if (goodsIdArg == null) {
                            throw new NullPointerException("goodsIdArg unexpectedly null.");
                        }
                        // `StandardMessageCodec` decodes a Dart double to Double but a Dart int to
                        // Integer or Long. For example, ["g1", 9.9, true] passes this cast, while
                        // ["g1", 10, true] throws ClassCastException and the caller gets an error
                        // reply.
                        Double priceArg = (Double) args.get(1);
                        if (priceArg == null) {
                            throw new NullPointerException("priceArg unexpectedly null.");
                        }
                        Boolean isLandScapeArg = (Boolean) args.get(2);
                        if (isLandScapeArg == null) {
                            throw new NullPointerException("isLandScapeArg unexpectedly null.");
                        }
                        // The reply is deferred: `payGoods` may finish its work and call `onReply`
                        // later. Until it does, the Dart caller waits. Tracing ["g1", 9.9, true]
                        // with the implementation calling onReply(true) gives the reply {"result":
                        // true}.
                        WechatPigeonMessages.Reply<Boolean> resultCallback =
                                new WechatPigeonMessages.Reply<Boolean>() {
                                    public void onReply(Boolean result) {
                                        response.put("result", result);
                                        reply.reply(response);
                                    }
                                };

                        api.payGoods(goodsIdArg, priceArg, isLandScapeArg, resultCallback);
                    } catch (Error | RuntimeException exception) {
                        // Only unchecked throwables can escape the try body, so this catch covers
                        // every failure thrown before `payGoods` returns. Failures reported later
                        // by the implementation are not routed through here.
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                        // The reply is sent here only because the success path hands `reply` to
                        // the callback instead of replying after the try.
                        reply.reply(response);
                    }
                });
            } else {
                // Passing null unregisters the channel, so a later Dart call on it gets no
                // handler.
                channel.setMessageHandler(null);
            }
        }
        {
            // Follows the same argument checks and deferred reply as `payGoods`, with one more
            // required string read from index 3.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.payGoodsWithUrl", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {

                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String goodsIdArg = (String) args.get(0);
                        if (goodsIdArg == null) {
                            throw new NullPointerException("goodsIdArg unexpectedly null.");
                        }
                        Double priceArg = (Double) args.get(1);
                        if (priceArg == null) {
                            throw new NullPointerException("priceArg unexpectedly null.");
                        }
                        Boolean isLandScapeArg = (Boolean) args.get(2);
                        if (isLandScapeArg == null) {
                            throw new NullPointerException("isLandScapeArg unexpectedly null.");
                        }
                        // The fourth element must be present and non-null. A three-item list from
                        // an older caller fails with IndexOutOfBoundsException and gets an error
                        // reply.
                        String urlArg = (String) args.get(3);
                        if (urlArg == null) {
                            throw new NullPointerException("urlArg unexpectedly null.");
                        }
                        WechatPigeonMessages.Reply<Boolean> resultCallback =
                                new WechatPigeonMessages.Reply<Boolean>() {
                                    public void onReply(Boolean result) {
                                        response.put("result", result);
                                        reply.reply(response);
                                    }
                                };

                        // As with `payGoods`, the Boolean passed to `onReply` becomes the "result"
                        // value.
                        api.payGoodsWithUrl(goodsIdArg, priceArg, isLandScapeArg, urlArg, resultCallback);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                        reply.reply(response);
                    }
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Takes the same shape as `payGoods`, except the first argument is read as an order id
            // rather than a goods id.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.payOrder", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {

                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        // Position 0 must hold a non-null String. A Dart int or null here ends in
                        // an error reply, not a call into `api`.
                        String orderIdArg = (String) args.get(0);
                        if (orderIdArg == null) {
                            throw new NullPointerException("orderIdArg unexpectedly null.");
                        }
                        Double priceArg = (Double) args.get(1);
                        if (priceArg == null) {
                            throw new NullPointerException("priceArg unexpectedly null.");
                        }
                        Boolean isLandScapeArg = (Boolean) args.get(2);
                        if (isLandScapeArg == null) {
                            throw new NullPointerException("isLandScapeArg unexpectedly null.");
                        }
                        WechatPigeonMessages.Reply<Boolean> resultCallback =
                                new WechatPigeonMessages.Reply<Boolean>() {
                                    public void onReply(Boolean result) {
                                        response.put("result", result);
                                        reply.reply(response);
                                    }
                                };

                        // The handler returns right after this call; the single reply comes from
                        // `resultCallback` or from the catch block.
                        api.payOrder(orderIdArg, priceArg, isLandScapeArg, resultCallback);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                        reply.reply(response);
                    }
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Takes the same four arguments and deferred reply as `payGoodsWithUrl`, forwarded to
            // `payOrderWithUrl`.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.payOrderWithUrl", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {

                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String orderIdArg = (String) args.get(0);
                        if (orderIdArg == null) {
                            throw new NullPointerException("orderIdArg unexpectedly null.");
                        }
                        Double priceArg = (Double) args.get(1);
                        if (priceArg == null) {
                            throw new NullPointerException("priceArg unexpectedly null.");
                        }
                        Boolean isLandScapeArg = (Boolean) args.get(2);
                        if (isLandScapeArg == null) {
                            throw new NullPointerException("isLandScapeArg unexpectedly null.");
                        }
                        String urlArg = (String) args.get(3);
                        if (urlArg == null) {
                            throw new NullPointerException("urlArg unexpectedly null.");
                        }
                        WechatPigeonMessages.Reply<Boolean> resultCallback =
                                new WechatPigeonMessages.Reply<Boolean>() {
                                    public void onReply(Boolean result) {
                                        response.put("result", result);
                                        reply.reply(response);
                                    }
                                };

                        // A RuntimeException thrown synchronously by `payOrderWithUrl` is caught
                        // below and sent back as the "error" entry.
                        api.payOrderWithUrl(orderIdArg, priceArg, isLandScapeArg, urlArg, resultCallback);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                        reply.reply(response);
                    }
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Reads and checks the same four positional arguments as `payOrderWithUrl`, but
            // forwards them to `payOrderByQR`.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.payOrderByQR", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {

                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String orderIdArg = (String) args.get(0);
                        if (orderIdArg == null) {
                            throw new NullPointerException("orderIdArg unexpectedly null.");
                        }
                        Double priceArg = (Double) args.get(1);
                        if (priceArg == null) {
                            throw new NullPointerException("priceArg unexpectedly null.");
                        }
                        Boolean isLandScapeArg = (Boolean) args.get(2);
                        if (isLandScapeArg == null) {
                            throw new NullPointerException("isLandScapeArg unexpectedly null.");
                        }
                        String urlArg = (String) args.get(3);
                        if (urlArg == null) {
                            throw new NullPointerException("urlArg unexpectedly null.");
                        }
                        WechatPigeonMessages.Reply<Boolean> resultCallback =
                                new WechatPigeonMessages.Reply<Boolean>() {
                                    public void onReply(Boolean result) {
                                        response.put("result", result);
                                        reply.reply(response);
                                    }
                                };

                        // The result Boolean is whatever the implementation later passes to
                        // `onReply`. The handler itself does not interpret it.
                        api.payOrderByQR(orderIdArg, priceArg, isLandScapeArg, urlArg, resultCallback);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                        reply.reply(response);
                    }
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // This handler is synchronous, unlike the pay handlers. `shareImgFriend` returns
            // nothing, so a single reply is sent after the try/catch on both paths.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.shareImgFriend", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        // `StandardMessageCodec` decodes a Dart Uint8List to byte[]. A List<int>
                        // sent from Dart arrives as a List and fails this cast.
                        byte[] imageArg = (byte[]) args.get(0);
                        if (imageArg == null) {
                            throw new NullPointerException("imageArg unexpectedly null.");
                        }
                        api.shareImgFriend(imageArg);
                        // The null value is still stored, so the reply map carries a "result" key
                        // and the Dart side can tell success apart from an "error" reply.
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    // This is reached once on success and once on failure, so each message gets
                    // exactly one reply.
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Mirrors `shareImgFriend`: one required byte[] argument, forwarded to
            // `shareImgCircle`, then an immediate reply.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.shareImgCircle", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        byte[] imageArg = (byte[]) args.get(0);
                        if (imageArg == null) {
                            throw new NullPointerException("imageArg unexpectedly null.");
                        }
                        api.shareImgCircle(imageArg);
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Reads three required strings and one optional byte array, then replies right after
            // `shareWebFriend` returns.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.shareWebFriend", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String urlArg = (String) args.get(0);
                        if (urlArg == null) {
                            throw new NullPointerException("urlArg unexpectedly null.");
                        }
                        String titleArg = (String) args.get(1);
                        if (titleArg == null) {
                            throw new NullPointerException("titleArg unexpectedly null.");
                        }
                        String contentArg = (String) args.get(2);
                        if (contentArg == null) {
                            throw new NullPointerException("contentArg unexpectedly null.");
                        }
                        // No null check here: a missing thumbnail passes through as null, matching
                        // the @Nullable parameter in `WechatApi`. The list must still have four
                        // elements, or `get(3)` throws.
                        byte[] thumbArg = (byte[]) args.get(3);
                        api.shareWebFriend(urlArg, titleArg, contentArg, thumbArg);
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Uses the same argument layout as `shareWebFriend`: url, title and content are
            // required, and the byte[] at index 3 may be null.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.shareWebCircle", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String urlArg = (String) args.get(0);
                        if (urlArg == null) {
                            throw new NullPointerException("urlArg unexpectedly null.");
                        }
                        String titleArg = (String) args.get(1);
                        if (titleArg == null) {
                            throw new NullPointerException("titleArg unexpectedly null.");
                        }
                        String contentArg = (String) args.get(2);
                        if (contentArg == null) {
                            throw new NullPointerException("contentArg unexpectedly null.");
                        }
                        // Left unchecked on purpose, like the thumbnail in `shareWebFriend`, so
                        // null reaches `shareWebCircle`.
                        byte[] thumbArg = (byte[]) args.get(3);
                        api.shareWebCircle(urlArg, titleArg, contentArg, thumbArg);
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Takes a single required string and replies as soon as `shareTextFriend` returns.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.shareTextFriend", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String textArg = (String) args.get(0);
                        if (textArg == null) {
                            throw new NullPointerException("textArg unexpectedly null.");
                        }
                        api.shareTextFriend(textArg);
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Has the same single-argument shape as `shareTextFriend`, forwarded to
            // `shareTextCircle`.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.shareTextCircle", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String textArg = (String) args.get(0);
                        if (textArg == null) {
                            throw new NullPointerException("textArg unexpectedly null.");
                        }
                        api.shareTextCircle(textArg);
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Takes five positional arguments. Only the byte[] at index 3 may be null; title sits
            // after it at index 4, so the list must have five elements even when the icon is
            // absent.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.shareMiniProgramFriend", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String urlArg = (String) args.get(0);
                        if (urlArg == null) {
                            throw new NullPointerException("urlArg unexpectedly null.");
                        }
                        String miniIdArg = (String) args.get(1);
                        if (miniIdArg == null) {
                            throw new NullPointerException("miniIdArg unexpectedly null.");
                        }
                        String pathArg = (String) args.get(2);
                        if (pathArg == null) {
                            throw new NullPointerException("pathArg unexpectedly null.");
                        }
                        // Has no null check, matching the @Nullable fourth parameter of
                        // `shareMiniProgramFriend`.
                        byte[] miniIconArg = (byte[]) args.get(3);
                        String titleArg = (String) args.get(4);
                        if (titleArg == null) {
                            throw new NullPointerException("titleArg unexpectedly null.");
                        }
                        api.shareMiniProgramFriend(urlArg, miniIdArg, pathArg, miniIconArg, titleArg);
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Uses a deferred reply like the pay handlers, but the callback is typed
            // `Reply<Void>`, so the Dart side only learns that the call finished.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.jumpMini", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String appIdArg = (String) args.get(0);
                        if (appIdArg == null) {
                            throw new NullPointerException("appIdArg unexpectedly null.");
                        }
                        String ghIdArg = (String) args.get(1);
                        if (ghIdArg == null) {
                            throw new NullPointerException("ghIdArg unexpectedly null.");
                        }
                        String pathArg = (String) args.get(2);
                        if (pathArg == null) {
                            throw new NullPointerException("pathArg unexpectedly null.");
                        }
                        // `onReply` ignores its argument and always stores null. The reply is
                        // therefore {"result": null} once `jumpMini` calls back.
                        WechatPigeonMessages.Reply<Void> resultCallback =
                                new WechatPigeonMessages.Reply<Void>() {
                                    public void onReply(Void result) {
                                        response.put("result", null);
                                        reply.reply(response);
                                    }
                                };

                        api.jumpMini(appIdArg, ghIdArg, pathArg, resultCallback);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                        reply.reply(response);
                    }
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // This is synchronous, unlike `payGoods`. `payMini` returns nothing and takes no
            // callback, so the reply only means the call returned without throwing.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.payMini", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String appIdArg = (String) args.get(0);
                        if (appIdArg == null) {
                            throw new NullPointerException("appIdArg unexpectedly null.");
                        }
                        String goodsIdArg = (String) args.get(1);
                        if (goodsIdArg == null) {
                            throw new NullPointerException("goodsIdArg unexpectedly null.");
                        }
                        // Price is at index 2 here, after two strings, so the same
                        // int-versus-double cast rule applies at this position.
                        Double priceArg = (Double) args.get(2);
                        if (priceArg == null) {
                            throw new NullPointerException("priceArg unexpectedly null.");
                        }
                        api.payMini(appIdArg, goodsIdArg, priceArg);
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Uses the same synchronous reply as `payMini`, with a required url added at index 3.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.payMiniWithUrl", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String appIdArg = (String) args.get(0);
                        if (appIdArg == null) {
                            throw new NullPointerException("appIdArg unexpectedly null.");
                        }
                        String goodsIdArg = (String) args.get(1);
                        if (goodsIdArg == null) {
                            throw new NullPointerException("goodsIdArg unexpectedly null.");
                        }
                        Double priceArg = (Double) args.get(2);
                        if (priceArg == null) {
                            throw new NullPointerException("priceArg unexpectedly null.");
                        }
                        String urlArg = (String) args.get(3);
                        if (urlArg == null) {
                            throw new NullPointerException("urlArg unexpectedly null.");
                        }
                        api.payMiniWithUrl(appIdArg, goodsIdArg, priceArg, urlArg);
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Takes two required strings and replies immediately after `payOrderByMini` returns.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.payOrderByMini", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String appIdArg = (String) args.get(0);
                        if (appIdArg == null) {
                            throw new NullPointerException("appIdArg unexpectedly null.");
                        }
                        String orderIdArg = (String) args.get(1);
                        if (orderIdArg == null) {
                            throw new NullPointerException("orderIdArg unexpectedly null.");
                        }
                        api.payOrderByMini(appIdArg, orderIdArg);
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Has no arguments: the message is never read, so any payload, including null, leads
            // straight to `stopCheck`.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.stopCheck", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        api.stopCheck();
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // Reads two required strings in the order corpId then url, and replies once
            // `openCustomServer` returns.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.openCustomServer", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String corpIdArg = (String) args.get(0);
                        if (corpIdArg == null) {
                            throw new NullPointerException("corpIdArg unexpectedly null.");
                        }
                        String urlArg = (String) args.get(1);
                        if (urlArg == null) {
                            throw new NullPointerException("urlArg unexpectedly null.");
                        }
                        api.openCustomServer(corpIdArg, urlArg);
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // The incoming message is ignored. The answer comes only through the callback, so the
            // Dart caller waits until `isWXAppInstalled` calls `onReply`.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatApi.isWXAppInstalled", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {

                    Map<String, Object> response = new HashMap<>();
                    try {
                        WechatPigeonMessages.Reply<Boolean> resultCallback =
                                new WechatPigeonMessages.Reply<Boolean>() {
                                    public void onReply(Boolean result) {
                                        // The Boolean from the implementation is sent unchanged. A
                                        // null passed to `onReply` yields {"result": null}.
                                        response.put("result", result);
                                        reply.reply(response);
                                    }
                                };

                        api.isWXAppInstalled(resultCallback);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                        reply.reply(response);
                    }
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
    }

    /**
     * Returns the shared singleton rather than a new codec, so every channel in `setUp` encodes
     * and decodes with the same instance.
     */
    public static MessageCodec<Object> getCodec() {
        return WechatPigeonMessages.WechatApiCodec.INSTANCE;
    }
}
