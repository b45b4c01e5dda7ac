package com.elronia.holyquranhd;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Downloads each entry of the first list in turn. Each array is read as [0] file base name, [1]
 * name shown in the dialog, [2] reciter subfolder, [3] source URL. mProgressDialog and context
 * must be set before execute().
 */
public class DownloadFile extends AsyncTask<List<String[]>, Integer, String> {

	public ProgressDialog mProgressDialog;
	volatile Context context;
	volatile Boolean running = true;
	volatile Boolean isCompleted = false;
	volatile String surahName;
	volatile String filePath;

	@Override
	protected String doInBackground(List<String[]>... surahList) {
		try {

			for (String[] surah : surahList[0]) {

				surahName = surah[1];

				URL url = new URL(surah[3]);
				URLConnection connection = url.openConnection();
				connection.connect();

				int fileLength = connection.getContentLength();
				// Progress is counted in KiB so that max and progress use the same unit; for
				// example, 3,145,728 bytes gives a max of 3072.
				mProgressDialog.setMax(fileLength / 1024);

				InputStream input = new BufferedInputStream(url.openStream());

				File folder = new File(Environment.getExternalStorageDirectory()
						+ "/Holy Quran (HD)");
				if (!folder.exists()) {
					folder.mkdir(); // create folder
				}

				File reciterfolder = new File(folder.getAbsolutePath() + "/"
						+ surah[2]);
				if (!reciterfolder.exists()) {
					reciterfolder.mkdir(); // create folder inside the previous
											// one
				}

				// The file is written with a .temp suffix and renamed to .mp3 only after the
				// streams close. An exception skips the rename and leaves the .temp file.
				filePath = reciterfolder.getAbsolutePath() + "/" + surah[0]
						+ ".temp";

				OutputStream output = new FileOutputStream(filePath);
				byte[] data = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					publishProgress((int) total / 1024);
					output.write(data, 0, count);
					// Checked after each chunk is written. isCancelled() is true as soon as
					// cancel() is called, while onCancelled only runs after this method returns.
					if (isCancelled()) {
						break;
					}
				}
				output.flush();
				output.close();
				input.close();
				// A cancelled download stops here and leaves no partial file behind.
				if (isCancelled()) {
					new File(filePath).delete();
					return null;
				}
				new File(filePath).renameTo(new File(filePath.replace(".temp",
						".mp3")));
			}
			isCompleted = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMessage(context.getResources().getString(
				R.string.StartDownload));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.show();

		isCompleted = false;
		running = true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mProgressDialog.setMessage(context.getResources().getString(
				R.string.Downloading) + " " + surahName);
		mProgressDialog.setProgress(values[0]);

		// A progress update handled after the last file is saved shows the completion message
		// at once.
		if (isCompleted)
			mProgressDialog.setMessage(context.getResources().getString(
					R.string.DownloadComplete));

	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread once every file is saved, or after the first failure.
		mProgressDialog.setMessage(context.getResources().getString(
				isCompleted ? R.string.DownloadComplete : R.string.DownloadFailed));
	}

	@Override
	protected void onCancelled() {
		running = false;
	}

}
