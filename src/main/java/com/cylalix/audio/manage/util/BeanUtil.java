/*
 * Copies field values between two objects by reflection; AudioAgent uses it to fill a driver-side
 * config from a MobileConfig. A field is copied when the destination class declares one with the
 * same name and the same type name. Only fields declared directly on each class take part, not
 * inherited ones, and the copy is shallow.
 */
package com.cylalix.audio.manage.util;

import android.util.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

public class BeanUtil {

    /**
     * For each source field, scans the destination fields for the first match. Null values are
     * skipped, so the destination keeps its current value. Any reflection failure aborts the rest
     * of the copy.
     */
    private static void copy(Object dest, Object orig) throws Exception {
        Field[] destFields = dest.getClass().getDeclaredFields();
        Field[] origFields = orig.getClass().getDeclaredFields();
        AccessibleObject.setAccessible(destFields, true);
        AccessibleObject.setAccessible(origFields, true);
        int origCount = origFields.length;
        int origIndex = 0;
        while (origIndex < origCount) {
            String name = origFields[origIndex].getName();
            String typeName = origFields[origIndex].getType().getName();
            int destCount = destFields.length;
            int destIndex = 0;
            // 只复制名称和类型都一致的非空字段
            while (destIndex < destCount) {
                if (name.equals(destFields[destIndex].getName()) && typeName.equals(destFields[destIndex].getType().getName())) {
                    Object value = origFields[origIndex].get(orig);
                    if (value == null) {
                        break;
                    }

                    destFields[destIndex].set(dest, value);
                    break;
                }

                ++destIndex;
            }

            ++origIndex;
        }

    }

    /**
     * Null arguments are only logged. Exceptions from the copy are logged under "tag" and not
     * rethrown, so fields copied before the failure stay set.
     */
    public static void copyProperties(Object dest, Object orig) {
        if (orig == null) {
            Log.d("tag", "  error: copy property error: orig is null");
            return;
        }

        if (dest == null) {
            Log.d("tag", "  error: copy property error: dest is null");
            return;
        }

        try {
            BeanUtil.copy(dest, orig);
        } catch (Exception e) {
            Log.d("tag", "  error: copy property error: " + e.toString());
        }

    }


}
