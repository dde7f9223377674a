// Stand-in for the IM kit (io.rong.*), which can't be had here: logs through android.util.Log.
package io.rong.common;

import android.util.Log;

public class RLog {
    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
