/*
 * Holds a spell-source UUID per thread for the length of a call, so code deeper in that call can
 * read it through currentOr. The previous value is restored afterwards, even if the call throws,
 * so nested calls unwind correctly.
 */
package com.zaldator.barrier_spell.util;

import java.util.UUID;
import java.util.function.Supplier;

public final class SpellEntitySourceContext {

    private static final ThreadLocal<UUID> CURRENT_SOURCE = new ThreadLocal<>();

    private SpellEntitySourceContext() {}

    /**
     * Returns fallback outside any call, and also when call was given a null source.
     */
    public static UUID currentOr(UUID fallback) {
        UUID source = CURRENT_SOURCE.get();
        return source == null ? fallback : source;
    }

    public static void run(UUID source, Runnable runnable) {
        call(source, () -> {
            runnable.run();
            return null;
        });
    }

    public static <T> T call(UUID source, Supplier<T> supplier) {
        UUID previous = CURRENT_SOURCE.get();
        CURRENT_SOURCE.set(source);
        try {
            return supplier.get();
        } finally {
            // Removing the value instead of setting it to null leaves the thread with no entry
            // outside any call.
            if (previous == null) {
                CURRENT_SOURCE.remove();
            } else {
                CURRENT_SOURCE.set(previous);
            }
        }
    }
}
