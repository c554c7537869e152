/*
 * Implements a spell in which the caster marks living targets by aiming at them, one target per
 * cast or recast, up to a configured limit. Progress for each owner is kept as a SelectionState in
 * a static list that all instances share. canBeCastedBy requires enough owned devices and a
 * non-ally target under the crosshair. checkPreCastConditions stores that target, and onCast
 * appends it to the owner's state, opening a recast window on the first pick. collectReady removes
 * full or timed-out states and hands them to its caller, and the static getters clamp values read
 * from BSSpellData.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellRaycastBuilder;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

@AutoSpellConfig
public class VulcanDeviceSpell extends AbstractBarrierSpell {
    public static final String SPELL_KEY = "vulcan_device";
    public static final int COLOR = 16711935;
    public static final int MAX_SELECTIONS = 5;
    public static final int SELECTION_WINDOW_TICKS = 100;
    public static final int WINDUP_TICKS = 10;
    public static final int SHOT_INTERVAL_TICKS = 2;
    public static final float TARGET_RANGE = 32.0F;
    public static final float IMPACT_RADIUS = 2.5F;
    public static final float BASE_DAMAGE = 3.0F;
    public static final float DAMAGE_PER_LEVEL = 0.4F;

    /**
     * Shared by every instance and every owner. An owner can have several entries, because ready
     * or expired states stay in the list until collectReady or clearForOwner removes them.
     * findState only returns one that is still open.
     */
    private static final List<SelectionState> SELECTIONS = new ArrayList<>();
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.RARE)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(6)
            .setCooldownSeconds(30.0)
            .build();

    public VulcanDeviceSpell() {
        this.baseManaCost = 100;
        this.manaCostPerLevel = 10;
        this.castTime = 0;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        // The static getters below read these same keys, with the matching constant as the
        // fallback.
        registerData(SPELL_KEY, "maxSelections", 5.0D, "[魔导·轰炸] 一次施法最多可依次选中的目标数量，同时也限制参与轰炸的魔导装置数量。");
        registerData(SPELL_KEY, "selectionWindowTicks", 100.0D, "[魔导·轰炸] 首次选中目标后允许继续选择其他目标的时间窗口，单位为 tick。");
        registerData(SPELL_KEY, "windupTicks", 10.0D, "[魔导·轰炸] 魔导装置移动到目标上方后，开始释放第一道轰炸光束前的准备时间，单位为 tick。");
        registerData(SPELL_KEY, "shotIntervalTicks", 2.0D, "[魔导·轰炸] 相邻两道轰炸光束开始释放的间隔，单位为 tick。");
        registerData(SPELL_KEY, "targetRange", 32.0D, "[魔导·轰炸] 玩家准星可选中目标的最大基础距离，单位为格。");
        registerData(SPELL_KEY, "impactRadius", 2.5D, "[魔导·轰炸] 每道光束落点造成范围伤害的基础半径，单位为格。");
        registerData(SPELL_KEY, "baseDamage", (double) BASE_DAMAGE, "[魔导·轰炸] 1 级时每道轰炸光束的基础秘法法术伤害，之后会计算法术强度与秘法法术强度。");
        registerData(SPELL_KEY, "damagePerLevel", (double) DAMAGE_PER_LEVEL, "[魔导·轰炸] 2 级起每提升 1 级，每道轰炸光束增加的基础伤害。");
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
    }

    public DefaultConfig getDefaultConfig() {
        return this.defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return this.spellId;
    }

    /**
     * One recast charge is granted per selectable target, so a full recast chain can fill every
     * slot.
     */
    public int getRecastCount(int spellLevel, LivingEntity entity) {
        return getMaxSelections();
    }

    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData magicData, Player serverPlayer) {
        CastResult base = super.canBeCastedBy(spellLevel, castSource, magicData, serverPlayer);
        if (!base.isSuccess()) return base;
        int deviceCount = AutoDeviceHelper.findOwnedDevices(serverPlayer.m_9236_(), serverPlayer).size();
        if (deviceCount <= 0) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.esoteric_spell.no_auto_device").m_130940_(ChatFormatting.RED));
        }
        // This is the number the coming pick would have. With an open state holding 2 targets it
        // is 3, and with no open state it is 1. Owning 2 devices therefore blocks a third pick.
        int nextSelection = findState(serverPlayer)
                .map(state -> state.targetIds().size() + 1)
                .orElse(1);
        if (deviceCount < nextSelection) {
            return new CastResult(CastResult.Type.FAILURE,
                    Component.m_237110_("ui.esoteric_spell.not_enough_auto_device", nextSelection).m_130940_(ChatFormatting.RED));
        }

        LivingEntity target = getLookTarget(serverPlayer.m_9236_(), serverPlayer);
        if (target == null) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.esoteric_spell.no_valid_target").m_130940_(ChatFormatting.RED));
        }
        if (BSSpellUtils.isBarrierAlly(serverPlayer, target, true)) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.esoteric_spell.cannot_target_ally").m_130940_(ChatFormatting.RED));
        }
        return base;
    }

    /**
     * With no magic data the method returns true and skips every check. Otherwise the aimed entity
     * is cached as TargetEntityCastData, so onCast hits this exact entity even if the aim has
     * moved. A ring sized by the impact radius marks the target.
     */
    public boolean checkPreCastConditions(Level worldIn, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        if (playerMagicData == null) return true;
        LivingEntity target = getLookTarget(worldIn, entity);
        if (BarrierSpellHelper.rejectAllyTarget(entity, target)) {
            return false;
        }
        if (target != null) {
            playerMagicData.setAdditionalCastData(new TargetEntityCastData(target));
            BarrierSpellHelper.notifyTargetLocked(entity, target, this);
            BarrierSpellHelper.createInstantTargetRing(worldIn, target, getImpactRadius(), COLOR);
        }
        return target != null;
    }

    @Override
    public void onCast(Level world, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        if (!(entity instanceof Player serverPlayer)) {
            return;
        }

        // The fresh look target is only a fallback. On a server level, the cached target from
        // checkPreCastConditions wins whenever it still resolves.
        LivingEntity target = getLookTarget(world, entity);
        if (playerMagicData != null && playerMagicData.getAdditionalCastData() instanceof TargetEntityCastData targetData
                && world instanceof ServerLevel serverLevel) {
            LivingEntity cachedTarget = targetData.getTarget(serverLevel);
            if (cachedTarget != null) {
                target = cachedTarget;
            }
        }
        // The target is checked again at cast time, because the cached entity may have changed
        // state or allegiance since the pre-cast check.
        if (target == null || !target.m_6084_() || BSSpellUtils.isBarrierAlly(entity, target, true)) {
            return;
        }

        // Only the first pick of a chain opens the recast window and reports the cast to
        // CannonMagicState. Later picks use the existing recast and are not reported again.
        boolean recast = playerMagicData.getPlayerRecasts().hasRecastForSpell(getSpellId());
        if (!recast) {
            addSelectionRecast(spellLevel, castSource, playerMagicData);
        }
        SelectionState state = getOrCreateState(serverPlayer, spellLevel);
        // targetIds is a list, so picking the same entity twice stores it twice, and both entries
        // count toward the limit.
        state.targetIds().add(target.m_20148_());
        // Every pick restarts the window. With a window of 100, a pick at 1000 expires at 1100,
        // and a second pick at 1050 moves the expiry to 1150. The stored level becomes that of the
        // latest cast.
        state.setExpiresAt(world.m_46467_() + getSelectionWindowTicks());
        state.setSpellLevel(spellLevel);
        if (!recast) {
            CannonMagicState.onBarrierSpellCast(serverPlayer, getManaCost(spellLevel), getCastTime(spellLevel));
        }

        // Once full, the state is marked ready, so findState ignores it and the next collectReady
        // call takes it. A further cast would start a fresh state.
        if (state.targetIds().size() >= getMaxSelections()) {
            state.setReady(true);
        }
        super.onCast(world, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * The recast entry lasts for the selection window and holds getMaxSelections charges.
     */
    private void addSelectionRecast(int spellLevel, CastSource castSource, MagicData playerMagicData) {
        RecastInstance recast = new RecastInstance(
                getSpellId(),
                spellLevel,
                getMaxSelections(),
                getSelectionWindowTicks(),
                castSource,
                null
        );
        playerMagicData.getPlayerRecasts().addRecast(recast, playerMagicData);
    }

    /**
     * Removes and returns selections that are full or whose selection window has run out,
     * skipping those whose owner is not present as a player in the level.
     */
    public static List<SelectionState> collectReady(ServerLevel level, long gameTime) {
        // Entries are removed through the iterator, which lets the list change during the walk
        // without a ConcurrentModificationException. States whose owner is absent stay in the list
        // for a later call or for clearForOwner.
        List<SelectionState> ready = new ArrayList<>();
        for (Iterator<SelectionState> iterator = SELECTIONS.iterator(); iterator.hasNext(); ) {
            SelectionState state = iterator.next();
            if (!(level.m_8791_(state.ownerId()) instanceof Player)) {
                continue;
            }
            // A state is collectable once it is full or once expiresAt is at or before gameTime.
            // Example: expiresAt 1100 is collected at gameTime 1100.
            if (state.ready() || state.expiresAt() <= gameTime) {
                ready.add(state);
                iterator.remove();
            }
        }
        return ready;
    }

    /**
     * Removes every state of this owner, whether open, ready or expired.
     */
    public static void clearForOwner(UUID ownerId) {
        SELECTIONS.removeIf(state -> state.ownerId().equals(ownerId));
    }

    /**
     * A new state starts with an empty target list and a window counted from the current m_46467_
     * value. It is added to the shared list immediately, so findState sees it on the next pick.
     */
    private static SelectionState getOrCreateState(Player owner, int spellLevel) {
        Optional<SelectionState> existing = findState(owner);
        if (existing.isPresent()) {
            return existing.get();
        }
        long now = owner.m_9236_().m_46467_();
        SelectionState state = new SelectionState(owner.m_20148_(), spellLevel, now + getSelectionWindowTicks(), new ArrayList<>(), false);
        SELECTIONS.add(state);
        return state;
    }

    /**
     * A state is open only if expiresAt is strictly greater than now and it is not ready. This is
     * the exact complement of collectReady's test, so at any tick a state is either open or
     * collectable. At now 1100, expiresAt 1100 is already closed.
     */
    private static Optional<SelectionState> findState(Player owner) {
        long now = owner.m_9236_().m_46467_();
        for (SelectionState state : SELECTIONS) {
            if (state.ownerId().equals(owner.m_20148_()) && state.expiresAt() > now && !state.ready()) {
                return Optional.of(state);
            }
        }
        return Optional.empty();
    }

    /**
     * The ray stops at blocks, so targets behind walls are not picked. Hit boxes are widened by
     * 0.15 to make aiming easier. The caster itself and non-living hits yield null.
     */
    public static LivingEntity getLookTarget(Level level, LivingEntity caster) {
        HitResult hit = BSSpellRaycastBuilder.begin(level, caster)
                .range(getTargetRange())
                .checkForBlocks(true)
                .bbInflation(0.15F)
                .build();
        if (hit instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity living
                && living != caster) {
            return living;
        }
        return null;
    }

    /**
     * Damage depends on the configured school, the spell level and the owner, starting from the
     * configured base and per-level values.
     */
    public static float getDamage(int spellLevel, LivingEntity owner) {
        return BSSpellUtils.getFullyScaledBarrierValue(
                BSSpellUtils.getConfiguredSchoolOf(SPELL_KEY),
                spellLevel,
                owner,
                BSSpellData.getFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE),
                BSSpellData.getFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL)
        );
    }

    /**
     * Clamped to at least 1, so a configured 0 still allows one target, and that single pick fills
     * the selection at once.
     */
    public static int getMaxSelections() {
        return Math.max(1, BSSpellData.getInt(SPELL_KEY, "maxSelections", MAX_SELECTIONS));
    }

    /**
     * At least 1, so a configured 0 or a negative window still leaves the state open for one tick.
     */
    public static int getSelectionWindowTicks() {
        return Math.max(1, BSSpellData.getInt(SPELL_KEY, "selectionWindowTicks", SELECTION_WINDOW_TICKS));
    }

    /**
     * Windup may be 0, but not negative.
     */
    public static int getWindupTicks() {
        return Math.max(0, BSSpellData.getInt(SPELL_KEY, "windupTicks", WINDUP_TICKS));
    }

    /**
     * At least 1, so consecutive shots never share a start tick.
     */
    public static int getShotIntervalTicks() {
        return Math.max(1, BSSpellData.getInt(SPELL_KEY, "shotIntervalTicks", SHOT_INTERVAL_TICKS));
    }

    /**
     * Range and, below, impact radius are floored at 0, so negative configured values never reach
     * the raycast or the ring.
     */
    public static float getTargetRange() {
        return Math.max(0.0F, BSSpellData.getFloat(SPELL_KEY, "targetRange", TARGET_RANGE));
    }

    public static float getImpactRadius() {
        return Math.max(0.0F, BSSpellData.getFloat(SPELL_KEY, "impactRadius", IMPACT_RADIUS));
    }

    /**
     * The tooltip shows damage after scaleSpellDamage, cut to one decimal place, and the target
     * limit.
     */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.m_237110_("ui.esoteric_spell.damage", Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, getDamage(spellLevel, caster)), 1)),
                Component.m_237110_("ui.esoteric_spell.target_count", getMaxSelections())
        );
    }

    /**
     * Mutable per-owner selection progress. targetIds returns the live list, so onCast adds
     * targets by mutating it directly, and only ownerId and the list reference are fixed at
     * construction.
     */
    public static final class SelectionState {
        private final UUID ownerId;
        private int spellLevel;
        private long expiresAt;
        private final List<UUID> targetIds;
        private boolean ready;

        private SelectionState(UUID ownerId, int spellLevel, long expiresAt, List<UUID> targetIds, boolean ready) {
            this.ownerId = ownerId;
            this.spellLevel = spellLevel;
            this.expiresAt = expiresAt;
            this.targetIds = targetIds;
            this.ready = ready;
        }

        public UUID ownerId() {
            return ownerId;
        }

        public int spellLevel() {
            return spellLevel;
        }

        public long expiresAt() {
            return expiresAt;
        }

        public List<UUID> targetIds() {
            return targetIds;
        }

        public boolean ready() {
            return ready;
        }

        public void setSpellLevel(int spellLevel) {
            this.spellLevel = spellLevel;
        }

        public void setExpiresAt(long expiresAt) {
            this.expiresAt = expiresAt;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }
    }
}
