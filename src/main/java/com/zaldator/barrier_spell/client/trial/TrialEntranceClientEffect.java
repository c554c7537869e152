/*
 * At the end of each client tick, spawns entrance particles around each EsotericSorcererEntity in
 * the search box whose entrance is active, timed by that entity's entrance tick. Ticks 10 to 27
 * add block particles on a ring of radius 2 to 4.8, which drift inward and sideways. Ticks 20 to
 * 65 add a second particle type with computed red, green and blue values. From tick 55 these come
 * in larger numbers, larger and longer-lived, and move outward faster.
 */
package com.zaldator.barrier_spell.client.trial;

import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "esoteric_spell", value = Dist.CLIENT)
public final class TrialEntranceClientEffect {
    private TrialEntranceClientEffect() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing spawns when m_91104_ holds or there is no client level.
        if (minecraft.m_91104_() || minecraft.f_91073_ == null) {
            return;
        }

        ClientLevel level = minecraft.f_91073_;
        for (EsotericSorcererEntity sorcerer : level.m_45976_(
                EsotericSorcererEntity.class,
                minecraft.f_91074_ == null
                        ? new AABB(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D)
                        : minecraft.f_91074_.m_20191_().m_82400_(96.0D))) {
            if (!sorcerer.isEntranceActive()) {
                continue;
            }
            spawnParticles(level, sorcerer);
        }
    }

    private static void spawnParticles(ClientLevel level, EsotericSorcererEntity entity) {
        int tick = entity.getEntranceTick();
        double cx = entity.m_20185_();
        double cy = entity.m_20186_();
        double cz = entity.m_20189_();
        if (tick >= 10 && tick < 28) {
            int count = 16 + level.f_46441_.m_188503_(9);
            for (int i = 0; i < count; i++) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
                double radius = 2.0D + level.f_46441_.m_188500_() * 2.8D;
                double x = cx + Math.cos(angle) * radius;
                double z = cz + Math.sin(angle) * radius;
                // Each velocity pulls 8% of the offset back toward the centre and adds a 0.025
                // tangential push, so particles spiral inward.
                double dx = (cx - x) * 0.08D - Math.sin(angle) * 0.025D;
                double dz = (cz - z) * 0.08D + Math.cos(angle) * 0.025D;
                level.m_7106_(
                        new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50078_.m_49966_()),
                        x, cy + 0.4D + level.f_46441_.m_188500_() * 2.8D, z,
                        dx, 0.02D, dz);
            }
        }

        if (tick < 20 || tick > 65) {
            return;
        }

        int count = tick >= 55 ? 48 : 30;
        // colorProgress goes from 0 at tick 20 to 1 at tick 45 and stays at 1 afterwards. At tick
        // 30 it is 0.4, which gives green 0.912 and blue 0.62.
        float colorProgress = Math.max(0.0F, Math.min(1.0F, (tick - 20.0F) / 25.0F));
        float red = 1.0F;
        float green = 1.0F - 0.22F * colorProgress;
        float blue = 1.0F - 0.95F * colorProgress;

        for (int i = 0; i < count; i++) {
            // Adding tick*0.18 turns the whole pattern a little on each tick.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D + tick * 0.18D;
            // From tick 55 the inner radius grows 0.22 per tick from 1.2, reaching 3.4 at tick 65;
            // before tick 55 the base radius is 0.5.
            double radius = tick >= 55 ? 1.2D + (tick - 55.0D) * 0.22D + level.f_46441_.m_188500_() * 1.0D : 0.5D + level.f_46441_.m_188500_() * 2.0D;
            double y = cy + 0.1D + level.f_46441_.m_188500_() * 3.2D;
            double x = cx + Math.cos(angle) * radius;
            double z = cz + Math.sin(angle) * radius;
            double speed = tick >= 55 ? 0.10D + level.f_46441_.m_188500_() * 0.14D : 0.025D;
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;
            double vy = tick >= 55 ? (level.f_46441_.m_188500_() - 0.35D) * 0.06D : 0.015D;
            Particle particle = minecraftParticle(level, x, y, z, vx, vy, vz);
            // When the particle engine returns null, the particle is skipped, so the three setters
            // run only on a particle that was actually created.
            if (particle != null) {
                particle.m_107253_(red, green, blue);
                particle.m_6569_(tick >= 55 ? 1.35F : 0.9F);
                particle.m_107257_(tick >= 55 ? 24 : 14);
            }
        }
    }

    private static Particle minecraftParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
        return Minecraft.m_91087_().f_91061_.m_107370_(ParticleTypes.f_123809_, x, y, z, vx, vy, vz);
    }
}
