package com.melvero.mca.gvpclient.model.type;

/**
 * What a catalogue channel opens onto (nextLevel of ItaasChannel): its contents, or its
 * categories (a channel home).
 */
public enum NextLevelType {
    CONTENTS(1),
    CATEGORIES(2);

    private final int value;

    NextLevelType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
