// Stand-in for play-services-tasks: a Task that is already complete, with its
// result, when made. Completion listeners are run on the main looper
// when there is one, otherwise at once.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    private Task(TResult result) {
        this.result = result;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            listener.onComplete(this);
        } else {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Task.this);
                }
            });
        }
        return this;
    }
}
