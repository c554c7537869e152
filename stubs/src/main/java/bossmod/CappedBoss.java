/*
 * m_8119_ counts the hit cooldown down and then writes combat progress over the vanilla health, so
 * setVanillaHealth alone lasts only until the next tick; during a cooldown m_6469_ returns false
 * and leaves progress unchanged.
 */
package bossmod;
// Stand-in for another mod (id boss_mod) with a boss whose health is kept by a damage-cap manager, the members the mod's
// util/BSBossDamageCapCompat reaches by reflection (getDamageCapManager, its combat progress and hit cooldown,
// setVanillaHealth), plain behaviour.

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The boss (boss_mod:capped_boss): its health is its damage-cap manager's combat progress, set back every tick; a hit
 * takes at most 2 of it, then none until the hit cooldown runs out.
 */
public class CappedBoss extends PathfinderMob {
    public static final EntityType<CappedBoss> TYPE = EntityType.Builder.<CappedBoss>m_20704_(CappedBoss::new, MobCategory.MONSTER)
            .m_20699_(1.0F, 2.0F).m_20712_("capped_boss");
    private final DamageCapManager manager = new DamageCapManager();

    public CappedBoss(EntityType<? extends CappedBoss> type, Level level) {
        super(type, level);
    }

    /** The host's part (the start also says the mod is loaded, through ModList): registers the boss. */
    public static void register() {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("boss_mod", "capped_boss"), TYPE);
        DefaultAttributes.put(TYPE, Mob.m_21552_().m_22268_(Attributes.f_22276_, 100.0D).m_22265_());
    }

    public DamageCapManager getDamageCapManager() {
        return manager;
    }

    public void setVanillaHealth(float health) {
        m_21153_(health);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (manager.hitCooldown > 0) {
            return false;
        }
        manager.hitCooldown = 20;
        manager.combatProgress = Math.max(0.0F, manager.combatProgress - Math.min(2.0F, amount));
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        manager.hitCooldown = Math.max(0, manager.hitCooldown - 1);
        m_21153_(manager.combatProgress);
    }

    public static class DamageCapManager {
        private float combatProgress = 100.0F;
        private int hitCooldown;

        public float getCombatProgress() {
            return combatProgress;
        }

        public void setCombatProgress(float combatProgress) {
            this.combatProgress = combatProgress;
        }

        public void setHitCooldown(int hitCooldown) {
            this.hitCooldown = hitCooldown;
        }
    }
}
