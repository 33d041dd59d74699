/*
 * Holds one queued engine operation: an id, an engine mode and untyped arguments. It reports its
 * result to an optional callback no more than once.
 */
package com.belvilor.gsgz.pkrtc.queue;

import com.belvilor.gsgz.pkrtc.common.RtcResult;
import com.belvilor.gsgz.pkrtc.enums.PKSingDuleEngineMode;

public class PKAliRtcTask {

    private String taskId;
    private Object args;
    private PKSingDuleEngineMode mode;
    private FinishedCallback finishedCallback;
    /**
     * Guards finished() so the callback fires no more than once.
     */
    private boolean isFinished = false;


    public PKAliRtcTask(String taskId, PKSingDuleEngineMode mode, Object args) {
        this.taskId = taskId;
        this.args = args;
        this.mode = mode;
    }

    public void setFinishedCallback(FinishedCallback finishedCallback) {
        this.finishedCallback = finishedCallback;
    }

    public PKSingDuleEngineMode getMode() {
        return mode;
    }

    public void setMode(PKSingDuleEngineMode mode) {
        this.mode = mode;
    }

    public Object getArgs() {
        return args;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Setting this true stops the callback from ever firing. Setting it false lets finished()
     * report again.
     */
    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    /**
     * Any call after the first is ignored. With no callback set, the task is only marked finished.
     */
    public void finished(RtcResult rtcResult) {
        if (isFinished) {
            return;
        }
        isFinished = true;
        if (finishedCallback != null) {
            finishedCallback.onFinishedCallback(taskId, mode, rtcResult);
        }
    }

    public interface FinishedCallback {
        void onFinishedCallback(String taskId, PKSingDuleEngineMode mode, RtcResult rtcResult);
    }
}
