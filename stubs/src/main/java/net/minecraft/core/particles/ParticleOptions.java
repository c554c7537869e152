package net.minecraft.core.particles;
// Stand-in for Minecraft 1.20.1's ParticleOptions: what a particle is (its type and settings).

public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
