/*
 * Holds either no value (no-argument constructor) or a non-null one; requireNonNull throws
 * NullPointerException on null, and toString prints "Optional[null]" when empty.
 */
package com.melvero.mca.go.player.fragments.live.cast;

import java.util.Objects;

public final class OptionalHolder<T> {
    T value;
    public OptionalHolder() {
        value = null;
    }
    public OptionalHolder(T value) {
        this.value = Objects.requireNonNull(value);
    }
    @Override
    public final String toString() {
        return "Optional[" + value + "]";
    }
}
