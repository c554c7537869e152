/*
 * Both types build the same bare Critter mob and differ only in size; register() adds them under
 * alexsmobs with default mob attributes only.
 */
package com.github.alexthe666.alexsmobs;
// Stand-in for Alex's Mobs: only the two entity types this mod names by id (alexsmobs:fly, alexsmobs:cockroach), as plain mobs.

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class AlexsMobs {
    public static final String MODID = "alexsmobs";
    public static final EntityType<Critter> FLY = EntityType.Builder.<Critter>m_20704_(Critter::new, MobCategory.AMBIENT)
            .m_20699_(0.35F, 0.35F).m_20712_("fly");
    public static final EntityType<Critter> COCKROACH = EntityType.Builder.<Critter>m_20704_(Critter::new, MobCategory.AMBIENT)
            .m_20699_(0.3F, 0.3F).m_20712_("cockroach");

    private AlexsMobs() {
    }

    /** The host's part (a test or the start also says the mod is loaded, through ModList): registers both types. */
    public static void register() {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(MODID, "fly"), FLY);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(MODID, "cockroach"), COCKROACH);
        DefaultAttributes.put(FLY, Mob.m_21552_().m_22265_());
        DefaultAttributes.put(COCKROACH, Mob.m_21552_().m_22265_());
    }

    public static class Critter extends PathfinderMob {
        public Critter(EntityType<? extends Critter> type, Level level) {
            super(type, level);
        }
    }
}
