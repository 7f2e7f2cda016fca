/*
 * Checks a server-supplied version against the installed one, asks the user through a dialog, then
 * downloads, vets and installs the new APK. The map passed in supplies "app_version", and
 * "download_url" for the download. startUpdate does not call check itself. After OK is tapped, the
 * APK is fetched on a worker thread while a progress dialog shows. The result comes back through a
 * Handler to the UI thread. There the file is checked by package name, version name and signing
 * certificates before the system installer is launched.
 */
package m.jcclouds.com.security.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import m.jcclouds.com.mg_utillibrary.util.AsyncFileDelete;
import m.jcclouds.com.mg_utillibrary.util.JcAlrtDialog;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.MyDownLoadManager;
import m.jcclouds.com.security.R;

public class VersionUpdate {

	// Compares the server version with the installed one part by part; true if the server's is newer
	public static boolean check(HashMap map) {
		boolean isnew = false;
		String[] vernews = map.get("app_version").toString().split("\\.");
		String[] vers = SysApplication.versionName.split("\\.");
		try {
			// Example: server "1.2.10" vs installed "1.2.9" gives equal, equal, then 10 > 9, so
			// true. Server "1.2" vs installed "1.2.1" ends the loop with every part equal, so
			// false.
			for (int i = 0; i < vernews.length; i++) {
				int ver = i < vers.length ? Integer.parseInt(vers[i]) : 0;//已装版本没有的部分按0
				if (Integer.parseInt(vernews[i]) == ver) {
					continue;
				}
				if (Integer.parseInt(vernews[i]) > ver) {
					isnew = true;
				}
				// The first unequal part decides the result, so a lower part (server "1.2.5" vs
				// installed "1.3") stops here with false.
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isnew;
	}

	public static void startUpdate(final Activity activity, final HashMap map) {
		final String info = String.format(activity.getString(R.string.versioninfo), SysApplication.versionName, map.get("app_version").toString());
		JcAlrtDialog
				.createDialog(0, activity, R.layout.dialog_version,
						Gravity.CENTER, true, new JcAlrtDialog.JcAlrtDialogCallback() {

							@Override
							public void jcWinCallback(int jcWinTag, JcAlrtDialog jcWin, int jcClickWinTag, View v) {
								View content = jcWin.getContentview();
								if (jcClickWinTag == JcAlrtDialog.EVENT_INIT) {
									TextView tvcontent = (TextView) content.findViewById(R.id.tv_content);
									tvcontent.setText(info);
									// Both buttons get the dialog itself as listener, and their
									// clicks are handled by the EVENT_CLICK branch below.
									content.findViewById(R.id.btn_cancel).setOnClickListener(jcWin);
									content.findViewById(R.id.btn_ok).setOnClickListener(jcWin);
								} else if (jcClickWinTag == JcAlrtDialog.EVENT_CLICK) {
									jcWin.dismiss();
									if (v.getId() == R.id.btn_ok) {
										downloadAPK(activity, map);
									}
								}
							}
						});
	}

	private static void downloadAPK(final Activity activity, HashMap map) {
		final String versionName = map.get("app_version").toString();
		final String url = map.get("download_url").toString();
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(activity.getString(R.string.updateversion));
		pd.setCancelable(false);
		pd.show();

		String pathdir = AsyncFileDelete.getOutPutMediaFile(null);
		// The name depends only on package and target version, so a file left from an earlier run
		// is reused instead of downloaded again.
		final File fileapk = new File(pathdir + File.separator + "tmp_" + SysApplication.packageName + versionName + ".apk");
		// The Handler is built on the calling thread, so handleMessage runs there and can dismiss
		// the dialog and show toasts. what 0 means the file is ready and 1 means the download
		// failed.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				String res = activity.getString(R.string.versionfail);
				// Short-circuiting means checkAPK runs only for a successful download. Its
				// non-null reason replaces the generic failure text.
				if (msg.what == 0 && fileapk.exists() && (res = checkAPK(activity, fileapk, versionName)) == null) {
					installAPK(activity, fileapk);
				} else {
					JcToastUtils.show(res);
					// A failed or rejected file is removed so the next attempt downloads afresh.
					AsyncFileDelete.deleteFile(fileapk);
				}
				super.handleMessage(msg);
			}
		};
		if (fileapk.exists())
			handler.sendEmptyMessage(0);
		else
			new Thread() {
				public void run() {
					boolean res = MyDownLoadManager.getFileFromServer(url, fileapk, pd);
					handler.sendEmptyMessage(res ? 0 : 1);
				};
			}.start();
	}

	/**
	 * Returns null when the archive is acceptable, otherwise the message for the first failed
	 * test, in the order parse, package, version, signature.
	 */
	private static String checkAPK(Activity activity, File fileapk, String versionName) {
		String res = null;
		PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(fileapk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (packageInfo == null) {
			res = activity.getString(R.string.apkfileerror);
		} else if (!packageInfo.packageName.equals(SysApplication.packageName)) {
			res = activity.getString(R.string.apknotapp);
		} else if (!packageInfo.versionName.equals(versionName)) {
			res = activity.getString(R.string.versionnameerror);
		} else if (!sameSignatures(activity, packageInfo)) {
			res = activity.getString(R.string.apknotapp);
		}
		return res;
	}

	private static boolean sameSignatures(Activity activity, PackageInfo archiveInfo) {
		try {
			PackageInfo installed = activity.getPackageManager().getPackageInfo(SysApplication.packageName, PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			Signature[] other = archiveInfo.signatures;
			if (own == null || other == null || own.length == 0 || other.length == 0) {
				return false;
			}
			// Compared as sets, so the order of the certificates does not matter. A missing or
			// empty list on either side counts as a mismatch above.
			return new HashSet<Signature>(Arrays.asList(own)).equals(new HashSet<Signature>(Arrays.asList(other)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static void installAPK(Activity activity, File file) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
		// The app's own process ends right after the installer activity is started.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
