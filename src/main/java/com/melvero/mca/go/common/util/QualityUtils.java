/*
 * Finds the positions of video renditions in a list by quality. Both methods return -2 for an
 * empty list and -1 when nothing matches, and they throw on a null list.
 */
package com.melvero.mca.go.common.util;

import com.melvero.mca.gvpclient.model.interfaces.Video;
import com.melvero.mca.gvpclient.model.type.QualityType;

import java.util.List;

public final class QualityUtils
{
    public static int indexOfQuality(final List<? extends Video> videos, final QualityType quality)
    { if (videos.size() == 0)
      { return -2; }

        for (int i = 0; i < videos.size(); i++)
        { if (videos.get(i).getQuality() == quality)
          { return i; } }
        return -1; }


    /**
     * Returns the index of the lowest quality value that is not below HD; on ties the first index
     * is kept. For qualities below HD, above HD, then exactly HD, index 2 wins.
     */
    public static int indexOfBestQuality(final List<? extends Video> videos)
    { if (videos.size() == 0)
      { return -2; }

        int index = -1;
        // UNKNOWN marks that no candidate has been taken yet.
        int currentQuality = QualityType.UNKNOWN.value();

        for (int i = 0; i < videos.size(); i++)
        { int quality = videos.get(i).getQuality().value();

            // Solo considerar calidades iguales o superiores a HD.
            if (quality >= QualityType.HD.value())
            { if (currentQuality == QualityType.UNKNOWN.value() || quality < currentQuality)
              { index = i;
                currentQuality = quality; } } }
        return index; }

}
