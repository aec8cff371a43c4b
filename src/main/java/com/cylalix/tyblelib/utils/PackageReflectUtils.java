/*
 * Loads classes from another installed app's APK and calls methods by name through reflection.
 * Each reflective failure is logged, and null is returned instead of an exception.
 */
package com.cylalix.tyblelib.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射获取其他第三方包名的方法
 * 
 */
public class PackageReflectUtils {
	private static String TAG = "ReflectUtils";

	public static Class<?> loadClassFromPackage(PackageManager pm, String packageName, String className) throws NameNotFoundException,
			ClassNotFoundException {
		// Throws NameNotFoundException when the package is not installed. The loader reads the APK
		// at sourceDir with the system class loader as parent, and forName with true runs the
		// class's static initialisers.
		ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
		PathClassLoader pathClassLoader = new PathClassLoader(ai.sourceDir, ClassLoader.getSystemClassLoader());
		Class<?> clazz = Class.forName(className, true, pathClassLoader);
		return clazz;
	}

	/**
	 * obj may be a Class, a fully qualified class name or an instance. A null return can mean a
	 * failure or a method that returned null or void.
	 */
	public static Object callMethod(String methodName, Object obj, Object[] args, Class<?>... parameterTypes) {
		if (obj == null || methodName == null || methodName.equals("")) {
			return null;
		}
		Class objMain = null;
		Object result = null;
		try {
			if (obj instanceof Class) {
				objMain = (Class) obj;
			} else if (obj instanceof String) {
				objMain = Class.forName((String) obj);
			} else {
				objMain = obj.getClass();
			}

			Method method;
			// getDeclaredMethod finds only methods declared on that exact class, not inherited
			// ones. setAccessible then lets private methods be called.
			method = objMain.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			if (method != null) {
				// For a Class or String target the method must be static, because obj is passed as
				// the receiver and the receiver is ignored only for static methods.
				result = method.invoke(obj, args);
			}
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "class " + objMain.getName() + " has no method <" + methodName + ">(" + parameterTypes + ")");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e(TAG, "class " + objMain.getName() + " call method <" + methodName + ">(" + parameterTypes + ") cause IllegalAccessException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "class " + objMain.getName() + " call method <" + methodName + ">(" + parameterTypes + ") cause IllegalArgumentException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e(TAG, "class " + objMain.getName() + " call method <" + methodName + ">(" + parameterTypes + ") cause InvocationTargetException");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "class " + obj + " not found!");
			e.printStackTrace();
		}

		return result;
	}

}
