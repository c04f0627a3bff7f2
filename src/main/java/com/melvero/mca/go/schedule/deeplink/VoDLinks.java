package com.melvero.mca.go.schedule.deeplink;

import android.text.TextUtils;

import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.type.MovieType;

/**
 * Utilidades para VoDs & links.
 */
public final class VoDLinks {

    /**
     * Parsea el ID del movie/schedule de una URL del tipo /<prg_title>-<id>
     * @param scheduleId URL
     * @return ID del movie/schedule
     */
    public static Long parseTrailingId(String scheduleId) {
        // Null or empty input returns -1.
        Long id = -1L;
        if (!TextUtils.isEmpty(scheduleId)) {
            // lastIndexOf skips hyphens inside the title, so "/my-show-123" gives 123. Non-numeric
            // trailing text throws NumberFormatException.
            int startIndex = scheduleId.lastIndexOf("-");
            /*
             *  Si no hay '-' es porque viene el id directamente.
             */
            if (startIndex == -1) {
                id = Long.parseLong(scheduleId);
            }
            /*
             *  Si hay '-', el id es lo que hay a la derecha.
             */
            else {
                id = Long.parseLong(scheduleId.substring(startIndex + 1, scheduleId.length()));
            }
        }
        return id;
    }

    /**
     * Crea la URL de los detalles con el contenido. La URL es del tipo:
     * http://<domain>/details/movie|serie/<prg_title>-<id>
     * @param item ítem de vídeo de demanda
     * @return URL de los detalles
     */
    public static String buildDetailsUrl(VoDItem item) {
        if (item == null) {
            return null;
        }
        // The title is lowercased and spaces become hyphens, while other characters are kept. For
        // example, "Big Film" with id 42 gives .../movie/big-film-42, which parseTrailingId reads
        // back as 42.
        return StringUtils2.format("http://www.tvportal.example/details/%1$s/%2$s-%3$s",
                                   (item.getMovieType() == MovieType.MOVIE ? "movie" : "serie"),
                                   item.getTitle().toLowerCase().replace(" ", "-"),
                                   String.valueOf(item.getId()));
    }

    public static String buildDetailsUrl(BFFVoDItem item) {
        if (item == null) {
            return null;
        }
        // Same format, but here movie or serie is decided from the pid.
        return StringUtils2.format("http://www.tvportal.example/details/%1$s/%2$s-%3$s",
                (MovieType.fromPid(item.getPid()) == MovieType.MOVIE ? "movie" : "serie"),
                item.getTitle().toLowerCase().replace(" ", "-"),
                String.valueOf(item.getId()));
    }


}
