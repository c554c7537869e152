package net.minecraft.util;
// Stand-in for Minecraft 1.20.1's RandomSource: a seeded random; only the members this mod calls.

import java.util.Random;

public interface RandomSource {
    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return () -> random;
    }

    /** create: seeds follow one fixed sequence per game, so a run repeats with the same input (the host's choice). */
    static RandomSource m_216327_() {
        return m_216335_(Seeds.NEXT.getAndIncrement() * 0x9E3779B97F4A7C15L);
    }

    final class Seeds {
        private static final java.util.concurrent.atomic.AtomicLong NEXT = new java.util.concurrent.atomic.AtomicLong(1);
    }

    /** The java random behind this source. */
    Random random();

    default boolean m_188499_() {
        return random().nextBoolean();
    }

    default double m_188500_() {
        return random().nextDouble();
    }

    default float m_188501_() {
        return random().nextFloat();
    }

    default int m_188503_(int bound) {
        return random().nextInt(bound);
    }

    default long m_188505_() {
        return random().nextLong();
    }
}
