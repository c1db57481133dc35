// Stand-in for Play Core's TaskExecutors (Play Core is not served by any registry here): the
// main-thread executor.
package a.c.b.c.a.h;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class d {
    public static final Executor a = runnable -> new Handler(Looper.getMainLooper()).post(runnable);
}
