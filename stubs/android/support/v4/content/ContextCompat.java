/*
 * Stand-in for ContextCompat of the later support libraries (support-v4 r7 has no such class):
 * checkSelfPermission answers what the context's own permission check answers.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    /**
     * A null permission is not rejected here, unlike the support library, which throws
     * IllegalArgumentException.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
