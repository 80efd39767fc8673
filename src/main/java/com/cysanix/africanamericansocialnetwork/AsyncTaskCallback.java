package com.cysanix.africanamericansocialnetwork;

/**
 * <p/>
 * Interface used by asynchronous tasks to update their activities.
 * <p/>
 * Meant to call AsyncTask methods from inside the asynchronous task.
 */
public interface AsyncTaskCallback {
    /**
     * Receives the task's String result once it finishes.
     */
    void onTaskCompleted(String result);
}
