package net.minecraft.world.damagesource;
// Stand-in for Minecraft 1.20.1's DamageSources: sources of the vanilla types, looked up in the damage type registry.

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.m_175515_(Registries.f_268580_);
    }

    /** source(key, direct, causing) */
    public DamageSource m_268998_(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(damageTypes.m_246971_(key), direct, causing);
    }

    /** playerAttack */
    public DamageSource m_269075_(net.minecraft.world.entity.player.Player player) {
        return m_268998_(ResourceKey.m_135785_(Registries.f_268580_, new net.minecraft.resources.ResourceLocation("player_attack")), player, player);
    }

    /** mobAttack */
    public DamageSource m_269333_(net.minecraft.world.entity.LivingEntity mob) {
        return m_268998_(ResourceKey.m_135785_(Registries.f_268580_, new net.minecraft.resources.ResourceLocation("mob_attack")), mob, mob);
    }

    /** lightningBolt */
    public DamageSource m_269548_() {
        // A new source is made per call here; the game builds the fixed lightning and generic-kill
        // sources once, when constructed, and hands back the same one.
        return m_268998_(ResourceKey.m_135785_(Registries.f_268580_, new net.minecraft.resources.ResourceLocation("lightning_bolt")), null, null);
    }

    /** genericKill */
    public DamageSource m_287172_() {
        return m_268998_(DamageTypes.f_286979_, null, null);
    }
}
