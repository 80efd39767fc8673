package com.cysanix.africanamericansocialnetwork;

import org.json.JSONObject;

/**
 * <p/>
 * Interface used by asynchronous tasks to update their activities.
 * <p/>
 * Meant to call AsyncTask methods from inside the asynchronous task.
 */
public interface AsyncTaskJsonCallback {
    /**
     * Takes a JSON object and returns one; the method shares the interface's name.
     */
    public JSONObject AsyncTaskJsonCallback(JSONObject jobj);
}
