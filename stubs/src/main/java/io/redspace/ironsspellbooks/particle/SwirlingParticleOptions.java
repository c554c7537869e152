package io.redspace.ironsspellbooks.particle;
// Stand-in for Iron's Spells 'n Spellbooks' SwirlingParticleOptions: a particle that swirls round an axis (its base
// particle, axis, direction, scale and centre).

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.phys.Vec3;

public record SwirlingParticleOptions(ParticleOptions particle, Vec3 axis, Vec3 forward, Vec3 scale, Vec3 center) implements ParticleOptions {
    public static final ParticleType<SwirlingParticleOptions> TYPE = new ParticleType<>("irons_spellbooks:swirling");

    @Override
    public ParticleType<?> m_6012_() {
        return TYPE;
    }
}
