// Stand-in for the Alibaba real-time voice SDK's thread helper (org.webrtc.ali.ThreadUtils):
// runs a task on the main thread, at once when already there, else posted.
package org.webrtc.ali;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
