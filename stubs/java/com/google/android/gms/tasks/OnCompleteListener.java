// Stand-in for play-services-tasks: told when a Task has completed.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnCompleteListener<T> {

    void onComplete(@NonNull Task<T> task);
}
