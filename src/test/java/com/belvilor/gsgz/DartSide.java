/*
 * Stands in for the Dart half of the Flutter engine in tests. start resets the PKRTCChannel
 * singleton and sends every native-to-Dart message to onNative. It then builds and resumes
 * MainActivity and drains the main looper. onNative decodes each native call, records it in
 * received and answers from the replies map filled by reply and replyError. The test's own calls
 * go through call, which hands an encoded MethodCall to the engine's DartExecutor and steps the
 * looper until an answer comes back. await and idle share idleUntil, which alternates looper steps
 * with real sleeps so work on the main thread and on other threads can both progress.
 */
package com.belvilor.gsgz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvilor.gsgz.pkrtc.PKRTCChannel;
import com.rensaren.sing_duel.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger.BinaryReply;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the Dart side of the started app's method channels. */
public class DartSide {
    /**
     * Thrown by call when native answers with an error envelope, with its code, or with a null
     * buffer, with code notImplemented.
     */
    public static class DartError extends RuntimeException {
        public final String code;

        DartError(String code, String message) {
            super(code + ": " + message);
            this.code = code;
        }
    }

    private static final JSONMethodCodec CODEC = JSONMethodCodec.INSTANCE;
    /**
     * A marker distinct from every real answer. It lets a stored null reply, or a null reply
     * buffer, be told apart from "nothing yet".
     */
    private static final Object NO_REPLY = new Object();
    /**
     * Synchronized because native calls may be recorded from other threads. Readers that iterate
     * must hold its lock, as await does.
     */
    public final List<MethodCall> received = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by method name only, whatever the channel. A method with no entry gets a null reply
     * buffer.
     */
    private final Map<String, Object> replies = new HashMap<>();
    /**
     * Identity-keyed, so await hands out each recorded call object at most once. Successive awaits
     * for one method therefore walk through its calls in arrival order.
     */
    private final Set<MethodCall> awaited = Collections.newSetFromMap(new IdentityHashMap<>());
    private final PrintStream out;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    private DartSide(PrintStream out) {
        this.out = out;
    }

    public static DartSide start() {
        return start(null);
    }

    /** out: where every message is echoed, one line each (null: silent). */
    public static DartSide start(PrintStream out) {
        PKRTCChannel.resetInstance();
        DartSide dart = new DartSide(out);
        // Installed before setup, so native messages sent while the activity starts are already
        // recorded and answered.
        DartExecutor.setDartSide(dart::onNative);
        dart.controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart.activity = dart.controller.get();
        // Runs the tasks posted during startup, so the app is settled when start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return dart;
    }

    private void onNative(String channel, ByteBuffer message, BinaryReply reply) {
        MethodCall call = CODEC.decodeMethodCall(message);
        received.add(call);
        echo("native -> dart  " + channel + "." + call.method + " " + call.arguments);
        // Uses containsKey rather than a null check. A stored null is then sent as a success
        // envelope with a null result, while an unconfigured method gets a null reply, which a
        // Flutter MethodChannel treats as not implemented.
        Object answer = replies.containsKey(call.method) ? replies.get(call.method) : NO_REPLY;
        if (answer == NO_REPLY) {
            reply.reply(null);
        } else if (answer instanceof Error) {
            echo("dart -> native  error to " + call.method + ": " + ((Error) answer).getMessage());
            reply.reply(CODEC.encodeErrorEnvelope("error", ((Error) answer).getMessage(), null));
        } else {
            echo("dart -> native  reply to " + call.method + " " + answer);
            reply.reply(CODEC.encodeSuccessEnvelope(answer));
        }
    }

    public void reply(String method, Object value) {
        replies.put(method, value);
    }

    public void replyError(String method, String text) {
        replies.put(method, new Error(text));
    }

    /**
     * The reply callback stores the buffer, or "" for a null buffer, so the box leaves NO_REPLY
     * either way. The looper is stepped while waiting because the handler may answer on the main
     * thread.
     */
    public Object call(String channel, String method, Object args) {
        echo("dart -> native  " + channel + "." + method + " " + args);
        AtomicReference<Object> box = new AtomicReference<>(NO_REPLY);
        activity.getFlutterEngine().getDartExecutor().handleMessageFromDart(channel,
                CODEC.encodeMethodCall(new MethodCall(method, args)), bytes -> box.set(bytes == null ? "" : bytes));
        // Fails the test if no answer arrives within 10 s of wall-clock time.
        idleUntil(() -> box.get() != NO_REPLY, 10000, "no reply to " + method);
        // Anything but a ByteBuffer here is the "" marker for a null reply, which is how a native
        // MethodChannel answers notImplemented.
        if (!(box.get() instanceof ByteBuffer)) {
            echo("native -> dart  notImplemented");
            throw new DartError("notImplemented", method);
        }
        try {
            // decodeEnvelope returns the result of a success envelope and throws FlutterException
            // for an error envelope.
            Object result = CODEC.decodeEnvelope((ByteBuffer) box.get());
            echo("native -> dart  reply " + result);
            return result;
        } catch (FlutterException e) {
            echo("native -> dart  error " + e.code + ": " + e.getMessage());
            throw new DartError(e.code, e.getMessage());
        }
    }

    /**
     * Returns the earliest recorded call with this name that no earlier await returned, including
     * calls that arrived before this await began. Fails the test after timeoutMs.
     */
    public MethodCall await(String method, long timeoutMs) {
        AtomicReference<MethodCall> found = new AtomicReference<>();
        idleUntil(() -> {
            synchronized (received) {
                for (MethodCall c : received) {
                    if (c.method.equals(method) && awaited.add(c)) {
                        found.set(c);
                        return true;
                    }
                }
            }
            return false;
        }, timeoutMs, "native never called " + method);
        return found.get();
    }

    /**
     * done never becomes true, so this just steps the looper and sleeps for about ms, and a null
     * failure means reaching the deadline is not a test failure.
     */
    public void idle(long ms) {
        idleUntil(() -> false, ms, null);
    }

    /**
     * Checks done after one full idle, then alternates 10 ms of looper clock with a 10 ms real
     * sleep. A 100 ms timeout, for example, gives about ten rounds. At the deadline it fails with
     * the message, or returns quietly if the message is null.
     */
    private static void idleUntil(BooleanSupplier done, long timeoutMs, String failure) {
        long end = System.currentTimeMillis() + timeoutMs;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                if (failure != null) {
                    fail(failure);
                }
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void echo(String line) {
        if (out != null) {
            out.println(line);
        }
    }
}
