/*
 * Runs local song playback and microphone processing for a singing duel on top of the RLEngine
 * audio engine and the AliRtc audio callbacks, as one process-wide instance. setMode must run
 * first, because nearly every method branches on the stored mode. startAudio or playConfig then
 * picks local files through setUpResource, which leads to playSing or playRobit. Captured RTC
 * samples arrive through setRecordCallback and are fed to the engine, to two background handler
 * threads and to the send queue that queneDidStart drains. Playback position, pitch and volume go
 * out to the channel on the UI thread. A headset receiver restarts the engine whenever the audio
 * route changes.
 */
package com.belvilor.gsgz.pkrtc.play;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alivc.rtc.AliRtcEngine;
import com.pk.pkutil.InfoUtil;
import com.pk.pkutil.PitchDetectionResult;
import com.rl.sound.extract.data.BufferData;
import com.rl.sound.extract.data.FeqBufferData;
import com.rl.sound.extract.sound.PitchAdjuster;
import com.rl.sound.extract.sound.PitchComparator;
import com.rl.sound.extract.sound.PitchDifference;
import com.rl.sound.extract.sound.RLEngine;
import com.belvilor.gsgz.SingDuelApp;
import com.belvilor.gsgz.http.ApiServiceImpl;
import com.belvilor.gsgz.pkrtc.PKAliRtcEngine;
import com.belvilor.gsgz.pkrtc.PKRTCChannel;
import com.belvilor.gsgz.pkrtc.bean.PKEngineState;
import com.belvilor.gsgz.pkrtc.bean.PlayBean;
import com.belvilor.gsgz.pkrtc.common.AudioDecode;
import com.belvilor.gsgz.pkrtc.common.CommonUtil;
import com.belvilor.gsgz.pkrtc.common.PKDiffTimeUtil;
import com.belvilor.gsgz.pkrtc.common.PlayStreamHandler;
import com.belvilor.gsgz.pkrtc.enums.PKEarbackType;
import com.belvilor.gsgz.pkrtc.enums.PKPlayoutType;
import com.belvilor.gsgz.pkrtc.enums.PKRtcEngineMode;
import com.belvilor.gsgz.pkrtc.enums.PKSingDuleEngineMode;
import com.belvilor.gsgz.pkrtc.enums.PKTalkMicType;
import com.belvilor.gsgz.pkrtc.enums.PKTalkPlayoutType;
import com.belvilor.gsgz.pkrtc.queue.PKAliRtcTask;
import com.belvilor.gsgz.pkrtc.queue.PKSendVoiceQueue;
import com.belvilor.gsgz.pkrtc.queue.PKTaskQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.webrtc.ali.ThreadUtils;

public class PKPlayer extends BroadcastReceiver {
    /**
     * Values compared with PlayBean.getType() in setUpVolume; they choose which track gets the
     * audible volume.
     */
    private final int PK_CONFIG_PLAY_TYPE_ROBOT = 1;//固定robot
    private final int PK_CONFIG_PLAY_TYPE_SOLO = 2;//固定solo
    private final int PK_CONFIG_PLAY_TYPE_BG = 3;//固定bg
    /**
     * Values for inputType, which isEarphonePluggedIn rewrites on every call.
     */
    private final int PK_MIC_INPUT_TYPE_SPEAKER = 0;//扬声器
    private final int PK_MIC_INPUT_TYPE_EARHEAD = 1;//耳机
    private final int PK_MIC_INPUT_TYPE_OTHER = 2;//其他

    /**
     * Created by setTimer for robot playback only and cancelled by stopAudio; it is not set to
     * null after cancel, and Timer.cancel may be called again safely.
     */
    private Timer timer;
    private PKSendVoiceQueue pkSendVoiceQueue;

    private PlayStreamHandler pitchHandler;

    private PlayStreamHandler playStreamHandler;
    private long currentPos;
    /**
     * 引擎控制
     */
    private RLEngine rlEngine;

    private HandlerThread handlerThread;


    private HandlerThread pitchHandlerThread;
    /**
     * 路径id
     */
    private int robotoAudioPathId, soloAudioPathId, bgAudioPathId;
    private String robotPath, soloPath, bgPath;
    private PlayBean playBean;

    private long preNow = -1;
    /**
     * Reused by setSingRecord, but it is reassigned from Message.obtain before each send, because
     * a Message that is already queued cannot be sent a second time.
     */
    private Message message;
    private PKSingDuleEngineMode mode;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;
    private PitchDetectionResult result;
    private int pitchCount;

    /**
     * The Single holder runs this once. The HandlerThreads are started before getLooper is called,
     * since a looper exists only after start. The receiver is registered last, so that by the time
     * onReceive runs it can already use rlEngine.
     */
    private PKPlayer() {
        pitchCount=0;
        ApiServiceImpl.getInstance().appLog("PKRTCChannel---"+ SingDuelApp.getSingDuelApp().getCodeStr(),"PKPlayer初始化------>"+System.currentTimeMillis());
        pkDiffTimeUtil = new PKDiffTimeUtil(500);
        feqDiffTimeUtil=new PKDiffTimeUtil(30);
        getVoiceDiffTime = new PKDiffTimeUtil(1000);
        getFeqDiffTime = new PKDiffTimeUtil(10);
        feqVolumeDiffTime=new PKDiffTimeUtil(50);
        /**
         * 音高识别初始化
         * */
        micPitchAdjuster = new PitchAdjuster(440);
        infoUtil = new InfoUtil(48000, 4800, SingDuelApp.getSingDuelApp());
        rlEngine = RLEngine.getInstance();
        rlEngine.startEngine(false);
        Log.d("RLEngine","RLEngine初始化");
        handlerThread = new HandlerThread("handlerThread");
        handlerThread.start();
        pitchHandlerThread = new HandlerThread("pitchHandlerThread");
        pitchHandlerThread.start();
        playStreamHandler = new PlayStreamHandler(handlerThread.getLooper());
        pitchHandler = new PlayStreamHandler(pitchHandlerThread.getLooper());
        pkSendVoiceQueue = PKSendVoiceQueue.getInstance();
        audioManager=(AudioManager) SingDuelApp.getSingDuelApp().getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        SingDuelApp.getSingDuelApp().registerReceiver(this, filter);

    }

    /**
     * Class-holder singleton: the JVM builds the instance on the first call, and does so
     * thread-safely. Because the receiver is registered on the application context, the instance
     * stays alive for the whole process.
     */
    public static PKPlayer getInstance() {
        return Single.pkPlayer;
    }

    /**
     * Entry point for each captured RTC sample. Talk mode only measures loudness. Every other
     * mode, including a null mode before setMode has run, takes the singing path.
     */
    public void setRecordCallback(AliRtcEngine.AliRtcAudioSample audioSample) {
        if (mode == PKSingDuleEngineMode.PKSingDuleEngineModeTalk) {
            setTalkRecord(audioSample);
        } else {
            setSingRecord(audioSample);
        }
    }

    /**
     * setTalkPitchJava returns either -1 or a success count, so the channel is told about speaking
     * only once that count is above 3.
     */
    private void setTalkRecord(AliRtcEngine.AliRtcAudioSample audioSample) {
        int volume = setTalkPitchJava(audioSample);
        if (volume > 3) {
            Log.d("PkAliRtcAudioVolume", "volume" + volume);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PKRTCChannel.getInstance(null).sendMySayVolume();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * When the engine's oboe state is 1, the real microphone samples are played. Otherwise the
     * engine is asked to fill numSamples frames. The same sample object is then posted twice: as
     * what=1 to the stream thread and as what=2 to the pitch thread. Because playSing starts no
     * timer, this callback is what drives sendCurrentPos while singing.
     */
    private void setSingRecord(AliRtcEngine.AliRtcAudioSample audioSample) {
        if (getOboeState() == 1) {
            if (mode == PKSingDuleEngineMode.PKSingDuleEngineModeSing || mode == PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot) {
                rlEngine.playStream(audioSample.data, audioSample.sampleRate);
            }
        } else {
            if (mode == PKSingDuleEngineMode.PKSingDuleEngineModeSing || mode == PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot) {
                rlEngine.playLoseRequest(audioSample.numSamples, audioSample.sampleRate);
            }
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCurrentPos();
            }
        });
        message = Message.obtain();
        message.what = 1;
        message.obj = audioSample;
        playStreamHandler.sendMessage(message);
        message = Message.obtain();
        message.what = 2;
        message.obj = audioSample;
        pitchHandler.sendMessage(message);
    }

    /**
     * Drains the send queue until pop returns null, processing one handleRecord per queued sample
     * with that sample's frame count. The queue is then flagged as having finished a pass.
     */
    public void queneDidStart() {
        while (true) {
            AliRtcEngine.AliRtcAudioSample audioSample = pkSendVoiceQueue.pop();
            if (audioSample == null) {
                break;
            }
            handleRecord(audioSample.numSamples);
        }
        pkSendVoiceQueue.setFinishedOnce(true);
    }

    /**
     * Pushes rather than pops: the sample goes onto the shared queue that queneDidStart drains.
     */
    public void popAliRtcAudioSample(AliRtcEngine.AliRtcAudioSample audioSample) {
        pkSendVoiceQueue.push(audioSample);
    }

    /**
     * Used only in the two sing modes. It takes length mixed frames from the engine and, in Sing
     * mode only, sends them over RTC. It then turns the mix into bytes and feeds them back into
     * the engine's input.
     */
    public void handleRecord(int length) {
        if (mode == PKSingDuleEngineMode.PKSingDuleEngineModeSing || mode == PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot) {
            BufferData pcm_data = rlEngine.getPlayData(length);
            if (mode == PKSingDuleEngineMode.PKSingDuleEngineModeSing) {
                //校正发送数据
                PKAliRtcEngine.getInstance().sendAudioData(pcm_data);
            }
            short[] data = pcm_data.getMixData();
            byte[] bytes = CommonUtil.intArray2Bytes(data, (int) pcm_data.getMixLength());
            rlEngine.inputStream(bytes);
        }

    }


    /**
     * Turns a percentage into the engine's scale, so 50 becomes 0.5 on the robot path.
     */
    public void setRobotValume(int value) {
        rlEngine.setVolume(robotoAudioPathId, value / 100f, 0);
    }

    /**
     * Needs playBean to be set already. Every path is first silenced through id -1, the id that
     * play and pause also use. The path for the configured type is then raised again. The solo and
     * bg settings here must match switchToSolo and switchToBg.
     */
    public void setUpVolume() {
        rlEngine.setVolume(-1, 0, 0);
        if (playBean.getType() == PK_CONFIG_PLAY_TYPE_ROBOT) {
            if (playBean.getRobot_path() != null) {
                rlEngine.setVolume(robotoAudioPathId, 1, 0);
            }
        } else if (playBean.getType() == PK_CONFIG_PLAY_TYPE_SOLO) {
            if (playBean.getSolo_path() != null) {
                rlEngine.setVolume(bgAudioPathId, 0, 1);
                rlEngine.setVolume(soloAudioPathId, 2, 2);
            }
        } else if (playBean.getType() == PK_CONFIG_PLAY_TYPE_BG) {
            if (playBean.getBg_path() != null) {
                rlEngine.setVolume(soloAudioPathId, 0, 2);
                rlEngine.setVolume(bgAudioPathId, 2, 1);
            }
        }
        rlEngine.resetPreLoad();
    }

    /**
     * Restarts playback from scratch for a robot track. Dark mode is turned on only in the plain
     * play mode, when the RTC engine is in talk mode and talk playout is on. Ear monitoring stays
     * off here. The start position from playBean is scaled by 48 into engine frames, so 2000
     * becomes 96000, which sendCurrentPos shows as 2.0 s. A 10-tick timer then keeps reporting the
     * position.
     */
    public void playRobit() {
        stopAudio();
        rlEngine.startPlayer();
        PKEngineState pkEngineState = PKAliRtcEngine.getInstance().getPKEngineState();
        if (mode != PKSingDuleEngineMode.PKPlayerModePlay) {
            beginRecordingMp3();
            rlEngine.setNeedDark(false);
        } else {
            if (PKAliRtcEngine.getInstance().getPKRtcEngineMode() == PKRtcEngineMode.PKRtcEngineModeTalk) {
                if (pkEngineState.getTalkPlayOutState() == PKTalkPlayoutType.PKTalkPlayoutTypeOn) {
                    rlEngine.setNeedDark(true);
                } else {
                    rlEngine.setNeedDark(false);
                }
            } else {
                rlEngine.setNeedDark(false);
            }
        }
        rlEngine.startEngine(false);
        // Only the extension's "mp3" becomes "wav". setUpResource uses the same rewrite when it
        // checks for the file, so both places must stay in step.
        robotoAudioPathId = rlEngine.preparePath(robotPath.replaceAll("mp3$", "wav"), 1, 0);
        rlEngine.setRobot(true);
        rlEngine.setAuricularGyrus(false, pkEngineState.getIsAllowWaysSolo(), isEarphonePluggedIn() || isBlueToothHeadsetConnected(), PKAliRtcEngine.getInstance().getPKEngineState().getSoloState(), pkEngineState.getIsAllowWaysSolo2());
        rlEngine.setPosition(-1, playBean.getPosition() * 48);
        rlEngine.resetPreLoad();
        rlEngine.play(-1);
        setUpVolume();
        setTimer();
    }

    /**
     * Returns at once outside the sing modes. Both tracks are prepared from their wav forms. Only
     * bgPath is overwritten with its wav form; setUpResource reloads both paths from playBean
     * before each call, so the rewrite does not pile up. Ear monitoring and volumes are applied
     * after play starts.
     */
    public void playSing() {
        if (mode != PKSingDuleEngineMode.PKSingDuleEngineModeSing && mode != PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot) {
            return;
        }
        stopAudio();
        rlEngine.startPlayer();
        beginRecordingMp3();
        rlEngine.startEngine(false);
        soloAudioPathId = rlEngine.preparePath(soloPath.replaceAll("mp3$", "wav"), 1, 1500 * 48);
        bgPath = bgPath.replaceAll("mp3$", "wav");
        bgAudioPathId = rlEngine.preparePath(bgPath, 1, 1500 * 48);
        rlEngine.setPosition(-1, playBean.getPosition() * 48);
        rlEngine.resetPreLoad();
        rlEngine.play(-1);
        rlEngine.setRobot(false);
        setEarback();
        setUpVolume();
    }

    /**
     * 开启耳返
     */
    public void setEarback() {
        // Ear monitoring is enabled only when all three hold together: a wired or Bluetooth
        // headset is present, a sing mode is active, and the earback setting is on. The disabled
        // branch still tells the engine whether a headset is present.
        if ((isEarphonePluggedIn() || isBlueToothHeadsetConnected()) && (mode == PKSingDuleEngineMode.PKSingDuleEngineModeSing || mode == PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot) && PKAliRtcEngine.getInstance().getPKEngineState().getEarbackType() == PKEarbackType.PKEarbackTypeOn) {
            rlEngine.setAuricularGyrus(true, PKAliRtcEngine.getInstance().getPKEngineState().getIsAllowWaysSolo(), true, PKAliRtcEngine.getInstance().getPKEngineState().getSoloState(), PKAliRtcEngine.getInstance().getPKEngineState().getIsAllowWaysSolo2());
        } else {
            rlEngine.setAuricularGyrus(false, PKAliRtcEngine.getInstance().getPKEngineState().getIsAllowWaysSolo(), isEarphonePluggedIn() || isBlueToothHeadsetConnected(), PKAliRtcEngine.getInstance().getPKEngineState().getSoloState(), PKAliRtcEngine.getInstance().getPKEngineState().getIsAllowWaysSolo2());
        }
    }

    /**
     * The branch is chosen by the argument, but playSing, playRobit and beginRecordingMp3 read the
     * field mode set by setMode. Playback starts here only when the wav files already exist. When
     * only the mp3 files exist, they are handed to AudioDecode and nothing is played from this
     * call. In the robot branch a null robotPath does nothing and shows no message.
     */
    public void setUpResource(PKSingDuleEngineMode mode) {
        preNow = -1;
        List<String> list = null;
        // The sing branch needs both the solo and the backing paths. Both files must exist in one
        // format before it goes on.
        if (mode == PKSingDuleEngineMode.PKSingDuleEngineModeSing || mode == PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot) {
            list = new ArrayList<>();
            soloPath = playBean.getSolo_path();
            bgPath = playBean.getBg_path();
            if (bgPath != null && soloPath != null) {
                /**
                 * 判断本地是否有pcm文件
                 * */
                File soloFile = new File(soloPath.replaceAll("mp3$", "wav"));
                File bgFile = new File(bgPath.replaceAll("mp3$", "wav"));
                if (soloFile.exists() && bgFile.exists()) {
                    playSing();
                } else {
                    /**
                     * 判断本地是否有mp3
                     * */
                    soloFile = new File(soloPath);
                    bgFile = new File(bgPath);
                    if (soloFile.exists() && bgFile.exists()) {
                        list.add(soloPath);
                        list.add(bgPath);
                        AudioDecode.getInstance().decodeMp3(list);
                    } else {
                        Toast.makeText(SingDuelApp.getSingDuelApp(), "音频文件缺失", Toast.LENGTH_SHORT).show();
                    }

                }

            } else {
                Toast.makeText(SingDuelApp.getSingDuelApp(), "音频文件信息获取失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            robotPath = playBean.getRobot_path();
            if (robotPath != null) {
                /**
                 * 判断本地是否有pcm文件
                 * */
                File file = new File(robotPath.replaceAll("mp3$", "wav"));
                if (file.exists()) {
                    playRobit();
                } else {
                    /**
                     * 判断本地是否有mp3
                     * */
                    file = new File(robotPath);
                    if (file.exists()) {
                        list = new ArrayList<>();
                        list.add(robotPath);
                        AudioDecode.getInstance().decodeMp3(list);
                    } else {
                        Toast.makeText(SingDuelApp.getSingDuelApp(), "音频文件缺失", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Unlike startAudio, this neither updates the playout type nor turns on RTC recording.
     */
    public void playConfig(JSONObject json) {
        playBean = CommonUtil.jsonToPlayBean(json);
        setUpResource(mode);
    }

    /**
     * 开始播放干声和伴奏或单独播放机器音
     */
    public void startAudio(JSONObject json) {
        // The playout type is refreshed before any playback path runs, and recording is switched
        // on after setUpResource, only in the sing modes.
        setPlayOutType();
        playBean = CommonUtil.jsonToPlayBean(json);
        setUpResource(mode);
        if (mode == PKSingDuleEngineMode.PKSingDuleEngineModeSing || mode == PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot) {
            PKAliRtcEngine.getInstance().setRecord(true);
        }
    }

    /**
     * A wired headset takes priority over Bluetooth; with neither present, the speaker is used.
     */
    public void setPlayOutType() {
        if (isEarphonePluggedIn()) {
            PKAliRtcEngine.getInstance().getPKEngineState().setPlayOutType(PKPlayoutType.PKPlayoutTypeHeadset);
        } else if (isBlueToothHeadsetConnected()) {
            PKAliRtcEngine.getInstance().getPKEngineState().setPlayOutType(PKPlayoutType.PKPlayoutTypeBluetooch);
        } else {
            PKAliRtcEngine.getInstance().getPKEngineState().setPlayOutType(PKPlayoutType.PKPlayoutTypeSpeaker);
        }
    }

    /**
     * Must be called before the other methods, because the stored mode decides almost every branch
     * in this class.
     */
    public void setMode() {
        mode = PKAliRtcEngine.getInstance().getCurrentMode();
    }

    /**
     * The task fires every 10 units on the timer thread and hops to the UI thread. When the oboe
     * state is not 1, it asks for 480 frames at 48000 Hz, which is 10 ms of audio, matching the
     * tick. It then reports the position.
     */
    private void setTimer() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * 没打开麦获取本地麦数据
                         * */
                        if (getOboeState() != 1) {
                            rlEngine.playLoseRequest(480, 48000);
                        }
                        sendCurrentPos();
                    }
                });
            }
        };
        timer.schedule(task, 0, 10);
    }

    /**
     * The timer is cancelled before the engine ends, so that no tick calls into a stopped engine.
     */
    public void stopAudio() {
        synchronized (rlEngine) {
            if (timer != null) {
                timer.cancel();
            }
            if (rlEngine != null) {
                rlEngine.stopPlayer();
                rlEngine.endEngine();
            }
        }
    }

    public void pauseAudio() {
        synchronized (rlEngine) {
            if (rlEngine != null) {
                rlEngine.pause(-1);
            }
        }
    }

    public void resumeAudio() {
        synchronized (rlEngine) {
            if (rlEngine != null) {
                rlEngine.play(-1);
            }
        }
    }

    public void pauseEngine() {
        synchronized (rlEngine) {
            if (rlEngine != null) {
                rlEngine.pauseEngine();
            }
        }

    }

    public void resumeEngine() {
        synchronized (rlEngine) {
            if (rlEngine != null) {
                rlEngine.resumeEngine();
            }
        }
    }


    /**
     * Pitch is detected only outside talk mode.
     */
    public void getPitch() {
        if (mode != PKSingDuleEngineMode.PKSingDuleEngineModeTalk) {
            getSingPitch();
        }
    }

    private PitchAdjuster micPitchAdjuster;
    private long lastTime;
    /**
     * Makes onReceive skip its first delivery. The headset-plug broadcast is sticky and arrives
     * again as soon as the receiver is registered.
     */
    private boolean isFrist = true;
    private InfoUtil infoUtil;
    private PKDiffTimeUtil pkDiffTimeUtil, feqDiffTimeUtil, getVoiceDiffTime, getFeqDiffTime,feqVolumeDiffTime;
    /**
     * Written by the Bluetooth branch of onReceive.
     */
    boolean bluetooth = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isFrist) {
            isFrist = false;
        } else {
            String action = intent.getAction();
            /**
             * 有线耳机
             * */
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // For the wired headset broadcast, 0 means unplugged and 1 means plugged.
                int state = intent.getIntExtra("state", 0);
                if (state == 0) {
                    PKAliRtcEngine.getInstance().getPKEngineState().setPlayOutType(PKPlayoutType.PKPlayoutTypeSpeaker);
                    rlEngine.endEngine();
                    rlEngine.startEngine(false);
                    setEarback();
                } else if (state == 1) {
                    PKAliRtcEngine.getInstance().getPKEngineState().setPlayOutType(PKPlayoutType.PKPlayoutTypeHeadset);
                    rlEngine.endEngine();
                    rlEngine.startEngine(false);
                    setEarback();
                }
                /**
                 * 蓝牙
                 * */
            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.d("PKEngineState", "蓝牙断开连接");
                    PKAliRtcEngine.getInstance().getPKEngineState().setPlayOutType(PKPlayoutType.PKPlayoutTypeSpeaker);
                    rlEngine.endEngine();
                    rlEngine.startEngine(false);
                    bluetooth = false;
                    setEarback();
                } else if (BluetoothHeadset.STATE_CONNECTED == state) {
                    Log.d("PKEngineState", "蓝牙连接");
                    PKAliRtcEngine.getInstance().getPKEngineState().setPlayOutType(PKPlayoutType.PKPlayoutTypeBluetooch);
                    rlEngine.endEngine();
                    rlEngine.startEngine(false);
                    bluetooth = true;
                    setEarback();
                }
            }

        }
    }

    public void setSingVolume(){
        PKEngineState pkEngineState= PKAliRtcEngine.getInstance().getPKEngineState();
        rlEngine.setSingVolume((float) pkEngineState.getVoiceVolume(), (float) pkEngineState.getBgVolume());
    }

    /**
     * setSingRecord and the timer compare this with 1 to choose between real microphone data and a
     * requested fill.
     */
    public int getOboeState() {
        return rlEngine.getOboeState();
    }

    /**
     * Replaced on each pitch pass with an array sized to the engine buffer, so this initial size
     * is not kept.
     */
    float[] bufffer = new float[4800];

    /**
     * Returns -1 unless both throttles allow it. The loudness is 10·log10 of the mean square of
     * the 16-bit samples. If every sample is 2000, the mean square is 4,000,000, which gives about
     * 66 dB. That is above 65, so success is recorded. The success count is returned only while
     * getVoiceDiffTime reports it can act.
     */
    private int setTalkPitchJava(AliRtcEngine.AliRtcAudioSample audioSample) {
        if (audioSample == null) {
            return -1;
        }
        if (audioSample.data == null) {
            return -1;
        }
        if (audioSample.data.length == 0) {
            return -1;
        }
        if (!getFeqDiffTime.getActionAble()) {
            return -1;
        }
        short[] by = CommonUtil.byteToShort(audioSample.data);
        if (by == null) {
            return -1;
        }
        if (by.length == 0) {
            return -1;
        }
        long v = 0;
        for (int i = 0; i < by.length; i++) {
            // Each product is at most 32767², which still fits in an int before it is added to the
            // long sum.
            v += by[i] * by[i];
        }
        double dbVolume = 10.0 * Math.log10((double) (v) / by.length);
        if (getVoiceDiffTime.getActionAble()) {
            return getVoiceDiffTime.successTimes;
        }
        if (dbVolume > 65) {
            getVoiceDiffTime.success();
        }
        return -1;
    }

    /**
     * A talk-mode variant that takes the engine's frequency buffer instead of the RTC sample. It
     * uses the same analysis as getSingPitch, with a 50 dB threshold for counting speech.
     */
    private int setTalkPitch() {
        FeqBufferData feqBufferData = rlEngine.getFeqData();
        bufffer = new float[feqBufferData.data.length];
        if (feqBufferData.length == 0) {
            return -1;
        }
        if (getFeqDiffTime.getActionAble()) {
            pitchCount++;
            for (int i = 0; i < feqBufferData.length; i++) {
                bufffer[i] = (float) (feqBufferData.data[i] / 32767.0);
            }
            result = infoUtil.getInfo(bufffer);
            if (result == null)
                return -1;
            float pitch = result.getPitch();
            pitch = micPitchAdjuster.adjustPitch(pitch);
            PitchDifference pitchDifferenct = PitchComparator.retrieveNote(pitch);
            pitchDifferenct.setDb(result.getDecibel());
            if (getVoiceDiffTime.getActionAble()) {
                return getVoiceDiffTime.successTimes;
            }
            if (pitchDifferenct.getDb() > 50) {
                getVoiceDiffTime.success();
            }
        }
        return -1;
    }

    private double currentVolume;

    /**
     * Returns the last stored level only while feqVolumeDiffTime reports it is still valid after
     * setCurrentVolume saved it. After that it returns 0.
     */
    public double getCurrentVolume() {
        if(feqVolumeDiffTime.getValidity()){
            return currentVolume;
        }else{
            return 0;
        }
    }

    public void setCurrentVolume(double currentVolume) {
        this.currentVolume = currentVolume;
        feqVolumeDiffTime.save();
    }

    /**
     * Throttled, and skipped when the talk mic is off. Samples are scaled by 32767 into roughly -1
     * to 1 before InfoUtil analyzes them. The pitch is corrected against the 440 reference and
     * mapped to the nearest note. The volume, frequency, note name and timestamp are then sent to
     * the channel on the UI thread.
     */
    private void getSingPitch() {
        if (!feqDiffTimeUtil.getActionAble()) {
            return;
        }
        if (PKAliRtcEngine.getInstance().getPKEngineState().getTalkMicState() == PKTalkMicType.PKTalkMicTypeOff) {
            return;
        }
        FeqBufferData feqBufferData = rlEngine.getFeqData();
        bufffer = new float[feqBufferData.data.length];
        if (feqBufferData.length == 0) {
            return;
        }
        pitchCount++;
        for (int i = 0; i < feqBufferData.length; i++) {
            bufffer[i] = (float) (feqBufferData.data[i] / 32767.0);
        }
        result = infoUtil.getInfo(bufffer);
        if (result == null)
            return;
        float pitch = result.getPitch();
        pitch = micPitchAdjuster.adjustPitch(pitch);
        PitchDifference pitchDifferenct = PitchComparator.retrieveNote(pitch);
        pitchDifferenct.setDb(result.getDecibel());
        // Maps the 60 to 100 dB range onto 0 to 255, so 80 dB gives 127.5. A result of 254 or more
        // is pulled down to 245, so 100 dB is stored as 245. Below 60 dB the stored level is left
        // unchanged.
        if(result.getDecibel()>60.0){
            double v=(result.getDecibel()-60.0)/40.0*255.0;
            if(v>=254){
                v=245;
            }
            setCurrentVolume(v);
        }
        Map map = new HashMap();
        map.put("volume", pitchDifferenct.getDb());
        map.put("feq", (double) pitch);
        // The note is built from its letter name, then its sign, then its octave.
        String tone = pitchDifferenct.closest.getName().getScientific() + pitchDifferenct.closest.getSign() + pitchDifferenct.closest.getOctave();
        map.put("tone", tone);
        map.put("time", pkDiffTimeUtil.currentTime());
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PKRTCChannel.getInstance(null).sendPlayFeq(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Used only in the sing modes. Any previous recording is deleted first, so each session writes
     * a new file. sendCurrentPos ends the recording when the track reaches its end.
     */
    public void beginRecordingMp3() {
        if (mode == PKSingDuleEngineMode.PKSingDuleEngineModeSing || mode == PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot) {
            File file = new File("/storage/emulated/0/Android/data/com.belvilor.gsgz/files/song_temp/song_list/temprecording.mp3");
            if (file.exists()) {
                file.delete();
            }
            rlEngine.beginRecordingMp3ToPath("/storage/emulated/0/Android/data/com.belvilor.gsgz/files/song_temp/song_list/temprecording.mp3");
        }
    }

    private int inputType = PK_MIC_INPUT_TYPE_SPEAKER;

    /**
     * 判断是否有线耳机
     */
    public boolean isEarphonePluggedIn() {
        boolean headsetOn = CommonUtil.isHeadsetOn(SingDuelApp.getSingDuelApp());
        if(headsetOn){
            inputType = PK_MIC_INPUT_TYPE_EARHEAD;
        }else{
            inputType = PK_MIC_INPUT_TYPE_SPEAKER;
        }
        return headsetOn;
    }

    public boolean isBlueToothHeadsetConnected() {
        boolean res = true;
        // The default of true is what makes every state except disconnected count as connected.
        try {
           // Connecting or disconnecting states count as connected. No adapter, or an exception,
           // counts as not connected.
           if(BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED){
               res = false;
           }

        } catch (Exception e) {
            ApiServiceImpl.getInstance().uploadLog("isBlueToothHeadsetConnected",e.getMessage());
            res = false;
        }
        return res;

    }

    /**
     * Remote audio is passed to the engine only in Listen and Sing modes; SingToRobot does not
     * take this path.
     */
    public void onRenderData(AliRtcEngine.AliRtcAudioSample audioSample) {
        if (mode == PKSingDuleEngineMode.PKSingDuleEngineModeListen || mode == PKSingDuleEngineMode.PKSingDuleEngineModeSing) {
            rlEngine.inputStream(audioSample.data);
        }

    }

    /**
     * Reads an 8-byte value from the message, subtracts 24000 and divides by 48000. For example,
     * 72000 becomes 1.0. The result is queued as a position task on the UI thread.
     */
    public void onMediaExtensionMsgReceived(String peerId, byte[] msg) {
        double currPos = (long) (CommonUtil.bytes2Int(msg, 0, 8) - 24000.0);
        currPos = currPos / 48000.0;
        Map param = new HashMap();
        param.put("pos", currPos + "");
        param.put("dur", currPos + "");
        param.put("is_stop_action", false);
        param.put("time", pkDiffTimeUtil.currentTime());
        PKAliRtcTask task = new PKAliRtcTask("", PKSingDuleEngineMode.PKPlayerSendPositon, param);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PKTaskQueue.getInstance().push(task);
            }
        });
    }

    /**
     * Returns the engine's stream between start and end as normalized numbers in text form.
     */
    public String[] getUpDateData(long start, long end) {
        return changeData(rlEngine.getStream(start, end));
    }

    /**
     * Each sample is divided by 32767, so 16384 becomes about 0.5. The array holds length entries,
     * not data.length entries.
     */
    public String[] changeData(FeqBufferData audioBufferData) {
        String[] str = new String[(int) audioBufferData.length];
        for (int i = 0; i < audioBufferData.length; i++) {
            str[i] = String.valueOf((audioBufferData.data[i] / 32767.0));
        }
        return str;
    }

    /**
     * A position of zero or less sends nothing. A position equal to the duration is marked as a
     * stop and bypasses the throttle, so the final position always goes out. Engine frames are
     * divided by 48000 for seconds, so 96000 frames is reported as 2.0.
     */
    public void sendCurrentPos() {
        /**
         * 如果是唱歌模式获取的是背景音的时长当前进度;
         * 如果是收听模式获取的当前机器音的时长跟进度;
         * */
        int pathId = bgAudioPathId;
        if (mode == PKSingDuleEngineMode.PKSingDuleEngineModeLeave || mode == PKSingDuleEngineMode.PKSingDuleEngineModeTalk || mode == PKSingDuleEngineMode.PKSingDuleEngineModeListenRobot || mode == PKSingDuleEngineMode.PKPlayerModePlay) {
            pathId = robotoAudioPathId;
        }
        long thisPos = rlEngine.getCurrentPosition(pathId);
        if (thisPos <= 0) {
            return;
        }
        long dur = rlEngine.getDuring(pathId);
        boolean is_stop_action = false;
        if (thisPos == dur) {
            is_stop_action = true;
        }
        if (!is_stop_action) {
            if (!pkDiffTimeUtil.getActionAble()) {
                return;
            }
        }
        double currPos = thisPos / 48000D;
        double dur1 = dur / 48000D;
        Map param = new HashMap();
        param.put("pos", currPos + "");
        param.put("dur", dur1 + "");
        param.put("is_stop_action", is_stop_action);
        param.put("time", pkDiffTimeUtil.currentTime());
        PKAliRtcTask task = new PKAliRtcTask("", PKSingDuleEngineMode.PKPlayerSendPositon, param);
        PKAliRtcEngine.getInstance().sendPositon(task);
        // When a sing track reaches its duration, the mp3 recording started by beginRecordingMp3
        // is closed.
        if ((mode == PKSingDuleEngineMode.PKSingDuleEngineModeSing || mode == PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot) && currPos >= dur1 && currPos > 0) {
            /**
             * 关闭录音
             * */
            rlEngine.endRecordMp3();
        }
        // In Sing mode the raw frame position is also sent to the other side, without conversion
        // to seconds.
        if (mode == PKSingDuleEngineMode.PKSingDuleEngineModeSing) {
            task = new PKAliRtcTask("", PKSingDuleEngineMode.PKPlayerSendPositonToOther, thisPos);
            PKAliRtcEngine.getInstance().sendPositonToOther(task);
        }
    }


    private long getCurretnTime() {
        return System.currentTimeMillis();
    }

    /**
     * Always measures the backing track, whatever the mode.
     */
    public long getDuring() {
        return rlEngine.getDuring(bgAudioPathId);
    }

    MediaPlayer player;

    public void playEffect(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(SingDuelApp.getSingDuelApp(), "音效文件为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // A single MediaPlayer is created on first use and reset for each effect after that.
        // Failures are logged and uploaded, not thrown.
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiServiceImpl.getInstance().uploadLog("playEffect",e.getMessage());
        }
    }

    public void pauseEffect() {
        if (player == null) {
            return;
        }
        player.pause();
    }

    /**
     * Uses the same settings as the BG branch of setUpVolume: solo silent, backing audible.
     * resetPreLoad follows so the engine picks up the change.
     */
    public void switchToBg() {
        rlEngine.setVolume(soloAudioPathId, 0, 2);
        rlEngine.setVolume(bgAudioPathId, 2, 1);
        rlEngine.resetPreLoad();

    }

    /**
     * Uses the same settings as the SOLO branch of setUpVolume.
     */
    public void switchToSolo() {
        rlEngine.setVolume(soloAudioPathId, 2, 2);
        rlEngine.setVolume(bgAudioPathId, 0, 1);
        rlEngine.resetPreLoad();
    }

    /**
     * Uses the listener stored by requestAudioFocus and then clears it. A second call therefore
     * does nothing until focus is requested again.
     */
    public void abandonAudioFocus() {
        if (onAudioFocusChangeListener != null) {
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
            onAudioFocusChangeListener = null;
        }

    }

    /**
     * Each call replaces the stored listener. The listener only logs focus changes. The returned
     * value is the AudioManager request result.
     */
    public int requestAudioFocus() {
        onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {
                Log.d("changeListener", "<---changeListener--->" + focusChange);

            }
        };
          int result = audioManager.requestAudioFocus(
                    onAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            Log.d("changeListener", "<---result--->" + result);
            return result;

    }

    /**
     * Converts with the same factor of 48 as the start position used in playRobit and playSing.
     */
    public void setPosition(int position) {
        rlEngine.setPosition(-1, position * 48);
        rlEngine.resetPreLoad();
    }

    public int inputFeq(){
        return 0;
    }

    public void onAudioRouteChanged(AliRtcEngine.AliRtcAudioRouteType routing) {
    }

    /**
     * Holder class whose static field is first built when getInstance reads it.
     */
    private static class Single {
        private static PKPlayer pkPlayer = new PKPlayer();
    }
}
