package net.minecraft.util;
// Stand-in for Minecraft 1.20.1's RandomSource: a seeded random; only the members this mod calls.

import java.util.Random;

public interface RandomSource {
    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return () -> random;
    }

    /** create */
    static RandomSource m_216327_() {
        return m_216335_(new Random().nextLong());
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
