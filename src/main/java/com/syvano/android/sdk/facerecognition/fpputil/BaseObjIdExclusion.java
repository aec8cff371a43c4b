/*
 * Gson exclusion strategy that drops any field named baseObjId, in every class, wherever it is
 * registered; no whole class is skipped.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

final class BaseObjIdExclusion implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return "baseObjId".equals(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
