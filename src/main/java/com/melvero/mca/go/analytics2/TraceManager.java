/*
 * Times code sections with Firebase Performance traces. Each trace is started by startTrace and
 * kept in a static map under the pair of origin object and tracer name until a stop call ends it
 * and removes it. stopTraceByType ends every open trace whose type attribute matches, whatever its
 * origin.
 */
package com.melvero.mca.go.analytics2;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TraceManager
{
    private static final String TAG = "c";
    private static final Map<Pair<Object, String>, Trace> traces = new HashMap<>();

    public static void startTrace(Object origin, String tracerName)
    {
        String traceName = getTraceName(origin, tracerName);
        Trace trace = FirebasePerformance.getInstance().newTrace(traceName);
        trace.start();
        trace.putAttribute("name", traceName);
        trace.putAttribute("type", tracerName);
        // A second start for an equal pair replaces the stored trace, which stays started but can
        // no longer be stopped through this class.
        traces.put(makeTraceKey(origin, tracerName), trace);
    }

    public static void stopTrace(Object origin, String tracerName)
    {
        String traceName = getTraceName(origin, tracerName);

        try {
            // remove returns null for a pair that was never started or is already stopped;
            // catching the NullPointerException makes that stop a no-op.
            traces.remove(makeTraceKey(origin, tracerName)).stop();
        } catch (NullPointerException ignored) {
        }
    }

    public static void stopTraceByType(String tracerName)
    {
        Iterator<Map.Entry<Pair<Object, String>, Trace>> iterator = traces.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Pair<Object, String>, Trace> entry = iterator.next();
            Trace trace = entry.getValue();
            if (tracerName.equals(trace.getAttribute("type"))) {
                trace.stop();
                // Removing through the iterator avoids ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    @NonNull
    private static String getTraceName(Object origin, String tracerName)
    {
        // For example, an origin of class PlayerFragment with tracer name Load gives
        // PlayerFragmentLoad; a null origin throws.
        return origin.getClass().getSimpleName() + tracerName;
    }

    @NonNull
    private static Pair<Object, String> makeTraceKey(Object origin, String tracerName)
    {
        return new Pair<>(origin, tracerName);
    }
}
