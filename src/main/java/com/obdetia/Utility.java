/*
 * Shared helpers for dialogs, per-account preference files, version checks, input checks,
 * thumbnails and channel lists. IsUpdate downloads update.aspx from StreamData.ServerAddress and
 * compares its version with the installed one. GetLeafList flattens the group tree into a channel
 * list and keeps it in LeafList for later readers.
 */
package com.obdetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/* 公用函数 */
public class Utility {
	// GetLeafList最后一次的结果,AcSmallMap读取
	public static List<MyTreeItem> LeafList = new ArrayList<MyTreeItem>();

	// 退出确认(AcMain)
	public static void ShowConfirmDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.exit));
		builder.setTitle(activity.getString(R.string.exit_info));
		builder.setPositiveButton(activity.getString(R.string.positive), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming ends the whole process at once, not just the activity; the negative
				// button only closes the dialog.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton(activity.getString(R.string.negative), null);
		builder.create().show();
	}

	public static String ReadLocal(Context context, String file, String key) {
		// Gives null when the key was never written.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void WriteLocal(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	// 可作为配置文件名和目录名的帐号名称
	public static String ToFileName(String server, String user, String password) {
		return (server + "_" + user + "_" + Integer.toHexString(password.hashCode())).replaceAll("[^\\w.-]", "_");
	}

	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static PackageInfo GetPackageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static String GetVersionName(Context context) {
		try {
			return GetPackageInfo(context).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	// 从服务器的update.aspx检查新版本
	public static UpdateInfo IsUpdate(Context context) {
		UpdateInfo info = new UpdateInfo();
		try {
			byte[] data = new Download().BeginToDown("http://" + StreamData.ServerAddress + "/update.aspx");
			ParseUpdate p = new ParseUpdate(new String(data, "UTF-8"));
			// Only a strictly higher server versionCode counts as an update; an equal one reports
			// the latest version.
			if (p.getVersionCode() > GetPackageInfo(context).versionCode) {
				info.State = UpdateInfo.NEED_UPDATE;
				info.Url = p.getUrl();
				info.Log = p.getLog();
				info.Version = p.getVersionCode();
			} else {
				info.State = UpdateInfo.LATEST_VERSTION;
			}
		} catch (Exception e) {
			// Any failure, whether a network error or an unparsable reply, reports CONNECT_FAIL.
			info.State = UpdateInfo.CONNECT_FAIL;
		}
		return info;
	}

	public static boolean isValidIP(String ip) {
		// The limit -1 keeps trailing empty parts, so "1.2.3.4." splits into five and fails, while
		// an empty part fails the digit pattern.
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String s : parts) {
			// Leading zeros pass, since "010" is read as 10.
			if (!s.matches("\\d{1,3}") || Integer.parseInt(s) > 255) {
				return false;
			}
		}
		return true;
	}

	public static boolean isValidNumber(String s) {
		return s.matches("\\d+");
	}

	// 按不超过w x h的采样率解码图片
	public static Bitmap GetThumbImage(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubling goes on until both sides fit: 640x480 into 80x80 goes through 320x240 and
		// 160x120 and stops at 80x60 with sample 8.
		while (opts.outWidth / sample > w || opts.outHeight / sample > h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	// item为分组时取其下所有通道,为通道时取其本身,为null时取全部通道
	public static List<MyTreeItem> GetLeafList(Vector<UnitItem> items, UnitItem item) {
		List<MyTreeItem> list = new ArrayList<MyTreeItem>();
		Set<String> groups = new HashSet<String>();
		// The single pass below needs each subgroup and each channel to come after its parent
		// group in items; otherwise the parent id is not yet in groups.
		if (item != null && !item.isDir) {
			item.Titem.route = item.route;
			list.add(item.Titem);
		} else {
			if (item != null) {
				groups.add(item.Gitem.id);
			}
			// With item null, groups stays empty and every channel matches; otherwise a group
			// joins once its parent has joined.
			for (UnitItem u : items) {
				if (u.isDir && groups.contains(u.Gitem.parentid)) {
					groups.add(u.Gitem.id);
				} else if (!u.isDir && (item == null || groups.contains(u.Titem.parentid))) {
					u.Titem.route = u.route;// the pop-up shows it and Go plays by it
					list.add(u.Titem);
				}
			}
		}
		// LeafList is replaced on every call, not appended to.
		LeafList = list;
		return list;
	}

	public static void OpenAPKFile(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
