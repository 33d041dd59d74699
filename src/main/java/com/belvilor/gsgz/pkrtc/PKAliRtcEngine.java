/*
 * Runs one AliRtcEngine through a queue of PKAliRtcTask commands covering talk, sing, listen and
 * robot sessions, along with player, mic, playout, effect, volume and accompaniment controls.
 * queneDidStart pops each task and hands it to runTask. Most tasks finish inside runTask through
 * normanResultHandle, and the loop then pops the next task. Tasks in the five join-related modes
 * stop the loop, and the queue resumes from handlerResult or handlerResultException once the join,
 * the auth step or its failure is reported. The task field is the current task that every result
 * helper finishes, while currentMode, currentSingMode and the mode stored in PKEngineState record
 * which session is active and decide which commands are accepted. A 10 ms timer ramps playout
 * volume in listen modes, and background and foreground transitions queue mic tasks.
 */
package com.belvilor.gsgz.pkrtc;

import android.text.TextUtils;
import android.util.Log;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rl.sound.extract.data.BufferData;
import com.rl.sound.extract.sound.RLEngine;
import com.belvilor.gsgz.SingDuelApp;
import com.belvilor.gsgz.entity.AliRtcAuthEntity;
import com.belvilor.gsgz.http.ApiServiceImpl;
import com.belvilor.gsgz.pkrtc.bean.PKEngineState;
import com.belvilor.gsgz.pkrtc.common.CommonUtil;
import com.belvilor.gsgz.pkrtc.common.PKAliRtcAudioObserver;
import com.belvilor.gsgz.pkrtc.common.PKRtcEngineHelp;
import com.belvilor.gsgz.pkrtc.common.RtcResult;
import com.belvilor.gsgz.pkrtc.enums.PKEarbackType;
import com.belvilor.gsgz.pkrtc.enums.PKEffectPlayerType;
import com.belvilor.gsgz.pkrtc.enums.PKPlayoutType;
import com.belvilor.gsgz.pkrtc.enums.PKRtcEngineMode;
import com.belvilor.gsgz.pkrtc.enums.PKSingDuleEngineMode;
import com.belvilor.gsgz.pkrtc.enums.PKTalkMicType;
import com.belvilor.gsgz.pkrtc.enums.PKTalkPlayoutType;
import com.belvilor.gsgz.pkrtc.factory.PKAliRtcEngineFactory;
import com.belvilor.gsgz.pkrtc.play.PKPlayer;
import com.belvilor.gsgz.pkrtc.queue.PKAliRtcTask;
import com.belvilor.gsgz.pkrtc.queue.PKTaskQueue;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.webrtc.ali.ThreadUtils;

/**
 * Description: 阿里引擎类
 */
public class PKAliRtcEngine {

    private static final String TAG = "PKAliRtcEngine---->";

    /**
     * The engine every call acts on. PKAliRtcEngineFactory replaces it on each talk or sing setup,
     * and it stays null until the first join, so methods that dereference it without a check need
     * a join to have run first.
     */
    private AliRtcEngine mAliRtcEngine;
    /**
     * Holds the playout route, earback, effect switch, volumes, mic and playout flags, the
     * background flag and the mode of the last completed join or leave.
     */
    private PKEngineState pkEngineState;
    private PKTaskQueue pkTaskQueue;
    /**
     * The task being run. queneDidStart assigns it and every result helper finishes it, so it must
     * stay set until that task reports, including across the asynchronous join callbacks.
     */
    PKAliRtcTask task;
    /**
     * The kind of the last joinChannel call. setSingChannel passes it to channelType when adding
     * the channel.
     */
    private boolean isTalk;
    /**
     * Taken from the "ktv" flag in talk and sing arguments. In KTV mode a talk task reuses a live
     * call, and background or foreground transitions leave the mic untouched.
     */
    private boolean isKtv;
    /**
     * Changes only when a setMic engine call returns 0.
     */
    private boolean micOn;
    /**
     * The mic state saved by enterBackground and restored by enterForground.
     */
    private boolean lastMicOn;

    public String getLastChannelCode() {
        return lastChannelCode;
    }

    public void setLastChannelCode(String lastChannelCode) {
        this.lastChannelCode = lastChannelCode;
    }

    /**
     * Channel id of the last joinChannel attempt. resetTalk and resetSing call equals on it to
     * decide whether a rejoin is needed, and it is only assigned when an auth carries a user id.
     */
    private String lastChannelCode;
    /**
     * The engine mode of the most recently started task. runTask sets it for any mode that maps to
     * something other than PKRtcEngineModeSingNone, and setupVolumeTimer checks it.
     */
    private PKRtcEngineMode currentMode;
    /**
     * The mode of the task whose join, reset or play last ran. handlerResult maps it to the engine
     * mode that it stores in pkEngineState.
     */
    private PKSingDuleEngineMode currentSingMode;

    public boolean isLastMicOn() {
        return lastMicOn;
    }

    public void setLastMicOn(boolean lastMicOn) {
        this.lastMicOn = lastMicOn;
    }

    /**
     * Built once through the holder class. The starting playout route is chosen by priority: a
     * wired earphone first, then a connected Bluetooth headset, then the speaker.
     */
    private PKAliRtcEngine() {
        ApiServiceImpl.getInstance().appLog("PKRTCChannel---" + SingDuelApp.getSingDuelApp().getCodeStr(), "PKAliRtcEngine初始化------>" + System.currentTimeMillis());
        this.pkTaskQueue = PKTaskQueue.getInstance();
        pkEngineState = new PKEngineState();
        if (PKPlayer.getInstance().isEarphonePluggedIn()) {
            //耳机模式
            pkEngineState.setPlayOutType(PKPlayoutType.PKPlayoutTypeHeadset);
        } else if (PKPlayer.getInstance().isBlueToothHeadsetConnected()) {//蓝牙模式
            pkEngineState.setPlayOutType(PKPlayoutType.PKPlayoutTypeBluetooch);
        } else {
            //扬声器
            pkEngineState.setPlayOutType(PKPlayoutType.PKPlayoutTypeSpeaker);
        }
    }

    public boolean isKtv() {
        return isKtv;
    }

    public void setKtv(boolean ktv) {
        isKtv = ktv;
    }

    /**
     * Holder idiom: the JVM initializes Single, and so builds the instance, once, on the first
     * call.
     */
    public static PKAliRtcEngine getInstance() {
        return PKAliRtcEngine.Single.pkAliRtcEngine;
    }


    private static class Single {
        private static PKAliRtcEngine pkAliRtcEngine = new PKAliRtcEngine();
    }

    public PKEngineState getPKEngineState() {
        return this.pkEngineState;
    }

    /**
     * Every talk join builds a new talk engine and registers the raw-data observer before asking
     * PKRTCChannel to add the channel. A null engine or a thrown exception finishes the current
     * task with -1 and continues the queue through handlerResultException.
     */
    public void joinChannelAction(boolean talk, boolean old3A) {
        if (talk) {
            mAliRtcEngine = PKAliRtcEngineFactory.proAliRtcEngine(PKAliRtcEngineFactory.TALK_ENGINE, old3A);
            if (mAliRtcEngine == null) {
                handlerResultException(-1, "阿里引擎初始化失败");
                return;
            }
            try {
                PKAliRtcAudioObserver instance = PKAliRtcAudioObserver.getInstance();
                mAliRtcEngine.registerAudioObserver(AliRtcEngine.AliRtcAudioType.AliRtcRawDataObserver, instance);
                PKRTCChannel.getInstance(null).againAddChannel(PKRtcEngineHelp.channelType(talk), old3A);
            } catch (Exception e) {
                ApiServiceImpl.getInstance().appLog("PKRTCChannel初始化异常----joinChannelAction---true", e.getMessage());
                handlerResultException(-1, "获取通道信息失败");
            }
            return;
        }
        // Because && binds tighter than ||, the existing sing channel is reused in two cases: a
        // live KTV call whose recorded mode is Sing, or any recorded mode of Listen regardless of
        // call state. currentSingMode still holds the mode recorded before this task, because only
        // setSingChannel updates it on this path.
        if ((isKtv && mAliRtcEngine != null && mAliRtcEngine.isInCall() && currentSingMode == PKSingDuleEngineMode.PKSingDuleEngineModeSing) || currentSingMode == PKSingDuleEngineMode.PKSingDuleEngineModeListen) {
            PKRTCChannel.getInstance(null).getSingChannelId(old3A);
            return;
        }
        // Otherwise a new sing engine is built and the channel is added from scratch.
        setSingChannel(old3A);
    }

    private void setSingChannel(boolean old3A) {
        mAliRtcEngine = PKAliRtcEngineFactory.proAliRtcEngine(PKAliRtcEngineFactory.SING_ENGINE, old3A);
        if (mAliRtcEngine == null) {
            handlerResultException(-1, "阿里引擎初始化失败");
            return;
        }
        // The mode is recorded before the join completes, so the reuse check in joinChannelAction
        // on a later task sees it.
        this.currentSingMode = task.getMode();
        if (currentSingMode == PKSingDuleEngineMode.PKSingDuleEngineModeSing || currentSingMode == PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot
                || currentSingMode == PKSingDuleEngineMode.PKSingDuleEngineModeListen || currentSingMode == PKSingDuleEngineMode.PKSingDuleEngineModeListenRobot) {
            PKAliRtcAudioObserver instance = PKAliRtcAudioObserver.getInstance();
            mAliRtcEngine.registerAudioObserver(AliRtcEngine.AliRtcAudioType.AliRtcRawDataObserver, instance);
            mAliRtcEngine.registerAudioObserver(AliRtcEngine.AliRtcAudioType.AliRtcSubObserver, instance);
            // Listen modes apply the volume last stored by setupVolumeTimer to both engine playout
            // and the robot player, so the new engine starts at that level.
            if (currentSingMode == PKSingDuleEngineMode.PKSingDuleEngineModeListen || currentSingMode == PKSingDuleEngineMode.PKSingDuleEngineModeListenRobot) {
                mAliRtcEngine.setPlayoutVolume(pkEngineState.getNowVolume());
                PKPlayer.getInstance().setRobotValume(pkEngineState.getNowVolume());
            }

        }
        // Only the two robot modes start the network quality probe.
        if (currentSingMode == PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot || currentSingMode == PKSingDuleEngineMode.PKSingDuleEngineModeListenRobot) {
            mAliRtcEngine.startNetworkQualityProbeTest();
        }
        try {
            // Uses the isTalk field. joinChannel sets it to false before reaching here, but
            // resetSing arrives without changing it.
            PKRTCChannel.getInstance(null).againAddChannel(PKRtcEngineHelp.channelType(isTalk), old3A);
        } catch (Exception e) {
            ApiServiceImpl.getInstance().appLog("PKRTCChannel初始化异常----joinChannelAction----false", e.getMessage());
            handlerResultException(-1, "获取通道信息失败");
        }
    }

    /**
     * Takes the channel auth JSON and either joins the RTC channel or, for the 10086 marker built
     * by dictToAUth, completes the task without an RTC join. Each failure path finishes the task
     * with -1 and restarts the queue. A successful joinChannel call returns without finishing the
     * task, which stays open until onJoinChannelResult arrives.
     */
    public void joinChannelAUth(JSONObject authInfo, boolean old3A) {
        AliRtcAuthInfo rtcAuthInfo = dictToAUth(authInfo);
        if (rtcAuthInfo == null) {
            RtcResult<Object> rtcResult = new RtcResult<>();
            rtcResult.setCode(-1);
            rtcResult.setMsg("获取通道信息失败");
            this.task.finished(rtcResult);
            this.queneDidStart();
            return;
        }
        // An empty user id comes either from the 10086 marker, which fills only appId, or from an
        // auth payload that has no user id; only the marker succeeds.
        if (TextUtils.isEmpty(rtcAuthInfo.getUserId())) {
            if ("10086".equals(rtcAuthInfo.appId)) {
                // No join callback follows on this path, so the mode recording, player setup and
                // play-config fetch that joinChannelCall would do happen here, and handlerResult
                // finishes with code 0 and message "10086".
                this.currentSingMode = this.task.getMode();
                PKPlayer.getInstance().setMode();
                PKRtcEngineMode rtcEngineMode = PKRtcEngineHelp.modeFromSingDuleMode(this.currentSingMode);
                if (rtcEngineMode == PKRtcEngineMode.PKRtcEngineModeSingSingToRobot || rtcEngineMode == PKRtcEngineMode.PKRtcEngineModeSingListenRobot) {
                    try {
                        PKRTCChannel.getInstance(null).getPlayConfig(rtcEngineMode == PKRtcEngineMode.PKRtcEngineModeSingSingToRobot);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handlerResult(0, "10086");
                return;
            }
            RtcResult<Object> rtcResult = new RtcResult<>();
            rtcResult.setCode(-1);
            rtcResult.setMsg("获取通道信息失败");
            this.task.finished(rtcResult);
            this.queneDidStart();
            return;
        } else {
            // Stored before joining so that resetTalk and resetSing can later tell whether they
            // target the same channel.
            lastChannelCode = rtcAuthInfo.channelId;
            // A non-zero return means the join was refused at once and no callback will finish the
            // task, so the task is finished here.
            int rest = mAliRtcEngine.joinChannel(rtcAuthInfo, rtcAuthInfo.getUserId());
            if (rest != 0) {
                RtcResult<Object> rtcResult = new RtcResult<>();
                rtcResult.setCode(-1);
                rtcResult.setMsg("获取通道信息失败");
                this.task.finished(rtcResult);
                this.queneDidStart();
                return;
            }
        }

    }

    /**
     * Failure counterpart of joinChannelAUth: finishes the pending join task with -1 and moves the
     * queue on.
     */
    public void joinChannelAUthError() {
        RtcResult<Object> rtcResult = new RtcResult<>();
        rtcResult.setCode(-1);
        rtcResult.setMsg("获取通道信息失败");
        this.task.finished(rtcResult);
        this.queneDidStart();
    }

    /**
     * The join kind is recorded before dispatching, because setSingChannel reads isTalk later.
     */
    public void joinChannel(boolean talk, boolean old3A) {
        this.isTalk = talk;
        joinChannelAction(talk, old3A);
    }

    public void joinTalkChannel(boolean old3A) {
        this.joinChannel(true, old3A);
    }

    /**
     * Sing joins always pass old3A as false.
     */
    public void joinSingChannel() {
        this.joinChannel(false, false);

    }

    /**
     * Teardown runs only while a call is live. Accompaniment stops and its config resets before
     * leaving, and audio capture stops afterwards.
     */
    public void leavelChannel() {
        if (mAliRtcEngine != null && mAliRtcEngine.isInCall()) {
            mAliRtcEngine.stopAudioAccompany();
            PKAliRtcAcommpany.getInstance().resetConfig();
            mAliRtcEngine.leaveChannel();
            mAliRtcEngine.stopAudioCapture();
        }
        // The current task's mode decides whether the local player also stops. runTask calls this
        // only for tasks that map to PKRtcEngineModeLeavel.
        this.currentSingMode = this.task.getMode();
        PKRtcEngineMode rtcEngineMode = PKRtcEngineHelp.modeFromSingDuleMode(this.currentSingMode);
        if (rtcEngineMode == PKRtcEngineMode.PKRtcEngineModeLeavel) {
            PKPlayer.getInstance().stopAudio();
        }
    }

    /**
     * Drains the queue on the calling thread, and an empty pop marks the queue finished. The five
     * listed modes end the loop because their result arrives later, through handlerResult or
     * handlerResultException, which call this method again. Every other task finishes inside
     * runTask, so the loop pops the next one. An exception from runTask finishes the current task
     * with -1, and the loop goes on.
     */
    public void queneDidStart() {
        do {
            this.task = pkTaskQueue.pop();
            if (this.task == null) {
                this.pkTaskQueue.setFinishedOnce(true);
                break;
            }
            try {
                PKSingDuleEngineMode pkSingDuleEngineMode = task.getMode();
                if (pkSingDuleEngineMode == PKSingDuleEngineMode.PKSingDuleEngineModeSing
                        || pkSingDuleEngineMode == PKSingDuleEngineMode.PKSingDuleEngineModeListen
                        || pkSingDuleEngineMode == PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot
                        || pkSingDuleEngineMode == PKSingDuleEngineMode.PKSingDuleEngineModeListenRobot
                        || pkSingDuleEngineMode == PKSingDuleEngineMode.PKSingDuleEngineModeTalk) {
                    runTask(this.task);
                    break;
                } else {
                    runTask(this.task);
                }
            } catch (Exception e) {
                normanResultHandle(-1, "方法执行异常");
            }

        } while (this.task != null);
    }


    public PKRtcEngineMode getPKRtcEngineMode() {
        return this.currentMode;
    }

    /**
     * Dispatches one task by its mode. Join tasks hand off to the channel flow and finish later.
     * Every other branch finishes the task through normanResultHandle, or through setMic or
     * setPlayout, which call it, before returning. Several branches read arguments from this.task,
     * which queneDidStart sets to the same object as the parameter.
     */
    public void runTask(PKAliRtcTask task) {
        JSONObject jsonObject = null;
        Object object = task.getArgs();
        PKSingDuleEngineMode pkSingDuleEngineMode = task.getMode();
        PKRtcEngineMode rtcEngineMode = PKRtcEngineHelp.modeFromSingDuleMode(pkSingDuleEngineMode);
        if (rtcEngineMode != PKRtcEngineMode.PKRtcEngineModeSingNone) {
            currentMode = rtcEngineMode;
        }
        // Talk arguments are optional. Without a JSONObject, isKtv keeps its previous value and
        // old3A stays false.
        if (rtcEngineMode == PKRtcEngineMode.PKRtcEngineModeTalk) {
            boolean old3A = false;
            jsonObject = (JSONObject) this.task.getArgs();
            if (jsonObject != null) {
                int ktv = jsonObject.optInt("ktv", 0);
                isKtv = ktv == 1;
                int oldVal = jsonObject.optInt("close_3A", 0);
                old3A = oldVal == 1;
                RLEngine.getInstance().setKtv(ktv);
            }
            PKPlayer.getInstance().setMode();
            // In KTV mode a live call is kept and only the channel id is fetched. Without a live
            // call a talk join is started, and the factory's talk reset is applied right after;
            // outside KTV only the join runs.
            if (isKtv) {
                if (mAliRtcEngine != null && mAliRtcEngine.isInCall()) {
                    PKRTCChannel.getInstance(null).getChannelId(old3A);
                } else {
                    joinTalkChannel(old3A);
                    PKAliRtcEngineFactory.resetTalk(mAliRtcEngine);
                }
            } else {
                joinTalkChannel(old3A);
            }
        } else if (rtcEngineMode == PKRtcEngineMode.PKRtcEngineModeSingSingToUser || rtcEngineMode == PKRtcEngineMode.PKRtcEngineModeSingSingToRobot
                || rtcEngineMode == PKRtcEngineMode.PKRtcEngineModeSingListenUser || rtcEngineMode == PKRtcEngineMode.PKRtcEngineModeSingListenRobot) {
            // Sing-side tasks must carry a JSONObject, because optInt is called on it without a
            // null check.
            jsonObject = (JSONObject) this.task.getArgs();
            int ktv = jsonObject.optInt("ktv", 0);
            isKtv = ktv == 1;
            RLEngine.getInstance().setKtv(ktv);
            joinSingChannel();
        } else if (rtcEngineMode == PKRtcEngineMode.PKRtcEngineModeLeavel) {
            leavelChannel();
            this.pkEngineState.setCurrentMode(rtcEngineMode);
            normanResultHandle(0, "");
        } else if (pkSingDuleEngineMode == PKSingDuleEngineMode.PKAliExtentionActionSendAudio) {
            int res = sendAudioData((BufferData) object);
            normanResultHandle(res, "");
        } else if (pkSingDuleEngineMode == PKSingDuleEngineMode.PKPlayerModeConfig) {
            try {
                PKRTCChannel.getInstance(null).getPlayConfig(false);
            } catch (Exception e) {
                ApiServiceImpl.getInstance().appLog("PKRTCChannel初始化异常----getPlayConfig", e.getMessage());
            }
            normanResultHandle(0, "");
        } else if (pkSingDuleEngineMode == PKSingDuleEngineMode.PKPlayerModeStop) {
            PKPlayer.getInstance().stopAudio();
            normanResultHandle(0, "");
        } else if (pkSingDuleEngineMode == PKSingDuleEngineMode.PKEngineEarback) {
            //设置耳返
            if (object != null && (boolean) object) {
                pkEngineState.setEarbackType(PKEarbackType.PKEarbackTypeOn);
            } else {
                pkEngineState.setEarbackType(PKEarbackType.PKEarbackTypeOff);
            }
            // The earback state is stored before PKPlayer.setEarback is called. A null or false
            // argument counts as off.
            PKPlayer.getInstance().setEarback();
            normanResultHandle(0, "");
        } else if (pkSingDuleEngineMode == PKSingDuleEngineMode.PKEngineMirc) {
            // The check uses pkEngineState's mode, which is set when a join completes, not
            // currentMode, which changes as soon as a task starts. Sing-to-robot and any other
            // mode finish with -1. The argument must be a non-null Boolean.
            if (pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeTalk ||
                    pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeSingSingToUser ||
                    pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeSingListenUser ||
                    pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeSingListenRobot) {
                setMic((boolean) object);
            } else {
                normanResultHandle(-1, "当前模式不支持修改");
            }
        } else if (pkSingDuleEngineMode == PKSingDuleEngineMode.PKEnginePlayout) {
            // Playout changes are accepted only after a talk join has completed.
            if (pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeTalk) {
                setPlayout((boolean) object);
            } else {
                normanResultHandle(-1, "当前模式不支持修改");
            }
        } else if (pkSingDuleEngineMode == PKSingDuleEngineMode.PKEffectPlayerState) {
            if (object != null && (boolean) object) {
                pkEngineState.setEffectPlayerType(PKEffectPlayerType.PKEffectPlayerTypeOn);
            } else {
                pkEngineState.setEffectPlayerType(PKEffectPlayerType.PKEffectPlayerTypeOff);
            }
            normanResultHandle(0, "");
        } else if (pkSingDuleEngineMode == PKSingDuleEngineMode.PKEffectPlayerPlay) {
            // With effects off, the play request is dropped but still reported as success.
            if (pkEngineState.getEffectPlayerType() == PKEffectPlayerType.PKEffectPlayerTypeOn) {
                PKPlayer.getInstance().playEffect((String) this.task.getArgs());
            }
            normanResultHandle(0, "");
        } else if (pkSingDuleEngineMode == PKSingDuleEngineMode.PKEffectPlayerPause) {
            PKPlayer.getInstance().pauseEffect();
            normanResultHandle(0, "");
        } else if (pkSingDuleEngineMode == PKSingDuleEngineMode.PKPlayerSendPositon) {
            try {
                // The argument must be a Map. An exception from PKRTCChannel is printed and
                // reported as -1.
                PKRTCChannel.getInstance(null).sendPlayPosition((Map<String, Object>) this.task.getArgs());
                normanResultHandle(0, "");
            } catch (Exception e) {
                e.printStackTrace();
                normanResultHandle(-1, "方法执行异常");
            }
        } else if (PKSingDuleEngineMode.PKPlayerSendFeq == pkSingDuleEngineMode) {
            try {
                PKRTCChannel.getInstance(null).sendPlayFeq((Map<String, Object>) this.task.getArgs());
                normanResultHandle(0, "");
            } catch (Exception e) {
                e.printStackTrace();
                normanResultHandle(-1, "方法执行异常");
            }
        } else if (PKSingDuleEngineMode.PKPlayerSendPositonToOther == pkSingDuleEngineMode) {
            // The long argument is sent as an 8-byte media extension message before success is
            // reported.
            sendAudioPosition((long) this.task.getArgs());
            normanResultHandle(0, "");
        } else if (PKSingDuleEngineMode.PKPlayerSwitchBg == pkSingDuleEngineMode) {
            // switchToBg and switchToSolo are accepted only in the two sing-to modes of the
            // completed join.
            if (pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeSingSingToUser || pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeSingSingToRobot) {
                PKPlayer.getInstance().switchToBg();
                normanResultHandle(0, "");
            } else {
                normanResultHandle(-1, "当前模式不支持修改");
            }
        } else if (PKSingDuleEngineMode.PKPlayerSwitchSolo == pkSingDuleEngineMode) {
            if (pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeSingSingToUser || pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeSingSingToRobot) {
                PKPlayer.getInstance().switchToSolo();
                normanResultHandle(0, "");
            } else {
                normanResultHandle(-1, "当前模式不支持修改");
            }
        } else if (PKSingDuleEngineMode.PKPlayerModePlay == pkSingDuleEngineMode) {
            Log.d("MethodMediaPlay", "222222");
            // Player-play tasks record their mode as currentSingMode before PKPlayer.setMode runs,
            // as the join paths do.
            currentSingMode = this.task.getMode();
            PKPlayer.getInstance().setMode();
            PKPlayer.getInstance().playConfig((JSONObject) this.task.getArgs());
            normanResultHandle(0, "");
        } else if (PKSingDuleEngineMode.PKPlayerModePause == pkSingDuleEngineMode) {
            PKPlayer.getInstance().pauseAudio();
            normanResultHandle(0, "");
        } else if (PKSingDuleEngineMode.PKPlayerModeResume == pkSingDuleEngineMode) {
            PKPlayer.getInstance().resumeAudio();
            normanResultHandle(0, "");
        } else if (PKSingDuleEngineMode.PKPlayerModeVoiceVolume == pkSingDuleEngineMode) {
            // The argument must be a boxed Double. It is stored in state before setSingVolume is
            // called without arguments.
            double valume = (double) this.task.getArgs();
            pkEngineState.setVoiceVolume(valume);
            PKPlayer.getInstance().setSingVolume();
            normanResultHandle(0, "");
        } else if (PKSingDuleEngineMode.PKPlayerModeBgVolume == pkSingDuleEngineMode) {
            double valume = (double) this.task.getArgs();
            pkEngineState.setBgVolume(valume);
            PKPlayer.getInstance().setSingVolume();
            normanResultHandle(0, "");
        }else if(pkSingDuleEngineMode==PKSingDuleEngineMode.PKAccompany){
            // The result data carries the updated accompaniment config as JSON.
            PKAliRtcAcommpany.getInstance().updateConfig((JSONObject) this.task.getArgs());
            normanResultHandle(0, "",PKAliRtcAcommpany.getInstance().config.acommpanyConfigTojson());
        } else {
            // Modes with no branch succeed with code 0 and do nothing.
            normanResultHandle(0, "");

        }
    }

    /**
     * Reuses the current call when the requested channelId equals lastChannelCode: the factory's
     * talk reset is applied, the mode is recorded and the task finishes at once. A null object or
     * a different id falls back to a full talk join, whose result comes through the join
     * callbacks. For example, with lastChannelCode "a", {"channelId":"a"} only resets, while
     * {"channelId":"b"} rejoins.
     */
    public void resetTalk(JSONObject object, boolean old3A) {
        boolean isSame = false;
        if (object != null) {
            String toChannelId = object.optString("channelId", "");
            isSame = lastChannelCode.equals(toChannelId);
        }
        if (isSame) {
            PKAliRtcEngineFactory.resetTalk(mAliRtcEngine);
            this.currentSingMode = this.task.getMode();
            PKPlayer.getInstance().setMode();
            handlerResult(0, "");
        } else {
            joinTalkChannel(old3A);
            PKAliRtcEngineFactory.resetTalk(mAliRtcEngine);
        }
    }

    /**
     * Uses the same channel check as resetTalk. On a match, the sing engine is reset and play
     * config is fetched before finishing; otherwise setSingChannel builds a new engine without
     * changing isTalk.
     */
    public void resetSing(JSONObject object, boolean old3A) {
        boolean isSame = false;
        if (object != null) {
            String toChannelId = object.optString("channelId", "");
            isSame = lastChannelCode.equals(toChannelId);
        }
        if (isSame) {

            PKAliRtcEngineFactory.resetSing(mAliRtcEngine);
            this.currentSingMode = this.task.getMode();
            PKPlayer.getInstance().setMode();
            try {
                PKRTCChannel.getInstance(null).getPlayConfig(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handlerResult(0, "");
        } else {
            setSingChannel(old3A);
        }
    }

    /**
     * Sends the task's long argument as a position but, unlike the queued
     * PKPlayerSendPositonToOther branch, never finishes the task.
     */
    public void sendPositonToOther(PKAliRtcTask task) {
        sendAudioPosition((long) task.getArgs());
    }

    /**
     * Forwards the task's Map argument to PKRTCChannel. Failures are only printed, and the task is
     * not finished.
     */
    public void sendPositon(PKAliRtcTask task) {
        try {
            PKRTCChannel.getInstance(null).sendPlayPosition((Map<String, Object>) task.getArgs());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAudio(JSONObject jsonObject) {
        PKPlayer.getInstance().startAudio(jsonObject);
    }

    /**
     * Encodes the position into 8 bytes with CommonUtil.int2Bytes and sends it as a media
     * extension message with 1 as the second argument.
     */
    public void sendAudioPosition(long position) {
        mAliRtcEngine.sendMediaExtensionMsg(CommonUtil.int2Bytes(position, 8), 1);
    }

    /**
     * Pushes the mixed microphone buffer to the engine as external audio. It returns 1 without
     * sending while in the background, while the completed mode is listen-user, or when there are
     * no mixed samples; otherwise it passes back the engine's return code.
     */
    public int sendAudioData(BufferData bufferData) {
        if (pkEngineState.isEnterBackground()) {
            return 1;
        }
        if (pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeSingListenUser) {
            return 1;
        }
        if (bufferData.getMixLength() > 0) {
            // Only the first getMixLength samples are converted. The sample count given to the
            // engine is half the byte length, so each sample counts as two bytes: a 960-byte array
            // is reported as 480 samples.
            byte[] datas = CommonUtil.intArray2Bytes(bufferData.getMixData(), (int) bufferData.getMixLength());
            return mAliRtcEngine.pushExternalAudioFrameRawData(datas, datas.length / 2, 0);
        }
        return 1;
    }

    /**
     * Does the same conversion and push, but without the background and mode checks.
     */
    public int sendAudioData(short[] data, long length) {
        byte[] datas = CommonUtil.intArray2Bytes(data, (int) length);
        return mAliRtcEngine.pushExternalAudioFrameRawData(datas, datas.length / 2, 0);
    }

    public int sendMediaExtensionMsg(byte[] datas, int channel) {
        return mAliRtcEngine.sendMediaExtensionMsg(datas, channel);
    }

    public PKSingDuleEngineMode getCurrentMode() {
        return this.currentSingMode;
    }

    /**
     * Sets engine playout and robot player volume together, to 100 or to 0. The robot volume
     * changes even if the engine call fails, but the talk playout state is updated only on a 0
     * return, and a failure message carries the engine code.
     */
    public void setPlayout(boolean talkPlay) {
        if (talkPlay) {//打开音量
            int res = mAliRtcEngine.setPlayoutVolume(100);
            PKPlayer.getInstance().setRobotValume(100);
            if (res == 0) {
                pkEngineState.setTalkPlayOutState(PKTalkPlayoutType.PKTalkPlayoutTypeOn);
                normanResultHandle(0, "");
            } else {
                String msg = "开启音量失败 code:" + res;
                normanResultHandle(-1, msg);
            }

        } else {//关闭音量
            int res = mAliRtcEngine.setPlayoutVolume(0);
            PKPlayer.getInstance().setRobotValume(0);
            if (res == 0) {
                pkEngineState.setTalkPlayOutState(PKTalkPlayoutType.PKTalkPlayoutTypeOff);
                normanResultHandle(0, "");
            } else {
                String msg = "关闭音量失败 code:" + res;
                normanResultHandle(-1, msg);
            }
        }
    }

    /**
     * To turn the mic on in sing-to-user or either listen mode, it first clears muting in default
     * mode and then calls muteLocalMic(true) in only-mic mode, reporting the second call's code;
     * in other modes it unmutes in only-mic mode. Turning the mic off mutes in all-audio mode.
     * micOn and the state change only on success, and the task is finished either way.
     */
    public void setMic(boolean isMic) {
        if (isMic) {
            int res = -1;
            if (pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeSingSingToUser
                    || pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeSingListenUser
                    || pkEngineState.getCurrentMode() == PKRtcEngineMode.PKRtcEngineModeSingListenRobot) {
                //先取消 所有的静音 再开麦
                mAliRtcEngine.muteLocalMic(false, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteAudioModeDefault);
                res = mAliRtcEngine.muteLocalMic(true, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteOnlyMicAudioMode);
            } else {
                res = mAliRtcEngine.muteLocalMic(false, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteOnlyMicAudioMode);
            }

            if (res == 0) {
                pkEngineState.setTalkMicState(PKTalkMicType.PKTalkMicTypeOn);
                this.micOn = true;
                normanResultHandle(0, "");
            } else {
                String msg = "开启麦克风失败 code:" + res;
                normanResultHandle(-1, msg);
            }
        } else {
            int res = mAliRtcEngine.muteLocalMic(true, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteAllAudioMode);
            if (res == 0) {
                pkEngineState.setTalkMicState(PKTalkMicType.PKTalkMicTypeOff);
                this.micOn = false;
                normanResultHandle(0, "");
            } else {
                String msg = "关闭麦克风失败 code:" + res;
                normanResultHandle(-1, msg);
            }
        }
    }

    /**
     * Starts or stops audio capture on the current engine, and does nothing before an engine
     * exists.
     */
    public void setRecord(boolean record) {
        if (mAliRtcEngine == null) {
            return;
        }
        if (record) {
            mAliRtcEngine.startAudioCapture();
        } else {
            mAliRtcEngine.stopAudioCapture();
        }
    }

    /**
     * Only stops audio capture; the engine field is left as it is.
     */
    public void destorAlirtc() {
        if (mAliRtcEngine == null) {
            return;
        }
        mAliRtcEngine.stopAudioCapture();
    }


    public AliRtcEngine getAliRtcEngine() {
        return this.mAliRtcEngine;
    }

    /**
     * Join callback entry point: elapsed is ignored, and the result code and channel go to
     * joinChannelCall.
     */
    public void onJoinChannelResult(int result, String channel, int elapsed) {
        joinChannelCall(result, channel);
    }

    public void onOccurError(int error, String msg) {

    }

    /**
     * Completes the pending join task. The task's mode is recorded and PKPlayer is set up.
     * Sing-to-user, sing-to-robot and listen-robot fetch play config, and every other mode stops
     * the player. handlerResult then finishes the task with the engine's result code and the
     * channel as message, which restarts the queue. An exception in these steps still ends in
     * handlerResult and is uploaded to the log.
     */
    void joinChannelCall(int result, String channel) {
        try {
            this.currentSingMode = this.task.getMode();
            PKPlayer.getInstance().setMode();
            PKRtcEngineMode engineMode = PKRtcEngineHelp.modeFromSingDuleMode(this.currentSingMode);
            if (engineMode == PKRtcEngineMode.PKRtcEngineModeSingSingToUser
                    || engineMode == PKRtcEngineMode.PKRtcEngineModeSingSingToRobot
                    || engineMode == PKRtcEngineMode.PKRtcEngineModeSingListenRobot) {
                try {
                    PKRTCChannel.getInstance(null).getPlayConfig(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PKPlayer.getInstance().stopAudio();
            }
            handlerResult(result, channel);
        } catch (Exception e) {
            handlerResult(result, channel);
            ApiServiceImpl.getInstance().uploadLog("onJoinChannelResult", e.getMessage());

        }

    }

    /**
     * Finisher for join-type tasks. It stores the engine mode mapped from currentSingMode as the
     * completed mode, which later gates mic, playout and switch commands, then finishes the task
     * and resumes the queue. An empty message is left unset.
     */
    private void handlerResult(int result, String msg) {
        PKRtcEngineMode engineMode = PKRtcEngineHelp.modeFromSingDuleMode(this.currentSingMode);
        this.pkEngineState.setCurrentMode(engineMode);
        RtcResult<Object> rtcResult = new RtcResult<>();
        rtcResult.setCode(result);
        if (!TextUtils.isEmpty(msg)) {
            rtcResult.setMsg(msg);
        }
        this.task.finished(rtcResult);
        this.queneDidStart();
    }

    /**
     * Works like handlerResult but leaves the completed mode unchanged, for failures that occur
     * before any join.
     */
    private void handlerResultException(int result, String msg) {
        RtcResult<Object> rtcResult = new RtcResult<>();
        rtcResult.setCode(result);
        if (!TextUtils.isEmpty(msg)) {
            rtcResult.setMsg(msg);
        }
        this.task.finished(rtcResult);
        this.queneDidStart();
    }

    /**
     * Finisher for tasks run inside queneDidStart's loop. It attaches the data and does not touch
     * the queue, because the loop pops the next task itself.
     */
    private void normanResultHandle(int result, String msg, Object object) {
        RtcResult<Object> rtcResult = new RtcResult<>();
        rtcResult.setData(object);
        rtcResult.setCode(result);
        if (!TextUtils.isEmpty(msg)) {
            rtcResult.setMsg(msg);
        }
        this.task.finished(rtcResult);
    }

    /**
     * Same as the three-argument form, without data.
     */
    private void normanResultHandle(int result, String msg) {
        RtcResult<Object> rtcResult = new RtcResult<>();
        rtcResult.setCode(result);
        if (!TextUtils.isEmpty(msg)) {
            rtcResult.setMsg(msg);
        }
        this.task.finished(rtcResult);
    }

    /**
     * Converts the auth JSON into AliRtcAuthInfo. A top-level code of 10086 yields an info with
     * only appId set to "10086", which joinChannelAUth completes without an RTC join. Otherwise
     * the JSON goes through AliRtcAuthEntity field by field, and its single server URL becomes a
     * one-element gslb array. A parse exception is logged and returns null.
     */
    public AliRtcAuthInfo dictToAUth(JSONObject objects) {
        int code = objects.optInt("code");
        if (code == 10086) {
            AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
            authInfo.appId = "10086";
            return authInfo;
        }
        try {
            Type type = new TypeToken<AliRtcAuthEntity>() {
            }.getType();
            AliRtcAuthEntity entity = new Gson().fromJson(objects.toString(), type);
            AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
            authInfo.appId = entity.getApp_id();
            authInfo.userId = entity.getUser_id();
            authInfo.channelId = entity.getChannel_id();
            authInfo.nonce = entity.getNonce();
            authInfo.token = entity.getToken();
            authInfo.timestamp = entity.getTime_stamp();
            String gslb = entity.getServer_url();
            authInfo.gslb = new String[]{gslb};
            return authInfo;
        } catch (Exception e) {
            e.printStackTrace();
            ApiServiceImpl.getInstance().uploadLog("dictToAUth", e.getMessage());
        }

        return null;
    }

    /**
     * Needs an engine created by a prior join.
     */
    public void requestAudioFocus() {
        mAliRtcEngine.requestAudioFocus();
    }

    /**
     * Starts a new ramp toward volume. Any running timer is cancelled, then setupVolumeTimer takes
     * the first step at once and starts a new timer if the target has not been reached.
     */
    public void setNowVolume(int volume) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setupVolumeTimer(volume);
    }

    /**
     * The timer of the running volume ramp, or null when none is running. It is cancelled and
     * cleared when the target is reached or the mode is not listen.
     */
    private Timer timer;

    /**
     * Each 10 ms tick posts setupVolumeTimer to the UI thread, so the ticks do not run on the
     * timer thread. The target stays fixed for the whole life of the timer.
     */
    private void setTimer(int toVal) {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PKAliRtcEngine.getInstance().setupVolumeTimer(toVal);
                    }
                });
            }
        };
        timer.schedule(task, 0, 10); // 10ms间隔循环，直到cancel被调用
    }

    /**
     * Ramps the playout volume toward the target in steps of 5, only in listen-user and
     * listen-robot modes; other modes just store the target and stop a ramp in progress. Each
     * step is clamped at the target. For example, going from 20 to 32 gives 25, 30, 32, and on the next tick the values are
     * equal, so the timer is cancelled.
     */
    public void setupVolumeTimer(int volume) {
        AliRtcEngine engine = PKAliRtcEngine.getInstance().getAliRtcEngine();
        if (currentMode != PKRtcEngineMode.PKRtcEngineModeSingListenUser && currentMode != PKRtcEngineMode.PKRtcEngineModeSingListenRobot) {
            pkEngineState.setNowVolume(volume);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            return;
        }
        if (engine == PKAliRtcEngine.getInstance().getAliRtcEngine()) {
            if (pkEngineState.getNowVolume() == volume) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                return;
            } else if (volume > pkEngineState.getNowVolume()) {
                pkEngineState.setNowVolume(pkEngineState.getNowVolume() + 5);
                if (volume < pkEngineState.getNowVolume()) {
                    pkEngineState.setNowVolume(volume);
                }
            } else if (volume < pkEngineState.getNowVolume()) {
                pkEngineState.setNowVolume(pkEngineState.getNowVolume() - 5);
                if (volume > pkEngineState.getNowVolume()) {
                    pkEngineState.setNowVolume(volume);
                }
            }
            // The timer is created only on the first step, and later ticks reuse it. Because the
            // step above has already been taken, the first change happens without waiting 10 ms.
            if (timer == null) {
                setTimer(volume);
            }
            // Each step goes to both engine playout and the robot player, so the two stay at the
            // same level.
            engine.setPlayoutVolume(pkEngineState.getNowVolume());
            PKPlayer.getInstance().setRobotValume(pkEngineState.getNowVolume());
        } else {
            pkEngineState.setNowVolume(volume);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * In KTV mode the background flag is cleared and the mic is left alone. Otherwise the flag
     * makes sendAudioData drop frames, the current mic state is saved, and a mic-off task with an
     * empty callback is queued. That task takes effect only if the completed mode accepts mic
     * changes.
     */
    public void enterBackground() {
        if (PKAliRtcEngine.getInstance().isKtv()) {
            this.pkEngineState.setEnterBackground(false);
            return;
        }
        this.pkEngineState.setEnterBackground(true);
        this.lastMicOn = this.micOn;
        PKAliRtcTask pkAliRtcTask = new PKAliRtcTask("", PKSingDuleEngineMode.PKEngineMirc, false);
        pkAliRtcTask.setFinishedCallback(new PKAliRtcTask.FinishedCallback() {
            @Override
            public void onFinishedCallback(String code, PKSingDuleEngineMode mode, RtcResult result) {
            }
        });
        PKTaskQueue.getInstance().push(pkAliRtcTask);
    }

    /**
     * Clears the background flag and, outside KTV mode, queues a mic task restoring lastMicOn as
     * last saved by enterBackground or setLastMicOn; if it was never set, the queued task turns
     * the mic off.
     */
    public void enterForground() {
        if (PKAliRtcEngine.getInstance().isKtv()) {
            this.pkEngineState.setEnterBackground(false);
            return;
        }
        this.pkEngineState.setEnterBackground(false);
        PKAliRtcTask pkAliRtcTask = new PKAliRtcTask("", PKSingDuleEngineMode.PKEngineMirc, this.lastMicOn);
        pkAliRtcTask.setFinishedCallback(new PKAliRtcTask.FinishedCallback() {
            @Override
            public void onFinishedCallback(String code, PKSingDuleEngineMode mode, RtcResult result) {
            }
        });
        PKTaskQueue.getInstance().push(pkAliRtcTask);
    }

    public boolean isMicOn() {
        return micOn;
    }

    public void setMicOn(boolean micOn) {
        this.micOn = micOn;
    }
}
