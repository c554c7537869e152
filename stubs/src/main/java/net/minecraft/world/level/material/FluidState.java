package net.minecraft.world.level.material;
// Stand-in for Minecraft 1.20.1's FluidState: the stand-in world has no fluids, so every state is empty.

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    /** isEmpty */
    public boolean m_76178_() {
        return true;
    }
}
