package com.zaldator.barrier_spell.event;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaldator.barrier_spell.command.EsotericCommands;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoDeviceEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.world.OriginRealmManager;

import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;
import io.redspace.ironsspellbooks.item.weapons.StaffItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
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
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class BarrierEventHandler {

    /**
     * Entities are held by UUID, not by reference, and dueTick is the tick at which the entry
     * falls due. Type says which device attack it is.
     */
    private record PendingDeviceAttack(UUID deviceId, UUID ownerId, UUID targetId, int spellLevel, long dueTick, Type type) {
        private enum Type {CHASE, COUNTER}
    }

    private record PendingVulcanShot(UUID deviceId, UUID ownerId, UUID targetId, int spellLevel, long dueTick, boolean returnAfter) {
    }

    private record PendingDeviceReturn(UUID deviceId, UUID ownerId, long dueTick, Type type) {
        private enum Type {
            VULCAN, SUPPRESS;

            /**
             * True only while the device currently carries the matching effect.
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
     * This is the only pending record that stores a dimension.
     */
    private record PendingSuppressShot(ResourceKey<Level> dimension, UUID deviceId, UUID ownerId, UUID targetId, int spellLevel, long dueTick, boolean returnAfter) {
    }

    private record PendingArrayRelocation(UUID deviceId, UUID ownerId, long dueTick) {
    }

    private record PendingArrayReturn(UUID deviceId, UUID ownerId, long dueTick) {
    }

    private record PendingManaRefund(UUID playerId, double amount, long dueTick) {
    }

    /**
     * Type chooses between the barrier and aura variants for the same player and level.
     */
    private record PendingZeroingExpansion(UUID playerId, int spellLevel, long dueTick, Type type) {
        private enum Type {BARRIER, AURA}
    }

    // 成功攻击
    @SubscribeEvent
    public static void onBarrierAttack(AttackEntityEvent event) {
        Player player = event.getEntity();

        if (player.m_9236_().f_46443_ || !player.m_6144_()) {
            return;
        }

        ItemStack mainHandItem = player.m_21205_();
        if (!(mainHandItem.m_41720_() instanceof StaffItem)) {
            return;
        }

        Entity target = event.getTarget();

        // 潜行持法杖攻击可破除自己或自己召唤物、宠物所属的结界。
        if (target instanceof BarrierEntity barrierEntity && isBarrierDismissalAuthorized(barrierEntity.getOwner(), player)) {
            barrierEntity.m_146870_();
            // Cancelling stops the swing that removed the barrier from also dealing an attack to
            // it.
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
     * A null owner never authorizes. Ownership is compared by identity: the player, the summoner
     * of an IMagicSummon, or the owner of an OwnableEntity. Only one level is followed, so a
     * summon of a pet does not count.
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
        // Because && binds tighter than ||, the last clause returns only when both trial switches
        // are off. The line is added only for the configured item id with m_41782_ true and at
        // least one trial enabled.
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
            // The loop index is passed on even when a slot is skipped, so each option keeps its
            // position in the ring's container rather than a running count.
            for (int i = 0; i < spellSlots.size(); i++) {
                SpellSlot slot = spellSlots.get(i);
                if (slot != null && slot.spellData() != null && slot.spellData().getSpell() != null) {
                    event.addSelectionOption(slot.spellData(), "spellbook_esoteric_hidden_ring", i);
                }
            }
        });
    }

    /**
     * HIGHEST priority lets the clamped amount reach every later listener. Without
     * receiveCanceled, this listener is skipped for events that are already cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTrialDamageClamp(LivingHurtEvent event) {
        // The causing entity is preferred, and the direct source is used when it is null, so a
        // projectile's shooter counts as the attacker.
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
            // Health is raised to 2 only when it is lower, never lowered. The death is cancelled
            // for every trial player.
            if (player.m_21223_() < 2.0F) {
                player.m_21153_(2.0F);
            }
            event.setCanceled(true);
        } else {
            // Any other player death still goes to the trial manager, so a trial tied to this
            // player is cancelled.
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
            // The outer try covers reaching the registry, and the inner try covers each spell, so
            // one failing spell does not stop the rest from being written.
            SpellRegistry.REGISTRY.get().forEach(spell -> {
                try {
                    // Only spells whose resource namespace is "esoteric_spell" are exported.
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
        if (OriginRealmManager.denyNaturalSpawn(event.getEntity(), event.getSpawnType())) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onOriginChunkLoad(ChunkEvent.Load event) {
        // Only newly generated chunks are changed, so reloading a saved chunk does not reapply
        // biomes or queue another surface clear.
        if (event.getLevel() instanceof ServerLevel level && event.isNewChunk()) {
            OriginRealmManager.applyOriginBiomes(level, event.getChunk());
            OriginRealmManager.queueProtectedSurfaceClear(level, event.getChunk());
        }
    }

    @SubscribeEvent
    public static void onOriginBlockBreak(BlockEvent.BreakEvent event) {
        // A player with m_7500_ true is exempt, and every other player is stopped at protected
        // positions.
        if (event.getLevel() instanceof ServerLevel level
                && !event.getPlayer().m_7500_()
                && OriginRealmManager.isProtected(level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onOriginBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only players are blocked here; other entities placing blocks pass this check.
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
        // Cancelling the impact lets an ally's projectile pass the shackle instead of striking it.
        if (event.getRayTraceResult() instanceof EntityHitResult hit
                && hit.m_82443_() instanceof EsotericShackleEntity shackle
                && shackle.isOwnerAlly(event.getProjectile().m_19749_())) {
            event.setCanceled(true);
        }
    }

    /**
     * receiveCanceled keeps ally protection in force even if another listener cancelled the event
     * earlier.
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
        // Every teleport of a restrained entity is cancelled, whatever its cause.
        if (event.getEntity() instanceof LivingEntity living && EsotericShackleEntity.isRestraining(living)) {
            event.setCanceled(true);
        }
    }

    /**
     * HIGH priority makes the healing limit apply before default-priority listeners read the
     * amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEsotericShackleHealing(LivingHealEvent event) {
        event.setAmount(EsotericShackleEntity.getAllowedHealing(event.getEntity(), event.getAmount()));
    }

    /**
     * This also runs on cancelled events, so ally checks and the zeroing still happen after
     * another listener has cancelled.
     */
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
        // Setting the field to 0 is done only when the config option is on and the attacker is a
        // sorcerer hitting a non-ally.
        if (BSCommonConfig.ESOTERIC_SORCERER_ZERO_IFRAMES.get()) {
            event.getEntity().f_19802_ = 0;
        }
    }

    /**
     * Outer key and inner key are both UUIDs, so one outer entry can hold many separate counters.
     */
    private static final Map<UUID, Map<UUID, Integer>> wallBarrierCooldowns = new HashMap<>();
    private static final Map<UUID, Long> namesisLevelCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> guandianBeamCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceMissileCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceChaseCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceCounterCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceArrayCooldowns = new HashMap<>();
    /**
     * These pending lists and cooldown maps are plain static collections, shared by every level on
     * the server and not synchronized.
     */
    private static final List<PendingDeviceAttack> pendingDeviceAttacks = new ArrayList<>();
    private static final List<PendingVulcanShot> pendingVulcanShots = new ArrayList<>();
    private static final List<PendingDeviceReturn> pendingDeviceReturns = new ArrayList<>();
    private static final List<PendingSuppressShot> pendingSuppressShots = new ArrayList<>();
    private static final List<PendingArrayRelocation> pendingArrayRelocations = new ArrayList<>();
    private static final List<PendingArrayReturn> pendingArrayReturns = new ArrayList<>();
    private static final List<PendingManaRefund> pendingRisingRingManaRefunds = new ArrayList<>();
    private static final List<PendingZeroingExpansion> pendingZeroingExpansions = new ArrayList<>();
    private static final Set<UUID> qadalManaDepletions = new HashSet<>();
    /**
     * Each flag is per thread and starts false.
     */
    private static final ThreadLocal<Boolean> APPLYING_MAGIC_BLADE_DAMAGE = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> APPLYING_SORCERER_ORIGIN_DAMAGE = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> APPLYING_EXTERNAL_DIRECT_DAMAGE = ThreadLocal.withInitial(() -> false);
    private static final String MAGIC_BLADE_CONVERSION_COOLDOWN = "esoteric_spell:magic_blade_conversion_cooldown";
    private static final String MAGIC_BLADE_ENCHANTING_COOLDOWN = "esoteric_spell:magic_blade_enchanting_cooldown";
    private static final String ECHANTED_SPELL_COOLDOWN = "esoteric_spell:echanted_spell_cooldown";
    private static final DustParticleOptions VULCAN_VANISH_PARTICLE = new DustParticleOptions(new Vector3f(1.0F, 0.0F, 1.0F), 1.2F);
    /**
     * The status constants are tick counts. For example, a 60-tick duration covers three 20-tick
     * refresh intervals.
     */
    private static final int STATUS_REFRESH_INTERVAL = 20;
    private static final int STATUS_DURATION_TICKS = 60;
    private static final int STATUS_REFRESH_THRESHOLD_TICKS = 5;
    private static final int GUANDIAN_TRIGGER_COOLDOWN_TICKS = 20;
    /**
     * A float range of 32 blocks.
     */
    private static final float GUANDIAN_TARGET_RANGE = 32.0F;
    private static final String RISING_ANCHOR_TIME = "esoteric_spell:rising_anchor_time";
    private static final String RISING_ANCHOR_COOLDOWN = "esoteric_spell:rising_anchor_cooldown";
    private static final String RISING_ANCHOR_X = "esoteric_spell:rising_anchor_x";
    private static final String RISING_ANCHOR_Y = "esoteric_spell:rising_anchor_y";
    private static final String RISING_ANCHOR_Z = "esoteric_spell:rising_anchor_z";
    private static final String RISING_ANCHOR_DIMENSION = "esoteric_spell:rising_anchor_dimension";
    private static final String RISING_DEATH_SAVE_NEXT = "esoteric_spell:rising_death_save_next";
    private static final String RISING_ZEROING_DEATH_WINDOW = "esoteric_spell:rising_zeroing_death_window";
    private static final String RISING_ZEROING_DEATH_COUNT = "esoteric_spell:rising_zeroing_death_count";
    /**
     * Fixed UUIDs give the same identifier on every run, and each must stay distinct from the
     * others.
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
}
