// Stand-in for play-services-tasks: a Task that is already complete when made,
// with a result or a failure. Completion listeners are run on the main looper
// when there is one, otherwise at once.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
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

    @Override
    public String toString() {
        return isSuccessful() ? "Task{result=" + result + "}" : "Task{exception=" + exception + "}";
    }
}
