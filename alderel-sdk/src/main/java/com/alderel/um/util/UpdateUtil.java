/*
 * Shows a progress dialog, downloads from the URL in the app's alderel_update_url string resource
 * on a worker thread, and writes it to the app's external files directory. Back on the main thread
 * it dismisses the dialog, launches the installer only when the download finished without cancel
 * or error, and then notifies. mCancelUpdate is set by the dialog's button on the main thread and
 * read by the download loop, hence volatile.
 */
package com.alderel.um.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.alderel.um.dao.AlderelUMDao;
import com.alderel.um.dao.MResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载证书应用的安装包并交给系统安装器；下载结束、失败或取消时都通知 AlderelUMDao.sLock
 */
public class UpdateUtil {
	private static final String APK_NAME = "umandroid.apk";

	private Activity mContext;
	private Dialog mDownloadDialog;
	private ProgressBar mProgress;
	private volatile boolean mCancelUpdate = false;

	public UpdateUtil(Activity context) {
		mContext = context;
	}

	public void showProgressBar() {
		View v = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "softupdate_progress"), null);
		mProgress = (ProgressBar) v.findViewById(MResource.getIdByName(mContext, "id", "update_progress"));
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle("正在下载")
				.setView(v)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCancelUpdate = true;
					}
				}).create();
		mDownloadDialog.show();
		new Thread() {
			@Override
			public void run() {
				downloadApk();
			}
		}.start();
	}

	private void downloadApk() {
		File apkFile = null;
		try {
			// 下载地址是应用的设置
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "alderel_update_url"));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int length = conn.getContentLength();
			File file = new File(mContext.getExternalFilesDir(null), APK_NAME);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int count = 0, numread;
			// The cancel flag is checked before each read, so a cancel stops the loop within one
			// 4096-byte chunk.
			while (!mCancelUpdate && (numread = is.read(buf)) > 0) {
				os.write(buf, 0, numread);
				count += numread;
				// The long multiply keeps count * 100 from overflowing int on large files; 50,000
				// of 100,000 bytes gives 5,000,000 / 100,000 = 50. An unknown length (-1) leaves
				// the bar at 0.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						mProgress.setProgress(progress);
					}
				});
			}
			os.close();
			is.close();
			// On cancel or exception apkFile stays null, so the partly written file is not
			// installed.
			if (!mCancelUpdate) {
				apkFile = file;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final File apk = apkFile;
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				mDownloadDialog.dismiss();
				if (apk != null) {
					installApk(apk);
				}
				// Notifies after the installer has been started; the waiting login or sign then
				// returns "".
				synchronized (AlderelUMDao.sLock) {
					AlderelUMDao.sLock.notify();
				}
			}
		});
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
