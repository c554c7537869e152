package net.minecraft.client.particle;
// Stand-in for Minecraft 1.20.1's Particle: only the members this mod calls; position, colour, size and lifetime.

import net.minecraft.core.particles.ParticleOptions;

public class Particle {
    public final ParticleOptions type;
    public double x, y, z, xd, yd, zd;
    public float red = 1, green = 1, blue = 1, scale = 1;
    public int age, lifetime = 20;

    public Particle(ParticleOptions type, double x, double y, double z, double xd, double yd, double zd) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /** setColor */
    public void m_107253_(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** scale */
    public Particle m_6569_(float scale) {
        this.scale *= scale;
        return this;
    }

    /** setLifetime */
    public void m_107257_(int lifetime) {
        this.lifetime = lifetime;
    }

    /** tick: moves by its motion; false once its lifetime is over */
    public boolean tick() {
        // Motion is applied unchanged each tick, with no gravity or friction decay as Minecraft's
        // particles apply.
        x += xd;
        y += yd;
        z += zd;
        return ++age < lifetime;
    }
}
