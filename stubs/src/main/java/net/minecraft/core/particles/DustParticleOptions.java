package net.minecraft.core.particles;
// Stand-in for Minecraft 1.20.1's DustParticleOptions: coloured dust of a size.

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // Not clamped; Minecraft clamps scale to 0.01–4.
        this.scale = scale;
    }

    @Override
    public ParticleType<DustParticleOptions> m_6012_() {
        return ParticleTypes.f_123805_;
    }
}
