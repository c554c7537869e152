package net.minecraft.client.particle;
// Stand-in for Minecraft 1.20.1's ParticleEngine: only the members this mod calls; keeps the live particles, moves and
// ages them each client tick; tracking emitters add particles around their entity.

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private final List<Emitter> emitters = new ArrayList<>();

    /** createParticle */
    public Particle m_107370_(ParticleOptions type, double x, double y, double z, double xd, double yd, double zd) {
        Particle particle = new Particle(type, x, y, z, xd, yd, zd);
        particles.add(particle);
        return particle;
    }

    /** createTrackingEmitter: 16 particles around the entity each tick for lifetime ticks */
    public void m_107329_(Entity entity, ParticleOptions type, int lifetime) {
        emitters.add(new Emitter(entity, type, lifetime));
    }

    /** tick */
    public void m_107388_() {
        particles.removeIf(particle -> !particle.tick());
        emitters.removeIf(emitter -> {
            for (int i = 0; i < 16; i++) {
                // Unlike Minecraft, whose tracking emitter scatters its 16 particles at random
                // points in the entity's box with outward speed, this stub puts all of them at the
                // entity's mid-height with zero velocity.
                m_107370_(emitter.type, emitter.entity.m_20185_(), emitter.entity.m_20186_() + emitter.entity.m_20206_() / 2,
                        emitter.entity.m_20189_(), 0, 0, 0);
            }
            return --emitter.ticksLeft <= 0 || emitter.entity.m_213877_();
        });
    }

    private static final class Emitter {
        final Entity entity;
        final ParticleOptions type;
        int ticksLeft;

        Emitter(Entity entity, ParticleOptions type, int lifetime) {
            this.entity = entity;
            this.type = type;
            this.ticksLeft = lifetime;
        }
    }

    /** Live particles counted by type. */
    public Map<String, Integer> counts() {
        Map<String, Integer> counts = new TreeMap<>();
        for (Particle particle : particles) {
            counts.merge(String.valueOf(particle.type.m_6012_()), 1, Integer::sum);
        }
        return counts;
    }
}
