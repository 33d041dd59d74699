/*
 * Bridges a Flutter method channel named "rtcChannel", using the JSON codec, to the native audio
 * engine and player. Calls from Dart arrive in onMethodCall. Most media and solo commands there
 * are acknowledged at once and then either queued as tasks on the shared PKTaskQueue or applied
 * directly to engine state. Anything else goes to flutterCallback, which either queues a task
 * whose finished callback later answers Dart through complete, or answers at once. The remaining
 * public methods work the other way, invoking Dart to fetch channel and play configuration or to
 * push position, frequency, volume, network and log data. One lazily created instance owns the
 * channel.
 */
package com.belvilor.gsgz.pkrtc;

import android.widget.Toast;

import com.rl.sound.extract.sound.RLEngine;
import com.belvilor.gsgz.SingDuelApp;
import com.belvilor.gsgz.http.ApiServiceImpl;
import com.belvilor.gsgz.pkrtc.common.PKRtcEngineHelp;
import com.belvilor.gsgz.pkrtc.common.RtcResult;
import com.belvilor.gsgz.pkrtc.enums.PKSingDuleEngineMode;
import com.belvilor.gsgz.pkrtc.play.PKPlayer;
import com.belvilor.gsgz.pkrtc.queue.PKAliRtcTask;
import com.belvilor.gsgz.pkrtc.queue.PKTaskQueue;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.ali.ThreadUtils;

public class PKRTCChannel implements MethodChannel.MethodCallHandler {

    private static final String TAG = "PKRTCChannel---->";

    /**
     * Declared volatile so that the double-checked lock in getInstance lets other threads see only
     * a fully constructed instance.
     */
    private static volatile PKRTCChannel mInstance = null;

    /**
     * Creates the instance under the class lock on the first call that passes a non-null
     * messenger. A call with a null messenger before creation returns null. Once the instance
     * exists, the messenger argument is ignored, so the channel stays bound to the first
     * messenger. Creation also sends a log line through ApiServiceImpl holding the app's code
     * string and the current time in milliseconds.
     */
    public static PKRTCChannel getInstance(BinaryMessenger messenger) {
        if (mInstance == null) {
            synchronized (PKRTCChannel.class) {
                if (mInstance == null && messenger != null) {
                    mInstance = new PKRTCChannel(messenger);
                    ApiServiceImpl.getInstance().appLog("PKRTCChannel---" + SingDuelApp.getSingDuelApp().getCodeStr(), "PKRTCChannel初始化------>" + System.currentTimeMillis());
                }
            }
        }
        return mInstance;
    }

    /**
     * After this, the next getInstance call with a non-null messenger builds a new channel and
     * registers a new handler.
     */
    public static void resetInstance() {
        mInstance = null;
    }

    private MethodChannel channel;

    private RLEngine rlEngine;
    /**
     * These strings are the method names exchanged with Dart. Dispatch compares them with equals,
     * so each one must match the Dart side exactly, including case. Some are received in
     * onMethodCall or flutterCallback, and others are sent out with invokeMethod.
     */
    private final static String PKRTCChannelMethodPlayEffect = "playEffect";
    private final static String PKRTCChannelMethodPauseEffect = "pauseEffect";
    private final static String PKRTCChannelMethodSwitchBg = "switchBg";
    private final static String PKRTCChannelMethodSwitchSolo = "switchSolo";
    private final static String PKRTCChannelMethodAccompanyInfo = "accompanyInfo";

    private final static String PKRTCChannelMethodSetPlayOutState = "setPlayOutState";
    private final static String PKRTCChannelMethodSetEffectState = "setEffectState";
    private final static String PKRTCChannelMethodSetMircState = "setMircState";
    private final static String PKRTCChannelMethodSetEarback = "setEarback";


    private final static String PKRTCChannelMethodFlutterToNativeCallBack = "flutter_to_native_callBack";
    private final static String PKRTCChannelMethodNativeToFlutterCallBack = "native_to_flutter_callBack";

    private final static String PKRTCChannelMethodGetWavWave = "getWavWave";
    private final static String PKRTCChannelMethodMediaPlay = "mediaPlay";
    private final static String PKRTCChannelMethodMediaStop = "mediaStop";
    private final static String PKRTCChannelMethodMediaPause = "mediaPause";
    private final static String PKRTCChannelMethodMediaResume = "mediaResume";
    private final static String PKRTCChannelMethodMediaSetupSolo = "setupSolo";
    private final static String PKRTCChannelMethodMediaSetdownSolo = "setdownSolo";
    private final static String PKRTCChannelMethodMediaForceSetupSolo = "forceSetupSolo";
    private final static String PKRTCChannelMethodMediaForceSetdownSolo = "forceSetdownSolo";
    private final static String PKRTCChannelMethodMediaMySayVolume = "mySayVolume";
    private final static String PKRTCChannelMethodMediaSayVolume = "sayVolume";
    private final static String PKRTCChannelMethodMediaBgVolume = "bgVolume";
    private final static String PKRTCChannelMethodMediaVoiceVolume = "voiceVolume";
    private final static String PKRTCChannelMethodSetPosition = "setPosition";
    private final static String PKRTCChannelMethodMediaForceSetupSolo2 = "forceSetupSolo2";
    private final static String PKRTCChannelMethodMediaForceSetdownSolo2 = "forceSetdownSolo2";
    private final static String PKRTCChannelMethodGetChannelInfo = "getChannelInfo";
    private final static String PKRTCChannelMethodSendPlayPosition = "sendPlayPosition";
    private final static String PKRTCChannelMethodSendPlayFeq = "sendPlayFeq";
    private final static String UPLOADLOG = "uploadLog";
    private final static String PKRTCCHANNELMETHODGETENGINESTATE = "getEngineState";
    private final static String PKRTCChannelMethodNeworkStateChange = "neworkStateChange";
    private final static String PKRTCChannelMethodDisableOtherMusic = "disableOtherMusic";
    private final static String PKRTCChannelMethodGetPlayConfig = "getPlayConfig";
    private final static String PKRTCChannelMethodGetChannelId = "getChannelId";
    private final static String PKRTCChannelMethodSetListenVolume = "setListenVolume";

    /**
     * The channel name shared with Dart. Together with the JSON codec chosen in the constructor,
     * it decides which Dart channel receives these calls.
     */
    private final static String PKRTCChannelMethodChannelName = "rtcChannel";
    private final static String PKRTCChannelMethodPauseEngine = "pauseEngine";

    private final static String PKRTCChannelMethodResumeEngine = "resumeEngine";
    private final static String PKRTCChannelMethodSetUpWxPayInfo = "setUpWxPayInfo";


    private final static String PK_RTC_CHANNEL_INFO = "pk_rtc_channel_info";
    private final static String PK_RTC_PLAY_INFO = "pk_rtc_play_info";


    private final static String PKRTCChannelMethodAccompany = "accompany";

    private final static String PKRTCChannelMethodMode = "mode";

    private final static String PKRTCChannelMethodSwitchMode = "switchModel";


    private Map<String, String> taskMap;

    /**
     * Registers this object as the handler for incoming calls. JSONMethodCodec delivers arguments
     * as org.json values, which is why onMethodCall casts call.arguments to JSONObject.
     */
    private PKRTCChannel(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, PKRTCChannelMethodChannelName, JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
        rlEngine = RLEngine.getInstance();
       taskMap = new HashMap<>();
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Branches that read arguments (getWavWave, mediaPlay, the volume calls, setPosition,
        // setListenVolume and everything passed on to flutterCallback that reads args) need Dart
        // to send a JSON map here.
        JSONObject arguments = (JSONObject) call.arguments;
        // Answered synchronously with the player's data for the given len and sampleLen. optLong
        // yields 0 for a missing key.
        if (PKRTCChannelMethodGetWavWave.equals(call.method)) {
            result.success(PKPlayer.getInstance().getUpDateData(
                    arguments.optLong("len"),
                    arguments.optLong("sampleLen")
            ));
        } else if (PKRTCChannelMethodMediaPlay.equals(call.method)) {
            // Dart receives a null reply before the task is queued, so the reply only means the
            // command was accepted, not that playback has started. The catch keeps a failing
            // reply, such as a second reply to the same call, from skipping the queue push below.
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The play task carries the whole argument object. The queue runs it later, in order
            // with the other tasks.
            PKAliRtcTask entity = new PKAliRtcTask(null, PKSingDuleEngineMode.PKPlayerModePlay, arguments);
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCChannelMethodMediaStop.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stop, pause and resume tasks carry no payload. Only the mode tells the queue
            // what to do.
            PKAliRtcTask entity = new PKAliRtcTask(null, PKSingDuleEngineMode.PKPlayerModeStop, null);
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCChannelMethodMediaPause.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PKAliRtcTask entity = new PKAliRtcTask(null, PKSingDuleEngineMode.PKPlayerModePause, null);
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCChannelMethodMediaResume.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PKAliRtcTask entity = new PKAliRtcTask(null, PKSingDuleEngineMode.PKPlayerModeResume, null);
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCChannelMethodMediaVoiceVolume.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // optDouble yields NaN when "val" is missing, so in that case the task carries NaN.
            PKAliRtcTask entity = new PKAliRtcTask(null, PKSingDuleEngineMode.PKPlayerModeVoiceVolume, arguments.optDouble("val"));
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCChannelMethodMediaBgVolume.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PKAliRtcTask entity = new PKAliRtcTask(null, PKSingDuleEngineMode.PKPlayerModeBgVolume, arguments.optDouble("val"));
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCChannelMethodMediaSetupSolo.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // setupSolo and setdownSolo write the allow-solo flag (1 on, 0 off) straight into
            // engine state instead of going through the queue. They then call setEarback on the
            // player. The flag is written first, so that call sees the new value.
            PKAliRtcEngine.getInstance().getPKEngineState().setIsAllowWaysSolo(1);
            PKPlayer.getInstance().setEarback();
        } else if (PKRTCChannelMethodMediaSetdownSolo.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PKAliRtcEngine.getInstance().getPKEngineState().setIsAllowWaysSolo(0);
            PKPlayer.getInstance().setEarback();
        } else if (PKRTCChannelMethodMediaForceSetupSolo.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The forced pair writes soloState instead of the allow flag, using the same 1/0
            // convention and the same setEarback follow-up.
            PKAliRtcEngine.getInstance().getPKEngineState().setSoloState(1);
            PKPlayer.getInstance().setEarback();
        } else if (PKRTCChannelMethodMediaForceSetdownSolo.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PKAliRtcEngine.getInstance().getPKEngineState().setSoloState(0);
            PKPlayer.getInstance().setEarback();
        } else if (PKRTCChannelMethodDisableOtherMusic.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Asks the player for audio focus right away. No task is queued.
            PKPlayer.getInstance().requestAudioFocus();
        } else if (PKRTCChannelMethodPauseEngine.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // pauseEngine and resumeEngine only toggle a flag in engine state. Nothing is queued
            // or stopped here.
            PKAliRtcEngine.getInstance().getPKEngineState().setIsEnginePaused(true);
        } else if (PKRTCChannelMethodResumeEngine.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PKAliRtcEngine.getInstance().getPKEngineState().setIsEnginePaused(false);
        } else if (PKRTCChannelMethodSetPosition.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // optInt yields 0 for a missing "pos", so the player then receives position 0.
            PKPlayer.getInstance().setPosition(arguments.optInt("pos"));
        } else if (PKRTCChannelMethodMediaForceSetupSolo2.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The third solo switch writes its own flag, setIsAllowWaysSolo2, with the same 1/0
            // values and setEarback follow-up as the pairs above.
            PKAliRtcEngine.getInstance().getPKEngineState().setIsAllowWaysSolo2(1);
            PKPlayer.getInstance().setEarback();
        } else if (PKRTCChannelMethodMediaForceSetdownSolo2.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PKAliRtcEngine.getInstance().getPKEngineState().setIsAllowWaysSolo2(0);
            PKPlayer.getInstance().setEarback();
        } else if (PKRTCChannelMethodSetListenVolume.equals(call.method)) {
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The volume goes straight to the engine. A missing "volume" key passes 0.
            PKAliRtcEngine.getInstance().setNowVolume(arguments.optInt("volume"));
        } else if (PKRTCChannelMethodSetUpWxPayInfo.equals(call.method)) {
            // Unlike the other branches, payment setup runs before the reply, so Dart's future
            // completes only after setUpPaymentSDKMananger returns on this thread.
            SingDuelApp.setUpPaymentSDKMananger();
            try {
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Every other method goes to flutterCallback with a null task id, and the reply is
            // sent from there, possibly later from a task callback.
            flutterCallback(null, call.method, arguments, result);
        }
    }

    /**
     * Handles methods whose reply depends on engine work. Queued methods build a PKAliRtcTask with
     * a FinishedCallback that passes its RtcResult to complete, so the Dart future stays pending
     * until the queue runs the task. State queries reply at once. An unrecognised method gets an
     * immediate reply with code 0, so Dart never sees notImplemented from this channel.
     */
    private void flutterCallback(String taskId, String method, JSONObject args, final MethodChannel.Result result) {
        if (PKRTCChannelMethodSwitchMode.equals(method)) {
            // The current audio is stopped before the mode task is built. The target mode comes
            // from the "mode" argument through duleModeFromString.
            PKPlayer.getInstance().stopAudio();
            PKSingDuleEngineMode mode = PKRtcEngineHelp.duleModeFromString(args.optString("mode"));

            PKAliRtcTask entity = new PKAliRtcTask(taskId, mode, args);
            entity.setFinishedCallback(new PKAliRtcTask.FinishedCallback() {
                @Override
                public void onFinishedCallback(String taskId, PKSingDuleEngineMode action, RtcResult rtcResult) {
                    complete(taskId, rtcResult, result);
                }
            });
            // Pending send-position and send-audio tasks are dropped before the switch task is
            // pushed, so sends queued under the previous mode do not run after it.
            PKTaskQueue.getInstance().removeTasksFromMode(PKSingDuleEngineMode.PKAliExtentionActionSendPosition);
            PKTaskQueue.getInstance().removeTasksFromMode(PKSingDuleEngineMode.PKAliExtentionActionSendAudio);
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCCHANNELMETHODGETENGINESTATE.equals(method)) {
            // Replies at once with code 0 and the engine state serialized as JSON.
            RtcResult rtcResult = new RtcResult<>();
            rtcResult.setCode(0);
            rtcResult.setData(PKAliRtcEngine.getInstance().getPKEngineState().toJson());
            complete(taskId, rtcResult, result);
        } else if (PKRTCChannelMethodAccompanyInfo.equals(method)) {
            RtcResult rtcResult = new RtcResult<>();
            rtcResult.setCode(0);
            // Replies at once with the accompany configuration as JSON, the same data
            // notifiAcommpanyInfoChange pushes unprompted.
            rtcResult.setData(PKAliRtcAcommpany.getInstance().config.acommpanyConfigTojson());
            complete(taskId, rtcResult, result);
        } else if (PKRTCChannelMethodSetEarback.equals(method)) {
            // Queues an earback task with the boolean "is_on", which is false when the key is
            // missing.
            PKAliRtcTask entity = new PKAliRtcTask(taskId, PKSingDuleEngineMode.PKEngineEarback, args.optBoolean("is_on"));
            entity.setFinishedCallback(new PKAliRtcTask.FinishedCallback() {
                @Override
                public void onFinishedCallback(String taskId, PKSingDuleEngineMode action, RtcResult rtcResult) {
                    complete(taskId, rtcResult, result);
                }
            });
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCChannelMethodSetMircState.equals(method) ||
                PKRTCChannelMethodSetPlayOutState.equals(method) ||
                PKRTCChannelMethodSetEffectState.equals(method)) {
            // Mic, playout and effect state share one path. Each maps to an engine mode and takes
            // a boolean from "is_on".
            PKSingDuleEngineMode mode = null;
            if (PKRTCChannelMethodSetMircState.equals(method)) {
                boolean on = args.optBoolean("is_on");
                mode = PKSingDuleEngineMode.PKEngineMirc;
                // In background the mic state is only remembered, not applied
                if (PKAliRtcEngine.getInstance().getPKEngineState().isEnterBackground()) {
                    PKAliRtcEngine.getInstance().setLastMicOn(on);
                    RtcResult<JSONObject> rtcRes = new RtcResult<>();
                    rtcRes.setCode(0);
                    complete(taskId, rtcRes, result);
                    return;
                }
            } else if (PKRTCChannelMethodSetPlayOutState.equals(method)) {

                mode = PKSingDuleEngineMode.PKEnginePlayout;
            } else if (PKRTCChannelMethodSetEffectState.equals(method)) {

                mode = PKSingDuleEngineMode.PKEffectPlayerState;
            } else {
                RtcResult<JSONObject> tempResult = new RtcResult<>();
                tempResult.setCode(-1);
                tempResult.setMsg("找不到此方法");
                complete(taskId, tempResult, result);
                return;
            }
            // optBoolean treats a missing "is_on" as false, so an argument-less call switches the
            // chosen state off.
            PKAliRtcTask entity = new PKAliRtcTask(taskId, mode, args.optBoolean("is_on"));
            entity.setFinishedCallback(new PKAliRtcTask.FinishedCallback() {
                @Override
                public void onFinishedCallback(String taskId, PKSingDuleEngineMode action, RtcResult rtcResult) {
                    complete(taskId, rtcResult, result);
                }
            });
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCChannelMethodPlayEffect.equals(method)) {
            // Queues playback of the effect file named by the "path" argument. The reply waits for
            // the task to finish.
            PKAliRtcTask entity = new PKAliRtcTask(taskId, PKSingDuleEngineMode.PKEffectPlayerPlay, args.optString("path"));
            entity.setFinishedCallback(new PKAliRtcTask.FinishedCallback() {
                @Override
                public void onFinishedCallback(String taskId, PKSingDuleEngineMode action, RtcResult rtcResult) {
                    complete(taskId, rtcResult, result);
                }
            });
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCChannelMethodPauseEffect.equals(method)) {
            PKAliRtcTask entity = new PKAliRtcTask(taskId, PKSingDuleEngineMode.PKEffectPlayerPause, null);
            entity.setFinishedCallback(new PKAliRtcTask.FinishedCallback() {
                @Override
                public void onFinishedCallback(String taskId, PKSingDuleEngineMode action, RtcResult rtcResult) {
                    complete(taskId, rtcResult, result);
                }
            });
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCChannelMethodSwitchBg.equals(method) || PKRTCChannelMethodSwitchSolo.equals(method)) {
            // Starts from the background-track mode, and switchSolo replaces it with the solo
            // mode. Both carry no payload.
            PKSingDuleEngineMode mode = PKSingDuleEngineMode.PKPlayerSwitchBg;
            if (PKRTCChannelMethodSwitchSolo.equals(method)) {
                mode = PKSingDuleEngineMode.PKPlayerSwitchSolo;
            }
            PKAliRtcTask entity = new PKAliRtcTask(taskId, mode, null);
            entity.setFinishedCallback(new PKAliRtcTask.FinishedCallback() {
                @Override
                public void onFinishedCallback(String taskId, PKSingDuleEngineMode action, RtcResult rtcResult) {
                    complete(taskId, rtcResult, result);
                }
            });
            PKTaskQueue.getInstance().push(entity);
        } else if (PKRTCChannelMethodAccompany.equals(method)) {
            // The accompany task receives the whole argument object. Its contents are interpreted
            // by the queue's handler.
            PKAliRtcTask entity = new PKAliRtcTask(taskId, PKSingDuleEngineMode.PKAccompany, args);
            entity.setFinishedCallback(new PKAliRtcTask.FinishedCallback() {
                @Override
                public void onFinishedCallback(String taskId, PKSingDuleEngineMode action, RtcResult rtcResult) {

                    complete(taskId, rtcResult, result);
                }
            });
            PKTaskQueue.getInstance().push(entity);
        } else {
            // Any method name not matched above ends here and receives a success reply with code 0
            // and no task.
            RtcResult<JSONObject> rtcResult = new RtcResult<>();
            rtcResult.setCode(0);

            complete(taskId, rtcResult, result);


        }
    }


    /**
     * Sends rtcResult.getReturnData() to Dart on the UI thread. Task callbacks may fire off the
     * main thread, and a Flutter Result must be answered on the platform thread. The catch absorbs
     * failures such as a second reply to the same call, so the queue's callback thread is
     * unaffected.
     */
    public void complete(String taskId, final RtcResult rtcResult, final MethodChannel.Result result) {

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    result.success(rtcResult.getReturnData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Asks Dart for channel info, passing "type", and feeds the reply to joinChannelAUth together
     * with close3A. A null reply, an exception while joining, a Dart error and a missing Dart
     * handler all end in joinChannelAUthError. The invoke is posted to the UI thread because
     * Flutter channel calls must start on the platform thread.
     */
    public void againAddChannel(final String type, final boolean close3A) {
        final HashMap para = new HashMap();
        para.put("type", type);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.invokeMethod(PKRTCChannelMethodGetChannelInfo, para, new MethodChannel.Result() {
                    @Override
                    public void success(Object reply) {
                        if (reply == null) {
                            PKAliRtcEngine.getInstance().joinChannelAUthError();
                            return;
                        }
                        JSONObject jsonObject = (JSONObject) reply;
                        try {
                            PKAliRtcEngine.getInstance().joinChannelAUth(jsonObject, close3A);
                        } catch (Exception e) {
                            PKAliRtcEngine.getInstance().joinChannelAUthError();
                        }
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        // The error message Dart sent is shown as is.
                        Toast.makeText(SingDuelApp.getSingDuelApp(), errorMessage, Toast.LENGTH_SHORT).show();
                        PKAliRtcEngine.getInstance().joinChannelAUthError();
                    }

                    @Override
                    public void notImplemented() {


                        // A missing Dart handler shows a fixed toast message and is then reported
                        // to the engine as a failed join.
                        Toast.makeText(SingDuelApp.getSingDuelApp(), "获取通道方法没有实现", Toast.LENGTH_SHORT).show();
                        PKAliRtcEngine.getInstance().joinChannelAUthError();
                    }
                });
            }
        });
    }


    /**
     * Packs a native-to-Dart callback into one map with task_id, args and method_name, and sends
     * it under the single method "native_to_flutter_callBack". The receiver must read method_name
     * to tell calls apart. The map is built before posting, so the Runnable sends exactly these
     * values.
     */
    private void invokeFlutter(final String method, final Object args, final String taskId) {
        final Map argsMap = new HashMap();
        argsMap.put("task_id", taskId);
        argsMap.put("args", args);
        argsMap.put("method_name", method);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.invokeMethod(PKRTCChannelMethodNativeToFlutterCallBack, argsMap);
            }
        });
    }

    /**
     * Fetches the play configuration from Dart and starts audio with the reply. Only when
     * isJoinChannel is true is the mic turned on, and only after startAudio returns. An error or a
     * missing handler shows a toast, and startAudio is not called.
     */
    public void getPlayConfig(final boolean isJoinChannel) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.invokeMethod(PKRTCChannelMethodGetPlayConfig, null, new MethodChannel.Result() {
                    @Override
                    public void success(Object reply) {
                        JSONObject resultJSON = (JSONObject) reply;
                        PKAliRtcEngine.getInstance().startAudio(resultJSON);
                        if (isJoinChannel){
                            PKAliRtcEngine.getInstance().setMic(true);
                        }
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        Toast.makeText(SingDuelApp.getSingDuelApp(), errorMessage, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void notImplemented() {
                        Toast.makeText(SingDuelApp.getSingDuelApp(), "音频资源方法没有实现", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }

    /**
     * Invoked directly rather than posted to the UI thread, so callers must already be on the
     * platform thread. The same holds for the other direct invokeMethod senders below.
     */
    public void sendPlayPosition(Map<String, Object> resultMap) {
        channel.invokeMethod(PKRTCChannelMethodSendPlayPosition, resultMap);
    }

    public void sendPlayFeq(Map<String, Object> resultMap) {
        channel.invokeMethod(PKRTCChannelMethodSendPlayFeq, resultMap);
    }

    /**
     * The room number is sent as "title" and the message as "content". No reply is awaited.
     */
    public void uploadLog(String roomNumber, String message) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("title", roomNumber);
        resultMap.put("content", message);
        channel.invokeMethod(UPLOADLOG, resultMap);
    }


    /**
     * A null array sends nothing. Otherwise the whole array is wrapped under "res" in one call.
     */
    public void sendSayVolume(Map<String, Object>[] value) {
        if (value == null){
            return;
        }
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("res", value);
        channel.invokeMethod(PKRTCChannelMethodMediaSayVolume, resultMap);
    }

    /**
     * A bare signal with no arguments and no reply handler.
     */
    public void sendMySayVolume() {
        channel.invokeMethod(PKRTCChannelMethodMediaMySayVolume, null);
    }

    /**
     * On success, resetTalk receives the reply JSON. On a Dart error or a missing handler it
     * receives null, so resetTalk must treat null as failure. getSingChannelId uses the same Dart
     * method and differs only in calling resetSing.
     */
    public void getChannelId(final boolean close3A) {
        channel.invokeMethod(PKRTCChannelMethodGetChannelId, null, new MethodChannel.Result() {
            @Override
            public void success(Object reply) {
                JSONObject resultJSON = (JSONObject) reply;
                PKAliRtcEngine.getInstance().resetTalk(resultJSON,close3A);

            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Toast.makeText(SingDuelApp.getSingDuelApp(), errorMessage, Toast.LENGTH_SHORT).show();
                PKAliRtcEngine.getInstance().resetTalk(null,close3A);
            }

            @Override
            public void notImplemented() {
                PKAliRtcEngine.getInstance().resetTalk(null,close3A);
            }
        });
    }

    /**
     * Mirrors getChannelId, but routes the reply or the null failure value to resetSing, with the
     * same close3A flag.
     */
    public void getSingChannelId(final boolean close3A) {
        channel.invokeMethod(PKRTCChannelMethodGetChannelId, null, new MethodChannel.Result() {
            @Override
            public void success(Object reply) {

                JSONObject resultJSON = (JSONObject) reply;
                PKAliRtcEngine.getInstance().resetSing(resultJSON,close3A);
            }


            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Toast.makeText(SingDuelApp.getSingDuelApp(), errorMessage, Toast.LENGTH_SHORT).show();
                PKAliRtcEngine.getInstance().resetSing(null,close3A);
            }

            @Override
            public void notImplemented() {
                PKAliRtcEngine.getInstance().resetSing(null,close3A);
            }
        });
    }

    /**
     * Pushes the number under "number_code" and the status under "state".
     */
    public void neworkStateChange(String number, int netStatus) {

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("number_code", number);
        resultMap.put("state", netStatus);
        channel.invokeMethod(PKRTCChannelMethodNeworkStateChange, resultMap);
    }

    /**
     * Pushes the current accompany configuration to Dart as JSON, the same data that accompanyInfo
     * returns on request.
     */
    public void notifiAcommpanyInfoChange() {
        channel.invokeMethod(PKRTCChannelMethodAccompanyInfo, PKAliRtcAcommpany.getInstance().config.acommpanyConfigTojson());
    }

    private String getTaskId() {
        return "";
    }
}
