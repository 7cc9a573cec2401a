package com.galvelio.diniya16;

import android.os.AsyncTask;

/**
 * Base of the track-info loaders. A subclass hands its result to its callback in onPostExecute,
 * so a cancelled task calls no callback.
 */
public abstract class InfoTask<P, R> extends AsyncTask<P, Void, R> {
}
