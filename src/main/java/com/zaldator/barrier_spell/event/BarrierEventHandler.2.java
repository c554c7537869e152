package com.zaldator.barrier_spell.event;
import com.zaldator.barrier_spell.common.spells.barrier.AutoDeviceHelper;
import com.zaldator.barrier_spell.common.spells.barrier.CannonMagicState;
import com.zaldator.barrier_spell.common.spells.barrier.ChronosShiftState;
import com.zaldator.barrier_spell.common.spells.barrier.DualBringerState;
import com.zaldator.barrier_spell.common.spells.barrier.FamiliaSymphonyHandler;
import com.zaldator.barrier_spell.common.spells.barrier.NamesisMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.ResurrectionSpell;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.network.BSNetwork;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.util.UnsafeHealthDamage;
import com.zaldator.barrier_spell.world.EsotericTrialDimensionManager;
import com.zaldator.barrier_spell.world.OriginRealmManager;
import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import top.theillusivec4.curios.api.event.CurioChangeEvent;

public class BarrierEventHandler {

    private static final Map<UUID, Map<UUID, Integer>> wallBarrierCooldowns = new HashMap<>();
    private static final Map<UUID, Long> namesisLevelCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> guandianBeamCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceMissileCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceChaseCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceCounterCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> deviceArrayCooldowns = new HashMap<>();
    private static final Set<UUID> qadalManaDepletions = new HashSet<>();
    private static final UUID RISING_FOLLOWER_ESOTERIC_POWER_UUID =
            UUID.fromString("e9f4245b-4139-4faf-b8f7-af80fb37bf00");
    private static final UUID RISING_FOLLOWER_SPELL_RESIST_UUID =
            UUID.fromString("12203c95-1e8b-48be-a6c0-e22dc74ac58c");
    private static final UUID RISING_FOLLOWER_ESOTERIC_RESIST_UUID =
            UUID.fromString("5a5c44da-f4a1-45ec-897d-4ca8f6e3624e");
    private static final UUID RISING_RING_LOW_MANA_REGEN_UUID =
            UUID.fromString("dd9e71f2-ae11-41f2-9177-dbb117d8a24e");

    private static final Map<UUID, Integer> barrierTickCounters = new HashMap<>();
    private static final UUID PENETRATION_UUID = UUID.fromString("b7e1c3a4-9f2d-4a8b-8c6e-2d3e4f5a6b7c");

    private static int cannonTickCounter = 0;

    @SubscribeEvent
    public static void onRisingRingSpellPreCast(io.redspace.ironsspellbooks.api.events.SpellPreCastEvent event) {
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
            event.setManaCost(0);
        }

        // Qadal: Esoteric spell の詠唱で効果を消費し、呪文強化とマナ 2 倍消費を適用
        boolean qadalConsumed = false;
        // This must run before the creative-mode check, which needs qadalConsumed. If Namesis
        // already zeroed the cost, Qadal is still consumed but charges nothing extra.
        if (spellId.startsWith("esoteric_spell:")) {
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

        // This is scheduled after every setManaCost call above, so the cost on the event here is
        // final.
        scheduleRisingRingManaRefund(event);

        // Guandian Beam Magic 自体では再 trigger しない
        if (spellId.startsWith("esoteric_spell:") && !spellId.endsWith("guandian_beam_magic")) {
            triggerGuandianBeam(event.getEntity().m_9236_(), event.getEntity(), event.getEntity().m_20182_());
        }
    }

    // ── Cannon Magic: 有効中はクールダウンを 0 にする ──

    @SubscribeEvent
    public static void onSpellCooldownAdded(SpellCooldownAddedEvent.Pre event) {
        // While Cannon Magic is active, its cooldown is forced to 0.
        if (event.getSpell().getSpellId().endsWith("cannon_magic") && CannonMagicState.isActive(event.getEntity())) {
            event.setEffectiveCooldown(0);
        }
    }

    // ── Qadal powerful attack ──

    private static boolean handleQadalEmpower(SpellOnCastEvent event) {
        Player player = event.getEntity();
        MobEffectInstance qadal = player.m_21124_(BSMobEffectRegistry.QADAL.get());
        if (qadal == null) return false;

        // A negative incoming cost is treated as 0, and a zero cost returns before any mana is
        // charged or any penalty is applied.
        int normalManaCost = Math.max(0, event.getManaCost());
        int qadalLevel = qadal.m_19564_() + 1;
        player.m_21195_(BSMobEffectRegistry.QADAL.get());
        BSSpellUtils.grantTemporarySpellPowerBoost(player, 1.0f + 0.2f * qadalLevel, 2);
        if (normalManaCost <= 0) return true;

        MagicData magicData = MagicData.getPlayerMagicData(player);
        // Without magic data, current mana is taken as the normal cost, which is always below the
        // doubled cost. So only the normal cost is charged and the player is marked for depletion.
        float currentMana = magicData == null ? normalManaCost : magicData.getMana();
        int doubledCost = normalManaCost * 2;
        boolean hasFullDoubleCost = currentMana >= doubledCost;
        // Example: a cost of 50 doubles to 100. With 80 mana the charge is max(50, 80) = 80 and
        // the player is flagged. With 120 mana the full 100 is charged.
        int chargedMana = hasFullDoubleCost ? doubledCost : Math.max(normalManaCost, (int) Math.floor(currentMana));
        event.setManaCost(chargedMana);

        if (!hasFullDoubleCost) {
            // The flagged player's mana is set to 0 at the end of the server tick, after the cast
            // has taken its cost.
            qadalManaDepletions.add(player.m_20148_());
        }

        // Mana meltdown lasts 200 ticks when the doubled cost was paid in full and 600 ticks
        // otherwise.
        BSSpellUtils.addEffect(player, BSMobEffectRegistry.MANA_MELTDOWN.get(), hasFullDoubleCost ? 200 : 600, 0);
        // Max mana is floored at 1 so the division below never divides by zero.
        double maxMana = Math.max(1.0, player.m_21133_(AttributeRegistry.MAX_MANA.get()));
        float overloadManaBasis = hasFullDoubleCost ? chargedMana : currentMana;
        // The overload lasts the mana spent as a fraction of max mana, times 2000 ticks, and is at
        // least 1 tick. Example: 100 of 200 max mana gives 0.5 × 2000 = 1000 ticks.
        int overloadTicks = Math.max(1, Math.round((overloadManaBasis / (float) maxMana) * 100.0f * 20.0f));
        BSSpellUtils.addManaOverload(player, overloadTicks);
        return true;
    }

    // ── Rising Ring: プレイヤー（5 tick 毎） ──

    @SubscribeEvent
    public static void onRisingRingPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only on the server and only once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        Player player = event.player;
        // Players sync every 5 of their own ticks. Ring presence is cached; the cache is
        // invalidated on curio changes and fully cleared every 600 server ticks.
        if (player.f_19797_ % 5 != 0 || !RisingInoliaRingHelper.hasEquippedRingCached(player)) return;
        syncRisingRingMana(player);
    }

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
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

            // These cooldowns live in each entity's persistent data and are decremented once per
            // server tick for every loaded living entity.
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
                // Players are skipped here because the player tick handler already syncs them.
                if (!(living instanceof Player) && living.f_19797_ % 5 == 0 && RisingInoliaRingHelper.hasEquippedRingCached(living)) {
                    syncRisingRingMana(living);
                }
            }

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
            tickAutoDevices(serverLevel);
            for (Player player : serverLevel.m_6907_()) {
                cleanupFamiliarAndDeviceReferenceEffects(player);
            }
            // This uses the level's own game time, so the sync runs every 20 ticks of that level.
            if (serverLevel.m_46467_() % 20L == 0L) {
                for (Player player : serverLevel.m_6907_()) {
                    AutoDeviceHelper.syncOriginDevices(serverLevel, player);
                }
            }
            tickRisingRingAnchors(serverLevel);
        }

        // Wall barrier cooldowns
        wallBarrierCooldowns.entrySet().removeIf(entry -> {
            entry.getValue().entrySet().removeIf(e -> e.getValue() <= 0);
            return entry.getValue().isEmpty();
        });

        // barrierTickCounters cleanup
        Set<UUID> aliveBarriers = new HashSet<>();
        for (ServerLevel serverLevel : server.m_129785_()) {
            for (BarrierEntity b : getLoadedBarriers(serverLevel)) aliveBarriers.add(b.m_20148_());
            for (AuraEntity aura : getLoadedAuras(serverLevel)) aliveBarriers.add(aura.m_20148_());
        }
        barrierTickCounters.keySet().removeIf(uuid -> !aliveBarriers.contains(uuid));
        // Decrements once per server tick. An entry is removed when it reaches 0 or when its key
        // is no longer a loaded barrier or aura. A value of 3 survives two ticks.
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
        // Namesis entries hold an absolute expiry tick, not a countdown.
        namesisLevelCooldowns.entrySet().removeIf(entry -> entry.getValue() <= currentTick);
        tickRisingRingManaRefunds(server, currentTick);
        tickZeroingSynchronousExpansions(server, currentTick);
        FamiliaSymphonyHandler.tickPendingDeviceCopies(currentTick);

        if (currentTick % 20L == 0L) {
            for (ServerLevel level : server.m_129785_()) {
                tickRisingRingPeriodicEffects(level);
            }
        }

        // The scan over levels is skipped when nothing is pending. Flags for players not found in
        // any level stay in the set until those players appear.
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
        // State is copied from the old player first, because the restore calls below read the
        // copied state on the new entity.
        RisingInoliaRingHelper.copyHiddenRing(event.getOriginal(), event.getEntity());
        CannonMagicState.copyPersistentState(event.getOriginal(), event.getEntity());
        NamesisMagicSpell.copyState(event.getOriginal(), event.getEntity());
        DualBringerState.copyState(event.getOriginal(), event.getEntity());
        ResurrectionSpell.copyState(event.getOriginal(), event.getEntity());
        CannonMagicState.restore(event.getEntity());
        NamesisMagicSpell.restoreState(event.getEntity());
        DualBringerState.restore(event.getEntity());
        ResurrectionSpell.restoreIndicator(event.getEntity());
        // The hidden ring is synced only for server-side players.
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
        // The hidden ring is sent only when a server player starts tracking another server player.
        if (!(event.getEntity() instanceof ServerPlayer viewer) || !(event.getTarget() instanceof ServerPlayer target)) return;
        BSNetwork.syncHiddenRingTo(viewer, target);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        RisingInoliaRingHelper.removeHiddenRingAttributes(event.getEntity());
    }

}
