package com.mojang.math;
// Stand-in for Minecraft 1.20.1's Axis: only the members this mod calls; rotations as JOML quaternions.

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    /** XP */
    Axis f_252529_ = angle -> new Quaternionf().rotationAxis(angle, new Vector3f(1, 0, 0));
    /** YP */
    Axis f_252436_ = angle -> new Quaternionf().rotationAxis(angle, new Vector3f(0, 1, 0));
    /** ZP */
    Axis f_252403_ = angle -> new Quaternionf().rotationAxis(angle, new Vector3f(0, 0, 1));

    /** rotation (radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }
}
