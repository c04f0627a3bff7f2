package com.melvero.mca.gvpclient.model.type;

/**
 * Kinds of EPG programs, as the programs' type ids name them.
 */
public enum ProgramType {
    MSEPG_MOVIE(1),
    MSEPG_SERIES(2),
    MSEPG_SPORTS(3),
    MSEPG_SPECIAL(4),
    MSEPG_KIDS(5),
    MSEPG_SHORTFILM(6),
    MSEPG_NEWS(7),
    MSEPG_MINISERIES(8);

    private final int value;

    ProgramType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
