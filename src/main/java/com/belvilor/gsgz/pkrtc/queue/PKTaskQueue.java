/*
 * Singleton FIFO of PKAliRtcTask objects for the engine. push appends under the instance lock and
 * calls PKAliRtcEngine.queneDidStart on the first push after the finished flag is set. The
 * consumer pops tasks and calls setFinishedOnce(true) to arm the next start. removeTasksFromMode
 * drops all pending tasks of one mode.
 */
package com.belvilor.gsgz.pkrtc.queue;

import com.belvilor.gsgz.pkrtc.PKAliRtcEngine;
import com.belvilor.gsgz.pkrtc.enums.PKSingDuleEngineMode;

import java.util.LinkedList;

/**
 * 任务队列
 */

public class PKTaskQueue {

    private LinkedList<PKAliRtcTask> pkAliRtcTasks = new LinkedList<>();

    //用来判断是否完成一次消息队列
    private boolean isFinishedOnce = true;

    private static class Singleton {
        private static PKTaskQueue instance = new PKTaskQueue();
    }

    private PKTaskQueue() {

    }

    public static PKTaskQueue getInstance() {
        return Singleton.instance;
    }

    public void push(PKAliRtcTask result) {
        synchronized (this) {
            pkAliRtcTasks.offer(result);

            // This flips the flag before notifying, so pushes made while the queue is running do
            // not start it again.
            if (isFinishedOnce) {
                isFinishedOnce = false;
                PKAliRtcEngine.getInstance().queneDidStart();
            }
        }
    }

    public PKAliRtcTask pop() {
        synchronized (this) {
            // Returns null when no task is pending.
            return pkAliRtcTasks.isEmpty() ? null : pkAliRtcTasks.pop();
        }
    }

    public int getSize() {
        return pkAliRtcTasks.size();
    }

    public boolean isEmpty() {
        return pkAliRtcTasks.isEmpty();
    }

    public boolean isFinishedOnce() {
        return isFinishedOnce;
    }


    public void setFinishedOnce(boolean isFinishedOnce) {
        synchronized (this) {
            this.isFinishedOnce = isFinishedOnce;
        }
    }

    /**
     * Holds the lock for the whole scan so pushes and pops cannot shift indexes midway. Because
     * the lock is reentrant, the call to getSize inside it is fine.
     */
    public void removeTasksFromMode(PKSingDuleEngineMode mode) {
        synchronized (this) {
            int size = getSize();
            // 从后往前遍历，删除元素时不影响未遍历的下标
            for (int i = size - 1; i >= 0; i--) {
                PKAliRtcTask pkAliRtcTask = pkAliRtcTasks.get(i);
                if (pkAliRtcTask.getMode() == mode) {
                    // Example: with modes [A, B, A] and A removed, i=2 goes, i=1 stays and i=0
                    // goes, leaving [B]. Each get(i) on a LinkedList walks the list.
                    pkAliRtcTasks.remove(i);
                }
            }
        }
    }
}
