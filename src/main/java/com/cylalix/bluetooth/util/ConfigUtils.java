/*
 * Stores and restores single Java-serialized objects as files in the app-private directory that
 * Context.getDir gives for RECORDER. cacheConfig, readConfig and clearCache each build the path
 * from getDirPath plus the given file name, so they must use the same name to reach the same
 * object. A null or empty name makes each call do nothing, and readConfig then returns null.
 */
package com.cylalix.bluetooth.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConfigUtils {
	private static final String RECORDER = "BT_SDK_CONFIGS";
	public static final String MOBILECONFIGS = "mobileConfigs";
	/**
	 * 缓存配置信息
	 */
	public static void cacheConfig(Context context,Object obj,String fileName){
		if(obj == null || fileName == null || fileName.equals(""))
			return;
		// Any previous file is deleted first, so a write always replaces the old object rather
		// than adding to it.
		File file = new File(getDirPath(context)+"/"+fileName);
		if(file.exists()){
			file.delete();
		}
		ObjectOutputStream out = null;
		FileOutputStream fileOutputStream = null;
		try {
			file.createNewFile();
			fileOutputStream = new FileOutputStream(file);
			// obj must be Serializable; otherwise writeObject throws an IOException, which is only
			// printed.
			out = new ObjectOutputStream(fileOutputStream);
			out.writeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Closing the ObjectOutputStream also closes the file stream under it; the else branch
			// covers a failure while the object stream was being built.
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(fileOutputStream != null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 清除缓存数据
	 */
	public static void clearCache(Context context,String fileName){
		if(fileName == null || fileName.equals(""))
			return;
		File file = new File(getDirPath(context)+"/"+fileName);
		if(file.exists()){
			file.delete();
		}
	}
	/**
	 * 读取配置信息
	 */
	public static Object readConfig(Context context,String fileName){
		// Returns null for a blank name, a missing file, a read failure or a class that can't be
		// resolved; callers cast the result back to the type they stored.
		if(fileName == null || fileName.equals(""))
			return null;
		File file = 
				new File(getDirPath(context)+"/"+fileName);
		if(file.exists()){
			System.out.println("发现本地配置");
			ObjectInputStream in = null; 
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(file);
				in = new ObjectInputStream(fileInputStream);
				Object obj = in.readObject();
				if(obj != null)
					return obj;				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}finally{
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(fileInputStream != null){
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			System.out.println("本地配置文件不存在");
		}
		return null;
	}
	/**
	 * 获取记录目录路径
	 * @return null: 获取记录目录路径失败
	 * 					否则返回记录目录路径
	 */
	public static String getDirPath(Context context){
		// getDir creates the directory when it is absent, so null comes back only if the path is
		// still not a directory afterward.
		File dir = context.getDir(RECORDER, Context.MODE_PRIVATE);
		if(dir != null && dir.exists() && dir.isDirectory()){
			return dir.getPath();
		}
		return null;
	}
	public static boolean isCheckedDir(Context context){
		File dir = context.getDir(RECORDER, Context.MODE_PRIVATE);
		if(dir != null && dir.exists() && dir.isDirectory()){
			return true;
		}
		return false;
	}
}
