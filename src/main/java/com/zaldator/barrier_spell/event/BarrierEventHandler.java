/*
 * Routes Forge and spell-library events into this mod's spell rules, and runs a per-server-tick
 * loop. Hurt and damage events pass through ordered chains of reductions, multipliers, absorptions
 * and device triggers. Each step reads the amount the step before left, and the chain stops once
 * the amount reaches zero or the event is canceled. Cast events adjust mana cost and schedule
 * delayed work as records in static lists, such as refunds, synchronous barrier and aura
 * expansions, and device shots. onServerTick drains those lists when their due tick comes, drives
 * barriers, auras, auto devices and Rising ring effects, and counts down every cooldown map and
 * persistent-data counter that the handlers set. All of this state is static, keyed by entity
 * UUID, and shared by every level.
 */
package com.zaldator.barrier_spell.event;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaldator.barrier_spell.command.EsotericCommands;
import com.zaldator.barrier_spell.common.spells.barrier.ArrayDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.AutoDeviceHelper;
import com.zaldator.barrier_spell.common.spells.barrier.BarrierSpellHelper;
import com.zaldator.barrier_spell.common.spells.barrier.BlessBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.CannonMagicState;
import com.zaldator.barrier_spell.common.spells.barrier.CastBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ChaseDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ChronosShiftState;
import com.zaldator.barrier_spell.common.spells.barrier.CounterDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.DualBringerState;
import com.zaldator.barrier_spell.common.spells.barrier.EsotericShackleSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FamiliaSymphonyHandler;
import com.zaldator.barrier_spell.common.spells.barrier.FlowingBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.GuardBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.HealthAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicBladeAbsorbSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicBladeConversionSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicBladeEnchantingSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MagicSkinSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ManaAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ManaChangeBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.MissileDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.NamesisMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ResurrectionSpell;
import com.zaldator.barrier_spell.common.spells.barrier.SpellCalibrationSpell;
import com.zaldator.barrier_spell.common.spells.barrier.SuppressDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.VulcanDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.WallBarrierSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.entity.barrier.AbstractMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoDeviceEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceArrayBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceChaseBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceCounterProjectile;
import com.zaldator.barrier_spell.entity.barrier.DeviceMissileProjectile;
import com.zaldator.barrier_spell.entity.barrier.DeviceSuppressBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.DeviceVulcanBeamEntity;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleEntity;
import com.zaldator.barrier_spell.entity.barrier.GuandianBeamProjectile;
import com.zaldator.barrier_spell.entity.barrier.ImpactRingEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.network.BSNetwork;
import com.zaldator.barrier_spell.registries.BSAttributeRegistry;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSpellRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.util.UnsafeHealthDamage;
import com.zaldator.barrier_spell.world.EsotericTrialDimensionManager;
import com.zaldator.barrier_spell.world.OriginRealmManager;

import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.events.CounterSpellEvent;
import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.item.weapons.StaffItem;
import io.redspace.ironsspellbooks.spells.TargetedTargetAreaCastData;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import top.theillusivec4.curios.api.event.CurioChangeEvent;

public class BarrierEventHandler {

    /**
     * A delayed chase or counter shot. triggerChaseDevices queues it 5 ticks ahead and
     * triggerCounterDevices 4 ticks ahead, and tickPendingDeviceAttacks fires it once the level
     * with the matching dimension reaches dueTick. Only UUIDs are stored, so device, owner and
     * target are looked up again at fire time, and the entry is dropped without effect if any of
     * them is gone.
     */
    private record PendingDeviceAttack(ResourceKey<Level> dimension, UUID deviceId, UUID ownerId, UUID targetId, int spellLevel, long dueTick, Type type) {
        private enum Type {CHASE, COUNTER}
    }

    /**
     * One scheduled Vulcan beam from one device at one target. Volleys add one record per device
     * per round, spaced by the shot interval. returnAfter would send the device home right after
     * that shot, but both Vulcan schedulers pass false and queue a separate PendingDeviceReturn
     * instead.
     */
    private record PendingVulcanShot(ResourceKey<Level> dimension, UUID deviceId, UUID ownerId, UUID targetId, int spellLevel, long dueTick, boolean returnAfter) {
    }

    /**
     * A delayed recall of a deployed device. The Type records which temporary command caused the
     * recall, so tickPendingDeviceReturns can skip a device that no longer carries that command.
     */
    private record PendingDeviceReturn(ResourceKey<Level> dimension, UUID deviceId, UUID ownerId, long dueTick, Type type) {
        private enum Type {
            VULCAN, SUPPRESS;

            /**
             * True while the device still holds the command effect for this type. A recall whose
             * command has since been removed or replaced does nothing.
             */
            private boolean matches(AutoDeviceEntity device) {
                return switch (this) {
                    case VULCAN -> device.getEffect(BSMobEffectRegistry.VULCAN_DEVICE.get()) != null;
                    case SUPPRESS -> device.getEffect(BSMobEffectRegistry.SUPPRESS_DEVICE.get()) != null;
                };
            }
        }
    }

    /**
     * One scheduled suppress beam. returnAfter is true only on a device's last round, and firing
     * that shot queues a SUPPRESS return after the configured delay.
     */
    private record PendingSuppressShot(ResourceKey<Level> dimension, UUID deviceId, UUID ownerId, UUID targetId, int spellLevel, long dueTick, boolean returnAfter) {
    }

    /**
     * Queued after each array shot so the device moves to a new spot around its target 4 ticks
     * later. Older entries for the same device are removed first, so each device has at most one.
     */
    private record PendingArrayRelocation(ResourceKey<Level> dimension, UUID deviceId, UUID ownerId, long dueTick) {
    }

    /**
     * A delayed recall for an array device that found no target. At due time the device is
     * recalled only if it still has the array command and still lacks a valid target.
     */
    private record PendingArrayReturn(ResourceKey<Level> dimension, UUID deviceId, UUID ownerId, long dueTick) {
    }

    /**
     * Mana to give back for an esoteric cast, due one tick after the cast. amount already holds
     * the final refund, not the cost.
     */
    private record PendingManaRefund(UUID playerId, double amount, long dueTick) {
    }

    /**
     * A pending Zeroing synchronous expansion. BARRIER spawns the whole barrier set around the
     * player when due, AURA the whole aura set.
     */
    private record PendingZeroingExpansion(UUID playerId, int spellLevel, long dueTick, Type type) {
        private enum Type {BARRIER, AURA}
    }

    // 成功攻击
    @SubscribeEvent
    public static void onBarrierAttack(AttackEntityEvent event) {
        // A dismissal attack on one of the player's own barrier, aura or shackle entities discards
        // that entity and cancels the attack. The three branches are tried in order, and each one
        // returns, so only one entity is removed per attack.
        Player player = event.getEntity();

        if (player.m_9236_().f_46443_ || !player.m_6144_()) {
            return;
        }

        ItemStack mainHandItem = player.m_21205_();
        // With anything other than a StaffItem in the main hand, the handler returns and the
        // attack goes ahead as usual.
        if (!(mainHandItem.m_41720_() instanceof StaffItem)) {
            return;
        }

        Entity target = event.getTarget();

        // 潜行持法杖攻击可破除自己或自己召唤物、宠物所属的结界。
        if (target instanceof BarrierEntity barrierEntity && isBarrierDismissalAuthorized(barrierEntity.getOwner(), player)) {
            barrierEntity.m_146870_();
            event.setCanceled(true);
            return;
        }

        if (target instanceof AuraEntity auraEntity && isBarrierDismissalAuthorized(auraEntity.getOwner(), player)) {
            auraEntity.m_146870_();
            event.setCanceled(true);
            return;
        }

        if (target instanceof EsotericShackleEntity shackle && isBarrierDismissalAuthorized(shackle.m_269323_(), player)) {
            shackle.m_146870_();
            event.setCanceled(true);
        }
    }

    /**
     * Ownership is checked by identity against the player. It passes for the owner itself, for a
     * summon whose summoner is the player, or for an OwnableEntity whose m_269323_ result is the
     * player. A null owner never authorizes, so ownerless entities cannot be dismissed this way.
     */
    private static boolean isBarrierDismissalAuthorized(@Nullable LivingEntity barrierOwner, Player player) {
        if (barrierOwner == null) {
            return false;
        }
        if (barrierOwner == player) {
            return true;
        }
        if (barrierOwner instanceof IMagicSummon summon && summon.getSummoner() == player) {
            return true;
        }
        return barrierOwner instanceof OwnableEntity ownable && ownable.m_269323_() == player;
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        // An EsotericSorcererEntity that OriginRealmManager rejects is canceled before it joins
        // the level, so the realm's limit on sorcerers holds whatever code added the entity.
        if (event.getEntity() instanceof EsotericSorcererEntity
                && event.getLevel() instanceof ServerLevel level
                && OriginRealmManager.rejectAdditionalSorcerer(level, event.getEntity())) {
            event.setCanceled(true);
            return;
        }
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // The trial hint is added only when all three conditions hold: the stack's registry key
        // string equals the configured trigger item, m_41782_ is true for the stack, and at least
        // one of the two trial switches is on. The last clause returns only when both switches are
        // off.
        if (key == null || !key.toString().equals(BSCommonConfig.ESOTERIC_TRIAL_TRIGGER_ITEM.get()) || !stack.m_41782_()
                || !BSCommonConfig.ESOTERIC_TRIAL_ENABLED.get() && !BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_ENABLED.get()) {
            return;
        }
        event.getToolTip().add(Component.m_237115_("item.esoteric_spell.origin_tome.trial_tooltip").m_130940_(ChatFormatting.YELLOW));
    }

    @SubscribeEvent
    public static void onSpellSelection(SpellSelectionManager.SpellSelectionEvent event) {
        // 只镜像隐藏戒指中法术轮的法术。
        RisingInoliaRingHelper.getHiddenRing(event.getEntity()).ifPresent(ring -> {
            ISpellContainer container = ISpellContainer.get(ring);
            if (container == null || !container.isSpellWheel()) {
                return;
            }
            List<SpellSlot> spellSlots = container.getActiveSpells();
            // The loop index, not a count of options added, is passed on. Skipping an empty or
            // spell-less slot therefore does not shift the indexes of the slots after it.
            for (int i = 0; i < spellSlots.size(); i++) {
                SpellSlot slot = spellSlots.get(i);
                if (slot != null && slot.spellData() != null && slot.spellData().getSpell() != null) {
                    event.addSelectionOption(slot.spellData(), "spellbook_esoteric_hidden_ring", i);
                }
            }
        });
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTrialDamageClamp(LivingHurtEvent event) {
        // m_7639_ is preferred, with m_7640_ as the fallback. HIGHEST priority lets this clamp run
        // before the default-priority hurt handlers in this class, so their reductions start from
        // the clamped amount.
        Entity attacker = event.getSource().m_7639_() != null ? event.getSource().m_7639_() : event.getSource().m_7640_();
        event.setAmount(EsotericTrialManager.clampDamage(event.getEntity(), attacker, event.getAmount()));
    }

    @SubscribeEvent
    public static void onTrialPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // 试炼中的玩家不会死亡，至少保留 2 点生命。
        if (EsotericTrialManager.isTrialPlayer(player)) {
            // A trial player's health is raised to 2 only if it is below 2, and the death is then
            // canceled. A player who is not in a trial instead has any trial tied to them
            // canceled, and the death goes ahead.
            if (player.m_21223_() < 2.0F) {
                player.m_21153_(2.0F);
            }
            event.setCanceled(true);
        } else {
            EsotericTrialManager.cancelTrialForPlayer(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        EsotericTrialManager.onPlayerRespawn(player);
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        EsotericCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        if (!BSCommonConfig.GENERATE_ISSB_SPELL_CONFIG.get()) {
            return;
        }
        // 导出本模组法术配置，任何失败都被忽略。
        try {
            // Each spell has its own catch, so one failed export does not stop the rest; the outer
            // catch covers reading the registry itself.
            SpellRegistry.REGISTRY.get().forEach(spell -> {
                try {
                    // Only spells whose resource namespace is esoteric_spell are written out. Gson
                    // is built with HTML escaping disabled, so characters such as < and = appear
                    // literally in the generated files.
                    if (spell != null && spell.getSpellResource() != null
                            && "esoteric_spell".equals(spell.getSpellResource().m_135827_())) {
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        SpellConfigManager.generateSpellConfigFile(gson, spell, true, false);
                    }
                } catch (Throwable ignored) {
                }
            });
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onOriginSleep(SleepFinishedTimeEvent event) {
        // 源界睡眠结束后同步主世界时间。
        if (event.getLevel() instanceof ServerLevel level && level.m_46472_().equals(OriginRealmManager.ORIGIN_REALM)) {
            var server = level.m_7654_();
            server.m_129783_().m_8615_(event.getNewTime());
        }
    }

    @SubscribeEvent
    public static void onOriginMonsterSpawn(MobSpawnEvent.PositionCheck event) {
        // OriginRealmManager decides, from the entity and its spawn type, whether to deny the
        // spawn. A DENY result stops the spawn at the position check.
        if (OriginRealmManager.denyNaturalSpawn(event.getEntity(), event.getSpawnType())) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onOriginChunkLoad(ChunkEvent.Load event) {
        // Only newly generated chunks get the origin biomes and the queued surface clear. Chunks
        // loaded again from disk are left as they were saved.
        if (event.getLevel() instanceof ServerLevel level && event.isNewChunk()) {
            OriginRealmManager.applyOriginBiomes(level, event.getChunk());
            OriginRealmManager.queueProtectedSurfaceClear(level, event.getChunk());
        }
    }

    @SubscribeEvent
    public static void onOriginBlockBreak(BlockEvent.BreakEvent event) {
        // Players for whom m_7500_ is true are not blocked. Any other player is stopped from
        // breaking blocks at protected positions.
        if (event.getLevel() instanceof ServerLevel level
                && !event.getPlayer().m_7500_()
                && OriginRealmManager.isProtected(level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onOriginBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only placements by a Player are checked. Blocks placed by other entities are not
        // filtered by this handler.
        if (event.getLevel() instanceof ServerLevel level
                && event.getEntity() instanceof Player player
                && !player.m_7500_()
                && OriginRealmManager.isProtected(level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onOriginMultiBlockPlace(BlockEvent.EntityMultiPlaceEvent event) {
        // 只要任一被替换位置受保护就整体拒绝。
        if (event.getLevel() instanceof ServerLevel level
                && event.getEntity() instanceof Player player
                && !player.m_7500_()
                && event.getReplacedBlockSnapshots().stream().anyMatch(snapshot -> OriginRealmManager.isProtected(level, snapshot.getPos()))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAlliedProjectileHitsShackle(ProjectileImpactEvent event) {
        // A projectile whose m_19749_ entity is an ally of the shackle's owner has its impact
        // canceled. HIGHEST priority runs this check before other impact listeners.
        if (event.getRayTraceResult() instanceof EntityHitResult hit
                && hit.m_82443_() instanceof EsotericShackleEntity shackle
                && shackle.isOwnerAlly(event.getProjectile().m_19749_())) {
            event.setCanceled(true);
        }
    }

    /**
     * receiveCanceled keeps this check running even after another listener has canceled the event.
     * The attacker falls back from m_7639_ to m_7640_, so an allied hit passes through the shackle
     * either way.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onAlliedDamageHitsShackle(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof EsotericShackleEntity shackle)) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null) {
            attacker = event.getSource().m_7640_();
        }
        if (shackle.isOwnerAlly(attacker)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEsotericShackleTeleport(EntityTeleportEvent event) {
        // Every teleport event of a living entity that a shackle is restraining is canceled.
        if (event.getEntity() instanceof LivingEntity living && EsotericShackleEntity.isRestraining(living)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEsotericShackleHealing(LivingHealEvent event) {
        // The shackle code decides how much of each heal is kept. HIGH priority means listeners at
        // lower priority see the reduced amount.
        event.setAmount(EsotericShackleEntity.getAllowedHealing(event.getEntity(), event.getAmount()));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onEsotericSorcererDamageWindow(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null) {
            attacker = event.getSource().m_7640_();
        }
        if (!(attacker instanceof EsotericSorcererEntity sorcerer)) {
            return;
        }
        // 奥修不伤害结界盟友；可配置取消受击无敌帧。
        if (BSSpellUtils.isBarrierAlly(sorcerer, event.getEntity(), true)) {
            event.setCanceled(true);
            return;
        }
        if (BSCommonConfig.ESOTERIC_SORCERER_ZERO_IFRAMES.get()) {
            event.getEntity().f_19802_ = 0;
        }
    }

    /**
     * Outer key and inner key are both UUIDs, so one outer entry can hold many separate counters.
     * Outer key is the wall barrier's UUID; inner map holds each mob's remaining damage cooldown
     * for that barrier, so one mob can be on cooldown at several walls separately.
     */
    private static final Map<UUID, Map<UUID, Integer>> wallBarrierCooldowns = new HashMap<>();
    // Game tick until which each attacker's Namesis level cannot rise again from damage
    private static final Map<UUID, Long> namesisLevelCooldowns = new HashMap<>();
    /**
     * Ticks until each Guandian beam barrier, keyed by barrier UUID, may fire again.
     * triggerGuandianBeam sets the value to 20, and onServerTick counts it down, also dropping
     * barriers that are no longer loaded.
     */
    private static final Map<UUID, Integer> guandianBeamCooldowns = new HashMap<>();
    /**
     * Per-device cooldowns in ticks, keyed by device UUID. tickCooldownMap lowers each by one per
     * server tick and removes an entry once it would reach zero, so a missing key means the device
     * is ready.
     */
    private static final Map<UUID, Integer> deviceMissileCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceChaseCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceCounterCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceArrayCooldowns = new HashMap<>();
    /**
     * Chase and counter shots waiting for their due tick. Both device types share this list, and
     * entries are filtered by dimension when it is drained.
     */
    private static final List<PendingDeviceAttack> pendingDeviceAttacks = new ArrayList<>();
    /**
     * These queues are static and shared by every level.
     */
    private static final List<PendingVulcanShot> pendingVulcanShots = new ArrayList<>();
    /**
     * Recalls for Vulcan and suppress devices, drained per level by tickPendingDeviceReturns.
     */
    private static final List<PendingDeviceReturn> pendingDeviceReturns = new ArrayList<>();
    private static final List<PendingSuppressShot> pendingSuppressShots = new ArrayList<>();
    private static final List<PendingArrayRelocation> pendingArrayRelocations = new ArrayList<>();
    private static final List<PendingArrayReturn> pendingArrayReturns = new ArrayList<>();
    /**
     * Filled by scheduleRisingRingManaRefund and drained by tickRisingRingManaRefunds with the
     * server clock.
     */
    private static final List<PendingManaRefund> pendingRisingRingManaRefunds = new ArrayList<>();
    /**
     * Filled by scheduleZeroingSynchronousExpansion and drained by
     * tickZeroingSynchronousExpansions.
     */
    private static final List<PendingZeroingExpansion> pendingZeroingExpansions = new ArrayList<>();
    /**
     * UUIDs of players who cast with Qadal without enough mana for the doubled cost. onServerTick
     * sets their mana to 0 and removes the entry, but only once the player is found in some level.
     */
    private static final Set<UUID> qadalManaDepletions = new HashSet<>();
    /**
     * Per-thread reentrancy flags. Each is set while this class deals damage itself, so damage
     * events raised by that inner damage skip the conversion or split that produced it instead of
     * repeating it. Each flag is cleared in a finally block.
     */
    private static final ThreadLocal<Boolean> APPLYING_MAGIC_BLADE_DAMAGE = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> APPLYING_SORCERER_ORIGIN_DAMAGE = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> APPLYING_EXTERNAL_DIRECT_DAMAGE = ThreadLocal.withInitial(() -> false);
    /**
     * Persistent-data keys for tick counters. applyMagicBladeEffects and triggerEchantedSpell
     * write them, and onServerTick counts each down by one per tick using the same literal
     * strings.
     */
    private static final String MAGIC_BLADE_CONVERSION_COOLDOWN = "esoteric_spell:magic_blade_conversion_cooldown";
    private static final String MAGIC_BLADE_ENCHANTING_COOLDOWN = "esoteric_spell:magic_blade_enchanting_cooldown";
    private static final String ECHANTED_SPELL_COOLDOWN = "esoteric_spell:echanted_spell_cooldown";
    /**
     * Magenta dust of size 1.2, emitted where a device appears, moves away or is recalled.
     */
    private static final DustParticleOptions VULCAN_VANISH_PARTICLE = new DustParticleOptions(new Vector3f(1.0F, 0.0F, 1.0F), 1.2F);
    private static final int STATUS_REFRESH_INTERVAL = 20;
    private static final int STATUS_DURATION_TICKS = 60;
    private static final int STATUS_REFRESH_THRESHOLD_TICKS = 5;
    private static final int GUANDIAN_TRIGGER_COOLDOWN_TICKS = 20;
    private static final float GUANDIAN_TARGET_RANGE = 32.0F;
    /**
     * Persistent-data keys stored on an anchored target: remaining anchor ticks, cooldown ticks,
     * the saved x, y and z, and the dimension id string.
     */
    private static final String RISING_ANCHOR_TIME = "esoteric_spell:rising_anchor_time";
    private static final String RISING_ANCHOR_COOLDOWN = "esoteric_spell:rising_anchor_cooldown";
    private static final String RISING_ANCHOR_X = "esoteric_spell:rising_anchor_x";
    private static final String RISING_ANCHOR_Y = "esoteric_spell:rising_anchor_y";
    private static final String RISING_ANCHOR_Z = "esoteric_spell:rising_anchor_z";
    private static final String RISING_ANCHOR_DIMENSION = "esoteric_spell:rising_anchor_dimension";
    /**
     * Level tick at which the next normal ring death save becomes available.
     */
    private static final String RISING_DEATH_SAVE_NEXT = "esoteric_spell:rising_death_save_next";
    /**
     * Zeroing death saves: the tick at which the current 1800-tick window ends, and the number of
     * saves taken within it.
     */
    private static final String RISING_ZEROING_DEATH_WINDOW = "esoteric_spell:rising_zeroing_death_window";
    private static final String RISING_ZEROING_DEATH_COUNT = "esoteric_spell:rising_zeroing_death_count";
    /**
     * Fixed modifier UUIDs, one per follower bonus. They let each bonus be replaced in place or
     * removed without touching modifiers from other sources.
     */
    private static final UUID RISING_FOLLOWER_MAX_HEALTH_FLAT_UUID = UUID.fromString("a8d4f26d-9a6d-46b6-8fc8-e16df7f9c701");
    private static final UUID RISING_FOLLOWER_MAX_HEALTH_PERCENT_UUID = UUID.fromString("be056a49-9687-4d39-9e65-5aa98162ec0d");
    private static final UUID RISING_FOLLOWER_ARMOR_FLAT_UUID = UUID.fromString("ec12e00c-daf4-4d46-832e-a8ce3c5f83f6");
    private static final UUID RISING_FOLLOWER_ARMOR_PERCENT_UUID = UUID.fromString("32ea7582-03d9-4994-84f0-dcc3f66408a8");
    private static final UUID RISING_FOLLOWER_TOUGHNESS_FLAT_UUID = UUID.fromString("f46f1f9d-667b-4c55-9bc5-52f2ac5bb851");
    private static final UUID RISING_FOLLOWER_TOUGHNESS_PERCENT_UUID = UUID.fromString("4c0e7f54-0e58-41a6-8b67-a64f72b96f2c");
    private static final UUID RISING_FOLLOWER_SPEED_UUID = UUID.fromString("76e4fe03-b5e2-43a5-b38d-ac0d616347c2");
    private static final UUID RISING_FOLLOWER_KNOCKBACK_UUID = UUID.fromString("55b330d5-bc60-49ee-b5a5-2a3d4196b52b");
    private static final UUID RISING_FOLLOWER_MAX_MANA_FLAT_UUID = UUID.fromString("7d166ca3-011a-46a1-bd05-a68a88672fc7");
    private static final UUID RISING_FOLLOWER_MAX_MANA_PERCENT_UUID = UUID.fromString("6ef2838e-0ea6-4e23-9a84-a516aef4d27a");
    private static final UUID RISING_FOLLOWER_MANA_REGEN_UUID = UUID.fromString("16d23e1b-5364-4040-892a-d8612ab44b11");
    private static final UUID RISING_FOLLOWER_CAST_TIME_UUID = UUID.fromString("d3cd97a5-4200-447f-aa9f-fdca76d1c908");
    private static final UUID RISING_FOLLOWER_COOLDOWN_UUID = UUID.fromString("4651bcc6-18d6-4d06-8045-36698a3d176b");
    private static final UUID RISING_FOLLOWER_SPELL_POWER_UUID = UUID.fromString("92a035d1-2698-48e6-b0aa-5755c63af5fc");

    private static final UUID RISING_FOLLOWER_ESOTERIC_POWER_UUID =
            UUID.fromString("e9f4245b-4139-4faf-b8f7-af80fb37bf00");
    private static final UUID RISING_FOLLOWER_SPELL_RESIST_UUID =
            UUID.fromString("12203c95-1e8b-48be-a6c0-e22dc74ac58c");
    private static final UUID RISING_FOLLOWER_ESOTERIC_RESIST_UUID =
            UUID.fromString("5a5c44da-f4a1-45ec-897d-4ca8f6e3624e");
    /**
     * Id of the mana regen modifier that tickRisingRingLowManaRegen removes and re-adds on every
     * tick.
     */
    private static final UUID RISING_RING_LOW_MANA_REGEN_UUID =
            UUID.fromString("dd9e71f2-ae11-41f2-9177-dbb117d8a24e");

    /**
     * Tick counts per barrier or aura UUID. Every tick* method that acts every N ticks shares this
     * map, and the first call for an entity stores 1. onServerTick drops counts for entities that
     * are no longer loaded.
     */
    private static final Map<UUID, Integer> barrierTickCounters = new HashMap<>();
    /**
     * Id of the temporary modifier that onLivingHurtPenetration places on the target's barrier
     * magic resist and onLivingDamage removes.
     */
    private static final UUID PENETRATION_UUID = UUID.fromString("b7e1c3a4-9f2d-4a8b-8c6e-2d3e4f5a6b7c");

    /**
     * Server ticks since the last Cannon Magic natural charge, reset on reaching 20. It is counted
     * separately from level time, so it advances once per server tick regardless of how many
     * levels are loaded.
     */
    private static int cannonTickCounter = 0;

    @SubscribeEvent
    public static void onRisingRingSpellPreCast(io.redspace.ironsspellbooks.api.events.SpellPreCastEvent event) {
        // Every pre-cast by a server player wearing the ring sends the spell id and level to
        // clients through BSNetwork. Other casters are ignored.
        if (event.getEntity() instanceof ServerPlayer player && RisingInoliaRingHelper.hasEquippedRing(player)) {
            BSNetwork.sendRisingRingCast(player, event.getSpellId(), event.getSpellLevel());
        }
    }

    // ── Barrier Spell: 施放成本 ──

    @SubscribeEvent
    public static void onBarrierSpellCastCost(SpellOnCastEvent event) {
        String spellId = event.getSpellId();
        Player player = event.getEntity();

        // 潜伏中の魔術解除用キャストは無料（マナ消費0）
        if (player.m_6144_() && AutoDeviceHelper.isSneakCancellation(player.m_9236_(), player, spellId)) {
            event.setManaCost(0);
            return;
        }

        // 模倣魔法: 有効な間はマナ消費ゼロにする。
        if (spellId.endsWith("namesis_magic") && NamesisMagicSpell.isActive(event.getEntity())) {
            // There is no return here, so the steps below still run. The refund further down reads
            // this zero cost and then schedules nothing.
            event.setManaCost(0);
        }

        // Qadal: Esoteric spell の詠唱で効果を消費し、呪文強化とマナ 2 倍消費を適用
        boolean qadalConsumed = false;
        if (spellId.startsWith("esoteric_spell:")) {
            // Qadal is handled before the creative check, so a creative caster who consumed Qadal
            // still pays the charge that Qadal set.
            qadalConsumed = handleQadalEmpower(event);
        }

        // Chronos Shift: 詠唱した Esoteric spell とレベルを記録
        if (spellId.startsWith("esoteric_spell:")) {
            ChronosShiftState.record(event.getEntity(), spellId, event.getSpellLevel(), event.getEntity().m_9236_());
            // Zeroing System: 同期展開を予約
            scheduleZeroingSynchronousExpansion(event);
        }

        // creative mode では Esoteric spell を無料にする。
        // ただし Qadal で消費した場合はそのコストを残す。
        if (event.getEntity().m_7500_() && !qadalConsumed && spellId.startsWith("esoteric_spell:")) {
            event.setManaCost(0);
        }

        // Scheduled after every cost change above, so the refund is based on the final cost. Casts
        // that end up free schedule no refund.
        scheduleRisingRingManaRefund(event);

        // Guandian Beam Magic 自体では再 trigger しない
        if (spellId.startsWith("esoteric_spell:") && !spellId.endsWith("guandian_beam_magic")) {
            // Any esoteric cast made inside one of the caster's Guandian barriers may fire a beam,
            // with the caster's position as the trigger point.
            triggerGuandianBeam(event.getEntity().m_9236_(), event.getEntity(), event.getEntity().m_20182_());
        }
    }

    // ── Cannon Magic: 有効中はクールダウンを 0 にする ──

    @SubscribeEvent
    public static void onSpellCooldownAdded(SpellCooldownAddedEvent.Pre event) {
        // Only the cooldown of cannon_magic itself is zeroed, and only while CannonMagicState
        // reports the caster as active.
        if (event.getSpell().getSpellId().endsWith("cannon_magic") && CannonMagicState.isActive(event.getEntity())) {
            event.setEffectiveCooldown(0);
        }
    }

    // ── Qadal powerful attack ──

    private static boolean handleQadalEmpower(SpellOnCastEvent event) {
        Player player = event.getEntity();
        MobEffectInstance qadal = player.m_21124_(BSMobEffectRegistry.QADAL.get());
        if (qadal == null) return false;

        int normalManaCost = Math.max(0, event.getManaCost());
        int qadalLevel = qadal.m_19564_() + 1;
        player.m_21195_(BSMobEffectRegistry.QADAL.get());
        BSSpellUtils.grantTemporarySpellPowerBoost(player, 1.0f + 0.2f * qadalLevel, 2);
        // A free cast still uses up Qadal and gets the boost, but skips the mana charge and the
        // Meltdown and overload penalties.
        if (normalManaCost <= 0) return true;

        MagicData magicData = MagicData.getPlayerMagicData(player);
        // Without magic data, current mana is taken to equal the normal cost. Any positive cost
        // then falls into the not-enough-mana branch.
        float currentMana = magicData == null ? normalManaCost : magicData.getMana();
        int doubledCost = normalManaCost * 2;
        boolean hasFullDoubleCost = currentMana >= doubledCost;
        int chargedMana = hasFullDoubleCost ? doubledCost : Math.max(normalManaCost, (int) Math.floor(currentMana));
        event.setManaCost(chargedMana);

        if (!hasFullDoubleCost) {
            qadalManaDepletions.add(player.m_20148_());
        }

        BSSpellUtils.addEffect(player, BSMobEffectRegistry.MANA_MELTDOWN.get(), hasFullDoubleCost ? 200 : 600, 0);
        double maxMana = Math.max(1.0, player.m_21133_(AttributeRegistry.MAX_MANA.get()));
        float overloadManaBasis = hasFullDoubleCost ? chargedMana : currentMana;
        // Overload is 2000 ticks per full bar of mana spent (100 × 20), and at least 1 tick.
        int overloadTicks = Math.max(1, Math.round((overloadManaBasis / (float) maxMana) * 100.0f * 20.0f));
        BSSpellUtils.addManaOverload(player, overloadTicks);
        return true;
    }

    // ── Rising Ring: プレイヤー（5 tick 毎） ──

    @SubscribeEvent
    public static void onRisingRingPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        Player player = event.player;
        // Runs when f_19797_ is a multiple of 5, and only for wearers found in the presence cache.
        // Non-player wearers get the same mana sync from onServerTick.
        if (player.f_19797_ % 5 != 0 || !RisingInoliaRingHelper.hasEquippedRingCached(player)) return;
        syncRisingRingMana(player);
    }

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        // A curio change drops the cached ring presence for that entity, so the next cached lookup
        // checks its slots again.
        RisingInoliaRingHelper.invalidateRingPresence(event.getEntity());
    }

    // ── Server Tick: メインループ ──

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        UnsafeHealthDamage.tickGraciousKills();
        MinecraftServer server = event.getServer();
        // 約30秒毎にリング装備キャッシュをクリア
        if (server.m_129921_() % 600 == 0) {
            RisingInoliaRingHelper.clearRingPresenceCache();
        }

        for (ServerLevel serverLevel : server.m_129785_()) {
            // 根源の領域タイマー
            OriginRealmManager.tick(serverLevel);
            EsotericTrialDimensionManager.tick(serverLevel);

            for (Player player : serverLevel.m_6907_()) {
                RisingInoliaRingHelper.tickHiddenRing(player);
            }

            // Living-entity pass. It counts down the magic blade and Echanted cooldowns by one per
            // tick, advances Namesis, Resurrection and Dual Bringer state, and refreshes the
            // low-mana regen modifier. Every fifth tick it also sends non-player ring wearers
            // their mana ratio.
            for (Entity entity : serverLevel.m_8583_()) {
                if (!(entity instanceof LivingEntity living)) continue;
                CompoundTag data = living.getPersistentData();
                decrementCooldown(data, "esoteric_spell:magic_blade_conversion_cooldown");
                decrementCooldown(data, "esoteric_spell:magic_blade_enchanting_cooldown");
                decrementCooldown(data, "esoteric_spell:echanted_spell_cooldown");
                if (NamesisMagicSpell.isActive(living)) {
                    NamesisMagicSpell.tickState(living);
                }
                ResurrectionSpell.tickState(living);
                // 双天の使者(Dual Bringer): 有効な間だけ状態を進める
                if (DualBringerState.isActive(living)) {
                    DualBringerState.tick(living);
                }
                tickRisingRingLowManaRegen(living);
                if (!(living instanceof Player) && living.f_19797_ % 5 == 0 && RisingInoliaRingHelper.hasEquippedRingCached(living)) {
                    syncRisingRingMana(living);
                }
            }

            // Dead barriers are skipped, and spell ids without a case here get no per-tick work
            // from this loop. Each case keeps its own pace through barrierTickCounters.
            for (BarrierEntity barrier : getLoadedBarriers(serverLevel)) {
                if (!barrier.m_6084_()) continue;
                switch (barrier.getSpellId()) {
                    case "wall_barrier" -> tickWallBarrier(serverLevel, barrier);
                    case "cast_barrier" -> tickCastBarrier(barrier);
                    case "mana_change_barrier" -> tickManaChangeBarrier(barrier);
                    case "bless_barrier" -> tickBlessBarrier(barrier);
                    case "gloria_barrier" -> tickStatusBarrier(barrier, BSMobEffectRegistry.GLORIA.get());
                    case "ether_barrier" -> tickStatusBarrier(barrier, BSMobEffectRegistry.ETHER.get());
                    case "prayer_barrier" -> tickStatusBarrier(barrier, BSMobEffectRegistry.PRAYER.get());
                    case "aspis_soul_barrier" -> tickStatusBarrier(barrier, BSMobEffectRegistry.ASPIS_SOUL.get());
                    case "namesis_barrier" -> tickNamesisBarrier(barrier);
                    case "guardian_barrier" -> tickGuardianBarrier(serverLevel, barrier);
                }
            }

            // fast_reaction_aura has no case here; it acts only when damage is taken, in
            // onFastReactionDodge.
            for (AuraEntity aura : getLoadedAuras(serverLevel)) {
                if (!aura.m_6084_()) continue;
                switch (aura.getSpellId()) {
                    case "brave_aura" -> tickAuraStatus(aura, BSMobEffectRegistry.BRAVE.get());
                    case "cycle_aura" -> tickAuraStatus(aura, BSMobEffectRegistry.CYCLE.get());
                    case "quick_motion_aura" -> tickAuraStatus(aura, BSMobEffectRegistry.QUICK_MOTION.get());
                    case "barrier_aura" -> tickAuraStatus(aura, BSMobEffectRegistry.PROTECTION.get());
                    case "immunity_aura" -> tickImmunityAura(aura);
                    case "health_aura" -> tickHealthAura(aura);
                    case "mana_aura" -> tickManaAura(aura);
                }
            }
            // === Auto Devices: 保留中の攻撃・帰還・配置を処理 ===
            tickPendingDeviceAttacks(serverLevel);
            tickPendingVulcanShots(serverLevel);
            tickPendingDeviceReturns(serverLevel);
            tickPendingSuppressShots(serverLevel);
            tickPendingArrayRelocations(serverLevel);
            tickPendingArrayReturns(serverLevel);
            tickReadyVulcanSelections(serverLevel);
            // tickAutoDevices runs after the queues are drained, so a shot or return due this tick
            // is handled before device commands are evaluated.
            tickAutoDevices(serverLevel);
            for (Player player : serverLevel.m_6907_()) {
                // Owner effects that mirror device or familiar commands are removed on each tick
                // once no owned entity still carries them.
                cleanupFamiliarAndDeviceReferenceEffects(player);
            }
            // Origin device sync runs once every 20 ticks of each level's own time.
            if (serverLevel.m_46467_() % 20L == 0L) {
                for (Player player : serverLevel.m_6907_()) {
                    AutoDeviceHelper.syncOriginDevices(serverLevel, player);
                }
            }
            // Anchored entities are pinned after all other work for this level in the tick.
            tickRisingRingAnchors(serverLevel);
        }

        // Wall barrier cooldowns
        wallBarrierCooldowns.entrySet().removeIf(entry -> {
            // tickWallBarrier counts the inner entries down. Here finished entries are dropped,
            // and a barrier's map is removed once it is empty.
            entry.getValue().entrySet().removeIf(e -> e.getValue() <= 0);
            return entry.getValue().isEmpty();
        });

        // barrierTickCounters cleanup
        Set<UUID> aliveBarriers = new HashSet<>();
        // Collects the UUIDs of every loaded barrier and aura across all levels. Tick counters and
        // Guandian cooldowns for any other UUID are discarded.
        for (ServerLevel serverLevel : server.m_129785_()) {
            for (BarrierEntity b : getLoadedBarriers(serverLevel)) aliveBarriers.add(b.m_20148_());
            for (AuraEntity aura : getLoadedAuras(serverLevel)) aliveBarriers.add(aura.m_20148_());
        }
        barrierTickCounters.keySet().removeIf(uuid -> !aliveBarriers.contains(uuid));
        // Each server tick lowers a Guandian cooldown by one. The entry is dropped when it would
        // reach zero or when its barrier is no longer loaded.
        guandianBeamCooldowns.entrySet().removeIf(entry -> {
            int next = entry.getValue() - 1;
            if (next <= 0 || !aliveBarriers.contains(entry.getKey())) {
                return true;
            }
            entry.setValue(next);
            return false;
        });

        tickCooldownMap(deviceMissileCooldowns);
        tickCooldownMap(deviceChaseCooldowns);
        tickCooldownMap(deviceCounterCooldowns);
        tickCooldownMap(deviceArrayCooldowns);

        // Expired buffs/cooldowns
        long currentTick = server.m_129783_().m_46467_();
        EsotericTrialManager.tick(server);
        BSSpellUtils.clearExpiredTemporarySpellPowerBoosts(currentTick);
        namesisLevelCooldowns.entrySet().removeIf(entry -> entry.getValue() <= currentTick);
        tickRisingRingManaRefunds(server, currentTick);
        tickZeroingSynchronousExpansions(server, currentTick);
        FamiliaSymphonyHandler.tickPendingDeviceCopies(currentTick);

        // Rising ring heals, cleanses and follower bonuses run once every 20 ticks of that clock.
        if (currentTick % 20L == 0L) {
            for (ServerLevel level : server.m_129785_()) {
                tickRisingRingPeriodicEffects(level);
            }
        }

        // Mana is set to 0 for every flagged player found in a level. A player who is not found
        // keeps the pending depletion until a later tick finds them.
        if (!qadalManaDepletions.isEmpty()) {
            for (ServerLevel level : server.m_129785_()) {
                for (Player player : level.m_6907_()) {
                    if (!qadalManaDepletions.remove(player.m_20148_())) continue;
                    MagicData magicData = MagicData.getPlayerMagicData(player);
                    if (magicData != null) {
                        magicData.setMana(0.0f);
                    }
                }
            }
        }

        // Cannon Magic: 20 tick 毎に自然チャージを適用
        cannonTickCounter++;
        if (cannonTickCounter >= 20) {
            cannonTickCounter = 0;
            for (ServerLevel level : server.m_129785_()) {
                for (Player player : level.m_6907_()) {
                    CannonMagicState.applyNaturalCharge(player, currentTick);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(net.minecraftforge.event.entity.player.PlayerEvent.Clone event) {
        RisingInoliaRingHelper.copyHiddenRing(event.getOriginal(), event.getEntity());
        CannonMagicState.copyPersistentState(event.getOriginal(), event.getEntity());
        NamesisMagicSpell.copyState(event.getOriginal(), event.getEntity());
        DualBringerState.copyState(event.getOriginal(), event.getEntity());
        ResurrectionSpell.copyState(event.getOriginal(), event.getEntity());
        CannonMagicState.restore(event.getEntity());
        NamesisMagicSpell.restoreState(event.getEntity());
        DualBringerState.restore(event.getEntity());
        ResurrectionSpell.restoreIndicator(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) {
            BSNetwork.syncHiddenRing(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        RisingInoliaRingHelper.tickHiddenRing(event.getEntity());
        CannonMagicState.restore(event.getEntity());
        NamesisMagicSpell.restoreState(event.getEntity());
        DualBringerState.restore(event.getEntity());
        ResurrectionSpell.restoreIndicator(event.getEntity());

        if (event.getEntity() instanceof ServerPlayer player) {
            BSNetwork.syncHiddenRing(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        CannonMagicState.restore(event.getEntity());
        NamesisMagicSpell.restoreState(event.getEntity());
        DualBringerState.restore(event.getEntity());
        ResurrectionSpell.restoreIndicator(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) {
            BSNetwork.syncHiddenRing(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerStartTracking(net.minecraftforge.event.entity.player.PlayerEvent.StartTracking event) {
        // The target's hidden ring is sent to the viewer only when one server player starts
        // tracking another server player.
        if (!(event.getEntity() instanceof ServerPlayer viewer) || !(event.getTarget() instanceof ServerPlayer target)) return;
        BSNetwork.syncHiddenRingTo(viewer, target);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        RisingInoliaRingHelper.removeHiddenRingAttributes(event.getEntity());
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        Level level = target.m_9236_();
        if (level.f_46443_) return;
        // A target carrying the expected_origin_damage key skips every step of this handler.
        boolean applyingExpectedOriginDamage = target.getPersistentData().m_128441_("esoteric_spell:expected_origin_damage");
        if (applyingExpectedOriginDamage) return;

        // Order matters. Magic skin scales by mana first. Flowing barrier then cuts what is left
        // and returns mana based on what reached it. Only after both do counter devices, the ring
        // reduction and stone skin see the damage. The chain ends as soon as the event is canceled
        // or the amount is at most 0.
        applyMagicSkin(event, target);
        if (!event.isCanceled() && !(event.getAmount() <= 0)) {
            applyFlowingBarrier(event, target);
            if (!event.isCanceled() && !(event.getAmount() <= 0)) {
                triggerCounterDevices(event, target);
                applyRisingRingHurtReduction(event, target);
                applyStoneSkinAbsorption(event, target);
            } else {
                return;
            }
        } else {
            return;
        }

        // The guard barrier absorbs from the amount left after every reduction above.
        final float ORIGINAL_DAMAGE = event.getAmount();
        if(ORIGINAL_DAMAGE <= 0) return;

        double MAX_RADIUS = BSCommonConfig.BARRIER_RADIUS_CAP.get();
        // The box is padded by the configured radius cap, so any barrier within the cap is found.
        // The exact radius check comes next.
        List<BarrierEntity> barriers = level.m_45976_(BarrierEntity.class,
                new AABB(target.m_20183_()).m_82400_(MAX_RADIUS));

        // The first guard barrier covering an ally absorbs part of the damage
        for (BarrierEntity barrier : barriers) {
            if (!"guard_barrier".equals(barrier.getSpellId()) || !barrier.m_6084_()) continue;
            LivingEntity owner = barrier.getOwner();
            if (owner == null ||
                    !BSSpellUtils.isBarrierAlly(owner, target, true)) continue;

            double distSq = target.m_20280_(barrier);
            float radius = barrier.getRadius();
            if (distSq > radius * radius) continue;

            // The shield is scaled from baseShield and shieldPerLevel (defaults 12 and 2) for the
            // barrier's level and owner, then capped by GuardBarrierSpell for this target when
            // that cap is not negative. Example: 15 damage against a 12 shield leaves 3. 10 damage
            // is reduced to 0, but the event is not canceled.
            float shield = BSSpellUtils.getScaledBarrierValue(
                    BSSpellUtils.findSpellByShortKey(barrier.getSpellId()),
                    barrier.getSpellLevel(),
                    owner,
                    BSSpellData.getFloat(barrier.getSpellId(), "baseShield", 12.0f),
                    BSSpellData.getFloat(barrier.getSpellId(), "shieldPerLevel", 2.0f)
            );
            if (shield <= 0.0f) continue;

            float absorbCap = GuardBarrierSpell.getAbsorbCapFor(target);
            if (absorbCap >= 0.0f) {
                shield = Math.min(shield, absorbCap);
            }

            float absorbed = Math.min(ORIGINAL_DAMAGE, shield);
            event.setAmount(ORIGINAL_DAMAGE - absorbed);
            // At most one guard barrier applies per hit: the first in query order that qualifies.
            break;
        }
    }

    /**
     * Stone skin turns its remaining duration into a damage pool. Each tick is worth 0.01 damage,
     * or 0.002 for sources in the f_268745_ tag, so the same duration covers a fifth as much of
     * that damage.
     */
    private static void applyStoneSkinAbsorption(LivingHurtEvent event, LivingEntity target) {
        float incoming = event.getAmount();
        // Hits of 0.1 or less leave the effect untouched.
        if (incoming <= 0.1f) {
            return;
        }

        MobEffectInstance stoneSkin = target.m_21124_(BSMobEffectRegistry.STONE_SKIN.get());
        if (stoneSkin == null || stoneSkin.m_19557_() <= 0) {
            return;
        }

        // The remaining effect duration is spent as absorption capacity
        float capacityPerTick = event.getSource().m_269533_(DamageTypeTags.f_268745_) ? 0.002f : 0.01f;
        // Example: 500 ticks against untagged damage give a capacity of 5. A 3-damage hit is
        // absorbed in full and costs about 300 ticks. An 8-damage hit keeps 3, spends all 500
        // ticks and removes the effect.
        float capacity = stoneSkin.m_19557_() * capacityPerTick;
        if (capacity <= 0.0f) {
            return;
        }

        float absorbed = Math.min(incoming, capacity);
        // At least one tick is spent per absorbed hit, and rounding up means even a very small hit
        // costs duration.
        int consumedTicks = Math.max(1, (int) Math.ceil(absorbed / capacityPerTick));
        int remainingTicks = Math.max(0, stoneSkin.m_19557_() - consumedTicks);
        event.setAmount(Math.max(0.0f, incoming - absorbed));

        // The effect is written back with the shortened duration at its old amplifier, or removed
        // when no ticks remain.
        if (remainingTicks > 0) {
            BSSpellUtils.setEffectDuration(target, BSMobEffectRegistry.STONE_SKIN.get(), remainingTicks, stoneSkin.m_19564_());
        } else {
            target.m_21195_(BSMobEffectRegistry.STONE_SKIN.get());
        }
    }

    /**
     * Penetration is an attacker attribute where 1.0 means none. Any other value adds a temporary
     * MULTIPLY_TOTAL modifier of −(value − 1) to the target's barrier magic resist. Example: 1.3
     * adds −0.3, which leaves 70% of the resist, and 0.8 adds +0.2. The modifier is added only if
     * it is absent, and onLivingDamage removes it, so it lasts for a single hit.
     */
    @SubscribeEvent
    public static void onLivingHurtPenetration(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) return;

        LivingEntity attacker = event.getSource().m_7639_() instanceof LivingEntity le ? le : null;
        // Hits without a living m_7639_ entity get no penetration.
        if (attacker == null) return;

        AttributeInstance penAttr = attacker.m_21051_(BSAttributeRegistry.BARRIER_SPELL_PENETRATION.get());
        if (penAttr == null) return;

        double penetration = penAttr.m_22135_();
        if (Math.abs(penetration - 1.0) < 1e-6) return;

        double overArmorPenetration = penetration - 1.0;

        // Temporary resist modifier, removed again in onLivingDamage
        Optional.of(target)
                .map(LivingEntity::m_21204_)
                .filter(attrs -> attrs.m_22171_(BSAttributeRegistry.BARRIER_MAGIC_RESIST.get()))
                .map(attrs -> attrs.m_22146_(BSAttributeRegistry.BARRIER_MAGIC_RESIST.get()))
                .filter(Objects::nonNull)
                .filter(inst -> inst.m_22111_(PENETRATION_UUID) == null)
                .ifPresent(inst ->
                        inst.m_22118_(new AttributeModifier(
                                PENETRATION_UUID,
                                "barrier_spell_penetration",
                                overArmorPenetration * -1.0,
                                AttributeModifier.Operation.MULTIPLY_TOTAL
                        ))
                );
    }

    /**
     * Gives allies inside a fast reaction aura a chance to dodge a hit entirely.
     */
    @SubscribeEvent
    public static void onFastReactionDodge(LivingHurtEvent event) {
        if (event.getAmount() <= 0) return;

        LivingEntity target = event.getEntity();
        Level level = target.m_9236_();
        if (level.f_46443_) return;

        for (AuraEntity aura : getLoadedAuras((ServerLevel) level)) {
            if (!aura.m_6084_() || !"fast_reaction_aura".equals(aura.getSpellId())) {
                continue;
            }

            LivingEntity owner = aura.getOwner();
            if (owner == null || !BSSpellUtils.isBarrierAlly(owner, target, true)) {
                continue;
            }

            if (target.m_20280_(aura) > aura.getRadius() * aura.getRadius()) {
                continue;
            }

            // The dodge chance is 5% per aura level, capped at 100%. Level 4 gives 20%, and level
            // 20 or above dodges every hit.
            float chance = Math.min(1.0f, aura.getSpellLevel() * 0.05f);
            if (level.f_46441_.m_188501_() < chance) {
                event.setAmount(0.0f);
                event.setCanceled(true);
            }
            // The first covering aura decides alone. A failed roll does not fall through to
            // another aura.
            return;
        }
    }

    /**
     * Moves part of the mod's magic damage out of the normal damage path and applies it through
     * applyDirectHealthPortion.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST)
    public static void onExternalMagicDamageDirectHealth(LivingDamageEvent event) {
        var target = event.getEntity();
        if (target.m_9236_().f_46443_) {
            return;
        }

        var source = event.getSource();
        float amount = event.getAmount();
        if (amount <= 0.0f) {
            return;
        }

        // Returns for any of these: already inside one of the mod's own damage applications, an
        // origin-marked target, a sorcerer as target or source, a dummy target, origin magic,
        // damage in neither magic tag, or either config switch turned off.
        if (BSDamageSources.isPatchingDamage()
                || APPLYING_SORCERER_ORIGIN_DAMAGE.get()
                || APPLYING_EXTERNAL_DIRECT_DAMAGE.get()
                || target.getPersistentData().m_128441_("esoteric_spell:expected_origin_damage")
                || target instanceof EsotericSorcererEntity
                || BSDamageSources.isDummyTarget(target)
                || source.m_7639_() instanceof EsotericSorcererEntity
                || !com.zaldator.barrier_spell.config.BSCommonConfig.ESOTERIC_DIRECT_HEALTH_ENABLED.get()
                || source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)
                || (!source.m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG) && !source.m_269533_(BSDamageTypeRegistry.MAGIC_DAMAGE_TAG))
                || !com.zaldator.barrier_spell.config.BSCommonConfig.ESOTERIC_MAGIC_DAMAGE_DIRECT_HEALTH.get()) {
            return;
        }

        ResourceKey<DamageType> damageType = source.m_269150_().m_203543_().orElse(null);
        if (damageType == null) {
            return;
        }

        Entity directEntity = source.m_7640_();
        Entity causingEntity = source.m_7639_();
        if (directEntity == null && causingEntity == null) {
            return;
        }
        if (!BSDamageSources.isDirectHealthSourceAllowed(target.m_9236_(), damageType, directEntity, causingEntity)) {
            return;
        }

        // The damage is rescaled by the direct entity's spell key, then split. A directFraction
        // share goes through applyDirectHealthPortion and the rest stays on the event. Example:
        // scaled 10 with a fraction of 0.3 leaves 7 on the event and sends 3 directly. If
        // passesDirectCooldown fails, the whole scaled amount stays on the event.
        String spellKey = BSDamageSources.resolveSpellKey(directEntity);
        float scaledAmount = BSSpellUtils.scaleSpellDamage(spellKey, amount);
        float directFraction = BSDamageSources.directFraction(source);
        boolean cooldownOk = BSDamageSources.passesDirectCooldown(target, source);
        float directAmount = cooldownOk ? scaledAmount * directFraction : 0.0f;
        float normalAmount = scaledAmount - directAmount;
        event.setAmount(Math.max(0.0f, normalAmount));

        // A direct share of 0.0001 or less is dropped, and only the normal part remains.
        if (directAmount <= 0.0001f) {
            return;
        }

        // The flag stops this handler from splitting the direct damage again if
        // applyDirectHealthPortion leads back into it. finally clears the flag even when that call
        // throws.
        APPLYING_EXTERNAL_DIRECT_DAMAGE.set(true);
        try {
            boolean applied = BSDamageSources.applyDirectHealthPortion(target, directAmount, damageType, directEntity, causingEntity);
            if (applied) {
                target.f_19802_ = 0;
            }
        } finally {
            APPLYING_EXTERNAL_DIRECT_DAMAGE.set(false);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        var target = event.getEntity();
        if (target.m_9236_().f_46443_) return;
        // Damage from the sorcerer is converted into origin magic damage
        if (!APPLYING_SORCERER_ORIGIN_DAMAGE.get()
                && event.getSource().m_7639_() instanceof EsotericSorcererEntity sorcerer
                && (BSCommonConfig.ESOTERIC_SORCERER_STRONG_INOLIA.get()
                || BSCommonConfig.ESOTERIC_SORCERER_STRONG_ORIGIN.get())
                && !event.getSource().m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)
                && event.getAmount() > 0.0f) {
            // The event amount is set to 0 and the same amount is reapplied as ORIGIN_MAGIC. Both
            // the flag and the ORIGIN_MAGIC check stop the reapplied hit from being converted
            // again. The return skips every other step for the zeroed event.
            float amount = event.getAmount();
            event.setAmount(0.0f);
            APPLYING_SORCERER_ORIGIN_DAMAGE.set(true);
            try {
                Entity direct = event.getSource().m_7640_();
                BSDamageSources.applyDamage(target, amount, BSDamageTypeRegistry.ORIGIN_MAGIC, direct == null ? sorcerer : direct, sorcerer);
            } finally {
                APPLYING_SORCERER_ORIGIN_DAMAGE.set(false);
            }
            return;
        }

        // Every positive hit from a living source is recorded for the attacker before any
        // multiplier below runs.
        trackRecentDamage(event, target);

        // For origin-marked targets only chase devices are triggered; every multiplier, reduction
        // and later step is skipped.
        if (target.getPersistentData().m_128441_("esoteric_spell:expected_origin_damage")) {
            triggerChaseDevices(event, target);
            return;
        }

        // Each step multiplies the amount left by the one before, so the order fixes the result.
        // Example: 10 damage with Brave level 1 (×1.04) into Aspis Soul level 2 (×0.8) gives 8.32.
        // Protection and aegis split on isMagicDamage, so a hit meets at most one of them. Spell
        // calibration changes f_19802_ rather than the amount.
        applyOutgoingEffectMultipliers(event);
        applySanctuaryReduction(event, target);

        applyAspisSoulReduction(event, target);

        applyProtectionBarrierReduction(event, target);

        applyAegisBarrierReduction(event, target);

        applyEnergyAuraIncomingMultiplier(event, target);

        applySpellCalibrationInvulnerabilityReduction(event, target);



        // The penetration modifier is removed on every damage event, whether or not this hit added
        // it.
        Optional.of(target)
                .map(LivingEntity::m_21204_)
                .filter(attrs -> attrs.m_22171_(BSAttributeRegistry.BARRIER_MAGIC_RESIST.get()))
                .map(attrs -> attrs.m_22146_(BSAttributeRegistry.BARRIER_MAGIC_RESIST.get()))
                .filter(Objects::nonNull)
                .ifPresent(inst -> inst.m_22120_(PENETRATION_UUID));



        // Namesis tracking, chase devices, ring offense and aura breaking all see the final amount
        // after the steps above.
        trackNamesisDamage(event);
        triggerChaseDevices(event, target);
        applyRisingRingOffenseEffects(event, target);

        breakFragileAuras(event, target);
    }

    /**
     * The level is the effect amplifier plus one, or the level of a flowing_barrier cast in
     * progress, whichever is higher. Damage without an m_7639_ entity is not reduced. The mana
     * return is based on the damage before the cut. Example: with a reduction of 0.4, 10 damage
     * becomes 6, and mana grows by 10 × the level's return multiplier.
     */
    private static void applyFlowingBarrier(LivingHurtEvent event, LivingEntity target) {
        if (event.getAmount() <= 0 || event.getSource().m_7639_() == null) {
            return;
        }

        int level = 0;
        MobEffectInstance effect = target.m_21124_(BSMobEffectRegistry.FLOWING_BARRIER.get());
        if (effect != null) {
            level = effect.m_19564_() + 1;
        }

        MagicData magicData = MagicData.getPlayerMagicData(target);
        if (magicData != null && magicData.isCasting() && "esoteric_spell:flowing_barrier".equals(magicData.getCastingSpellId())) {
            level = Math.max(level, magicData.getCastingSpellLevel());
        }

        if (level <= 0) {
            return;
        }

        float incomingDamage = event.getAmount();
        float reduction = FlowingBarrierSpell.getReduction(level);
        event.setAmount(Math.max(0.0f, incomingDamage * (1.0f - reduction)));

        if (magicData != null) {
            magicData.addMana(incomingDamage * FlowingBarrierSpell.getManaReturnMultiplier(level));
        }
    }

    private static void applyMagicSkin(LivingHurtEvent event, LivingEntity target) {
        MobEffectInstance effect = target.m_21124_(BSMobEffectRegistry.MAGIC_SKIN.get());
        if (effect == null || !(target instanceof Player player)) {
            return;
        }

        MagicData magicData = MagicData.getPlayerMagicData(player);
        if (magicData == null) {
            return;
        }

        // The reduction is the current mana share times the full-mana reduction for the effect
        // level, capped by config. Zeroing with both switches on treats mana as full. Example: 50
        // of 100 mana and a full-mana reduction of 0.6 give 0.3, so 10 damage becomes 7. A
        // reduction of 1 or more cancels the hit. Only players with magic data are covered.
        double maxMana = Math.max(1.0, player.m_21133_(AttributeRegistry.MAX_MANA.get()));
        boolean zeroingMaximum = RisingInoliaRingHelper.isZeroingEquipped(player)
                && BSCommonConfig.RISING_RING_ZEROING_MAGIC_SKIN_ENABLED.get()
                && BSCommonConfig.RISING_RING_ZEROING_MAGIC_SKIN_ALWAYS_MAX_REDUCTION.get();
        float currentManaRatio = zeroingMaximum ? 1.0f : Mth.m_14036_((float) (magicData.getMana() / maxMana), 0.0f, 1.0f);
        float reduction = Math.min(BSCommonConfig.MAGIC_SKIN_REDUCTION_CAP.get().floatValue(),
                currentManaRatio * MagicSkinSpell.getFullManaReduction(effect.m_19564_() + 1));
        if (reduction >= 1.0f) {
            event.setAmount(0.0f);
            event.setCanceled(true);
        } else if (reduction > 0.0f) {
            event.setAmount(event.getAmount() * (1.0f - reduction));
        }
    }

    /**
     * Weapon-hit entry point: conversion and enchanting damage at full strength, then the mana
     * absorb, then a possible Echanted cast.
     */
    public static void applyMagicBladeWeaponHit(ItemStack weapon, LivingEntity attacker, LivingEntity target) {
        if (attacker.m_9236_().f_46443_ || weapon.m_41619_() || !target.m_6084_()) return;
        applyMagicBladeEffects(attacker, target, weapon, 1.0f, true);
        applyMagicBladeAbsorb(attacker);
        triggerEchantedSpell(attacker, target);
    }

    /**
     * Slash hits reuse the main-hand item at half strength and skip the absorb and Echanted steps.
     */
    public static void applyMagicBladeSlashSynergy(LivingEntity attacker, LivingEntity target) {
        if (attacker.m_9236_().f_46443_ || !target.m_6084_()) return;
        applyMagicBladeEffects(attacker, target, attacker.m_21205_(), 0.5f, true);
    }

    /**
     * Does nothing while the ThreadLocal flag is set, so the bonus damage dealt here cannot start
     * another round of blade effects. Conversion damage is m_21133_ of f_22281_ × conversion ratio
     * × total barrier power. Enchanting damage is the weapon's panel damage × its ratio × the same
     * power. Both are then multiplied by excessDamage.
     */
    private static void applyMagicBladeEffects(LivingEntity attacker, LivingEntity target,
                                               ItemStack weapon, float excessDamage, boolean consumeConversionMana) {
        if (APPLYING_MAGIC_BLADE_DAMAGE.get()) {
            return;
        }
        APPLYING_MAGIC_BLADE_DAMAGE.set(true);
        try {
            float barrierPower = BSSpellUtils.getTotalBarrierPower(
                    BSSpellUtils.getConfiguredSchoolOf("magic_blade_conversion"),
                    attacker
            );
            MobEffectInstance conversion =
                    attacker.m_21124_(BSMobEffectRegistry.MAGIC_BLADE_CONVERSION.get());
            if (conversion != null
                    && attacker.getPersistentData().m_128451_("esoteric_spell:magic_blade_conversion_cooldown") <= 0) {
                int amplifier = conversion.m_19564_() + 1;
                int triggerManaCost = MagicBladeConversionSpell.getTriggerManaCost(
                        amplifier,
                        RisingInoliaRingHelper.isZeroingEquipped(attacker)
                );
                MagicData magicData = MagicData.getPlayerMagicData(attacker);
                // Players for whom m_7500_ or f_35937_ is true may trigger conversion without
                // enough mana. Only m_7500_ players skip the payment itself, so an f_35937_-only
                // player still pays, down to 0.
                boolean creativePlayer = attacker instanceof Player player && (player.m_7500_() || player.m_150110_().f_35937_);
                boolean canAfford = !consumeConversionMana || triggerManaCost <= 0 || creativePlayer
                        || (magicData != null && magicData.getMana() >= triggerManaCost);
                if (canAfford) {
                    // Only creative mode skips the mana payment here
                    if (consumeConversionMana && triggerManaCost > 0 && magicData != null
                            && (!(attacker instanceof Player payer) || !payer.m_7500_())) {
                        magicData.setMana(Math.max(0.0F, magicData.getMana() - triggerManaCost));
                    }
                    float damage = (float) attacker.m_21133_(Attributes.f_22281_)
                            * MagicBladeConversionSpell.getConversionRatio(amplifier)
                            * barrierPower;
                    damage *= excessDamage;
                    dealMagicBladeDamage(attacker, target, damage);
                    float cooldownMultiplier = RisingInoliaRingHelper.isZeroingEquipped(attacker)
                            && BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_CONVERSION_ENABLED.get()
                            ? BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_CONVERSION_COOLDOWN_MULTIPLIER.get().floatValue()
                            : 1.0F;
                    // The cooldown is 4 ticks, or 4 × the Zeroing multiplier rounded, with a
                    // minimum of 1: a multiplier of 0.5 gives 2. It is set only when conversion
                    // actually fired.
                    attacker.getPersistentData().m_128405_(
                            "esoteric_spell:magic_blade_conversion_cooldown",
                            Math.max(1, Math.round(4 * cooldownMultiplier))
                    );
                }
            }

            MobEffectInstance enchanting =
                    attacker.m_21124_(BSMobEffectRegistry.MAGIC_BLADE_ENCHANTING.get());
            if (enchanting != null
                    && attacker.getPersistentData().m_128451_("esoteric_spell:magic_blade_enchanting_cooldown") <= 0) {
                int amplifier = enchanting.m_19564_() + 1;
                float weaponDamage = getWeaponPanelDamage(weapon);
                float damage = weaponDamage
                        * MagicBladeEnchantingSpell.getConversionRatio(amplifier, attacker)
                        * barrierPower;
                damage *= excessDamage;
                dealMagicBladeDamage(attacker, target, damage);
                float cooldownMultiplier = RisingInoliaRingHelper.isZeroingEquipped(attacker)
                        && BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_ENABLED.get()
                        ? BSCommonConfig.RISING_RING_ZEROING_MAGIC_BLADE_ENCHANTING_COOLDOWN_MULTIPLIER.get().floatValue()
                        : 1.0F;
                // Enchanting has a base cooldown of 2 ticks, scaled the same way. Unlike
                // conversion it costs no mana.
                attacker.getPersistentData().m_128405_(
                        "esoteric_spell:magic_blade_enchanting_cooldown",
                        Math.max(1, Math.round(2 * cooldownMultiplier))
                );
            }
        } finally {
            APPLYING_MAGIC_BLADE_DAMAGE.set(false);
        }
    }

    /**
     * Panel damage is a base of 1 plus every ADDITION attack modifier the stack has for the main
     * hand. Multiplying modifiers and the wielder's own attributes are ignored. Example: a +6
     * sword gives 7.
     */
    private static float getWeaponPanelDamage(ItemStack weapon) {
        if (weapon.m_41619_()) {
            return 0.0F;
        }
        double baseDamage = 1.0D;
        for (AttributeModifier modifier : weapon.m_41638_(EquipmentSlot.MAINHAND)
                .get(Attributes.f_22281_)) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                baseDamage += modifier.m_22218_();
            }
        }
        return (float) Math.max(0.0D, baseDamage);
    }

    /**
     * Zero or negative amounts and dead targets are skipped. f_19802_ is cleared first, and the
     * damage is dealt as BARRIER_MAGIC under the magic_blade_enchanting spell key, which both
     * blade effects share.
     */
    private static void dealMagicBladeDamage(LivingEntity attacker, LivingEntity target, float amount) {
        if (amount <= 0.0F || !target.m_6084_()) {
            return;
        }
        target.f_19802_ = 0;
        BSSpellUtils.runWithSpellKey("magic_blade_enchanting", () -> BSDamageSources.applyDamage(
                target,
                amount,
                BSDamageTypeRegistry.BARRIER_MAGIC,
                attacker,
                attacker
        ));
    }

    /**
     * The mana restored depends only on the absorb level and the attacker. Entities without magic
     * data gain nothing.
     */
    private static void applyMagicBladeAbsorb(LivingEntity attacker) {
        MobEffectInstance absorb = attacker.m_21124_(BSMobEffectRegistry.MAGIC_BLADE_ABSORB.get());
        if (absorb == null) {
            return;
        }
        MagicData magicData = MagicData.getPlayerMagicData(attacker);
        if (magicData == null) {
            return;
        }
        magicData.addMana(MagicBladeAbsorbSpell.getManaRestore(absorb.m_19564_() + 1, attacker));
    }

    private static void triggerEchantedSpell(LivingEntity attacker, LivingEntity target) {
        MobEffectInstance echanted =
                attacker.m_21124_(BSMobEffectRegistry.ECHANTED_SPELL.get());
        CompoundTag persistentData = attacker.getPersistentData();
        if (echanted == null || persistentData.m_128451_("esoteric_spell:echanted_spell_cooldown") > 0) {
            return;
        }
        if (!(attacker.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // One of the five triggers is chosen by a random index. Each casts its spell at the target
        // through the attacker's magic data, with SWORD as the cast source.
        EchantedTrigger trigger = EchantedTrigger.values()[
                attacker.m_217043_().m_188503_(EchantedTrigger.values().length)];
        int level = echanted.m_19564_() + 1;
        boolean zeroingTrigger = RisingInoliaRingHelper.isZeroingEquipped(attacker)
                && BSCommonConfig.RISING_RING_ZEROING_ECHANTED_SPELL_ENABLED.get();
        // Zeroing multiplies the level by the config factor, rounded, with a minimum of 1: level 3
        // × 1.5 = 4.5 rounds to 5.
        if (zeroingTrigger) {
            level = Math.max(
                    1,
                    Math.round(level * BSCommonConfig.RISING_RING_ZEROING_ECHANTED_SPELL_LEVEL_MULTIPLIER.get().floatValue())
            );
        }
        int triggeredLevel = level;
        MagicData magicData = MagicData.getPlayerMagicData(attacker);
        if (magicData == null) {
            return;
        }

        // The previous additional cast data is put back in finally, so the caster's own cast state
        // is unchanged after the triggered spell, even if onCast throws. STORM needs a target area
        // entity; the other triggers only need the target.
        ICastData previousCastData = magicData.getAdditionalCastData();
        AbstractSpell spell = trigger.getSpell();
        try {
            if (trigger == EchantedTrigger.STORM) {
                TargetedAreaEntity area = TargetedAreaEntity.createTargetAreaEntity(
                        serverLevel,
                        target.m_20182_(),
                        1F,
                        Utils.packRGB(new Vector3f(0f, 1f, 0.5f)),
                        target
                );
                magicData.setAdditionalCastData(new TargetedTargetAreaCastData(target, area));
            } else {
                magicData.setAdditionalCastData(new TargetEntityCastData(target));
            }
            target.f_19802_ = 0;
            FamiliaSymphonyHandler.runWithoutCopies(() -> spell.onCast(
                    serverLevel,
                    triggeredLevel,
                    attacker,
                    CastSource.SWORD,
                    magicData
            ));
            // The cooldown is written only after onCast returns normally.
            persistentData.m_128405_(
                    "esoteric_spell:echanted_spell_cooldown",
                    getEchantedCooldownTicks(attacker, trigger.cooldownSeconds, zeroingTrigger)
            );
        } finally {
            magicData.setAdditionalCastData(previousCastData);
        }
    }

    /**
     * Cooldown ticks = seconds × 20 × (2 − softCapFormula of cooldown reduction), times the
     * Zeroing multiplier when used, with a minimum of 1. Example: if softCapFormula yields 1.0,
     * STORM's 16 seconds give 320 ticks; if it yields 1.2, they give 256.
     */
    private static int getEchantedCooldownTicks(LivingEntity attacker, int cooldownSeconds, boolean zeroingTrigger) {
        double cooldownReduction = attacker.m_21133_(AttributeRegistry.COOLDOWN_REDUCTION.get());
        double multiplier = 2.0D - Utils.softCapFormula(cooldownReduction);
        if (zeroingTrigger) {
            multiplier *= BSCommonConfig.RISING_RING_ZEROING_ECHANTED_SPELL_COOLDOWN_MULTIPLIER.get();
        }
        return Math.max(1, (int) (cooldownSeconds * 20.0D * multiplier));
    }

    /**
     * Counts a persistent-data integer down by one and stops at 0. onServerTick calls this once
     * per living entity per tick.
     */
    private static void decrementCooldown(CompoundTag data, String key) {
        int current = data.m_128451_(key);
        if (current > 0) {
            data.m_128405_(key, current - 1);
        }
    }

    /**
     * The modifier is removed on every call and re-added only for cached ring wearers that have
     * magic data and positive max mana, so it follows current mana. The bonus is MULTIPLY_BASE of
     * maxBonus × the missing mana share. Example: 25 of 100 mana with a max of 0.5 gives 0.375;
     * full mana adds nothing.
     */
    private static void tickRisingRingLowManaRegen(LivingEntity entity) {
        AttributeInstance manaRegen = entity.m_21051_(AttributeRegistry.MANA_REGEN.get());
        if (manaRegen == null) {
            return;
        }
        manaRegen.m_22120_(RISING_RING_LOW_MANA_REGEN_UUID);
        if (!RisingInoliaRingHelper.hasEquippedRingCached(entity)) {
            return;
        }
        double maxBonus = BSCommonConfig.RISING_RING_LOW_MANA_REGEN_MAX_BONUS.get();
        if (maxBonus <= 0.0D) {
            return;
        }
        MagicData magicData = MagicData.getPlayerMagicData(entity);
        AttributeInstance maxMana = entity.m_21051_(AttributeRegistry.MAX_MANA.get());
        if (magicData == null || maxMana == null || maxMana.m_22135_() <= 0.0D) {
            return;
        }
        double manaRatio = Mth.m_14008_(magicData.getMana() / maxMana.m_22135_(), 0.0D, 1.0D);
        double missingManaRatio = 1.0D - manaRatio;
        double bonus = maxBonus * missingManaRatio;
        if (bonus <= 0.0D) {
            return;
        }
        manaRegen.m_22118_(new AttributeModifier(
                RISING_RING_LOW_MANA_REGEN_UUID,
                "rising_ring_low_mana_regen",
                bonus,
                AttributeModifier.Operation.MULTIPLY_BASE
        ));
    }

    /**
     * Sends the mana share, clamped to 0..1, through BSNetwork. Nothing is sent without magic data
     * or when max mana is 0 or less.
     */
    private static void syncRisingRingMana(LivingEntity entity) {
        MagicData magicData = MagicData.getPlayerMagicData(entity);
        if (magicData == null) {
            return;
        }
        float maxMana = (float) entity.m_21133_(AttributeRegistry.MAX_MANA.get());
        if (maxMana <= 0.0F) {
            return;
        }
        float manaRatio = Mth.m_14036_(magicData.getMana() / maxMana, 0.0F, 1.0F);
        BSNetwork.sendRisingRingMana(entity, manaRatio);
    }

    /**
     * Cooldowns are given in seconds and converted by getEchantedCooldownTicks. The random pick
     * draws uniformly from these five constants.
     */
    private enum EchantedTrigger {
        AUTO_ARROW(7),
        AUTO_JAVELIN(9),
        AUTO_LANCES(12),
        BLAST(12),
        STORM(16);

        private final int cooldownSeconds;

        EchantedTrigger(int cooldownSeconds) {
            this.cooldownSeconds = cooldownSeconds;
        }

        private AbstractSpell getSpell() {
            return switch (this) {
                case AUTO_JAVELIN -> BSSpellRegistry.AUTO_JAVELIN_MAGIC.get();
                case AUTO_LANCES -> BSSpellRegistry.AUTO_LANCES_MAGIC.get();
                case BLAST -> BSSpellRegistry.BLAST_MAGIC.get();
                case STORM -> BSSpellRegistry.STORM_MAGIC.get();
                case AUTO_ARROW -> BSSpellRegistry.AUTO_ARROW_MAGIC.get();
            };
        }
    }

    /**
     * Lowers every cooldown by one and removes any that would reach 0. A cooldown of N set earlier
     * in the same server tick lets the device fire again N ticks later.
     */
    private static void tickCooldownMap(Map<UUID, Integer> cooldowns) {
        cooldowns.entrySet().removeIf(entry -> {
            int nextCooldown = entry.getValue() - 1;
            if (nextCooldown <= 0) {
                return true;
            }
            entry.setValue(nextCooldown);
            return false;
        });
    }

    /**
     * Refund = final cost × (config ratio, plus the Zeroing extra if the ring is in Zeroing mode),
     * due one level tick later. Example: cost 80 with a ratio of 0.1 and an extra of 0.05 refunds
     * 12. A free cast, or a ratio of 0 or less, schedules nothing.
     */
    private static void scheduleRisingRingManaRefund(SpellOnCastEvent event) {
        if (!event.getSpellId().startsWith("esoteric_spell:")) {
            return;
        }
        Player player = event.getEntity();
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        Optional<ItemStack> ringOpt = RisingInoliaRingHelper.findEquippedRing(player);
        if (ringOpt.isEmpty()) {
            return;
        }
        int manaCost = Math.max(0, event.getManaCost());
        if (manaCost <= 0) {
            return;
        }
        double refundRatio = BSCommonConfig.RISING_RING_MANA_REFUND_RATIO.get();
        if (RisingInoliaRingHelper.isZeroingMode(ringOpt.get())) {
            refundRatio += BSCommonConfig.RISING_RING_ZEROING_MANA_REFUND_EXTRA.get();
        }
        if (refundRatio <= 0.0D) {
            return;
        }
        // The refund is paid out on the next tick
        pendingRisingRingManaRefunds.add(new PendingManaRefund(
                player.m_20148_(),
                manaCost * refundRatio,
                player.m_9236_().m_46467_() + 1L
        ));
    }

    /**
     * Due entries are removed before the player lookup, so each refund is tried only once. It is
     * lost if the player is missing, dead or no longer wears the ring. The result is capped at max
     * mana.
     */
    private static void tickRisingRingManaRefunds(MinecraftServer server, long currentTick) {
        if (pendingRisingRingManaRefunds.isEmpty()) {
            return;
        }
        Iterator<PendingManaRefund> iterator = pendingRisingRingManaRefunds.iterator();
        while (iterator.hasNext()) {
            PendingManaRefund refund = iterator.next();
            if (refund.dueTick() > currentTick) {
                continue;
            }
            iterator.remove();

            Player player = null;
            for (ServerLevel level : server.m_129785_()) {
                Entity entity = level.m_8791_(refund.playerId());
                if (entity instanceof Player found) {
                    player = found;
                    break;
                }
            }
            if (player == null || !player.m_6084_() || !RisingInoliaRingHelper.hasEquippedRing(player)) {
                continue;
            }
            MagicData magicData = MagicData.getPlayerMagicData(player);
            if (magicData == null) {
                continue;
            }
            float maxMana = (float) Math.max(0.0D, player.m_21133_(AttributeRegistry.MAX_MANA.get()));
            magicData.setMana(Math.min(maxMana, magicData.getMana() + (float) refund.amount()));
        }
    }

    /**
     * Any equipped ring is enough to schedule an expansion. isZeroingEquipped is checked only when
     * the expansion comes due. The spell level is stored as at least 1.
     */
    private static void scheduleZeroingSynchronousExpansion(SpellOnCastEvent event) {
        Player player = event.getEntity();
        if (player == null || player.m_9236_().m_5776_() || !RisingInoliaRingHelper.hasEquippedRing(player)) {
            return;
        }
        String spellId = spellKey(event.getSpellId());
        if (BSCommonConfig.RISING_RING_ZEROING_SYNC_BARRIER_ENABLED.get()
                && isZeroingBarrierExpansionTrigger(spellId)) {
            pendingZeroingExpansions.add(new PendingZeroingExpansion(
                    player.m_20148_(),
                    Math.max(1, event.getSpellLevel()),
                    player.m_9236_().m_46467_() + 1L,
                    PendingZeroingExpansion.Type.BARRIER
            ));
        }
        if (BSCommonConfig.RISING_RING_ZEROING_SYNC_AURA_ENABLED.get()
                && isZeroingAuraExpansionTrigger(spellId)) {
            pendingZeroingExpansions.add(new PendingZeroingExpansion(
                    player.m_20148_(),
                    Math.max(1, event.getSpellLevel()),
                    player.m_9236_().m_46467_() + 1L,
                    PendingZeroingExpansion.Type.AURA
            ));
        }
    }

    /**
     * Same drain pattern as the refunds: due entries are removed first, and a player not found,
     * dead or without Zeroing drops the expansion.
     */
    private static void tickZeroingSynchronousExpansions(MinecraftServer server, long currentTick) {
        if (pendingZeroingExpansions.isEmpty()) {
            return;
        }
        Iterator<PendingZeroingExpansion> iterator = pendingZeroingExpansions.iterator();
        while (iterator.hasNext()) {
            PendingZeroingExpansion expansion = iterator.next();
            if (expansion.dueTick() > currentTick) {
                continue;
            }
            iterator.remove();

            Player player = null;
            for (ServerLevel level : server.m_129785_()) {
                Entity entity = level.m_8791_(expansion.playerId());
                if (entity instanceof Player found) {
                    player = found;
                    break;
                }
            }
            if (player == null || !player.m_6084_() || !RisingInoliaRingHelper.isZeroingEquipped(player)) {
                continue;
            }
            if (expansion.type() == PendingZeroingExpansion.Type.BARRIER) {
                spawnZeroingSynchronousBarriers(player, expansion.spellLevel());
            } else {
                spawnZeroingSynchronousAuras(player, expansion.spellLevel());
            }
        }
    }

    /**
     * Strips the namespace: esoteric_spell:bless_barrier becomes bless_barrier. An id without a
     * colon is returned unchanged.
     */
    private static String spellKey(String spellId) {
        int namespaceIndex = spellId.indexOf(':');
        return namespaceIndex >= 0 ? spellId.substring(namespaceIndex + 1) : spellId;
    }

    /**
     * Casting any of these barriers expands the whole barrier set. Guard, wall and other barriers
     * do not trigger it.
     */
    private static boolean isZeroingBarrierExpansionTrigger(String spellId) {
        return switch (spellId) {
            case "aegis_barrier",
                    "protection_barrier",
                    "sanctuary_barrier",
                    "aspis_soul_barrier",
                    "prayer_barrier",
                    "bless_barrier",
                    "ether_barrier",
                    "gloria_barrier",
                    "mana_change_barrier",
                    "rapid_change_barrier" -> true;
            default -> false;
        };
    }

    /**
     * Casting any of these six auras expands the whole aura set.
     */
    private static boolean isZeroingAuraExpansionTrigger(String spellId) {
        return switch (spellId) {
            case "fast_reaction_aura",
                    "immunity_aura",
                    "barrier_aura",
                    "quick_motion_aura",
                    "cycle_aura",
                    "brave_aura" -> true;
            default -> false;
        };
    }

    /**
     * Each barrier replaces any barrier with the same key that the caster already owns, and uses
     * its own level cap, radius and duration. Example: a level-12 cast gives rapid_change_barrier
     * level 1, prayer_barrier level 4 and mana_change_barrier level 10. Only rapid change and mana
     * change read their numbers from BSSpellData.
     */
    private static void spawnZeroingSynchronousBarriers(Player caster, int spellLevel) {
        Level level = caster.m_9236_();
        createZeroingBarrier(level, caster, "rapid_change_barrier", spellLevel, 1,
                BSSpellData.getFloat("rapid_change_barrier", "baseRadius", 5.0f),
                BSSpellData.getFloat("rapid_change_barrier", "radiusPerLevel", 1.0f),
                BSSpellData.getInt("rapid_change_barrier", "durationSeconds", 30),
                0, 0x99FF99, 0.0f);
        createZeroingBarrier(level, caster, "mana_change_barrier", spellLevel, 10,
                BSSpellData.getFloat("mana_change_barrier", "baseRadius", 4.0f),
                BSSpellData.getFloat("mana_change_barrier", "radiusPerLevel", 1.0f),
                BSSpellData.getInt("mana_change_barrier", "baseDurationSeconds", 10),
                BSSpellData.getInt("mana_change_barrier", "durationPerLevelSeconds", 1),
                0x00FF00, getZeroingManaChangeAux(caster, spellLevel));
        createZeroingBarrier(level, caster, "bless_barrier", spellLevel, 10, 4.0f, 1.0f, 15, 0, 0x99FFFF,
                BSSpellUtils.getFullyScaledBarrierValue(BSSpellUtils.getConfiguredSchoolOf("bless_barrier"), spellLevel, caster, 0.5f, 0.25f));
        createZeroingBarrier(level, caster, "gloria_barrier", spellLevel, 8, 5.0f, 1.0f, 25, 0, 0xFF5C33, 0.0f);
        createZeroingBarrier(level, caster, "ether_barrier", spellLevel, 5, 5.0f, 1.0f, 30, 0, 0x66FF66, 0.0f);
        createZeroingBarrier(level, caster, "prayer_barrier", spellLevel, 4, 6.0f, 1.0f, 40, 0, 0xCCFFFF, 0.0f);
        createZeroingBarrier(level, caster, "aspis_soul_barrier", spellLevel, 3, 7.0f, 1.0f, 60, 0, 0xFFFF99, 0.0f);
        createZeroingBarrier(level, caster, "sanctuary_barrier", spellLevel, 5, 5.0f, 1.0f, 15, 0, 0x00FFFF, 0.0f);
        createZeroingBarrier(level, caster, "protection_barrier", spellLevel, 10, 4.0f, 1.0f, 30, 5, 0xFFFBCA, 0.0f);
        createZeroingBarrier(level, caster, "aegis_barrier", spellLevel, 8, 6.0f, 1.0f, 40, 5, 0x7F83F5, 0.0f);
    }

    /**
     * Mana per tick = (base + per-level × (level − 1)) × barrier power, with the level capped at
     * 10. It is multiplied by 1.2 if the caster stands in a rapid_change_barrier, and by the
     * Zeroing factor when that is enabled. Example: base 1, 0.5 per level, level 5 and power 1
     * give 3, or 3.6 inside rapid change.
     */
    private static float getZeroingManaChangeAux(Player caster, int spellLevel) {
        int level = clampSpellLevel(spellLevel, 10);
        float manaPerTick = (ManaChangeBarrierSpell.getBaseManaPerTick()
                + ManaChangeBarrierSpell.getManaPerTickPerLevel() * Math.max(0, level - 1))
                * BSSpellUtils.getBarrierPower(BSSpellUtils.getConfiguredSchoolOf("mana_change_barrier"), caster);
        if (BSSpellUtils.isWithinBarrierOfSpell(caster.m_9236_(), caster, "rapid_change_barrier")) {
            manaPerTick *= 1.2f;
        }
        if (BSCommonConfig.RISING_RING_ZEROING_MANA_CHANGE_ENABLED.get()) {
            manaPerTick *= BSCommonConfig.RISING_RING_ZEROING_MANA_CHANGE_MULTIPLIER.get().floatValue();
        }
        return manaPerTick;
    }

    /**
     * Radius and duration are scaled for the clamped level and the caster from the given base and
     * per-level values. auxValue carries the spell-specific number, such as mana per tick for mana
     * change or the computed value for bless.
     */
    private static void createZeroingBarrier(Level level, Player caster, String shortKey, int spellLevel, int levelLimit,
                                             float baseRadius, float radiusPerLevel, int baseDurationSeconds, int durationPerLevelSeconds,
                                             int color, float auxValue) {
        int clampedLevel = clampSpellLevel(spellLevel, levelLimit);
        BarrierSpellHelper.replaceOwnedBarrier(level, caster, shortKey);
        float radius = BSSpellUtils.getScaledBarrierRadius(BSSpellUtils.findSpellByShortKey(shortKey), clampedLevel, caster, baseRadius, radiusPerLevel);
        int durationTicks = BSSpellUtils.getScaledBarrierDurationTicks(BSSpellUtils.getConfiguredSchoolOf(shortKey), clampedLevel, caster,
                baseDurationSeconds, durationPerLevelSeconds);
        BarrierEntity barrier = new BarrierEntity(level, caster, shortKey, clampedLevel, radius, color, durationTicks);
        barrier.setAuxValue(auxValue);
        barrier.m_6593_(Component.m_237115_("spell.esoteric_spell." + shortKey));
        barrier.m_20340_(false);
        level.m_7967_(barrier);
    }

    private static void spawnZeroingSynchronousAuras(Player caster, int spellLevel) {
        Level level = caster.m_9236_();
        createZeroingAura(level, caster, "brave_aura", spellLevel, 8, 7.0f, 20, 0xFF4833);
        createZeroingAura(level, caster, "cycle_aura", spellLevel, 6, 7.0f, 25, 0x6666FF);
        createZeroingAura(level, caster, "quick_motion_aura", spellLevel, 5, 7.0f, 30, 0xABFF00);
        createZeroingAura(level, caster, "barrier_aura", spellLevel, 8, 7.0f, 20, 0x9999FF);
        createZeroingAura(level, caster, "immunity_aura", spellLevel, 6, 7.0f, 25, 0x00CA00);
        createZeroingAura(level, caster, "fast_reaction_aura", spellLevel, 6, 7.0f, 20, 0xFF66CC);
    }

    /**
     * Aura duration uses twice the base seconds with no per-level growth, plus the configured
     * extra ticks when that Zeroing switch is on. Every aura here has a fixed radius of 7.
     */
    private static void createZeroingAura(Level level, Player caster, String shortKey, int spellLevel, int levelLimit,
                                          float radius, int baseDurationSeconds, int color) {
        int clampedLevel = clampSpellLevel(spellLevel, levelLimit);
        BarrierSpellHelper.replaceOwnedAura(level, caster, shortKey);
        int durationTicks = BSSpellUtils.getScaledBarrierDurationTicks(BSSpellUtils.getConfiguredSchoolOf(shortKey), clampedLevel, caster,
                baseDurationSeconds * 2, 0);
        if (BSCommonConfig.RISING_RING_ZEROING_AURA_DURATION_ENABLED.get()) {
            durationTicks += BSCommonConfig.RISING_RING_ZEROING_AURA_DURATION_EXTRA_TICKS.get();
        }
        AuraEntity aura = new AuraEntity(level, caster, shortKey, clampedLevel, radius, color, durationTicks);
        aura.m_6593_(Component.m_237115_("spell.esoteric_spell." + shortKey));
        aura.m_20340_(false);
        level.m_7967_(aura);
    }

    /**
     * Keeps a level within 1..maxLevel: 0 becomes 1, and 12 with a cap of 8 becomes 8.
     */
    private static int clampSpellLevel(int spellLevel, int maxLevel) {
        return Math.max(1, Math.min(spellLevel, maxLevel));
    }

    /**
     * For each ring wearer: normal-mode effects, an optional cleanse, a heal for the wearer, and,
     * for owned companions within the heal radius, a heal plus follower attributes. The search box
     * is the wearer's box grown by the radius, then trimmed to a sphere. The second pass removes
     * follower attributes from each companion whose owner lacks a ring or is out of range, so
     * bonuses stop once either holds.
     */
    private static void tickRisingRingPeriodicEffects(ServerLevel level) {
        for (Player caster : level.m_6907_()) {
            var ringOptional = RisingInoliaRingHelper.findEquippedRing(caster);
            if (ringOptional.isEmpty()) {
                continue;
            }
            ItemStack ring = ringOptional.get();
            boolean zeroingMode = RisingInoliaRingHelper.isZeroingMode(ring);
            if (!zeroingMode) {
                applyRisingRingNormalEffects(caster);
            }
            if (BSCommonConfig.RISING_RING_CLEANSE_NEGATIVE_EFFECTS.get()) {
                cleanseRisingRingEffects(caster);
            }
            healRisingRingTarget(caster, zeroingMode);
            double healRadius = BSCommonConfig.RISING_RING_HEAL_RADIUS.get();
            AABB area = caster.m_20191_().m_82400_(healRadius);
            for (LivingEntity companion : level.m_45976_(LivingEntity.class, area)) {
                if (companion == caster || !isOwnedCompanion(caster, companion)) {
                    continue;
                }
                if (companion.m_20280_(caster) <= healRadius * healRadius) {
                    healRisingRingTarget(companion, zeroingMode);
                    applyRisingFollowerAttributes(companion, ring);
                }
            }
        }
        // Followers whose owner lost the ring or left the radius lose their bonus attributes
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof LivingEntity companion)) {
                continue;
            }
            Entity owner = getRisingCompanionOwner(companion);
            if (!(owner instanceof LivingEntity livingOwner)) {
                continue;
            }
            boolean ownerInRange = RisingInoliaRingHelper.hasEquippedRing(livingOwner)
                    && companion.m_20280_(livingOwner) <= Math.pow(BSCommonConfig.RISING_RING_HEAL_RADIUS.get(), 2);
            if (!ownerInRange) {
                removeRisingFollowerAttributes(companion);
            }
        }
    }

    /**
     * Removes every effect that is not BENEFICIAL unless its id is whitelisted. Whitelist entries
     * count only for minecraft or loaded mods, and ids are compared in lower case. Nothing is
     * removed until the scan has finished.
     */
    private static void cleanseRisingRingEffects(LivingEntity entity) {
        Set<String> whitelist = new HashSet<>();
        for (String rawName : BSCommonConfig.RISING_RING_CLEANSE_WHITELIST.get()) {
            ResourceLocation id = ResourceLocation.m_135820_(rawName.trim());
            if (id == null) {
                continue;
            }
            if ("minecraft".equals(id.m_135827_()) || ModList.get().isLoaded(id.m_135827_())) {
                whitelist.add(id.toString().toLowerCase(Locale.ROOT));
            }
        }
        List<MobEffect> toRemove = new ArrayList<>();
        for (MobEffectInstance instance : entity.m_21220_()) {
            MobEffect effect = instance.m_19544_();
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
            if (effect.m_19483_() == MobEffectCategory.BENEFICIAL || id != null && whitelist.contains(id.toString().toLowerCase(Locale.ROOT))) {
                continue;
            }
            toRemove.add(effect);
        }
        for (MobEffect effect : toRemove) {
            entity.m_21195_(effect);
        }
    }

    /**
     * Each config entry is either an id string, applied at amplifier 0, or a list of an id and a
     * 1-based level, so minecraft:speed with 2 gives amplifier 1. Each effect lasts 40 ticks and
     * is renewed by the 20-tick pass while the ring stays in normal mode. Unloaded namespaces,
     * unknown effects and levels of 0 or less are skipped.
     */
    private static void applyRisingRingNormalEffects(LivingEntity entity) {
        for (Object rawEffect : BSCommonConfig.RISING_RING_NORMAL_EFFECTS.get()) {
            String id = null;
            int amplifier = 1;
            if (rawEffect instanceof List<?> list && !list.isEmpty()) {
                id = String.valueOf(list.get(0));
                if (list.size() > 1 && list.get(1) instanceof Number number) {
                    amplifier = number.intValue();
                }
            } else if (rawEffect instanceof String text) {
                id = text;
            }
            ResourceLocation resourceLocation = id == null ? null : ResourceLocation.m_135820_(id.trim());
            if (resourceLocation == null || amplifier <= 0) {
                continue;
            }
            if (!"minecraft".equals(resourceLocation.m_135827_()) && !ModList.get().isLoaded(resourceLocation.m_135827_())) {
                continue;
            }
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(resourceLocation);
            if (effect != null) {
                BSSpellUtils.addEffect(entity, effect, 40, amplifier - 1);
            }
        }
    }

    /**
     * Heal = flat + max health × percent, with the Zeroing extras added to both, and never below
     * 0. Dead entities are not healed. Example: flat 1 and 5% on 20 max health heal 2.
     */
    private static void healRisingRingTarget(LivingEntity entity, boolean zeroingMode) {
        double heal = BSCommonConfig.RISING_RING_HEAL_FLAT.get();
        double percent = BSCommonConfig.RISING_RING_HEAL_PERCENT.get();
        if (zeroingMode) {
            heal += BSCommonConfig.RISING_RING_ZEROING_HEAL_FLAT_EXTRA.get();
            percent += BSCommonConfig.RISING_RING_ZEROING_HEAL_PERCENT_EXTRA.get();
        }
        float healAmount = (float) Math.max(0.0, heal + entity.m_21233_() * percent);
        if (healAmount > 0.0f && entity.m_6084_()) {
            entity.m_5634_(healAmount);
        }
    }

    /**
     * A wearer takes the all-damage reduction, then the tag reduction on top for sources matched
     * by isRisingRingReducedDamageTag. A companion of a wearer within the heal radius gets only
     * the follower reduction. Reductions multiply: 10 damage with 0.2 and 0.3 becomes 8, then 5.6.
     * A result of 0 or less cancels the hit.
     */
    private static void applyRisingRingHurtReduction(LivingHurtEvent event, LivingEntity entity) {
        if (event.getAmount() <= 0.0f) {
            return;
        }
        var equippedRing = RisingInoliaRingHelper.findEquippedRing(entity);
        boolean directWearer = equippedRing.isPresent();
        boolean zeroingMode = directWearer && RisingInoliaRingHelper.isZeroingMode(equippedRing.get());

        float amount = event.getAmount();
        if (directWearer) {
            amount = applyReduction(amount, risingAllDamageReduction(zeroingMode));
            if (isRisingRingReducedDamageTag(event)) {
                amount = applyReduction(amount, risingTagDamageReduction(zeroingMode));
            }
        } else {
            Entity ownerEntity = getRisingCompanionOwner(entity);
            if (ownerEntity instanceof LivingEntity owner) {
                var ownerRing = RisingInoliaRingHelper.findEquippedRing(owner);
                if (ownerRing.isPresent()) {
                    boolean ownerZeroing = RisingInoliaRingHelper.isZeroingMode(ownerRing.get());
                    double radius = BSCommonConfig.RISING_RING_HEAL_RADIUS.get();
                    if (entity.m_20280_(owner) <= radius * radius) {
                        amount = applyReduction(amount, risingFollowerDamageReduction(ownerZeroing));
                    }
                }
            }
        }
        if (amount <= 0.0f) {
            event.setAmount(0.0f);
            event.setCanceled(true);
        } else {
            event.setAmount(amount);
        }
    }

    /**
     * A reduction of 0 or less changes nothing, 1 or more gives 0, and anything between gives
     * damage × (1 − reduction).
     */
    private static float applyReduction(float damage, double reduction) {
        if (reduction <= 0.0) {
            return damage;
        }
        if (reduction >= 1.0) {
            return 0.0f;
        }
        return (float) (damage * (1.0 - reduction));
    }

    private static boolean isRisingRingReducedDamageTag(LivingHurtEvent event) {
        return event.getSource().m_269533_(DamageTypeTags.f_268745_)
                || event.getSource().m_269533_(DamageTypeTags.f_268415_)
                || event.getSource().m_276093_(DamageTypes.f_268722_)
                || event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268612_)
                || event.getSource().m_276093_(DamageTypes.f_268482_)
                || event.getSource().m_276093_(DamageTypes.f_268724_);
    }

    private static double risingAllDamageReduction(boolean zeroingMode) {
        double value = BSCommonConfig.RISING_RING_ALL_DAMAGE_REDUCTION.get();
        if (zeroingMode) {
            value += BSCommonConfig.RISING_RING_ZEROING_ALL_DAMAGE_REDUCTION_EXTRA.get();
        }
        return value;
    }

    private static double risingTagDamageReduction(boolean zeroingMode) {
        double value = BSCommonConfig.RISING_RING_DAMAGE_TAG_REDUCTION.get();
        if (zeroingMode) {
            value += BSCommonConfig.RISING_RING_ZEROING_DAMAGE_TAG_REDUCTION_EXTRA.get();
        }
        return value;
    }

    private static double risingFollowerDamageReduction(boolean zeroingMode) {
        double value = BSCommonConfig.RISING_RING_FOLLOWER_DAMAGE_REDUCTION.get();
        if (zeroingMode) {
            value += BSCommonConfig.RISING_RING_ZEROING_FOLLOWER_DAMAGE_REDUCTION_EXTRA.get();
        }
        return value;
    }

    /**
     * Every positive hit by a ring wearer tries to start an anchor. The extra ORIGIN_MAGIC hit
     * needs a MAGIC_DAMAGE_TAG source that is not itself ORIGIN_MAGIC, so the extra hit cannot
     * cause another. Example: 10 damage with a ratio of 0.1 plus a Zeroing extra of 0.05 adds 1.5.
     * Allies, the attacker itself and dead targets get no extra hit.
     */
    private static void applyRisingRingOffenseEffects(LivingDamageEvent event, LivingEntity damagedEntity) {
        if (event.getAmount() <= 0.0f) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }
        var ringOptional = RisingInoliaRingHelper.findEquippedRing(attacker);
        if (ringOptional.isEmpty()) {
            return;
        }
        boolean zeroingMode = RisingInoliaRingHelper.isZeroingMode(ringOptional.get());
        tryStartRisingAnchor(attacker, damagedEntity, zeroingMode);
        if (!event.getSource().m_269533_(BSDamageTypeRegistry.MAGIC_DAMAGE_TAG) || event.getSource().m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)) {
            return;
        }
        double ratio = BSCommonConfig.RISING_RING_ORIGIN_TRUE_DAMAGE_RATIO.get();
        if (zeroingMode) {
            ratio += BSCommonConfig.RISING_RING_ZEROING_ORIGIN_TRUE_DAMAGE_RATIO_EXTRA.get();
        }
        if (ratio <= 0.0 || !damagedEntity.m_6084_() || damagedEntity == attacker || BSSpellUtils.isBarrierAlly(attacker, damagedEntity, true)) {
            return;
        }
        damagedEntity.f_19802_ = 0;
        BSDamageSources.applyDamage(damagedEntity, (float) (event.getAmount() * ratio), BSDamageTypeRegistry.ORIGIN_MAGIC, attacker, attacker);
    }

    /**
     * Saves the target's position and dimension and starts the anchor, unless one is already
     * running or cooling down. Example: 60 anchor ticks and 100 cooldown ticks store a cooldown of
     * 160, which leaves 100 after the anchor ends. Zeroing adds anchor ticks and shortens the
     * cooldown, but not below 0.
     */
    private static void tryStartRisingAnchor(LivingEntity attacker, LivingEntity target, boolean zeroingMode) {
        if (target == attacker || !target.m_6084_() || BSSpellUtils.isBarrierAlly(attacker, target, true)) {
            return;
        }
        CompoundTag data = target.getPersistentData();
        if (data.m_128451_("esoteric_spell:rising_anchor_time") > 0 || data.m_128451_("esoteric_spell:rising_anchor_cooldown") > 0) {
            return;
        }
        int duration = BSCommonConfig.RISING_RING_ANCHOR_DURATION_TICKS.get();
        int cooldown = BSCommonConfig.RISING_RING_ANCHOR_COOLDOWN_TICKS.get();
        if (zeroingMode) {
            duration += BSCommonConfig.RISING_RING_ZEROING_ANCHOR_DURATION_EXTRA_TICKS.get();
            cooldown = Math.max(0, cooldown - BSCommonConfig.RISING_RING_ZEROING_ANCHOR_COOLDOWN_REDUCTION_TICKS.get());
        }
        if (duration <= 0) {
            return;
        }
        data.m_128347_("esoteric_spell:rising_anchor_x", target.m_20185_());
        data.m_128347_("esoteric_spell:rising_anchor_y", target.m_20186_());
        data.m_128347_("esoteric_spell:rising_anchor_z", target.m_20189_());
        data.m_128359_("esoteric_spell:rising_anchor_dimension", target.m_9236_().m_46472_().m_135782_().toString());
        data.m_128405_("esoteric_spell:rising_anchor_time", duration);
        // The cooldown counts down alongside the anchor time, so it covers both
        data.m_128405_("esoteric_spell:rising_anchor_cooldown", duration + cooldown);
    }

    /**
     * Counts down the cooldown and anchor time of every living entity in the level on each tick.
     * An anchored entity found in a dimension other than the saved one loses its anchor at once.
     */
    private static void tickRisingRingAnchors(ServerLevel level) {
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof LivingEntity livingEntity)) {
                continue;
            }
            CompoundTag data = livingEntity.getPersistentData();
            int cooldown = data.m_128451_("esoteric_spell:rising_anchor_cooldown");
            if (cooldown > 0) {
                data.m_128405_("esoteric_spell:rising_anchor_cooldown", cooldown - 1);
            }
            int remaining = data.m_128451_("esoteric_spell:rising_anchor_time");
            if (remaining <= 0) {
                continue;
            }
            data.m_128405_("esoteric_spell:rising_anchor_time", remaining - 1);
            String savedDimension = data.m_128461_("esoteric_spell:rising_anchor_dimension");
            if (!level.m_46472_().m_135782_().toString().equals(savedDimension)) {
                data.m_128405_("esoteric_spell:rising_anchor_time", 0);
                continue;
            }
            // Pin the entity back to its anchored position
            livingEntity.m_6021_(data.m_128459_("esoteric_spell:rising_anchor_x"), data.m_128459_("esoteric_spell:rising_anchor_y"), data.m_128459_("esoteric_spell:rising_anchor_z"));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onResurrectionDeathSave(LivingDeathEvent event) {
        // receiveCanceled plus this check means the listener sees canceled deaths but ignores
        // them. HIGHEST priority gives resurrection the first chance, before the ring save at HIGH
        // and the trial handler at default priority.
        if (event.isCanceled()) return;

        ResurrectionSpell.tryTrigger(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRisingRingDeathSave(LivingDeathEvent event) {
        if (event.isCanceled()) return;

        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) return;

        Optional<ItemStack> ringOptional = RisingInoliaRingHelper.findEquippedRing(target);
        if (ringOptional.isEmpty()) return;

        ItemStack ring = ringOptional.get();
        boolean zeroingMode = RisingInoliaRingHelper.isZeroingMode(ring);
        long now = target.m_9236_().m_46467_();
        CompoundTag persistentData = target.getPersistentData();

        // A normal save is ready once the level tick reaches the stored tick, and it is used
        // first. In Zeroing mode an extra save can roll while the normal one cools down: chance =
        // base − decay × saves already in the window. Each success raises the count and moves the
        // window end to 1800 ticks after now. Example: base 0.5, decay 0.1 and 2 earlier saves
        // give 0.3. After the window ends, the count starts again from 0.
        long normalDeathSaveReadyTick = persistentData.m_128454_("esoteric_spell:rising_death_save_next");
        if (now >= normalDeathSaveReadyTick) {
            triggerRisingDeathSave(event, target, ring, zeroingMode, now, true);
            return;
        }

        if (!zeroingMode) return;

        // Zeroing mode: extra saves with a chance that drops for each save inside the current window
        long windowEnd = persistentData.m_128454_("esoteric_spell:rising_zeroing_death_window");
        int previousSaves = now <= windowEnd ? persistentData.m_128451_("esoteric_spell:rising_zeroing_death_count") : 0;
        double chance = BSCommonConfig.RISING_RING_ZEROING_DEATH_SAVE_CHANCE.get()
                - previousSaves * BSCommonConfig.RISING_RING_ZEROING_DEATH_SAVE_CHANCE_DECAY.get();
        if (chance > 0.0D && target.m_217043_().m_188500_() < chance) {
            persistentData.m_128356_("esoteric_spell:rising_zeroing_death_window", now + 1800L);
            persistentData.m_128405_("esoteric_spell:rising_zeroing_death_count", previousSaves + 1);
            triggerRisingDeathSave(event, target, ring, true, now, false);
        }
    }

    /**
     * Health is set to max health × ratio, at least 1 and at most max health. f_19802_ gets the
     * configured ticks, players get mana set to 90% of max, clients are notified, and the death is
     * canceled. Zeroing shortens the normal cooldown. Extra Zeroing saves pass false, so they
     * leave that cooldown as it was.
     */
    private static void triggerRisingDeathSave(LivingDeathEvent event, LivingEntity target, ItemStack ring, boolean zeroingMode,
                                               long now, boolean consumeNormalDeathSave) {
        int cooldown = BSCommonConfig.RISING_RING_DEATH_SAVE_COOLDOWN_TICKS.get();
        if (zeroingMode) {
            cooldown = Math.max(0, cooldown - BSCommonConfig.RISING_RING_ZEROING_DEATH_SAVE_COOLDOWN_REDUCTION_TICKS.get());
        }
        if (consumeNormalDeathSave) {
            target.getPersistentData().m_128356_("esoteric_spell:rising_death_save_next", now + cooldown);
        }

        float restoredHealth = (float) Math.max(1.0D, target.m_21233_()
                * BSCommonConfig.RISING_RING_DEATH_SAVE_HEALTH_RATIO.get());
        target.m_21153_(Math.min(target.m_21233_(), restoredHealth));
        target.f_20919_ = -2;
        target.f_19802_ = BSCommonConfig.RISING_RING_DEATH_SAVE_INVULNERABLE_TICKS.get();

        if (target instanceof Player player) {
            MagicData magicData = MagicData.getPlayerMagicData(player);
            if (magicData != null) {
                float maxMana = (float) Math.max(0.0D, player.m_21133_(AttributeRegistry.MAX_MANA.get()));
                magicData.setMana(maxMana * 0.9F);
            }
        }

        BSNetwork.sendRisingRingDeathSave(target, ring);
        event.setCanceled(true);
    }

    /**
     * Each built-in bonus is the config base × the Zeroing multiplier (in Zeroing mode only) ×
     * ratio, where ratio is the follower ratio plus the Zeroing extra. Example: base 4, multiplier
     * 1.5 and ratio 0.5 give 3. A ratio of 0 or less removes all bonuses instead. Configured base
     * entries are scaled like the built-ins, and Zeroing entries by the Zeroing multiplier ×
     * ratio.
     */
    private static void applyRisingFollowerAttributes(LivingEntity follower, ItemStack ring) {
        boolean zeroingMode = RisingInoliaRingHelper.isZeroingMode(ring);
        double ratio = BSCommonConfig.RISING_RING_FOLLOWER_ATTRIBUTE_RATIO.get();
        if (zeroingMode) {
            ratio += BSCommonConfig.RISING_RING_ZEROING_FOLLOWER_ATTRIBUTE_EXTRA.get();
        }

        if (ratio <= 0.0D) {
            removeRisingFollowerAttributes(follower);
            return;
        }

        addRisingFollowerAttribute(follower, Attributes.f_22276_, RISING_FOLLOWER_MAX_HEALTH_FLAT_UUID,
                "rising_inolia_ring_follower_max_health", risingBaseValue(BSCommonConfig.RISING_RING_BASE_FLAT_MAX_HEALTH.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.ADDITION);
        addRisingFollowerAttribute(follower, Attributes.f_22276_, RISING_FOLLOWER_MAX_HEALTH_PERCENT_UUID,
                "rising_inolia_ring_follower_max_health_percent", risingBaseValue(BSCommonConfig.RISING_RING_BASE_PERCENT_MAX_HEALTH.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        addRisingFollowerAttribute(follower, Attributes.f_22284_, RISING_FOLLOWER_ARMOR_FLAT_UUID,
                "rising_inolia_ring_follower_armor", risingBaseValue(BSCommonConfig.RISING_RING_BASE_FLAT_ARMOR.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.ADDITION);
        addRisingFollowerAttribute(follower, Attributes.f_22284_, RISING_FOLLOWER_ARMOR_PERCENT_UUID,
                "rising_inolia_ring_follower_armor_percent", risingBaseValue(BSCommonConfig.RISING_RING_BASE_PERCENT_ARMOR.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        addRisingFollowerAttribute(follower, Attributes.f_22285_, RISING_FOLLOWER_TOUGHNESS_FLAT_UUID,
                "rising_inolia_ring_follower_toughness", risingBaseValue(BSCommonConfig.RISING_RING_BASE_FLAT_ARMOR_TOUGHNESS.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.ADDITION);
        addRisingFollowerAttribute(follower, Attributes.f_22285_, RISING_FOLLOWER_TOUGHNESS_PERCENT_UUID,
                "rising_inolia_ring_follower_toughness_percent", risingBaseValue(BSCommonConfig.RISING_RING_BASE_PERCENT_ARMOR_TOUGHNESS.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        addRisingFollowerAttribute(follower, Attributes.f_22279_, RISING_FOLLOWER_SPEED_UUID,
                "rising_inolia_ring_follower_speed", risingBaseValue(BSCommonConfig.RISING_RING_BASE_MOVEMENT_SPEED.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, Attributes.f_22278_, RISING_FOLLOWER_KNOCKBACK_UUID,
                "rising_inolia_ring_follower_knockback", risingBaseValue(BSCommonConfig.RISING_RING_BASE_KNOCKBACK_RESISTANCE.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.ADDITION);
        addRisingFollowerAttribute(follower, AttributeRegistry.MAX_MANA, RISING_FOLLOWER_MAX_MANA_FLAT_UUID,
                "rising_inolia_ring_follower_max_mana", risingBaseValue(BSCommonConfig.RISING_RING_BASE_FLAT_MAX_MANA.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.ADDITION);
        addRisingFollowerAttribute(follower, AttributeRegistry.MAX_MANA, RISING_FOLLOWER_MAX_MANA_PERCENT_UUID,
                "rising_inolia_ring_follower_max_mana_percent", risingBaseValue(BSCommonConfig.RISING_RING_BASE_PERCENT_MAX_MANA.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, AttributeRegistry.MANA_REGEN, RISING_FOLLOWER_MANA_REGEN_UUID,
                "rising_inolia_ring_follower_mana_regen", risingManaRegenValue(zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, AttributeRegistry.CAST_TIME_REDUCTION, RISING_FOLLOWER_CAST_TIME_UUID,
                "rising_inolia_ring_follower_cast_time", risingBaseValue(BSCommonConfig.RISING_RING_BASE_CAST_TIME_REDUCTION.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, AttributeRegistry.COOLDOWN_REDUCTION, RISING_FOLLOWER_COOLDOWN_UUID,
                "rising_inolia_ring_follower_cooldown", risingBaseValue(BSCommonConfig.RISING_RING_BASE_COOLDOWN_REDUCTION.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, AttributeRegistry.SPELL_POWER, RISING_FOLLOWER_SPELL_POWER_UUID,
                "rising_inolia_ring_follower_spell_power", risingBaseValue(BSCommonConfig.RISING_RING_BASE_SPELL_POWER.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, BSAttributeRegistry.BARRIER_SPELL_POWER, RISING_FOLLOWER_ESOTERIC_POWER_UUID,
                "rising_inolia_ring_follower_esoteric_power", risingBaseValue(BSCommonConfig.RISING_RING_BASE_ESOTERIC_SPELL_POWER.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, AttributeRegistry.SPELL_RESIST, RISING_FOLLOWER_SPELL_RESIST_UUID,
                "rising_inolia_ring_follower_spell_resist", risingBaseValue(BSCommonConfig.RISING_RING_BASE_SPELL_RESIST.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, BSAttributeRegistry.BARRIER_MAGIC_RESIST, RISING_FOLLOWER_ESOTERIC_RESIST_UUID,
                "rising_inolia_ring_follower_esoteric_resist", risingBaseValue(BSCommonConfig.RISING_RING_BASE_ESOTERIC_MAGIC_RESIST.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        for (String entry : (List<String>) (List) BSCommonConfig.RISING_RING_BASE_EXTRA_ATTRIBUTES.get()) {
            addConfiguredRisingFollowerAttribute(follower, entry, risingBaseValue(1.0D, zeroingMode) * ratio, "base");
        }

        if (zeroingMode) {
            for (String entry : (List<String>) (List) BSCommonConfig.RISING_RING_ZEROING_EXTRA_ATTRIBUTES.get()) {
                addConfiguredRisingFollowerAttribute(follower, entry, BSCommonConfig.RISING_RING_ZEROING_BASE_VALUE_MULTIPLIER.get() * ratio, "zeroing");
            }
        }
    }

    /**
     * Removes every modifier the add path can create, including both configured groups whatever
     * the current mode is, so bonuses left from a mode switch are removed too.
     */
    private static void removeRisingFollowerAttributes(LivingEntity follower) {
        removeRisingFollowerAttribute(follower, Attributes.f_22276_, RISING_FOLLOWER_MAX_HEALTH_FLAT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22276_, RISING_FOLLOWER_MAX_HEALTH_PERCENT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22284_, RISING_FOLLOWER_ARMOR_FLAT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22284_, RISING_FOLLOWER_ARMOR_PERCENT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22285_, RISING_FOLLOWER_TOUGHNESS_FLAT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22285_, RISING_FOLLOWER_TOUGHNESS_PERCENT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22279_, RISING_FOLLOWER_SPEED_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22278_, RISING_FOLLOWER_KNOCKBACK_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.MAX_MANA, RISING_FOLLOWER_MAX_MANA_FLAT_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.MAX_MANA, RISING_FOLLOWER_MAX_MANA_PERCENT_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.MANA_REGEN, RISING_FOLLOWER_MANA_REGEN_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.CAST_TIME_REDUCTION, RISING_FOLLOWER_CAST_TIME_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.COOLDOWN_REDUCTION, RISING_FOLLOWER_COOLDOWN_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.SPELL_POWER, RISING_FOLLOWER_SPELL_POWER_UUID);
        removeRisingFollowerAttribute(follower, BSAttributeRegistry.BARRIER_SPELL_POWER, RISING_FOLLOWER_ESOTERIC_POWER_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.SPELL_RESIST, RISING_FOLLOWER_SPELL_RESIST_UUID);
        removeRisingFollowerAttribute(follower, BSAttributeRegistry.BARRIER_MAGIC_RESIST, RISING_FOLLOWER_ESOTERIC_RESIST_UUID);
        for (String entry : (List<String>) (List) BSCommonConfig.RISING_RING_BASE_EXTRA_ATTRIBUTES.get()) {
            removeConfiguredRisingFollowerAttribute(follower, entry, "base");
        }
        for (String entry : (List<String>) (List) BSCommonConfig.RISING_RING_ZEROING_EXTRA_ATTRIBUTES.get()) {
            removeConfiguredRisingFollowerAttribute(follower, entry, "zeroing");
        }
    }

    private static double risingBaseValue(double baseValue, boolean zeroingMode) {
        return zeroingMode ? baseValue * BSCommonConfig.RISING_RING_ZEROING_BASE_VALUE_MULTIPLIER.get() : baseValue;
    }

    /**
     * Mana regen also gets a flat Zeroing extra, added after the multiplier.
     */
    private static double risingManaRegenValue(boolean zeroingMode) {
        double value = risingBaseValue(BSCommonConfig.RISING_RING_BASE_MANA_REGEN.get(), zeroingMode);
        if (zeroingMode) {
            value += BSCommonConfig.RISING_RING_ZEROING_MANA_REGEN_EXTRA.get();
        }
        return value;
    }

    /**
     * Entities without the attribute and zero amounts are skipped. Otherwise the old modifier with
     * the same UUID is removed first, so the new amount replaces it.
     */
    private static void addRisingFollowerAttribute(LivingEntity follower, Attribute baseAttribute, UUID modifierUuid,
                                                   String modifierName, double amount, AttributeModifier.Operation operation) {
        if (amount == 0.0D || !follower.m_21204_().m_22171_(baseAttribute)) return;

        AttributeInstance instance = follower.m_21051_(baseAttribute);
        if (instance == null) return;

        instance.m_22120_(modifierUuid);
        instance.m_22118_(new AttributeModifier(modifierUuid, modifierName, amount, operation));
    }

    private static void addRisingFollowerAttribute(LivingEntity follower, Supplier<? extends Attribute> attributeSupplier,
                                                   UUID modifierUuid, String modifierName, double amount,
                                                   AttributeModifier.Operation operation) {
        addRisingFollowerAttribute(follower, attributeSupplier.get(), modifierUuid, modifierName, amount, operation);
    }

    /**
     * A parsed extra attribute. uuid builds a name-based UUID from the group, id, operation and
     * amount, so the same config line maps to the same modifier and the add and remove paths
     * agree.
     */
    private record ConfiguredAttribute(ResourceLocation id, Attribute attribute, double amount, AttributeModifier.Operation operation) {
        private UUID uuid(String group) {
            return UUID.nameUUIDFromBytes(("rising_inolia_ring:" + group + ":" + id + ":" + operation + ":" + amount).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void removeRisingFollowerAttribute(LivingEntity follower, Attribute attribute, UUID uuid) {
        if (!follower.m_21204_().m_22171_(attribute)) {
            return;
        }

        AttributeInstance instance = follower.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(uuid);
        }
    }

    private static void removeRisingFollowerAttribute(LivingEntity follower, Supplier<? extends Attribute> attribute, UUID uuid) {
        removeRisingFollowerAttribute(follower, attribute.get(), uuid);
    }

    private static void addConfiguredRisingFollowerAttribute(LivingEntity follower, String entry, double amountMultiplier, String group) {
        ConfiguredAttribute configured = parseConfiguredAttribute(entry);
        if (configured == null) {
            return;
        }

        addRisingFollowerAttribute(
                follower,
                configured.attribute(),
                configured.uuid(group),
                "rising_inolia_ring_follower_extra_" + group + "_" + configured.id(),
                configured.amount() * amountMultiplier,
                configured.operation()
        );
    }

    private static void removeConfiguredRisingFollowerAttribute(LivingEntity follower, String entry, String group) {
        ConfiguredAttribute configured = parseConfiguredAttribute(entry);
        if (configured == null) {
            return;
        }

        removeRisingFollowerAttribute(follower, configured.attribute(), configured.uuid(group));
    }

    /**
     * Entry format is id,amount,OPERATION, for example minecraft:generic.luck,2,ADDITION; any
     * fields after the third are ignored. Returns null for fewer than three parts, a namespace
     * that is neither minecraft nor loaded, an unknown attribute, a bad number, or an operation
     * that is not an exact enum constant name.
     */
    private static ConfiguredAttribute parseConfiguredAttribute(String entry) {
        String[] parts = entry.split(",");
        if (parts.length < 3) {
            return null;
        }

        ResourceLocation id = ResourceLocation.m_135820_(parts[0].trim());
        if (id == null || (!"minecraft".equals(id.m_135827_()) && !ModList.get().isLoaded(id.m_135827_()))) {
            return null;
        }

        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(id);
        if (attribute == null) {
            return null;
        }

        double amount;
        try {
            amount = Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException ignored) {
            return null;
        }

        AttributeModifier.Operation operation;
        try {
            operation = AttributeModifier.Operation.valueOf(parts[2].trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }

        return new ConfiguredAttribute(id, attribute, amount, operation);
    }

    /**
     * Owners are compared by UUID rather than by instance.
     */
    private static boolean isOwnedCompanion(LivingEntity owner, LivingEntity possibleCompanion) {
        Entity companionOwner = getRisingCompanionOwner(possibleCompanion);
        return companionOwner != null && companionOwner.m_20148_().equals(owner.m_20148_());
    }

    /**
     * Summons report their summoner, OwnableEntity instances their m_269323_ result, and anything
     * else has no owner.
     */
    private static Entity getRisingCompanionOwner(Entity entity) {
        if (entity instanceof IMagicSummon summon) {
            return summon.getSummoner();
        }
        if (entity instanceof OwnableEntity ownable) {
            return ownable.m_269323_();
        }
        return null;
    }

    /**
     * Only Guandian barriers owned by the caster (by UUID), with triggerPos inside the radius and
     * no cooldown, can fire. A barrier without a target passes to the next one. The first barrier
     * that fires sends one beam, starts a 20-tick cooldown and ends the search.
     */
    public static void triggerGuandianBeam(Level level, LivingEntity caster, Vec3 triggerPos) {
        if (!(level instanceof ServerLevel serverLevel) || caster == null || !caster.m_6084_()) return;

        for (BarrierEntity barrier : getLoadedBarriers(serverLevel)) {
            if (!barrier.m_6084_() || !"guandian_beam_magic".equals(barrier.getSpellId())) continue;
            LivingEntity owner = barrier.getOwner();
            if (owner == null || !owner.m_20148_().equals(caster.m_20148_())) continue;
            if (barrier.m_20238_(triggerPos) > barrier.getRadius() * barrier.getRadius()) continue;
            if (guandianBeamCooldowns.getOrDefault(barrier.m_20148_(), 0) > 0) continue;

            LivingEntity target = findGuandianTarget(serverLevel, caster, barrier);
            if (target == null) continue;
            shootGuandianBeam(caster, barrier, target);
            guandianBeamCooldowns.put(barrier.m_20148_(), 20);
            return;
        }
    }

    /**
     * The beam starts 0.5 above the barrier's top and aims at the target's box center, falling
     * back to the target's position. If that also coincides with the start, nothing is fired.
     * Damage is the barrier value scaled from 4 plus 1 per level.
     */
    private static void shootGuandianBeam(LivingEntity caster, BarrierEntity barrier, LivingEntity target) {
        Vec3 start = barrier.m_20182_().m_82520_(0.0, barrier.m_20206_() + 0.5, 0.0);
        Vec3 aim = target.m_20191_().m_82399_().m_82546_(start);
        if (aim.m_82556_() < 0.0001) {
            aim = target.m_20182_().m_82546_(start);
        }
        if (aim.m_82556_() < 0.0001) return;

        float damage = BSSpellUtils.getScaledBarrierValue(
                BSSpellUtils.findSpellByShortKey(barrier.getSpellId()),
                barrier.getSpellLevel(),
                caster,
                4.0F,
                1.0F
        );

        GuandianBeamProjectile beam = new GuandianBeamProjectile(barrier.m_9236_(), caster);
        beam.m_146884_(start);
        beam.shoot(aim.m_82541_());
        beam.setDamage(damage);
        barrier.m_9236_().m_7967_(beam);
    }

    /**
     * Picks the nearest live entity that is neither the caster nor an ally and that is hostile to
     * the caster, within 32 blocks of the barrier: 1024 is 32² against squared distance. The ±32
     * box is only the coarse search.
     */
    private static LivingEntity findGuandianTarget(ServerLevel level, LivingEntity caster, BarrierEntity barrier) {
        AABB bounds = new AABB(barrier.m_20183_()).m_82400_(32.0);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        for (LivingEntity target : level.m_45976_(LivingEntity.class, bounds)) {
            if (target == caster || !target.m_6084_()) continue;
            if (BSSpellUtils.isBarrierAlly(caster, target, true)) continue;
            if (target.m_20280_(barrier) > 1024.0) continue;
            if (!isValidGuandianTarget(caster, target)) continue;

            double distSq = target.m_20280_(barrier);
            if (distSq < bestDistance) {
                best = target;
                bestDistance = distSq;
            }
        }

        return best;
    }

    private static boolean isValidGuandianTarget(LivingEntity caster, LivingEntity target) {
        return BSSpellUtils.isHostileToOwner(caster, target);
    }

    private static void trackRecentDamage(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0F) return;

        if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
            BSSpellUtils.rememberDamagedTarget(attacker, target);
            return;
        }

    }

    // Pushes back and damages mobs targeting allies inside the wall, and drops hostile projectiles.
    private static void tickWallBarrier(ServerLevel level, BarrierEntity barrier) {
        LivingEntity owner = barrier.getOwner();
        if (owner == null) return;

        float radius = barrier.getRadius();
        int spellLevel = barrier.getSpellLevel();
        AABB bounds = barrier.getBarrierBounds();
        // Per-barrier cooldown map, created on first use and counted down at the end of this
        // method.
        Map<UUID, Integer> cooldowns = wallBarrierCooldowns.computeIfAbsent(barrier.m_20148_(), ignored -> new HashMap<>());

        List<LivingEntity> entities = level.m_45976_(LivingEntity.class, bounds);
        for (LivingEntity entity : entities) {
            // Only mobs whose current m_5448_ target is an ally of the owner, and that stand
            // inside the radius, are pushed and damaged.
            if (!(entity instanceof Mob mob) || entity == owner) continue;
            LivingEntity mobTarget = mob.m_5448_();
            if (mobTarget == null || !BSSpellUtils.isBarrierAlly(owner, mobTarget, true)) continue;
            double distSq = entity.m_20280_(barrier);
            if (distSq > radius * radius) continue;

            float knockback = BSSpellUtils.getScaledBarrierValue(
                    BSSpellUtils.findSpellByShortKey("wall_barrier"),
                    spellLevel,
                    owner,
                    WallBarrierSpell.getBaseKnockback(),
                    WallBarrierSpell.getKnockbackPerLevel()
            );
            // The push points from the barrier center to the mob and is scaled by the knockback. A
            // mob exactly at the center gets a random horizontal direction.
            Vec3 away = entity.m_20182_().m_82546_(barrier.m_20182_()).m_82541_();
            if (away.m_82556_() < 0.001) {
                away = new Vec3(entity.m_217043_().m_188500_() - 0.5, 0.0, entity.m_217043_().m_188500_() - 0.5).m_82541_();
            }
            entity.m_20256_(entity.m_20184_().m_82549_(away.m_82490_(knockback)));
            entity.f_19864_ = true;

            // The cooldown is counted down at the end of this same tick. With
            // getDamageCooldownTicks at 20, a mob can be hit again 20 ticks later.
            int remaining = cooldowns.getOrDefault(entity.m_20148_(), 0);
            if (remaining <= 0) {
                float damage = BSSpellUtils.getScaledBarrierValue(
                        BSSpellUtils.findSpellByShortKey("wall_barrier"),
                        spellLevel,
                        owner,
                        WallBarrierSpell.getBaseDamage(),
                        WallBarrierSpell.getDamagePerLevel()
                );
                BSSpellUtils.runWithSpellKey(
                        "wall_barrier",
                        () -> BSDamageSources.applyDamage(entity, damage, BSDamageTypeRegistry.BARRIER_MAGIC, barrier, owner)
                );
                cooldowns.put(entity.m_20148_(), WallBarrierSpell.getDamageCooldownTicks());
            }
        }

        // Projectiles inside the radius, unless fired by the owner or an ally, are pulled down by
        // drop = 0.36 × min(level percent × barrier power, force cap). Example: 0.5 × 1.2 = 0.6
        // under a cap of 1 gives 0.216 added downward on each tick. Projectiles with no shooter
        // are pulled down too.
        if (WallBarrierSpell.isProjectileDropEnabled()) {
            List<Projectile> projectiles = level.m_45976_(Projectile.class, bounds);
            if (!projectiles.isEmpty()) {
                double radiusSqr = radius * radius;
                float levelPercent = WallBarrierSpell.getProjectileDropLevelPercent(spellLevel);
                float power = BSSpellUtils.getTotalBarrierPower(
                        BSSpellUtils.getConfiguredSchoolOf("wall_barrier"), owner);
                double drop = 0.36
                        * Math.min(levelPercent * power, WallBarrierSpell.getProjectileDropForceCapPercent());
                for (Projectile proj : projectiles) {
                    if (!proj.m_6084_() || proj.m_20280_(barrier) > radiusSqr) continue;
                    Entity shooter = proj.m_19749_();
                    if (shooter != null && (shooter == owner || shooter instanceof LivingEntity livingShooter
                            && BSSpellUtils.isBarrierAlly(owner, livingShooter, true))) continue;
                    proj.m_20242_(false);
                    proj.m_20256_(proj.m_20184_().m_82520_(0, -drop, 0));
                    proj.f_19864_ = true;
                    proj.f_19789_ = 0;
                }
            }
        }

        Iterator<Map.Entry<UUID, Integer>> it = cooldowns.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            int newVal = entry.getValue() - 1;
            if (newVal <= 0) {
                it.remove();
            } else {
                entry.setValue(newVal);
            }
        }
    }

    /**
     * The barrier is discarded once its owner is missing, dead or outside the radius. While it
     * lasts, it refreshes GUARDING on the owner on the first tick and every 20 ticks. It also
     * turns onto the owner any mob within 32 of its bounds that targets an ally other than the
     * owner standing inside the radius.
     */
    private static void tickGuardianBarrier(ServerLevel level, BarrierEntity barrier) {
        LivingEntity owner = barrier.getOwner();
        if (owner == null || !owner.m_6084_()) {
            barrier.m_146870_();
            return;
        }

        float radius = barrier.getRadius();
        if (owner.m_20280_(barrier) > radius * radius) {
            barrier.m_146870_();
            return;
        }

        int tick = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), tick);
        if (tick == 1 || tick % 20 == 0) {
            BSSpellUtils.addOrRefreshEffectNearExpiry(owner, BSMobEffectRegistry.GUARDING.get(), 60, BSSpellUtils.clampBuffAmplifier("guardian_barrier", barrier.getSpellLevel() - 1), 5);
        }

        AABB bounds = barrier.getBarrierBounds().m_82400_(32.0);
        for (Mob mob : level.m_45976_(Mob.class, bounds)) {
            if (!mob.m_6084_() || mob == owner) continue;
            LivingEntity mobTarget = mob.m_5448_();
            if (mobTarget == null || mobTarget == owner || !mobTarget.m_6084_()) continue;
            if (!BSSpellUtils.isBarrierAlly(owner, mobTarget, true)) continue;
            if (mobTarget.m_20280_(barrier) > radius * radius) continue;
            if (!isHighestDurationGuardianForTarget(level, barrier, mobTarget)) continue;

            mob.m_6710_(owner);
            mob.m_6703_(owner);
        }
    }

    /**
     * Among guardian barriers whose live owner stands inside them and that cover the ally and
     * count it as an ally, the largest getDuration wins, and on a tie the first one found keeps
     * the win. If none qualifies, current counts as the winner. Only one guardian therefore
     * redirects the attackers of a given ally.
     */
    private static boolean isHighestDurationGuardianForTarget(ServerLevel level, BarrierEntity current, LivingEntity protectedAlly) {
        int bestDuration = -1;
        UUID bestId = current.m_20148_();

        for (BarrierEntity candidate : getLoadedBarriers(level)) {
            if (!candidate.m_6084_() || !"guardian_barrier".equals(candidate.getSpellId())) continue;
            LivingEntity candidateOwner = candidate.getOwner();
            if (candidateOwner == null || !candidateOwner.m_6084_()) continue;

            float candidateRadius = candidate.getRadius();
            if (candidateOwner.m_20280_(candidate) > candidateRadius * candidateRadius) continue;
            if (protectedAlly.m_20280_(candidate) > candidateRadius * candidateRadius) continue;
            if (!BSSpellUtils.isBarrierAlly(candidateOwner, protectedAlly, true)) continue;

            int duration = candidate.getDuration();
            if (duration > bestDuration) {
                bestDuration = duration;
                bestId = candidate.m_20148_();
            }
        }

        return current.m_20148_().equals(bestId);
    }

    /**
     * Applies haste every getHasteRefreshIntervalTicks ticks, as counted in barrierTickCounters.
     */
    private static void tickCastBarrier(BarrierEntity barrier) {
        int tick = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), tick);
        if (tick % CastBarrierSpell.getHasteRefreshIntervalTicks() == 0) {
            CastBarrierSpell.applyHaste(barrier, barrier.getSpellLevel());
        }
    }

    /**
     * Restores mana every getManaTickInterval ticks, using the aux value stored when the barrier
     * was created.
     */
    private static void tickManaChangeBarrier(BarrierEntity barrier) {
        int tick = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), tick);
        if (tick % ManaChangeBarrierSpell.getManaTickInterval() == 0) {
            ManaChangeBarrierSpell.restoreMana(barrier, barrier.getAuxValue());
        }
    }

    /**
     * Heals allies every 10 ticks.
     */
    private static void tickBlessBarrier(BarrierEntity barrier) {
        int tick = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), tick);
        if (tick % 10 == 0) {
            BlessBarrierSpell.healAllies(barrier);
        }
    }

    /**
     * Works on the first tick and every 20 ticks after. Allies inside the radius get
     * addOrRefreshEffectNearExpiry with 60 ticks, the spell's clamped amplifier (level − 1) and 5.
     */
    private static void tickStatusBarrier(BarrierEntity barrier, MobEffect effect) {
        int tick = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), tick);
        if (tick != 1 && tick % 20 != 0) return;
        LivingEntity owner = barrier.getOwner();
        if (owner == null) return;
        int amplifier = BSSpellUtils.clampBuffAmplifier(barrier.getSpellId(), barrier.getSpellLevel() - 1);
        for (LivingEntity ally : BSSpellUtils.getEntitiesInBarrierRadius(
                barrier.m_9236_(), barrier.m_20185_(), barrier.m_20186_(), barrier.m_20189_(), barrier.getRadius())) {
            if (!BSSpellUtils.isBarrierAlly(owner, ally, true)) continue;
            if (ally.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius()) continue;
            BSSpellUtils.addOrRefreshEffectNearExpiry(ally, effect, 60, amplifier, 5);
        }
    }

    /**
     * Allies of the aura owner that stand inside the aura radius. Without an owner the list is
     * empty.
     */
    private static List<LivingEntity> getAuraAllies(AuraEntity aura) {
        LivingEntity owner = aura.getOwner();
        if (owner == null) return List.of();
        float radius = aura.getRadius();
        List<LivingEntity> allies = new ArrayList<>();
        for (LivingEntity ally : BSSpellUtils.getEntitiesInBarrierRadius(
                aura.m_9236_(), aura.m_20185_(), aura.m_20186_(), aura.m_20189_(), radius)) {
            if (!BSSpellUtils.isBarrierAlly(owner, ally, true)) continue;
            if (ally.m_20280_(aura) > radius * radius) continue;
            allies.add(ally);
        }
        return allies;
    }

    private static void tickAuraStatus(AuraEntity aura, MobEffect effect) {
        int tick = barrierTickCounters.computeIfAbsent(aura.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(aura.m_20148_(), tick);
        if (tick != 1 && tick % 20 != 0) return;
        int amplifier = BSSpellUtils.clampBuffAmplifier(aura.getSpellId(), aura.getSpellLevel() - 1);
        for (LivingEntity ally : getAuraAllies(aura)) {
            BSSpellUtils.addOrRefreshEffectNearExpiry(ally, effect, 60, amplifier, 5);
        }
    }

    /**
     * Every 40 ticks, each ally has a 5% chance per level (level at least 1, chance at most 100%)
     * to lose one random effect that is not beneficial.
     */
    private static void tickImmunityAura(AuraEntity aura) {
        int tick = barrierTickCounters.computeIfAbsent(aura.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(aura.m_20148_(), tick);
        if (tick % 40 != 0) return;
        float chance = Math.min(1.0f, Math.max(1, aura.getSpellLevel()) * 0.05F);
        for (LivingEntity ally : getAuraAllies(aura)) {
            if (ally.m_217043_().m_188501_() >= chance) continue;
            removeRandomNonBeneficialEffect(ally);
        }
    }

    /**
     * Keeps ENERGY_AURA on the owner on every tick, and every 20 ticks heals each injured ally by
     * the level's heal amount.
     */
    private static void tickHealthAura(AuraEntity aura) {
        refreshEnergyAuraOwner(aura);

        int tick = barrierTickCounters.computeIfAbsent(aura.m_20148_(), id -> 0) + 1;
        barrierTickCounters.put(aura.m_20148_(), tick);
        if (tick % 20 != 0) return;
        float healAmount = HealthAuraSpell.getHealAmount(aura.getSpellLevel());
        for (LivingEntity ally : getAuraAllies(aura)) {
            if (!ally.m_6084_() || ally.m_21223_() >= ally.m_21233_()) continue;
            ally.m_5634_(healAmount);
        }
    }

    private static final int MANA_AURA_REGEN_INTERVAL = 20;

    /**
     * Works like the health aura, but grants mana only to allies that are players.
     */
    private static void tickManaAura(AuraEntity aura) {
        refreshEnergyAuraOwner(aura);
        int counter = barrierTickCounters.computeIfAbsent(aura.m_20148_(), ignored -> 0) + 1;
        barrierTickCounters.put(aura.m_20148_(), counter);
        if (counter % MANA_AURA_REGEN_INTERVAL != 0) return;

        float manaAmount = ManaAuraSpell.getManaAmount(aura.getSpellLevel());
        for (LivingEntity ally : getAuraAllies(aura)) {
            if (ally instanceof Player player) {
                BSSpellUtils.giveMana(player, manaAmount);
            }
        }
    }

    private static void refreshEnergyAuraOwner(AuraEntity aura) {
        LivingEntity owner = aura.getOwner();
        if (owner != null) {
            BSSpellUtils.addOrRefreshEffectNearExpiry(
                    owner,
                    BSMobEffectRegistry.ENERGY_AURA.get(),
                    60,
                    0,
                    5
            );
        }
    }

    /**
     * ENERGY_AURA stays on the owner if another live health or mana aura owned by them is still
     * loaded in the same level.
     */
    public static void onEnergyAuraRemoved(AuraEntity removedAura, LivingEntity owner) {
        if (owner == null || owner.m_9236_().f_46443_) {
            return;
        }
        if (!isEnergyAuraSpell(removedAura.getSpellId())) {
            return;
        }
        if (hasOtherEnergyAura(owner, removedAura)) {
            return;
        }

        owner.m_21195_(BSMobEffectRegistry.ENERGY_AURA.get());
    }

    private static boolean hasOtherEnergyAura(LivingEntity owner, AuraEntity removedAura) {
        if (!(owner.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        for (AuraEntity aura : getLoadedAuras(level)) {
            if (aura == removedAura || !aura.m_6084_() || !isEnergyAuraSpell(aura.getSpellId())) {
                continue;
            }
            Optional<UUID> ownerId = aura.getOwnerUUID();
            if (ownerId.isPresent() && ownerId.get().equals(owner.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEnergyAuraSpell(String spellId) {
        return "health_aura".equals(spellId) || "mana_aura".equals(spellId);
    }

    /**
     * Picks uniformly among the entity's effects that are not BENEFICIAL.
     */
    private static void removeRandomNonBeneficialEffect(LivingEntity entity) {
        List<MobEffectInstance> removable = new ArrayList<>();
        for (MobEffectInstance effect : entity.m_21220_()) {
            if (effect.m_19544_().m_19483_() != MobEffectCategory.BENEFICIAL) {
                removable.add(effect);
            }
        }
        if (removable.isEmpty()) return;
        MobEffectInstance selected = removable.get(entity.m_217043_().m_188503_(removable.size()));
        entity.m_21195_(selected.m_19544_());
    }

    /**
     * Every interval (at least 1 tick), deals the barrier's aux value as BARRIER_MAGIC to each
     * non-ally inside, strengthens nearby shackles, and spawns an impact ring sized by the
     * target's width (at least 0.5). isBarrierAlly is called with false here, where the other
     * barriers pass true.
     */
    private static void tickNamesisBarrier(BarrierEntity barrier) {
        int counter = barrierTickCounters.computeIfAbsent(barrier.m_20148_(), ignored -> 0) + 1;
        barrierTickCounters.put(barrier.m_20148_(), counter);
        if (counter % Math.max(1, NamesisMagicSpell.getBarrierDamageIntervalTicks()) != 0) {
            return;
        }

        LivingEntity owner = barrier.getOwner();
        if (owner == null) return;

        float damage = barrier.getAuxValue();
        for (LivingEntity target : BSSpellUtils.getEntitiesInBarrierRadius(
                barrier.m_9236_(), barrier.m_20185_(), barrier.m_20186_(), barrier.m_20189_(), barrier.getRadius())) {
            if (target == owner || !target.m_6084_()) continue;
            if (BSSpellUtils.isBarrierAlly(owner, target, false)) continue;
            if (target.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius()) continue;

            BSSpellUtils.runWithSpellKey(barrier.getSpellId(), () ->
                    BSDamageSources.applyDamage(target, damage, BSDamageTypeRegistry.BARRIER_MAGIC, barrier, owner));
            enhanceNamesisShackles(barrier, target);
            barrier.m_9236_().m_7967_(new ImpactRingEntity(
                    barrier.m_9236_(),
                    target.m_20191_().m_82399_(),
                    Math.max(0.5F, target.m_20205_()),
                    10
            ));
        }
    }

    /**
     * Shackles within the barrier radius, or any shackle on the damaged target found in the wider
     * box, get the enhancement at the barrier's level (at least 1).
     */
    private static void enhanceNamesisShackles(BarrierEntity barrier, LivingEntity damagedTarget) {
        int namesisLevel = Math.max(1, barrier.getSpellLevel());
        double radius = barrier.getRadius();
        AABB bounds = new AABB(barrier.m_20183_()).m_82400_(radius + EsotericShackleSpell.getSpawnRadius() + 2.0D);
        for (EsotericShackleEntity shackle : barrier.m_9236_().m_45976_(EsotericShackleEntity.class, bounds)) {
            if (!shackle.m_6084_()) continue;
            if (shackle.getTarget() != damagedTarget && shackle.m_20280_(barrier) > radius * radius) continue;
            shackle.applyNamesisEnhancement(namesisLevel);
        }
    }

    /**
     * For each device, in order: a suppress command at HOME ends the command; an active Vulcan or
     * suppress command skips the device; an array command runs its own logic; other deployed
     * devices are skipped; and only then can a missile command fire. At most one command acts per
     * device per tick.
     */
    private static void tickAutoDevices(ServerLevel level) {

        for (AutoDeviceEntity device : getLoadedAutoDevices(level)) {
            if (!device.m_6084_()) continue;
            MobEffectInstance suppressCommand = device.getEffect(BSMobEffectRegistry.SUPPRESS_DEVICE.get());
            if (suppressCommand != null && device.getDeploymentMode() == AutoDeviceEntity.DeploymentMode.HOME) {
                LivingEntity owner = device.getOwner();
                if (owner != null) {
                    finishTemporaryDeviceCommand(device, owner);
                }
                continue;
            }
            if (device.getEffect(BSMobEffectRegistry.VULCAN_DEVICE.get()) != null
                    || suppressCommand != null) {
                continue;
            }

            MobEffectInstance arrayCommand = device.getEffect(BSMobEffectRegistry.ARRAY_DEVICE.get());
            if (arrayCommand != null) {
                tickArrayDevice(device, arrayCommand.m_19564_() + 1);
                continue;
            }
            if (device.isDeployed()) {
                continue;
            }

            MobEffectInstance missileCommand = device.getEffect(BSMobEffectRegistry.MISSILE_DEVICE.get());
            if (missileCommand == null) continue;

            tickMissileDevice(device, missileCommand.m_19564_() + 1);
        }
    }

    /**
     * Keeps the array target while it is within 32 blocks of the owner and hostile. Otherwise it
     * looks for a new target within 16 blocks of the owner, or schedules a delayed return if there
     * is none. A new target cancels any pending return. Firing needs an expired cooldown and paid
     * mana. It then queues a relocation 4 ticks later and sets the fire interval, which, unlike
     * the other device cooldowns, Zeroing does not shorten.
     */
    private static void tickArrayDevice(AutoDeviceEntity device, int spellLevel) {
        LivingEntity owner = device.getOwner();
        if (owner == null) return;

        LivingEntity target = device.getDeploymentTarget();
        if (target == null
                || owner.m_20280_(target) > 32.0 * 32.0
                || !AutoDeviceHelper.isHostileToOwner(owner, target)) {
            target = AutoDeviceHelper.findNearestHostileAroundOwner(owner, 16.0F).orElse(null);
            if (target == null) {
                scheduleArrayReturn(device, owner);
                return;
            }
            pendingArrayReturns.removeIf(pending -> pending.deviceId().equals(device.m_20148_()));
            spawnVulcanParticles((ServerLevel) device.m_9236_(), device.m_20182_());
            device.deployTracking(target, true);
            device.m_146884_(device.getTargetRingPosition(target));
        } else {
            pendingArrayReturns.removeIf(pending -> pending.deviceId().equals(device.m_20148_()));
        }

        if (deviceArrayCooldowns.getOrDefault(device.m_20148_(), 0) > 0) return;
        if (!consumeDeviceMana(owner, ArrayDeviceSpell.getManaPerShot(spellLevel))) return;

        Vec3 start = device.getMuzzlePosition();
        Vec3 end = target.m_20191_().m_82399_();
        device.faceTarget(end);
        device.m_9236_().m_7967_(new DeviceArrayBeamEntity(
                device.m_9236_(),
                owner,
                start,
                end,
                ArrayDeviceSpell.getDamage(spellLevel, owner)
        ));
        spawnVulcanParticles((ServerLevel) device.m_9236_(), device.m_20182_());
        // Move the device to a new spot around the target shortly after firing
        pendingArrayRelocations.removeIf(pending -> pending.deviceId().equals(device.m_20148_()));
        pendingArrayRelocations.add(new PendingArrayRelocation(
                device.m_9236_().m_46472_(),
                device.m_20148_(),
                owner.m_20148_(),
                device.m_9236_().m_46467_() + 4L
        ));
        deviceArrayCooldowns.put(device.m_20148_(), ArrayDeviceSpell.getFireIntervalTicks());
    }

    /**
     * At most one return per device is queued at a time.
     */
    private static void scheduleArrayReturn(AutoDeviceEntity device, LivingEntity owner) {
        if (pendingArrayReturns.stream().anyMatch(pending -> pending.deviceId().equals(device.m_20148_()))) {
            return;
        }
        pendingArrayReturns.add(new PendingArrayReturn(
                device.m_9236_().m_46472_(),
                device.m_20148_(),
                owner.m_20148_(),
                device.m_9236_().m_46467_() + BSCommonConfig.ARRAY_DEVICE_RETURN_DELAY_TICKS.get()
        ));
    }

    /**
     * Relocates only if the device is still in ARRAY mode and still has a target.
     */
    private static void tickPendingArrayRelocations(ServerLevel level) {
        long gameTime = level.m_46467_();
        var iterator = pendingArrayRelocations.iterator();
        while (iterator.hasNext()) {
            PendingArrayRelocation pending = iterator.next();
            if (!pending.dimension().equals(level.m_46472_()) || pending.dueTick() > gameTime) continue;
            iterator.remove();

            Entity entity = level.m_8791_(pending.deviceId());
            if (entity instanceof AutoDeviceEntity device
                    && device.getDeploymentMode() == AutoDeviceEntity.DeploymentMode.ARRAY
                    && device.getDeploymentTarget() != null) {
                device.relocateAroundTarget();
            }
        }
    }

    /**
     * The target is checked again at due time, so a device that found a valid target in the
     * meantime stays deployed.
     */
    private static void tickPendingArrayReturns(ServerLevel level) {
        long gameTime = level.m_46467_();
        var iterator = pendingArrayReturns.iterator();
        while (iterator.hasNext()) {
            PendingArrayReturn pending = iterator.next();
            if (!pending.dimension().equals(level.m_46472_()) || pending.dueTick() > gameTime) continue;
            iterator.remove();

            Entity deviceEntity = level.m_8791_(pending.deviceId());
            Entity ownerEntity = level.m_8791_(pending.ownerId());
            if (deviceEntity instanceof AutoDeviceEntity device
                    && ownerEntity instanceof LivingEntity owner
                    && device.getEffect(BSMobEffectRegistry.ARRAY_DEVICE.get()) != null) {
                LivingEntity target = device.getDeploymentTarget();
                boolean validTarget = target != null
                        && owner.m_20280_(target) <= 32.0 * 32.0
                        && AutoDeviceHelper.isHostileToOwner(owner, target);
                if (!validTarget) {
                    device.returnToOwner();
                }
            }
        }
    }

    /**
     * Checks an expired cooldown, then a hostile within range of the device, then mana, in that
     * order, so no mana is spent when there is no target.
     */
    private static void tickMissileDevice(AutoDeviceEntity device, int spellLevel) {
        LivingEntity owner = device.getOwner();
        if (owner == null) return;
        if (deviceMissileCooldowns.getOrDefault(device.m_20148_(), 0) > 0) return;

        float range = MissileDeviceSpell.getRange(spellLevel);
        Optional<LivingEntity> target = AutoDeviceHelper.findNearestHostile(owner, device, range);
        if (target.isEmpty()) return;
        if (!consumeDeviceMana(owner, MissileDeviceSpell.getManaPerDevice(spellLevel))) return;

        shootDeviceMissile(device, owner, target.get(), spellLevel);
        deviceMissileCooldowns.put(device.m_20148_(), getDeviceCooldown(owner, MissileDeviceSpell.getFireIntervalTicks()));
    }

    private static void shootDeviceMissile(
            AutoDeviceEntity device,
            LivingEntity owner,
            LivingEntity target,
            int spellLevel
    ) {
        Vec3 start = device.getMuzzlePosition();
        Vec3 aim = target.m_20191_().m_82399_().m_82546_(start);
        if (aim.m_82556_() < 1.0E-4D) return;
        device.faceTarget(target.m_20191_().m_82399_());

        DeviceMissileProjectile projectile = new DeviceMissileProjectile(device.m_9236_(), owner);
        projectile.m_146884_(start);
        projectile.shoot(aim.m_82541_());
        projectile.setDamage(MissileDeviceSpell.getDamage(spellLevel, owner));
        device.m_9236_().m_7967_(projectile);
    }

    /**
     * Only positive BARRIER_MAGIC_TAG damage from a living source against a non-ally queues chase
     * shots. Nothing is queued while a chase beam's own damage is being applied, so beams do not
     * chain. The cooldown starts when the shot is queued; mana is paid when it fires.
     */
    private static void triggerChaseDevices(LivingDamageEvent event, LivingEntity target) {
        if (DeviceChaseBeamEntity.isApplyingChaseDamage()) return;
        if (event.getAmount() <= 0.0F) return;
        if (!event.getSource().m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG)) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity owner)) return;
        if (target == owner || !target.m_6084_()) return;
        if (BSSpellUtils.isBarrierAlly(owner, target, true)) return;

        for (AutoDeviceEntity device : AutoDeviceHelper.findOwnedDevices(owner.m_9236_(), owner)) {
            if (device.isDeployed()) continue;
            MobEffectInstance command = device.getEffect(BSMobEffectRegistry.CHASE_DEVICE.get());
            if (command == null || deviceChaseCooldowns.getOrDefault(device.m_20148_(), 0) > 0) continue;

            int spellLevel = command.m_19564_() + 1;
            if (device.m_20280_(target) > ChaseDeviceSpell.getRange(spellLevel)
                    * ChaseDeviceSpell.getRange(spellLevel)) continue;
            pendingDeviceAttacks.add(new PendingDeviceAttack(
                    device.m_9236_().m_46472_(),
                    device.m_20148_(),
                    owner.m_20148_(),
                    target.m_20148_(),
                    spellLevel,
                    owner.m_9236_().m_46467_() + 5L,
                    PendingDeviceAttack.Type.CHASE
            ));
            deviceChaseCooldowns.put(
                    device.m_20148_(),
                    getDeviceCooldown(owner, ChaseDeviceSpell.getCooldownTicks())
            );
        }
    }

    /**
     * Any loaded device with a counter command answers a hurt ally of its owner, provided the
     * attacker is not an ally and the owner is within the ally trigger range. The shot fires 4
     * ticks later at the attacker and costs no mana.
     */
    private static void triggerCounterDevices(LivingHurtEvent event, LivingEntity ally) {
        if (event.getAmount() <= 0.0F) return;
        Entity source = event.getSource().m_7639_();
        if (!(source instanceof LivingEntity attacker) || !attacker.m_6084_()) return;
        if (!(ally.m_9236_() instanceof ServerLevel level)) return;

        for (AutoDeviceEntity device : getLoadedAutoDevices(level)) {
            if (device.isDeployed()) continue;
            MobEffectInstance command = device.getEffect(BSMobEffectRegistry.COUNTER_DEVICE.get());
            if (command == null) continue;

            LivingEntity owner = device.getOwner();
            if (owner == null || !owner.m_6084_()) continue;
            if (!BSSpellUtils.isBarrierAlly(owner, ally, true)) continue;
            if (BSSpellUtils.isBarrierAlly(owner, attacker, true)) continue;
            if (owner.m_20280_(ally) > CounterDeviceSpell.getAllyTriggerRange() * CounterDeviceSpell.getAllyTriggerRange()) {
                continue;
            }
            if (deviceCounterCooldowns.getOrDefault(device.m_20148_(), 0) > 0) continue;

            int spellLevel = command.m_19564_() + 1;
            pendingDeviceAttacks.add(new PendingDeviceAttack(
                    device.m_9236_().m_46472_(),
                    device.m_20148_(),
                    owner.m_20148_(),
                    attacker.m_20148_(),
                    spellLevel,
                    owner.m_9236_().m_46467_() + 4L,
                    PendingDeviceAttack.Type.COUNTER
            ));
            deviceCounterCooldowns.put(
                    device.m_20148_(),
                    getDeviceCooldown(owner, CounterDeviceSpell.getCooldownTicks())
            );
        }
    }

    /**
     * Due entries for this dimension are removed, and every entity is looked up again. Chase shots
     * recheck the command, range and mana; counter shots check only the command. Deployed devices,
     * and targets that died or became allies, drop the shot.
     */
    private static void tickPendingDeviceAttacks(ServerLevel level) {
        long gameTime = level.m_46467_();
        var iterator = pendingDeviceAttacks.iterator();
        while (iterator.hasNext()) {
            PendingDeviceAttack attack = iterator.next();
            if (!attack.dimension().equals(level.m_46472_()) || attack.dueTick() > gameTime) continue;
            iterator.remove();

            Entity deviceEntity = level.m_8791_(attack.deviceId());
            Entity ownerEntity = level.m_8791_(attack.ownerId());
            Entity targetEntity = level.m_8791_(attack.targetId());
            if (!(deviceEntity instanceof AutoDeviceEntity device)
                    || !(ownerEntity instanceof LivingEntity owner)
                    || !(targetEntity instanceof LivingEntity target)) {
                continue;
            }
            if (!target.m_6084_() || BSSpellUtils.isBarrierAlly(owner, target, true)) continue;
            if (device.isDeployed()) continue;

            if (attack.type() == PendingDeviceAttack.Type.CHASE) {
                if (device.getEffect(BSMobEffectRegistry.CHASE_DEVICE.get()) == null) continue;
                if (device.m_20280_(target) > ChaseDeviceSpell.getRange(attack.spellLevel())
                        * ChaseDeviceSpell.getRange(attack.spellLevel())) continue;
                if (!consumeDeviceMana(owner, ChaseDeviceSpell.getManaPerDevice(attack.spellLevel()))) continue;
                shootDeviceChaseBeam(device, owner, target, attack.spellLevel());
            } else {
                if (device.getEffect(BSMobEffectRegistry.COUNTER_DEVICE.get()) == null) continue;
                shootDeviceCounterArrow(device, owner, target, attack.spellLevel());
            }
        }
    }

    private static void shootDeviceChaseBeam(
            AutoDeviceEntity device,
            LivingEntity owner,
            LivingEntity target,
            int spellLevel
    ) {
        shootDeviceChaseBeam(device, owner, target, ChaseDeviceSpell.getDamage(spellLevel, owner));
    }

    /**
     * The beam runs from the muzzle to the target's box center, with its damage fixed when it is
     * fired.
     */
    private static void shootDeviceChaseBeam(AutoDeviceEntity device, LivingEntity owner, LivingEntity target, float damage) {
        Vec3 start = device.getMuzzlePosition();
        Vec3 end = target.m_20191_().m_82399_();
        device.faceTarget(end);
        DeviceChaseBeamEntity beam = new DeviceChaseBeamEntity(device.m_9236_(), owner, start, end, damage);
        device.m_9236_().m_7967_(beam);
    }
    private static void shootDeviceCounterArrow(AutoDeviceEntity device, LivingEntity owner, LivingEntity target, int spellLevel) {
        Vec3 start = device.getMuzzlePosition();
        Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(start);
        if (toTarget.m_82556_() < 1.0E-4) {
            return;
        }

        device.faceTarget(target.m_20191_().m_82399_());
        DeviceCounterProjectile arrow = new DeviceCounterProjectile(device.m_9236_(), owner);
        arrow.m_146884_(start);
        arrow.shoot(toTarget.m_82541_());
        arrow.setDamage(CounterDeviceSpell.getDamage(spellLevel, owner));
        device.m_9236_().m_7967_(arrow);
    }
    // Non-player sorcerers fire without spending mana.
    private static boolean consumeDeviceMana(LivingEntity owner, float amount) {
        if (owner instanceof Player player) {
            return AutoDeviceHelper.consumeMana(player, amount);
        }
        return owner instanceof EsotericSorcererEntity;
    }
    /**
     * Pairs device i with target i, up to the smallest of the device count, target count and max
     * selections; a dead target leaves its device idle. Shots are queued at windup + (round ×
     * count + i) × interval, so the devices fire in turn each round. Example: count 3 with one
     * extra round fires device 1 at windup + 1 and windup + 4 intervals, with the final shot at
     * windup + 5 intervals.
     */
    private static void tickReadyVulcanSelections(ServerLevel level) {
        long gameTime = level.m_46467_();
        for (VulcanDeviceSpell.SelectionState state : VulcanDeviceSpell.collectReady(level, gameTime)) {
            if (!(level.m_8791_(state.ownerId()) instanceof Player owner)) {
                continue;
            }
            List<AutoDeviceEntity> devices = AutoDeviceHelper.findOwnedDevices(level, owner);
            boolean zeroing = RisingInoliaRingHelper.isZeroingEquipped(owner)
                    && BSCommonConfig.RISING_RING_ZEROING_DEVICE_COMMAND_ENABLED.get();
            int extraRounds = zeroing ? BSCommonConfig.RISING_RING_ZEROING_VULCAN_EXTRA_ROUNDS.get() : 0;
            int count = Math.min(Math.min(devices.size(), state.targetIds().size()), VulcanDeviceSpell.getMaxSelections());
            if (count <= 0) {
                continue;
            }

            long finalShotTick = gameTime + VulcanDeviceSpell.getWindupTicks()
                    + (long) ((extraRounds + 1) * count - 1) * VulcanDeviceSpell.getShotIntervalTicks();
            for (int i = 0; i < count; i++) {
                LivingEntity target = level.m_8791_(state.targetIds().get(i)) instanceof LivingEntity livingTarget
                        && livingTarget.m_6084_() ? livingTarget : null;
                if (target == null) {
                    continue;
                }
                AutoDeviceEntity device = devices.get(i);
                Vec3 targetCenter = target.m_20191_().m_82399_();
                Vec3 attackPosition = getVulcanDevicePosition(target, i, count);
                spawnVulcanParticles(level, device.m_20182_());
                device.m_6034_(attackPosition.f_82479_, attackPosition.f_82480_, attackPosition.f_82481_);
                device.deployFixed(attackPosition, null);
                device.faceTarget(targetCenter);
                device.addCommandEffect(
                        BSMobEffectRegistry.VULCAN_DEVICE.get(),
                        VulcanDeviceSpell.getWindupTicks() + (extraRounds + 1) * count * VulcanDeviceSpell.getShotIntervalTicks() + 20,
                        Math.max(0, state.spellLevel() - 1)
                );
                owner.m_7292_(new MobEffectInstance(
                        BSMobEffectRegistry.VULCAN_DEVICE.get(),
                        VulcanDeviceSpell.getWindupTicks() + (extraRounds + 1) * count * VulcanDeviceSpell.getShotIntervalTicks() + 20,
                        Math.max(0, state.spellLevel() - 1),
                        false,
                        false,
                        true
                ));
                pendingVulcanShots.add(new PendingVulcanShot(
                        device.m_9236_().m_46472_(),
                        device.m_20148_(),
                        owner.m_20148_(),
                        target.m_20148_(),
                        state.spellLevel(),
                        gameTime + VulcanDeviceSpell.getWindupTicks() + i * VulcanDeviceSpell.getShotIntervalTicks(),
                        false
                ));
                for (int round = 1; round <= extraRounds; round++) {
                    pendingVulcanShots.add(new PendingVulcanShot(
                            device.m_9236_().m_46472_(),
                            device.m_20148_(),
                            owner.m_20148_(),
                            target.m_20148_(),
                            state.spellLevel(),
                            gameTime + VulcanDeviceSpell.getWindupTicks()
                                    + (round * count + i) * VulcanDeviceSpell.getShotIntervalTicks(),
                            false
                    ));
                }
                pendingDeviceReturns.add(new PendingDeviceReturn(
                        device.m_9236_().m_46472_(),
                        device.m_20148_(),
                        owner.m_20148_(),
                        finalShotTick + BSCommonConfig.VULCAN_DEVICE_RETURN_DELAY_TICKS.get(),
                        PendingDeviceReturn.Type.VULCAN
                ));
            }
        }
    }
    /**
     * Spreads devices evenly on a circle: angle 2π × index / count, radius the largest of 1, 0.45
     * × count and target width × the orbit multiplier. Height is the box center plus height × the
     * height multiplier plus the pixel offset / 16. Example: 4 devices sit at 0°, 90°, 180° and
     * 270°, at radius at least 1.8.
     */
    private static Vec3 getVulcanDevicePosition(LivingEntity target, int index, int count) {
        double angle = Math.PI * 2.0D * index / Math.max(1, count);
        double radius = Math.max(
                1.0D,
                Math.max(
                        0.45D * count,
                        target.m_20205_() * BSCommonConfig.AUTO_DEVICE_TARGET_ORBIT_RADIUS_MULTIPLIER.get()
                )
        );
        double y = target.m_20191_().m_82399_().f_82480_
                + target.m_20206_() * BSCommonConfig.AUTO_DEVICE_TARGET_HEIGHT_MULTIPLIER.get()
                + BSCommonConfig.VULCAN_DEVICE_TARGET_TOP_OFFSET_PIXELS.get() / 16.0D;
        return new Vec3(
                target.m_20185_() + Math.cos(angle) * radius,
                y,
                target.m_20189_() + Math.sin(angle) * radius
        );
    }
    /**
     * Fires only if device, owner and a live non-ally target still exist and the device is still
     * FIXED; otherwise the shot is dropped.
     */
    private static void tickPendingVulcanShots(ServerLevel level) {
        long gameTime = level.m_46467_();
        Iterator<PendingVulcanShot> iterator = pendingVulcanShots.iterator();
        while (iterator.hasNext()) {
            PendingVulcanShot shot = iterator.next();
            if (!shot.dimension().equals(level.m_46472_()) || shot.dueTick() > gameTime) {
                continue;
            }
            iterator.remove();

            Entity deviceEntity = level.m_8791_(shot.deviceId());
            Entity ownerEntity = level.m_8791_(shot.ownerId());
            Entity targetEntity = level.m_8791_(shot.targetId());
            if (!(deviceEntity instanceof AutoDeviceEntity device)
                    || !(ownerEntity instanceof LivingEntity owner)
                    || !(targetEntity instanceof LivingEntity target)
                    || !target.m_6084_()
                    || BSSpellUtils.isBarrierAlly(owner, target, true)
                    || device.getDeploymentMode() != AutoDeviceEntity.DeploymentMode.FIXED) {
                continue;
            }
            Vec3 start = device.getMuzzlePosition();
            Vec3 end = target.m_20191_().m_82399_();
            device.faceTarget(end);
            DeviceVulcanBeamEntity beam = new DeviceVulcanBeamEntity(
                    level,
                    owner,
                    target,
                    start,
                    end,
                    VulcanDeviceSpell.getDamage(shot.spellLevel(), owner)
            );
            level.m_7967_(beam);
            spawnVulcanParticles(level, device.m_20182_());
            if (shot.returnAfter()) {
                finishTemporaryDeviceCommand(device, owner);
            }
        }
    }
    /**
     * Recalls only deployed devices that still carry the matching command effect.
     */
    private static void tickPendingDeviceReturns(ServerLevel level) {
        long gameTime = level.m_46467_();
        Iterator<PendingDeviceReturn> iterator = pendingDeviceReturns.iterator();
        while (iterator.hasNext()) {
            PendingDeviceReturn pending = iterator.next();
            if (!pending.dimension().equals(level.m_46472_()) || pending.dueTick() > gameTime) {
                continue;
            }
            iterator.remove();

            Entity deviceEntity = level.m_8791_(pending.deviceId());
            Entity ownerEntity = level.m_8791_(pending.ownerId());
            if (!(deviceEntity instanceof AutoDeviceEntity device)
                    || !(ownerEntity instanceof LivingEntity owner)
                    || !device.isDeployed()
                    || !pending.type().matches(device)) {
                continue;
            }
            finishTemporaryDeviceCommand(device, owner);
        }
    }
    /**
     * Every owned device deploys around one target. Pending shots and returns for these devices
     * are cleared first, so a new volley replaces an old one. There is 1 round plus the Zeroing
     * extra. Every device and the owner get a command lasting windup + rounds × count × interval +
     * 20 ticks. Example: windup 10, interval 4, 3 devices and 2 rounds give 10 + 24 + 20 = 54.
     */
    public static void startVulcanDeviceVolley(LivingEntity owner, LivingEntity target, int spellLevel) {
        if (!(owner.m_9236_() instanceof ServerLevel level)
                || target == null
                || !target.m_6084_()
                || BSSpellUtils.isBarrierAlly(owner, target, true)) {
            return;
        }

        List<AutoDeviceEntity> devices = AutoDeviceHelper.findOwnedDevices(level, owner);
        if (devices.isEmpty()) {
            return;
        }
        pendingVulcanShots.removeIf(shot -> devices.stream()
                .anyMatch(device -> device.m_20148_().equals(shot.deviceId())));
        pendingDeviceReturns.removeIf(pending -> devices.stream()
                .anyMatch(device -> device.m_20148_().equals(pending.deviceId())));

        long now = level.m_46467_();
        int count = devices.size();
        boolean zeroing = RisingInoliaRingHelper.isZeroingEquipped(owner)
                && BSCommonConfig.RISING_RING_ZEROING_DEVICE_COMMAND_ENABLED.get();
        int rounds = 1 + (zeroing ? BSCommonConfig.RISING_RING_ZEROING_VULCAN_EXTRA_ROUNDS.get() : 0);
        long finalShotTick = now + VulcanDeviceSpell.getWindupTicks()
                + (long) (rounds * count - 1) * VulcanDeviceSpell.getShotIntervalTicks();
        int commandDuration = VulcanDeviceSpell.getWindupTicks()
                + rounds * count * VulcanDeviceSpell.getShotIntervalTicks()
                + 20;

        for (int i = 0; i < count; i++) {
            AutoDeviceEntity device = devices.get(i);

            Vec3 attackPosition = getVulcanDevicePosition(target, i, count);

            spawnVulcanParticles(level, device.m_20182_());
            device.m_6034_(attackPosition.f_82479_, attackPosition.f_82480_, attackPosition.f_82481_);
            device.deployFixed(attackPosition, target);
            device.faceTarget(target.m_20191_().m_82399_());

            device.addCommandEffect(
                    BSMobEffectRegistry.VULCAN_DEVICE.get(),
                    commandDuration,
                    Math.max(0, spellLevel - 1)
            );

            for (int round = 0; round < rounds; round++) {
                pendingVulcanShots.add(new PendingVulcanShot(
                        device.m_9236_().m_46472_(),
                        device.m_20148_(),
                        owner.m_20148_(),
                        target.m_20148_(),
                        spellLevel,
                        now + VulcanDeviceSpell.getWindupTicks()
                                + (long) (round * count + i) * VulcanDeviceSpell.getShotIntervalTicks(),
                        false
                ));
            }
            pendingDeviceReturns.add(new PendingDeviceReturn(
                    device.m_9236_().m_46472_(),
                    device.m_20148_(),
                    owner.m_20148_(),
                    finalShotTick + BSCommonConfig.VULCAN_DEVICE_RETURN_DELAY_TICKS.get(),
                    PendingDeviceReturn.Type.VULCAN
            ));
        }

        owner.m_7292_(new MobEffectInstance(
                BSMobEffectRegistry.VULCAN_DEVICE.get(),
                commandDuration,
                Math.max(0, spellLevel - 1),
                false,
                false,
                true
        ));
    }
    /**
     * Devices track the target instead of staying fixed. Shots go at now + 10 + (round × count +
     * i) × interval, and each device's last round carries returnAfter, which schedules its return.
     * The command lasts 20 + rounds × count × interval ticks.
     */
    public static void startSuppressDeviceVolley(LivingEntity owner, LivingEntity target, int spellLevel) {
        if (target == null || !target.m_6084_() || BSSpellUtils.isBarrierAlly(owner, target, true)) {
            return;
        }

        if (!(owner.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        List<AutoDeviceEntity> devices = AutoDeviceHelper.findOwnedDevices(level, owner);
        if (devices.isEmpty()) {
            return;
        }

        pendingSuppressShots.removeIf(shot -> devices.stream().anyMatch(device -> device.m_20148_().equals(shot.deviceId())));
        pendingDeviceReturns.removeIf(pending -> devices.stream().anyMatch(device -> device.m_20148_().equals(pending.deviceId())));

        long now = level.m_46467_();
        int rounds = SuppressDeviceSpell.getRounds(spellLevel);
        int count = devices.size();

        for (int i = 0; i < count; i++) {
            AutoDeviceEntity device = devices.get(i);
            spawnVulcanParticles(level, device.m_20182_());
            device.deployTracking(target, false);
            device.m_146884_(device.getTargetRingPosition(target));
            device.addCommandEffect(
                    BSMobEffectRegistry.SUPPRESS_DEVICE.get(),
                    20 + rounds * count * SuppressDeviceSpell.getShotIntervalTicks(),
                    Math.max(0, spellLevel - 1)
            );

            for (int round = 0; round < rounds; round++) {
                pendingSuppressShots.add(new PendingSuppressShot(
                        level.m_46472_(),
                        device.m_20148_(),
                        owner.m_20148_(),
                        target.m_20148_(),
                        spellLevel,
                        now + 10L + (long) (round * count + i) * SuppressDeviceSpell.getShotIntervalTicks(),
                        round == rounds - 1
                ));
            }
        }

        owner.m_7292_(new MobEffectInstance(
                BSMobEffectRegistry.SUPPRESS_DEVICE.get(),
                20 + rounds * count * SuppressDeviceSpell.getShotIntervalTicks(),
                Math.max(0, spellLevel - 1),
                false,
                false,
                true
        ));
    }
    /**
     * A device that has left TRACK mode drops the shot. A missing, dead or allied target skips
     * only the beam, so the last round still queues the return.
     */
    private static void tickPendingSuppressShots(ServerLevel level) {
        long gameTime = level.m_46467_();

        Iterator<PendingSuppressShot> iterator = pendingSuppressShots.iterator();
        while (iterator.hasNext()) {
            PendingSuppressShot shot = iterator.next();
            if (!shot.dimension().equals(level.m_46472_()) || shot.dueTick() > gameTime) {
                continue;
            }
            iterator.remove();

            Entity deviceEntity = level.m_8791_(shot.deviceId());
            Entity ownerEntity = level.m_8791_(shot.ownerId());
            Entity targetEntity = level.m_8791_(shot.targetId());
            if (!(deviceEntity instanceof AutoDeviceEntity device)
                    || !(ownerEntity instanceof LivingEntity owner)
                    || device.getDeploymentMode() != AutoDeviceEntity.DeploymentMode.TRACK) {
                continue;
            }

            if (targetEntity instanceof LivingEntity target && target.m_6084_() && !BSSpellUtils.isBarrierAlly(owner, target, true)) {
                Vec3 start = device.getMuzzlePosition();
                Vec3 end = target.m_20191_().m_82399_();
                device.faceTarget(end);
                DeviceSuppressBeamEntity beam = new DeviceSuppressBeamEntity(
                        level,
                        owner,
                        target,
                        start,
                        end,
                        SuppressDeviceSpell.getDamage(shot.spellLevel(), owner)
                );
                level.m_7967_(beam);
            }

            if (shot.returnAfter()) {
                pendingDeviceReturns.removeIf(pending -> pending.deviceId().equals(device.m_20148_()));
                pendingDeviceReturns.add(new PendingDeviceReturn(
                        device.m_9236_().m_46472_(),
                        device.m_20148_(),
                        owner.m_20148_(),
                        gameTime + BSCommonConfig.SUPPRESS_DEVICE_RETURN_DELAY_TICKS.get(),
                        PendingDeviceReturn.Type.SUPPRESS
                ));
            }
        }
    }
    /**
     * Clears both temporary commands, sends the device home, and removes the owner's Vulcan or
     * suppress effect once no owned device still has it. The device's standing command then starts
     * its cooldown, checked in the order missile, chase, counter, array, so it does not fire the
     * moment it gets back.
     */
    private static void finishTemporaryDeviceCommand(AutoDeviceEntity device, LivingEntity owner) {
        device.removeEffect(BSMobEffectRegistry.VULCAN_DEVICE.get());
        device.removeEffect(BSMobEffectRegistry.SUPPRESS_DEVICE.get());
        spawnVulcanParticles((ServerLevel) device.m_9236_(), device.m_20182_());
        device.returnToOwner();

        List<AutoDeviceEntity> ownedDevices = AutoDeviceHelper.findOwnedDevices(device.m_9236_(), owner);
        if (ownedDevices.stream().noneMatch(value -> value.getEffect(BSMobEffectRegistry.VULCAN_DEVICE.get()) != null)) {
            owner.m_21195_(BSMobEffectRegistry.VULCAN_DEVICE.get());
        }
        if (ownedDevices.stream().noneMatch(value -> value.getEffect(BSMobEffectRegistry.SUPPRESS_DEVICE.get()) != null)) {
            owner.m_21195_(BSMobEffectRegistry.SUPPRESS_DEVICE.get());
        }

        if (device.getEffect(BSMobEffectRegistry.MISSILE_DEVICE.get()) != null) {
            deviceMissileCooldowns.put(device.m_20148_(), getDeviceCooldown(owner, MissileDeviceSpell.getFireIntervalTicks()));
        } else if (device.getEffect(BSMobEffectRegistry.CHASE_DEVICE.get()) != null) {
            deviceChaseCooldowns.put(device.m_20148_(), getDeviceCooldown(owner, ChaseDeviceSpell.getCooldownTicks()));
        } else if (device.getEffect(BSMobEffectRegistry.COUNTER_DEVICE.get()) != null) {
            deviceCounterCooldowns.put(device.m_20148_(), getDeviceCooldown(owner, CounterDeviceSpell.getCooldownTicks()));
        } else if (device.getEffect(BSMobEffectRegistry.ARRAY_DEVICE.get()) != null) {
            deviceArrayCooldowns.put(device.m_20148_(), ArrayDeviceSpell.getFireIntervalTicks());
        }
    }

    /**
     * Runs on every tick per player. Removes AUTO_DEVICE_DURATION when no devices are left, any
     * device command effect no device carries, FAMILIA_BLACK_CAT when no familia_cat_summon
     * familiar is left, and any familiar effect no familiar carries.
     */
    private static void cleanupFamiliarAndDeviceReferenceEffects(Player owner) {
        List<AutoDeviceEntity> devices = AutoDeviceHelper.findOwnedDevices(owner.m_9236_(), owner);
        if (devices.isEmpty()) {
            owner.m_21195_(BSMobEffectRegistry.AUTO_DEVICE_DURATION.get());
        }
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.MISSILE_DEVICE.get());
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.CHASE_DEVICE.get());
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.COUNTER_DEVICE.get());
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.VULCAN_DEVICE.get());
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.SUPPRESS_DEVICE.get());
        removeDeviceReferenceEffectWhenMissing(owner, devices, BSMobEffectRegistry.ARRAY_DEVICE.get());

        List<AbstractFamiliarEntity> familiars = BSSpellUtils.findOwnedFamiliars(owner.m_9236_(), owner, "familia_cat_summon", false);
        if (familiars.isEmpty()) {
            owner.m_21195_(BSMobEffectRegistry.FAMILIA_BLACK_CAT.get());
        }
        removeFamiliarReferenceEffectWhenMissing(owner, familiars, BSMobEffectRegistry.FAMILIA_SYMPHONY.get());
        removeFamiliarReferenceEffectWhenMissing(owner, familiars, BSMobEffectRegistry.GUIDE.get());
        removeFamiliarReferenceEffectWhenMissing(owner, familiars, BSMobEffectRegistry.MANA_FEEDBACK.get());
    }

    private static void removeDeviceReferenceEffectWhenMissing(LivingEntity owner, List<AutoDeviceEntity> devices, MobEffect effect) {
        if (owner.m_21023_(effect) && devices.stream().noneMatch(device -> device.getEffect(effect) != null)) {
            owner.m_21195_(effect);
        }
    }

    private static void removeFamiliarReferenceEffectWhenMissing(LivingEntity owner, List<AbstractFamiliarEntity> familiars, MobEffect effect) {
        if (owner.m_21023_(effect) && familiars.stream().noneMatch(familiar -> familiar.getEffect(effect) != null)) {
            owner.m_21195_(effect);
        }
    }

    /**
     * Zeroing with device commands enabled multiplies the base cooldown, rounded, with a minimum
     * of 1: 100 ticks × 0.5 gives 50.
     */
    private static int getDeviceCooldown(LivingEntity owner, int baseTicks) {
        if (!RisingInoliaRingHelper.isZeroingEquipped(owner)
                || !BSCommonConfig.RISING_RING_ZEROING_DEVICE_COMMAND_ENABLED.get()) {
            return baseTicks;
        }
        return Math.max(1, Math.round(baseTicks * BSCommonConfig.RISING_RING_ZEROING_DEVICE_COMMAND_COOLDOWN_MULTIPLIER.get().floatValue()));
    }

    private static void spawnVulcanParticles(ServerLevel level, Vec3 pos) {
        level.m_8767_(VULCAN_VANISH_PARTICLE, pos.f_82479_, pos.f_82480_, pos.f_82481_, 18, 0.25, 0.25, 0.25, 0.04);
    }

    /**
     * 10% less per Aspis Soul level, up to 90%: amplifier 2 gives 30%.
     */
    private static void applyAspisSoulReduction(LivingDamageEvent event, LivingEntity target) {
        MobEffectInstance effect = target.m_21124_(BSMobEffectRegistry.ASPIS_SOUL.get());
        if (effect == null) {
            return;
        }
        float reduction = Math.min(0.9f, 0.1f * (effect.m_19564_() + 1));
        event.setAmount(event.getAmount() * (1.0f - reduction));
    }

    /**
     * Protection reduces only damage that isMagicDamage rejects; aegis reduces only damage it
     * accepts.
     */
    private static void applyProtectionBarrierReduction(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0f || isMagicDamage(event)) {
            return;
        }
        applyBarrierDamageReduction(event, target, "protection_barrier");
    }

    private static void applyAegisBarrierReduction(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0f || !isMagicDamage(event)) {
            return;
        }
        applyBarrierDamageReduction(event, target, "aegis_barrier");
    }

    /**
     * The first barrier with this spell id that covers the target and counts it as an ally applies
     * 5% + 1% per level, up to 85%, and ends the search. Level 10 gives 15%.
     */
    private static void applyBarrierDamageReduction(LivingDamageEvent event, LivingEntity target, String spellId) {
        Level level = target.m_9236_();
        double scanRadius = BSCommonConfig.BARRIER_RADIUS_CAP.get();
        List<BarrierEntity> barriers = level.m_45976_(
                BarrierEntity.class,
                new AABB(target.m_20183_()).m_82400_(scanRadius)
        );
        for (BarrierEntity barrier : barriers) {
            if (!spellId.equals(barrier.getSpellId()) || !barrier.m_6084_()) {
                continue;
            }
            LivingEntity owner = barrier.getOwner();
            if (owner == null || !BSSpellUtils.isBarrierAlly(owner, target, true)) {
                continue;
            }
            if (target.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius()) {
                continue;
            }

            float reduction = Math.min(0.85f, 0.05f + 0.01f * Math.max(1, barrier.getSpellLevel()));
            event.setAmount(event.getAmount() * (1.0f - reduction));
            return;
        }
    }

    /**
     * Magic here means the vanilla f_268731_ tag or the mod's magic damage tag.
     */
    private static boolean isMagicDamage(LivingDamageEvent event) {
        return event.getSource().m_269533_(DamageTypeTags.f_268731_)
                || event.getSource().m_269533_(BSDamageTypeRegistry.MAGIC_DAMAGE_TAG);
    }

    /**
     * After a BARRIER_MAGIC_TAG hit from an attacker with spell calibration, the target's f_19802_
     * is scaled by a keep ratio of 1 − level × the per-level value. Once that product reaches 1,
     * it is set to 0. Example: 0.2 per level at level 3 keeps 40%, so 20 becomes 8.
     */
    private static void applySpellCalibrationInvulnerabilityReduction(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0f || !event.getSource().m_269533_(BSDamageTypeRegistry.BARRIER_MAGIC_TAG)) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }

        MobEffectInstance effect = attacker.m_21124_(BSMobEffectRegistry.SPELL_CALIBRATION.get());
        if (effect == null) {
            return;
        }

        int level = effect.m_19564_() + 1;
        if (level * SpellCalibrationSpell.getInvulnerabilityReductionPerLevel() >= 1.0f) {
            target.f_19802_ = 0;
            return;
        }

        float keepRatio = Math.max(0.0f, 1.0f - level * SpellCalibrationSpell.getInvulnerabilityReductionPerLevel());
        target.f_19802_ = (int) (target.f_19802_ * keepRatio);
    }

    /**
     * Sanctuary softens only small hits: damage at or below max health × level × 2% is cut by 10%
     * per level, up to 90%. Example: 20 max health at level 5 gives a threshold of 2, so 1.5
     * becomes 0.75. A 3-damage hit moves on to the next sanctuary barrier found, if there is one.
     */
    private static void applySanctuaryReduction(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0f) {
            return;
        }

        Level level = target.m_9236_();
        double scanRadius = BSCommonConfig.BARRIER_RADIUS_CAP.get();
        List<BarrierEntity> barriers = level.m_45976_(
                BarrierEntity.class,
                new AABB(target.m_20183_()).m_82400_(scanRadius)
        );
        for (BarrierEntity barrier : barriers) {
            if (!"sanctuary_barrier".equals(barrier.getSpellId()) || !barrier.m_6084_()) {
                continue;
            }
            LivingEntity owner = barrier.getOwner();
            if (owner == null || !BSSpellUtils.isBarrierAlly(owner, target, true)) {
                continue;
            }
            if (target.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius()) {
                continue;
            }

            int spellLevel = Math.max(1, barrier.getSpellLevel());
            float threshold = target.m_21233_() * spellLevel * 0.02f;
            if (event.getAmount() > threshold) {
                continue;
            }

            float reduction = Math.min(0.9f, 0.1f * spellLevel);
            event.setAmount(event.getAmount() * (1.0f - reduction));
            return;
        }
    }

    /**
     * The multipliers stack: Brave adds 4% per level, Guarding takes 5% per level (not below 0),
     * and ENERGY_AURA halves the damage except for sorcerers. Example: Brave level 2 and Guarding
     * level 1 give 1.08 × 0.95 = 1.026.
     */
    private static void applyOutgoingEffectMultipliers(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0f || !(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }

        float multiplier = 1.0f;
        MobEffectInstance brave = attacker.m_21124_(BSMobEffectRegistry.BRAVE.get());
        if (brave != null) {
            multiplier *= 1.0f + 0.04f * (brave.m_19564_() + 1);
        }
        MobEffectInstance guarding = attacker.m_21124_(BSMobEffectRegistry.GUARDING.get());
        if (guarding != null) {
            multiplier *= Math.max(0.0f, 1.0f - 0.05f * (guarding.m_19564_() + 1));
        }

        if (attacker.m_21023_(BSMobEffectRegistry.ENERGY_AURA.get()) && !(attacker instanceof EsotericSorcererEntity)) {
            multiplier *= 0.5f;
        }

        event.setAmount(event.getAmount() * multiplier);
    }

    /**
     * Targets holding ENERGY_AURA take triple damage.
     */
    private static void applyEnergyAuraIncomingMultiplier(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0f) {
            return;
        }
        if (target.m_21023_(BSMobEffectRegistry.ENERGY_AURA.get())) {
            event.setAmount(event.getAmount() * 3.0f);
        }
    }

    /**
     * Each positive hit by an attacker with Namesis active adds a level (2 with Zeroing double
     * stack), at most once per cooldown, and not at level 20 or above. A level-19 attacker with
     * double stack can still gain 2.
     */
    private static void trackNamesisDamage(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0f || !(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }
        if (!NamesisMagicSpell.isActive(attacker)) {
            return;
        }
        int level = NamesisMagicSpell.getNamesisLevel(attacker);
        if (level >= 20) {
            return;
        }

        UUID uuid = attacker.m_20148_();
        long currentTick = attacker.m_9236_().m_46467_();
        if (namesisLevelCooldowns.getOrDefault(uuid, 0L) > currentTick) {
            return;
        }

        namesisLevelCooldowns.put(uuid, currentTick + NamesisMagicSpell.getDamageLevelCooldownTicks());
        int increment = RisingInoliaRingHelper.isZeroingEquipped(attacker)
                && BSCommonConfig.RISING_RING_ZEROING_NAMESIS_DOUBLE_STACK_ENABLED.get() ? 2 : 1;
        NamesisMagicSpell.addStateLevels(attacker, increment);
    }

    /**
     * Any positive damage to a non-sorcerer discards every aura it owns in its level. If one of
     * them was a health or mana aura, ENERGY_AURA is removed as well.
     */
    private static void breakFragileAuras(LivingDamageEvent event, LivingEntity target) {
        if (event.getAmount() <= 0.0f) {
            return;
        }
        if (target instanceof EsotericSorcererEntity) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        boolean removedEnergyAura = false;
        for (AuraEntity aura : getLoadedAuras(serverLevel)) {
            if (!aura.m_6084_()) {
                continue;
            }
            Optional<java.util.UUID> ownerId = aura.getOwnerUUID();
            if (ownerId.isPresent() && ownerId.get().equals(target.m_20148_())) {
                if (isEnergyAuraSpell(aura.getSpellId())) {
                    removedEnergyAura = true;
                }
                aura.m_146870_();
            }
        }
        if (removedEnergyAura) {
            target.m_21195_(BSMobEffectRegistry.ENERGY_AURA.get());
        }
    }

    @SubscribeEvent
    public static void onCounterSpell(CounterSpellEvent event) {
        Entity target = event.target;
        Entity caster = event.caster;

        // 防御：确保 target 和 caster 都不为 null
        if (target == null || caster == null) {
            return;
        }

        Level level = target.m_9236_();
        if (level.f_46443_) {
            return;
        }

        // With the ignore switch on, only counterspells aimed at esoteric spell entities are
        // canceled, and barriers, auras and circles are left alone.
        if (BSCommonConfig.ESOTERIC_SPELLS_IGNORE_COUNTERSPELL.get()) {
            if (BSEntityRegistry.isEsotericSpellEntity(target)) {
                event.setCanceled(true);
            }
            return;
        }

        // Barriers and auras react within twice their radius (squared distance up to 4 × radius²),
        // circles within 2 blocks. Each is told, by UUID, whether the caster owns it. The scan box
        // is twice the radius cap.
        double scanRadius = BSCommonConfig.BARRIER_RADIUS_CAP.get() * 2.0;
        List<BarrierEntity> barriers = level.m_45976_(
                BarrierEntity.class,
                new AABB(target.m_20183_()).m_82400_(scanRadius)
        );
        for (BarrierEntity barrier : barriers) {
            if (!barrier.m_6084_()) continue;
            if (target.m_20280_(barrier) > barrier.getRadius() * barrier.getRadius() * 4.0f) continue;

            LivingEntity barrierOwner = barrier.getOwner();
            if (barrierOwner == null) continue;

            boolean isOwner = caster.m_20148_().equals(barrierOwner.m_20148_());
            barrier.onCounterspell(isOwner);
        }

        List<AuraEntity> auras = level.m_45976_(
                AuraEntity.class,
                new AABB(target.m_20183_()).m_82400_(scanRadius)
        );
        for (AuraEntity aura : auras) {
            if (!aura.m_6084_()) continue;
            if (target.m_20280_(aura) > aura.getRadius() * aura.getRadius() * 4.0f) continue;

            LivingEntity auraOwner = aura.getOwner();
            if (auraOwner == null) continue;

            boolean isOwner = caster.m_20148_().equals(auraOwner.m_20148_());
            aura.onCounterspell(isOwner);
        }

        List<AbstractMagicCircleEntity> circles = level.m_45976_(
                AbstractMagicCircleEntity.class,
                new AABB(target.m_20183_()).m_82400_(scanRadius)
        );
        for (AbstractMagicCircleEntity circle : circles) {
            if (!circle.m_6084_()) continue;
            if (target.m_20280_(circle) > 4.0) continue;

            LivingEntity circleOwner = circle.getOwner();
            if (circleOwner == null) continue;

            boolean isOwner = caster.m_20148_().equals(circleOwner.m_20148_());
            circle.onCounterspell(isOwner);
        }
    }

    /**
     * Each call scans all of the level's m_8583_ entities into a new list, and this happens
     * several times per tick.
     */
    private static List<BarrierEntity> getLoadedBarriers(ServerLevel level) {
        List<BarrierEntity> barriers = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof BarrierEntity barrier) {
                barriers.add(barrier);
            }
        }
        return barriers;
    }

    private static List<AuraEntity> getLoadedAuras(ServerLevel level) {
        List<AuraEntity> auras = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof AuraEntity aura) {
                auras.add(aura);
            }
        }
        return auras;
    }

    private static List<AutoDeviceEntity> getLoadedAutoDevices(ServerLevel level) {
        List<AutoDeviceEntity> devices = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            // Only entities whose type is exactly AUTO_DEVICE count, not other types that extend
            // AutoDeviceEntity.
            if (entity instanceof AutoDeviceEntity device && device.m_6095_() == BSEntityRegistry.AUTO_DEVICE.get()) {
                devices.add(device);
            }
        }
        return devices;
    }
}
