// Stand-in for the OPPO push SDK's HeytapPushManager (not served on Maven Central): it only records,
// in the log, that the push service was initialised.
package com.heytap.msp.push;

import android.content.Context;
import android.util.Log;

public class HeytapPushManager {

    public static void init(Context context, boolean debug) {
        Log.i("HeytapPushManager", "init " + context.getPackageName() + " debug=" + debug);
    }
}
