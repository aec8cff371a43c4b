/*
 * Calls a named declared method through reflection, and loads a class from another installed
 * package's APK. callMethod accepts a target that is an instance, a Class, or a class name, and
 * returns the invoked method's result. It returns null on bad input and on every reflective
 * failure, after logging the cause.
 */
package com.cylalix.audio.manage.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
	private static String TAG = "ReflectUtils";

	/**
	 * 调用方法，返回方法的返回值
	 * 
	 * @param method
	 * @param o
	 * @param args
	 * @param params
	 * @return
	 */
	public static Object callMethod(String method, Object o, Object[] args,
			Class<?>... params) {
		Method method2 = null;
		// A null target or a null or empty method name short-circuits to null.
		if (o == null || method == null || method.equals(""))
			return null;

		Class<?> cls = null;
		Object obj = null;

		try {
			// For a Class or a class name, the Class object itself is passed as the receiver,
			// which Method.invoke ignores for static methods, so these forms fit static calls.
			if (o instanceof Class<?>) {
				cls = (Class<?>) o;
				obj = o;
			} else if (o instanceof String) {
				cls = Class.forName((String) o);
				obj = cls;
			} else {
				cls = o.getClass();
				obj = o;
			}
			if (cls != null && obj != null) {
				// getDeclaredMethod finds methods of any visibility declared on this exact class,
				// but not inherited ones, and the parameter types must match exactly.
				method2 = cls.getDeclaredMethod(method, params);
				if (method2 != null) {
					// Lifting access checks lets private methods be invoked.
					method2.setAccessible(true);
					return method2.invoke(obj, args);
				}
			}
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "class " + (cls == null ? o : cls.getName())
					+ " has no method <" + method + ">("
					+ String.valueOf(params.getClass()) + ")");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e(TAG, "class " + (cls == null ? o : cls.getName())
					+ " call method <" + method + ">("
					+ String.valueOf(params.getClass())
					+ ") cause IllegalAccessException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			if (cls != null)
				Log.e(TAG, "class " + (cls == null ? o : cls.getName())
						+ " call method <" + method + ">("
						+ String.valueOf(params.getClass())
						+ ") cause IllegalArgumentException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e(TAG, "class " + (cls == null ? o : cls.getName())
					+ " call method <" + method + ">("
					+ String.valueOf(params.getClass())
					+ ") cause InvocationTargetException");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "class " + o + " not found!");
			e.printStackTrace();
		}
		return null;
	}

	public static Class<?> getTargetClass(PackageManager pm, String pkgName,
			String clsName) throws PackageManager.NameNotFoundException,
			ClassNotFoundException {
		// Throws NameNotFoundException when the package is not installed; sourceDir is the path of
		// its APK.
		ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
		String sdpath = info.sourceDir;
		// The loader reads classes from that APK with the system class loader as parent, and
		// forName with true initialises the class on load.
		PathClassLoader pcl = new PathClassLoader(sdpath,
				ClassLoader.getSystemClassLoader());
		Class<?> cls = Class.forName(clsName, true, pcl);
		return cls;
	}
}
