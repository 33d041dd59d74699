/*
 * Throttles repeated actions to at most one per diffTime milliseconds. getActionAble accepts the
 * first call, and any call made more than diffTime after the last accepted one. When it accepts,
 * it moves the count of success() calls since the previous acceptance into successTimes. save
 * restarts the window without counting.
 */
package com.belvilor.gsgz.pkrtc.common;

/**
 * 避免短时间内在做按钮或其他的连续点击操作的工具类
 */

public class PKDiffTimeUtil {
    private long diffTime = 0l;
    private long lastTime = 0l;
    public int successTimes = 0;
    private int currentSuccessTimes = 0;

    /**
     * @param diffTime 毫秒
     */
    public PKDiffTimeUtil(long diffTime) {
        this.diffTime = diffTime;
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }

    public boolean getActionAble() {
        if (lastTime == 0l) {
            lastTime = currentTime();
            successTimes = currentSuccessTimes;
            currentSuccessTimes = 0;
            return true;
        }
        // Example: with diffTime 500 and the last acceptance at 1000, a call at 1500 is refused
        // because the test is strict. A call at 1501 is accepted.
        if (currentTime() - lastTime > diffTime) {
            lastTime = currentTime();
            successTimes = currentSuccessTimes;
            currentSuccessTimes = 0;
            return true;
        }
        return false;
    }

    public void success() {
        currentSuccessTimes++;
    }

    public boolean getValidity() {
        if (lastTime == 0l) {
            return false;
        }
        // Returns false before the first acceptance or save. After that it is true only while
        // strictly less than diffTime has passed.
        return currentTime() - lastTime < diffTime;
    }

    public void save() {
        this.lastTime = currentTime();
    }
}
