/*
 * Stand-in for the VisualOn OSMP player SDK (com.visualon, not served): the settings of an open.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPOpenParam {
    private int decoderType;

    public void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
    }

    public int getDecoderType() {
        return decoderType;
    }
}
