/*
 * Downloads queued URLs one at a time, taking them from the shared Constants.DOWNLOAD_URL_LIST. A
 * worker thread streams each file to qianshi/media/<name>.temp on external storage, then starts
 * EncodeVideo to write <name>.qs through Mp4Maker.encode and pass the name to
 * MediaUtil.deleteMediaFile. Progress, completion and errors are posted to handler, which updates
 * the static Constants fields. For completion or error, handler starts a thread for the next URL,
 * or stops the service when the list is empty.
 */
package com.nortemex.download;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.des.Mp4Maker;
import com.nortemex.util.FileUtils;
import com.nortemex.util.MediaUtil;
import com.nortemex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StartDownloadService extends Service {

	/**
	 * Last percent reported by a case 1 message; it is also copied to Constants.DownloadProcess.
	 */
	public static int loading_process;
	private String nowUrl;

	@Override
	public void onCreate() {
		super.onCreate();

		// Starts the chain only when URLs are queued; later files are started from handler after
		// each completion or error, so downloads run one after another.
		if (!isEmptyFormUrlList()) {
			new Thread() {
				public void run() {
					String url = getUrl();
					loadFile(url);
				}
			}.start();
		}
	}

	public void loadFile(String url) {

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			float length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				if (FileUtils.checkSaveLocationExists()) {
					File mediaDir = new File(Environment.getExternalStorageDirectory() + "/qianshi/media");
					// 如果目录不中存在，创建这个目录
					if (!mediaDir.exists())
						mediaDir.mkdirs();
					File file = new File(Environment.getExternalStorageDirectory() + "/qianshi/media", Utils.getFileNameFromUrl(url) + ".temp");

					Log.i("urlName", Utils.getFileNameFromUrl(url) + ".temp");

					fileOutputStream = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int len = -1;
					float count = 0f;
					while ((len = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, len);
						count += len;
						// Percent of content length so far, e.g. 1024 of 2048 bytes gives 50; an
						// unknown length reported as negative yields 0.
						sendMsg(1, length > 0 ? (int) (count * 100 / length) : 0);
					}
				} else {
					// 在主线程提示，并按出错处理
					Message msg = handler.obtainMessage(-1);
					msg.getData().putString("error", "没有SD卡");
					handler.sendMessage(msg);
					return;
				}
			}

			// Encoding runs asynchronously, so the completion message below is sent without
			// waiting for it.
			new EncodeVideo(Environment.getExternalStorageDirectory()
					+ "/qianshi/media/" + Utils.getFileNameFromUrl(url)
					+ ".temp", Environment.getExternalStorageDirectory()
					+ "/qianshi/media/" + Utils.getFileNameFromUrl(url) + ".qs")
					.execute();
			Constants.CompetedCount.incrementAndGet(); // 先计数，下一个任务出错时才知道排在它前面的有几个
			sendMsg(2, 0); // 通知完成

			if (fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		}

		catch (Exception e) {
			// Any exception becomes a -1 message without an error string, so the toast falls back
			// to its default text.
			sendMsg(-1, 0);

		}

	}
	class EncodeVideo extends AsyncTask<Void, Void, Integer> {

		private String oldPath;
		private String targetPath;

		public EncodeVideo(String oldPath, String targetPath) {
			this.oldPath = oldPath;
			this.targetPath = targetPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Mp4Maker.encode(oldPath, targetPath);
			} catch (Exception e) {
				e.printStackTrace();
				File srcFile = new File(oldPath);
				if (srcFile.exists()) {
					// On encode failure the .temp source is removed; onPostExecute still runs
					// afterwards.
					srcFile.delete();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			Log.i("加密", "成功");
			MediaUtil.deleteMediaFile(Utils.getFileNameFromUrl(oldPath));
			Log.i("删除", "成功");

		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					// A progress update only records the value and never starts another download.
					loading_process = msg.arg1;
					Constants.DownloadProcess = loading_process;
					break;
				case 2:
					if (!isEmptyFormUrlList()) { // 不为空

						new Thread() {
							public void run() {
								String url = getUrl();
								loadFile(url);
							};
						}.start();

					} else {

						Toast.makeText(StartDownloadService.this, "全部下载完成！", Toast.LENGTH_LONG).show();
						Constants.ISDOWNLOADING = false; // 注意这里也是置为false
						Constants.ISALLCOMPETED = true;

						StartDownloadService.this.stopSelf();
					}

					break;

				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(StartDownloadService.this, error == null ? "出错" : error, Toast.LENGTH_LONG).show();
					// 出错的任务不再计数；TempBeans中排在它前面的是已完成、尚未记录的任务
					if (Constants.TempBeans.size() > Constants.CompetedCount.get()) {
						// Removes the entry at index CompetedCount, e.g. with 2 completed and 5
						// entries the third is dropped as the failed one.
						Constants.TempBeans.remove(Constants.CompetedCount.get());
						Constants.DownloadCount--;
					}
					if (!isEmptyFormUrlList()) {
						new Thread() {
							public void run() {
								String url = getUrl();
								loadFile(url);
							};
						}.start();
					} else {
						// ISALLCOMPETED is left unchanged here, unlike the completion branch.
						Constants.ISDOWNLOADING = false;
						StartDownloadService.this.stopSelf();
					}
					break;
				}

			}
			super.handleMessage(msg);
		}
	};

	private void sendMsg(int what, int arg1) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	public String getUrl() {
		String url = null;
		// Pops the head of the shared list; returns null when it is empty.
		if (Constants.DOWNLOAD_URL_LIST.size() != 0) {
			url = Constants.DOWNLOAD_URL_LIST.get(0);
			nowUrl = url;
			Constants.DOWNLOAD_URL_LIST.remove(0);
		}
		return url;
	}

	public boolean isEmptyFormUrlList() {
		return Constants.DOWNLOAD_URL_LIST.size() == 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
