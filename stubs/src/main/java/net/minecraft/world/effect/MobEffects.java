package net.minecraft.world.effect;
// Stand-in for Minecraft 1.20.1's MobEffects: the vanilla effects this mod names, registered under their minecraft ids.

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    public static final MobEffect f_19606_ = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 10044730) {
    });

    static {
        // instant_health (the mod does not name it; /effect gives it by id): heals 4 << amplifier on its one tick.
        register("instant_health", new MobEffect(MobEffectCategory.BENEFICIAL, 16262179) {
            @Override
            public void m_6742_(LivingEntity entity, int amplifier) {
                // Every entity is healed here, whereas vanilla damages undead mobs with instant
                // health and heals the rest.
                entity.m_5634_(Math.max(4 << amplifier, 0));
            }

            @Override
            public boolean m_6584_(int duration, int amplifier) {
                return duration >= 1;
            }

            @Override
            public boolean m_8093_() {
                return true;
            }
        });
    }

    private static MobEffect register(String name, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", name), effect);
        return effect;
    }
}
