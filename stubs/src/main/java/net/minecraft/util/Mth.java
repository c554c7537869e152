package net.minecraft.util;
// Stand-in for Minecraft 1.20.1's Mth: only the math helpers this mod calls, plain behaviour.

public class Mth {
    public static float m_14031_(float radians) {
        // The game reads sine and cosine from a precomputed table, so its values are slightly
        // coarser; this and the cosine below use exact Math results.
        return (float) Math.sin(radians);
    }

    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int m_14143_(float value) {
        return (int) Math.floor(value);
    }

    public static int m_14167_(float value) {
        return (int) Math.ceil(value);
    }

    /** frac */
    public static float m_14187_(float value) {
        return value - (float) Math.floor(value);
    }

    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** clampedLerp (float) */
    public static float m_144920_(float start, float end, float delta) {
        return delta < 0.0F ? start : delta > 1.0F ? end : start + delta * (end - start);
    }

    /** clampedLerp(start, end, delta) */
    public static double m_144920_(double start, double end, double delta) {
        return delta < 0.0D ? start : delta > 1.0D ? end : m_14139_(delta, start, end);
    }

    /** wrapDegrees */
    public static float m_14177_(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }

    /** rotLerp: lerp along the shorter way round. */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }
}
