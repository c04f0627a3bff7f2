package com.melvero.mca.go.player.playback;

import com.melvero.mca.go.player.fragments.live.LivePlayerFragment;
import com.melvero.mca.go.player.live.session.LivePlayerSession;

/**
 * Clase de ayuda para funciones de la barra de progreso del player.
 */
public class SeekBarHelper {

    private static final String TAG = "b";

    /**
     * @param offsetSeconds offset en segundos.
     * @param session sesión del player
     * @param fragment fragmento del player
     */
    public static void updateSeekBarForOffset(int offsetSeconds, LivePlayerSession session, LivePlayerFragment fragment){
        // -1 means no offset is known; without a fragment there is no seek bar to move.
        if (offsetSeconds!=-1&&fragment!=null) {
            long now = System.currentTimeMillis() / 1000L;
            // The offset is added to the current epoch seconds, so a negative offset points into
            // the past: now=1000, offset=-300 gives position 700.
            updateSeekBarProgress(now + offsetSeconds, session, fragment);
        }
    }


    /**
     * Actualiza la posición de la barra
     * @param seconds posición actual en segundos
     * @param session sesión del player
     * @param fragment fragmento del player
     */
    public static void updateSeekBarProgress(long seconds, LivePlayerSession session, LivePlayerFragment fragment){
        if (session!=null&&session.schedule != null) {
            long scheduleStart = session.schedule.startTime;
            long scheduleEnd = session.schedule.endTime;
            // A position before the programme start is clamped to the start, so progress never
            // goes below 0 percent.
            if (seconds < scheduleStart){
                seconds = scheduleStart;
            }
            session.setPositionSeconds(seconds);
            // Progress is a percentage of the schedule: start=1000, end=4600, seconds=2800 gives
            // 1800*100/3600 = 50.
            fragment.seekToPosition(Double.valueOf((seconds - scheduleStart) * 100.0 / (scheduleEnd - scheduleStart)).intValue());
        }
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static void setSeekBarPosition(int offset, LivePlayerFragment fragment) {
        // Negative offsets are ignored and the bar is left where it is.
        if (fragment != null && offset >= 0) {
            fragment.seekToPosition(offset);
        }
    }

}
