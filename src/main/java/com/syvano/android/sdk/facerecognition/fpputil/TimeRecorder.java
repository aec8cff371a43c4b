/*
 * Records start and end wall-clock times per event name in a static map shared by all callers,
 * reached through one lazily created instance. Callers call startTiming and then endTiming with
 * the same name, then read getElapsedTime.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import com.syvano.android.sdk.facerecognition.fppmodel.TimeStatistic;

import java.util.HashMap;
import java.util.Map;

public class TimeRecorder {

    public static Map<String,TimeStatistic> statistics = new HashMap<String, TimeStatistic>();

    private static TimeRecorder instance;
    private TimeStatistic current;
    private TimeStatistic stat;
    private TimeStatistic found;

    private TimeRecorder(){

    }

    public static TimeRecorder getInstance() {
        if (instance == null){
            instance = new TimeRecorder();
        }
        return instance;
    }

    public void startTiming(String event) {
        current = new TimeStatistic();
        current.setStartTime(System.currentTimeMillis());
        // The put replaces any earlier record under the same name, so restarting an event discards
        // its previous timing.
        statistics.put(event,current);
    }

    public void endTiming(String event) {
        stat = statistics.get(event);
        // Ending a name that was never started creates a record whose start and end are read
        // milliseconds apart, so the event exists instead of being missing.
        if (stat == null){
            stat = new TimeStatistic();
            stat.setStartTime(System.currentTimeMillis());
            statistics.put(event,stat);
        }
        stat.setEndTime(System.currentTimeMillis());
    }

    public long getElapsedTime(String event){
        found = statistics.get(event);
        // An unknown name yields 0; otherwise the result is whatever getDiffTime reports for the
        // stored record.
        return found == null ? 0 : found.getDiffTime();
    }
}
