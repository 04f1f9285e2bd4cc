package com.wellaren.util;

import android.os.AsyncTask;

/**
 * A background task: doInBackground() runs on the one background thread, tasks one after another
 * in the order they were started; onPreExecute() and onPostExecute() run on the main thread.
 */
public abstract class AppAsyncTask {
	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	public volatile TaskStatus status = TaskStatus.PENDING;

	protected abstract Object doInBackground();

	protected abstract void onPreExecute();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	public final void execute(Void... params) {
		status = TaskStatus.RUNNING;
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				AppAsyncTask.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... voids) {
				return AppAsyncTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(Object result) {
				AppAsyncTask.this.onPostExecute(result);
				status = TaskStatus.FINISHED;
			}

			@Override
			protected void onCancelled() {
				AppAsyncTask.this.onCancelled();
				status = TaskStatus.FINISHED;
			}
		}.execute(params);
	}
}
