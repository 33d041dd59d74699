/*
 * Only logs a debug line once, when the class is first initialized.
 */
package com.belvilor.gsgz.pkrtc.common;

import android.util.Log;

//初始化
public class PKUtils {

    static {
        Log.d("PKUtils", "---执行静态代码块--->");
    }

}
