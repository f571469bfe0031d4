/*
 * Stand-in for Play services' complete-listener of a Task (see README).
 */
package com.cgrace.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
