package com.cynomex.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Collects this process's log (logcat -d) into a file for the feedback mail. The work runs on a
 * background thread and the calling activity hears back on the main thread, through onResult with
 * the file or onLogTaskError with the reason.
 */
public class IQLogCollector {

	public interface LogCatCallback {
		void onLogTaskError(String message);

		void onResult(File file);
	}

	private Activity activity;
	private LogCatCallback callback;

	/**
	 * The activity must implement LogCatCallback; it also gives the folder for the file.
	 */
	public IQLogCollector(Activity activity) {
		this.activity = activity;
		this.callback = (LogCatCallback) activity;
	}

	/**
	 * A new task on every call, so one collector can be reused for later feedback rounds.
	 */
	public void startTask() {
		new CollectTask().execute();
	}

	private class CollectTask extends AsyncTask<Void, Void, File> {

		private String error;

		@Override
		protected File doInBackground(Void... params) {
			// External cache first, else the cache; the file provider hands either to the mail app.
			File dir = activity.getExternalCacheDir();
			if (dir == null)
				dir = activity.getCacheDir();
			File file = new File(dir, "radiopup_log.txt");
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(("radioPup log, " + new Date() + ", process " + Process.myPid() + "\n\n").getBytes());
				try {
					java.lang.Process logcat = new ProcessBuilder("logcat", "-d", "-v", "time",
							"--pid=" + Process.myPid()).redirectErrorStream(true).start();
					InputStream in = logcat.getInputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					in.close();
					logcat.waitFor();
				} catch (IOException e) {
					// No logcat on this system: the file keeps what could be had.
					out.write(("logcat not available: " + e.getMessage() + "\n").getBytes());
				}
				return file;
			} catch (Exception e) {
				error = (e.getMessage() != null) ? e.getMessage() : e.toString();
				return null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}

		@Override
		protected void onPostExecute(File result) {
			if (result != null)
				callback.onResult(result);
			else
				callback.onLogTaskError(error);
		}
	}
}
