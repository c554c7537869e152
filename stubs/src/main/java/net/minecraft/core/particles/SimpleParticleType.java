package net.minecraft.core.particles;
// Stand-in for Minecraft 1.20.1's SimpleParticleType: a particle with no settings; it is its own options.

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String name) {
        super(name);
    }

    @Override
    public SimpleParticleType m_6012_() {
        return this;
    }
}
