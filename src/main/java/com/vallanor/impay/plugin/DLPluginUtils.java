/*
 * Keeps the plugin APKs bundled under assets/plugins/ in step with a folder in the app's private
 * data directory, and passes the APKs found there to DLPluginManager. updatePlugin drives the
 * flow. It scans the folder into the shared static pluginListSD and reads plugins.json from
 * assets. It then copies each listed APK that is missing, or whose versionCode is higher than the
 * installed copy's, and finally loads every APK in the folder. Each folder-based method fills the
 * static PLUGPATH lazily when it is empty, so any public entry point can run first.
 */
package com.vallanor.impay.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.vallanor.impay.utils.JsonAdapter;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.utils.DLUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 插件工具类
 * 
 */
public class DLPluginUtils {

	/**
	 * 插件路径列表
	 */
	private static ArrayList<PluginItem> pluginListSD = new ArrayList<PluginItem>();
	/**
	 * Prefix for asset names; every asset this class opens is looked up under this folder.
	 */
	private static String AssetsPath = "plugins/";
	// Sd卡 插件 保存路径
	private static String PLUGPATH = "";
	// 1MB字节
	private static int MB = 1024 * 1024;
	/**
	 * 初始化插件路径
	 * 
	 * 
	 * @param context
	 *            上下文
	 */
	private static String initPlugPath(Context context) {
		String path = "";
		String plugFolder = "plugFolder";
		// 存储路径 应用私有数据目录/plugFolder
		path = context.getApplicationInfo().dataDir + File.separator
				+ plugFolder + File.separator;
		// Caching the path lets the later TextUtils.isEmpty(PLUGPATH) checks skip recomputing it;
		// for example, a dataDir of /data/data/app gives /data/data/app/plugFolder/.
		PLUGPATH = path;
		return path;
	}

	/**
	 * 加载已更新的插件
	 * @param context
	 */
	private static void loadApk(Context context){
		if (TextUtils.isEmpty(PLUGPATH)) {
			PLUGPATH = initPlugPath(context);
		}
		final String pluginFolder = PLUGPATH;
		File plugFolder = new File(pluginFolder);
		// listFiles returns null while the folder does not exist yet, as on a first run before any
		// copy, so the null check covers that case.
		File[] plugs = plugFolder.listFiles();
		if (plugs == null || plugs.length == 0) {
			return;
		}
		for (File plugFile : plugs) {
			PluginItem item = new PluginItem();
			item.pluginPath = plugFile.getAbsolutePath();
			// A file in the folder that does not parse as an APK gives null packageInfo here and
			// is skipped.
			item.packageInfo = DLUtils.getPackageInfo(context, item.pluginPath);
			if (item.packageInfo == null) {
				continue;
			}
			// The first declared activity and the first declared service are taken as the plugin's
			// launch targets.
			if (item.packageInfo.activities != null && item.packageInfo.activities.length > 0) {
				item.launcherActivityName = item.packageInfo.activities[0].name;
			}
			if (item.packageInfo.services!=null&&item.packageInfo.services.length>0) {
				item.launcherServiceName = item.packageInfo.services[0].name;
			}
			// Each parseable APK in the folder is passed to DLPluginManager by path, whether or
			// not it changed in this run.
			DLPluginManager.getInstance(context).loadApk(item.pluginPath);
		}
	}
	/**
	 * 从SD路径下 读取插件列表
	 * 
	 * @param context
	 *            上下文
	 * @return list 插件列表
	 */
	private static ArrayList<PluginItem> readPluginFromSD(Context context) {
		if (TextUtils.isEmpty(PLUGPATH)) {
			PLUGPATH = initPlugPath(context);
		}
		final String pluginFolder = PLUGPATH;
		File file = new File(pluginFolder);
		File[] tempList = file.listFiles();
		// An empty or missing folder clears the shared list and returns null rather than an empty
		// list; code that reads the field sees an empty list.
		if (tempList == null || tempList.length == 0) {
			pluginListSD.clear();
			return null;
		}
		pluginListSD.clear();
		for (File tempFile : tempList) {
			PluginItem item = new PluginItem();
			item.pluginPath = tempFile.getAbsolutePath();
			item.packageInfo = DLUtils.getPackageInfo(context, item.pluginPath);
			if (item.packageInfo == null) {
				continue;
			}
			if (item.packageInfo.activities != null && item.packageInfo.activities.length > 0) {
				item.launcherActivityName = item.packageInfo.activities[0].name;
			}
			if (item.packageInfo.services!=null&&item.packageInfo.services.length>0) {
				item.launcherServiceName = item.packageInfo.services[0].name;
			}
			// Only files that parse as APKs reach the shared list, in the order listFiles returned
			// them.
			pluginListSD.add(item);
		}
		return pluginListSD;
	}

	/**
	 * 将插件从assets复制到SD卡
	 * 
	 * @param context
	 *            上下文
	 * @param assetsfileName
	 *            assets文件名
	 * 
	 */
	private static void copyAssetsToSD(Context context, String assetsfileName) {
		if (TextUtils.isEmpty(PLUGPATH)) {
			PLUGPATH = initPlugPath(context);
		}
		final String pluginFolder = PLUGPATH;
		File filePath = new File(pluginFolder);
		if (!filePath.exists()) {// 存储目录是否 存在
			filePath.mkdirs();
		}
		// The copy goes to a .tmp sibling first, so a failed or partial copy never overwrites the
		// existing plugin of that name; for example, pay.apk is written as pay.apk.tmp and then
		// renamed.
		File file = new File(filePath + "/" + assetsfileName);
		File tmpFile = new File(filePath + "/" + assetsfileName + ".tmp");
		boolean copied = false;
		InputStream ins = null;
		OutputStream os = null;
		try {
			// 打开assets目录下的插件文件
			ins = context.getResources().getAssets()
					.open(AssetsPath + assetsfileName);
			// The asset's available() count sizes the buffer; the loop still reads until -1, so a
			// read that returns fewer bytes does not cut the copy short.
			int length = ins.available();// 获取文件字节数
			os = new FileOutputStream(tmpFile);
			// Read the entire resource into a local byte buffer.
			byte[] buffer = new byte[length];
			while (true) {
				int readcnt = ins.read(buffer, 0, length);
				if (readcnt == -1)
					break;
				os.write(buffer, 0, readcnt);
			}
			copied = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (ins != null) {
					ins.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// renameTo can fail, in which case copied drops to false and the temp file is removed
		// below.
		if (copied && !tmpFile.renameTo(file)) {
			copied = false;
		}
		if (!copied) {
			tmpFile.delete();
		}
	}

	/**
	 * 检查assets是否包含要更新的插件
	 * 
	 * @param context
	 *            上下文
	 * @param assetsfileName
	 *            插件的apk名称 return true 存在，false 不存在
	 */
	public static boolean isExistApkFromAssetsPlugin(Context context,
			String assetsfileName) {
		boolean isExist = false;
		InputStream is = null;
		try {
			is = context.getAssets().open(AssetsPath + assetsfileName);
			// AssetManager.open throws IOException for a missing asset instead of returning null,
			// so a missing plugin ends in the catch and returns false.
			if (is != null) {
				isExist = true;
			}
			return isExist;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	/**
	 * 检查下载目录，已下载最新的文件，不下载
	 * 
	 * @param context
	 *            上下文
	 * @param pluginName
	 *            插件的apk名称
	 */
	public static boolean isExistApkFromPluginSD(Context context,
			String pluginName) {
		boolean isExist = false;
		if (TextUtils.isEmpty(PLUGPATH)) {
			PLUGPATH = initPlugPath(context);
		}
		final String pluginFolder = PLUGPATH;
		File filePath = new File(pluginFolder);
		File[] tempList = filePath.listFiles();
		if (tempList == null || tempList.length == 0) {
			return isExist;
		}
		for (int i = 0; i < tempList.length; i++) {
			// The comparison is on the exact file name, case-sensitive, not on package or label.
			if (TextUtils.equals(pluginName, tempList[i].getName())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * 升级插件 更新到 SD 卡插件目录
	 * 
	 * @param context
	 *            上下文
	 */
	public static boolean updatePlugin(Context context) {
		// Must run first, because it refills pluginListSD, which the inner loop below matches
		// against.
		readPluginFromSD(context);
		String pluginJson = getFromAssetsPlugins(context, "plugins.json");
		if (TextUtils.isEmpty(pluginJson)) {
			return false;
		}
		DLPluginBean pluginList = JsonAdapter.getBaseBean(pluginJson,
				DLPluginBean.class);
		// For each plugins.json entry, if a file with that APK name exists the code finds the
		// installed entry with the same app label and copies only when the JSON versionCode is
		// higher, for example 3 over 2, but not 2 over 2; if no such file exists it copies
		// outright.
		for (int i = 0; i < pluginList.getPlugins().size(); i++) {// 特定插件文件，是否存在
			boolean isHasPlugin = DLPluginUtils.isExistApkFromPluginSD(context,
					pluginList.getPlugins().get(i).getPluginApkName());
			if (isHasPlugin) {// 插件存在文件夹
				// Installed entries are matched by app label rather than file name, so a plugin
				// stored under a different file name is still found.
				for (int j = 0; j < pluginListSD.size(); j++) {
					if (pluginList
							.getPlugins()
							.get(i)
							.getPluginAppName()
							.equals(DLUtils.getAppLabel(context,
									pluginListSD.get(j).pluginPath))) {
						if (pluginList.getPlugins().get(i)
								.getPluginVersionCode() > pluginListSD.get(j).packageInfo.versionCode) {
							File f = new File(pluginListSD.get(j).pluginPath);
							// Copies the new version first; the old file is deleted afterwards only
							// when it lies under a name other than the one from plugins.json.
							if (f.exists()) {
								DLPluginUtils.copyAssetsToSD(context,
										pluginList.getPlugins().get(i)
												.getPluginApkName());
								if (!f.getName().equals(pluginList.getPlugins().get(i)
										.getPluginApkName())) {
									f.delete();
								}
							}
						}
						// The search stops at the first label match; other installed entries with
						// the same label are not compared.
						break;
					}
				}
			} else {// 不存在
				DLPluginUtils.copyAssetsToSD(context, pluginList.getPlugins()
						.get(i).getPluginApkName());
			}
		}
		// Loads whatever the folder now holds, including APKs that plugins.json does not list.
		loadApk(context);
		return false;
	}
	
	/**
	 * Reads a text asset and joins its lines with no separator, so line breaks are dropped; any
	 * exception yields an empty string.
	 */
	private static String getFromAssetsPlugins(Context context, String assetsfileName) {
		String result = "";
		InputStream is = null;
		InputStreamReader isr = null;
		try {
			is = context.getAssets().open(AssetsPath + assetsfileName);
			if (is != null) {
				isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = "";
				while ((line = br.readLine()) != null) {
					result += line;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * 获取PackInfo 表达当前应用程序包的所有内容
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// Looks up the host app's own package; a NameNotFoundException leaves the result null.
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo;
	}

	// 判断sd卡是否挂载
	private static boolean isCanUseSD() {
		try {
			// Returns true only for exactly MEDIA_MOUNTED, so storage mounted read-only counts as
			// unusable.
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取sd卡路径
	 **/
	private static String getSDAbsolutePath() {
		// Yields an empty string, not null, when external storage is not mounted.
		return isCanUseSD() ? Environment.getExternalStorageDirectory()
				.getAbsolutePath() : "";
	}

	/**
	 * 剩余空间
	 * 
	 * @return SD卡剩余空间，单位 MB
	 **/
	private static int freeSpaceOnSD() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Multiplying as doubles avoids int overflow; for example, 100000 blocks × 4096 bytes =
		// 409,600,000 bytes, ÷ 1,048,576 = 390.625, truncated to 390 MB.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * One scanned plugin APK: its absolute path, its parsed package info and the names of its
	 * first activity and service.
	 */
	public static class PluginItem {
		public PackageInfo packageInfo;
		public String pluginPath;
		public String pluginVersion;
		public String launcherActivityName;
		public String launcherServiceName;
	}

}
