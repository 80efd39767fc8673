package com.cysanix.africanamericansocialnetwork;

/**
 * <p/>
 * Interface used by asynchronous tasks to update their activities.
 * <p/>
 * Meant to call AsyncTask methods from inside the asynchronous task.
 */
public interface AsyncCallback {
    /**
     * Takes a URL string and returns a String result.
     */
    String run(String urlstring);
}
