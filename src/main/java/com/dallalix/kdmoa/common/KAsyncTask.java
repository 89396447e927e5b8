package com.dallalix.kdmoa.common;

import android.os.AsyncTask;

/**
 * The app's background task, run by an android.os.AsyncTask. Screens override onPreExecute,
 * doInBackground and onPostExecute; execute returns the task itself, so it can be kept to cancel
 * it later.
 */
public abstract class KAsyncTask<P, Pr, R> {

	private final AsyncTask<P, Pr, R> task = new AsyncTask<P, Pr, R>() {
		@Override
		protected void onPreExecute() {
			KAsyncTask.this.onPreExecute();
		}

		@Override
		@SuppressWarnings("unchecked")
		protected R doInBackground(P... params) {
			return KAsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(R result) {
			KAsyncTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled(R result) {
			KAsyncTask.this.onCancelled(result);
		}
	};

	/** Runs on the main thread before doInBackground. */
	protected void onPreExecute() {
	}

	protected abstract R doInBackground(P... params);

	/** Runs on the main thread with doInBackground's result, unless the task was cancelled. */
	protected void onPostExecute(R result) {
	}

	/** Runs on the main thread instead of onPostExecute when the task was cancelled. */
	protected void onCancelled(R result) {
	}

	@SuppressWarnings("unchecked")
	public final KAsyncTask<P, Pr, R> execute(P... params) {
		task.execute(params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return task.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return task.isCancelled();
	}
}
