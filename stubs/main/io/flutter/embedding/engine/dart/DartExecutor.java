// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor, the engine's messenger.
// Native->Dart messages go to the Dart side the host installs with setDartSide (none: the call
// answers notImplemented). The host sends Dart->native messages with handleMessageFromDart.
// Handlers and reply callbacks run on the main thread, as in Flutter.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {

    /** What plays Dart: receives every message native code sends. */
    public interface DartSide {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    private static volatile DartSide dartSide;

    public static void setDartSide(DartSide side) {
        dartSide = side;
    }

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void send(final String channel, final ByteBuffer message, final BinaryReply callback) {
        main.post(() -> {
            BinaryReply reply = once(bytes -> {
                if (callback != null) {
                    main.post(() -> {
                        // As in Flutter, an exception in a reply callback is logged, not thrown.
                        try {
                            callback.reply(bytes);
                        } catch (Exception e) {
                            Log.e("DartExecutor", "Uncaught exception in binary message reply handler", e);
                        }
                    });
                }
            });
            DartSide side = dartSide;
            if (side == null) {
                reply.reply(null);
            } else {
                side.onMessage(channel, message, reply);
            }
        });
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message from Dart: handled on the main thread by the channel's handler. */
    public void handleMessageFromDart(final String channel, final ByteBuffer message, BinaryReply reply) {
        final BinaryReply onceReply = once(reply);
        main.post(() -> {
            BinaryMessageHandler handler = handlers.get(channel);
            if (handler == null) {
                onceReply.reply(null);
            } else {
                handler.onMessage(message, onceReply);
            }
        });
    }

    private static BinaryReply once(final BinaryReply reply) {
        final AtomicBoolean done = new AtomicBoolean();
        return bytes -> {
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            reply.reply(bytes);
        };
    }
}
