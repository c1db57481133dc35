// Stand-in for Play Core's Task (Play Core is not served by any registry here; the app never names
// this type): a finished task that hands its result to a success listener.
package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

public class Task {
    private final Object result;

    public Task(Object result) {
        this.result = result;
    }

    /** addOnSuccessListener */
    public Task b(Executor executor, a.c.b.c.a.h.b listener) {
        executor.execute(() -> listener.b(result));
        return this;
    }
}
