package net.minecraft.commands.arguments.coordinates;
// Stand-in for Minecraft 1.20.1's Coordinates: a parsed x y z (each absolute or "~" relative to the source).

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
    /** getPosition */
    Vec3 m_6955_(CommandSourceStack source);
}
