/*
 * Keeps, for each player, the last spell cast from the esoteric_spell namespace and lets a later
 * Chronos Shift cast repeat it. record stores entries in a static map keyed by the player's UUID,
 * and get drops an entry once its expiry tick has passed. executeCopy recasts the stored spell
 * under a fixed per-player source UUID. During that recast a thread-local flag makes record ignore
 * the copied cast, so it cannot replace the entry being copied. Cannon and Namesis casts are
 * stored as second-stage kinds together with their charge progress or level, and each kind is
 * replayed through its own path.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.util.SpellEntitySourceContext;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.spells.TargetedTargetAreaCastData;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ChronosShiftState {
    /**
     * An entry lasts this many ticks past the m_46467_ value of the level at the moment it is
     * recorded or refreshed.
     */
    private static final int RECORD_LIFETIME_TICKS = 600;
    /**
     * Holds one entry per player, so a newer recordable cast replaces the older one. Entries are
     * removed only when get finds them expired.
     */
    private static final Map<UUID, LastSpellRecord> LAST_SPELLS = new HashMap<>();
    // Set while a copied spell is being cast so that it does not overwrite the recorded spell.
    private static final ThreadLocal<Boolean> SUPPRESS_RECORDING = ThreadLocal.withInitial(() -> false);

    private ChronosShiftState() {
    }

    /**
     * Returns without storing anything for a null player, an ID that isRecordable rejects, or a
     * cast made while a copy is running. Cannon and Namesis casts are stored only while their
     * effect is active, so the copy can replay the second stage.
     */
    public static void record(Player player, String spellId, int spellLevel, Level level) {
        if (player == null || !isRecordable(spellId) || SUPPRESS_RECORDING.get()) {
            return;
        }

        LastSpellRecord.Kind kind = LastSpellRecord.Kind.NORMAL;
        Float cannonProgress = null;
        Integer namesisLevel = null;
        if (spellId.endsWith("cannon_magic")) {
            boolean active = CannonMagicState.isActive(player);
            float progress = CannonMagicState.getCurrentProgress(player);
            // With a progress of 0, or no active cannon, the method returns here and any earlier
            // entry stays unchanged.
            if (!active || progress <= 0.0F) {
                return;
            }
            kind = LastSpellRecord.Kind.CANNON_SECOND;
            cannonProgress = progress;
        } else if (spellId.endsWith("namesis_magic")) {
            boolean hasNamesis = NamesisMagicSpell.isActive(player);
            if (!hasNamesis) {
                return;
            }
            kind = LastSpellRecord.Kind.NAMESIS_SECOND;
            // The Namesis level is captured now so the copy can later compute radius, damage and
            // duration from it.
            namesisLevel = NamesisMagicSpell.getNamesisLevel(player);
        }

        LAST_SPELLS.put(player.m_20148_(), new LastSpellRecord(
                spellId,
                spellLevel,
                level.m_46467_() + RECORD_LIFETIME_TICKS,
                kind,
                cannonProgress,
                namesisLevel
        ));
    }

    /**
     * The expiry check is strictly greater-than. An entry recorded at tick 1000 expires at 1600,
     * is still returned at 1600, and is removed at 1601.
     */
    public static Optional<LastSpellRecord> get(Player player) {
        if (player == null) {
            return Optional.empty();
        }

        LastSpellRecord record = LAST_SPELLS.get(player.m_20148_());
        if (record == null) {
            return Optional.empty();
        }

        if (player.m_9236_().m_46467_() > record.expiresAtTick()) {
            LAST_SPELLS.remove(player.m_20148_());
            return Optional.empty();
        }

        return Optional.of(record);
    }

    /**
     * Pushes the expiry out to the current tick plus 600 and keeps every other field. It does not
     * check expiry, so an expired entry that get has not yet removed becomes valid again.
     */
    public static void refresh(Player player) {
        if (player == null) {
            return;
        }

        LastSpellRecord record = LAST_SPELLS.get(player.m_20148_());
        if (record == null) {
            return;
        }

        LAST_SPELLS.put(player.m_20148_(), record.withExpiry(player.m_9236_().m_46467_() + RECORD_LIFETIME_TICKS));
    }

    /**
     * nameUUIDFromBytes builds a name-based UUID from a fixed prefix plus the player's UUID, so
     * every copy by the same player uses the same source ID. The copy itself runs inside
     * SpellEntitySourceContext.call with that ID.
     */
    public static boolean executeCopy(Level level, Player player, MagicData magicData, LastSpellRecord record, AbstractSpell chronosSpell) {
        UUID sourceId = UUID.nameUUIDFromBytes(
                ("esoteric_spell:chronos_shift:" + player.m_20148_()).getBytes(StandardCharsets.UTF_8)
        );

        return SpellEntitySourceContext.call(sourceId, () -> executeCopyWithSource(level, player, magicData, record, chronosSpell));
    }

    /**
     * Returns false when the stored ID is unregistered or resolves to the none spell. Otherwise it
     * takes exactly one branch by kind or spell type and returns that branch's result.
     */
    private static boolean executeCopyWithSource(Level level, Player player, MagicData magicData, LastSpellRecord record, AbstractSpell chronosSpell) {
        AbstractSpell copied = SpellRegistry.getSpell(record.spellId());
        if (copied == null || copied == SpellRegistry.none()) {
            return false;
        }

        // The earlier flag value is saved and restored in the finally block, so a nested copy does
        // not clear suppression for an outer copy.
        boolean oldSuppressed = SUPPRESS_RECORDING.get();
        SUPPRESS_RECORDING.set(true);
        try {
            if (record.kind() == LastSpellRecord.Kind.CANNON_SECOND) {
                // A missing progress value falls back to 100.0F.
                CannonMagicSpell.fireBeam(level, player, record.spellLevel(), record.cannonProgressValue().orElse(100.0F), true);
                return true;
            }

            if (record.kind() == LastSpellRecord.Kind.NAMESIS_SECOND) {
                // A Namesis copy needs a live target from the current cast data; without one the
                // copy fails and nothing is created.
                LivingEntity target = getTarget(level, magicData);
                if (target == null) {
                    return false;
                }

                int namesisLevel = record.namesisLevelValue().orElse(1);
                float radius = NamesisMagicSpell.getSecondCastRadius(record.spellLevel(), player, namesisLevel);
                float damage = NamesisMagicSpell.getSecondCastDamage(record.spellLevel(), player, namesisLevel);
                NamesisMagicSpell.createNamesisBarrier(level, player, target.m_20182_(), record.spellLevel(), radius, damage, NamesisMagicSpell.getBarrierDurationTicksForNamesisLevel(player, namesisLevel));
                FamiliaSymphonyHandler.tryCopyNamesis(level, player, record.spellLevel(), target.m_20148_(), radius, damage, namesisLevel, NamesisMagicSpell.getConfiguredCastTimeTicks());
                // The cannon state is charged with Chronos Shift's own level-1 mana cost and cast
                // time, not with those of the copied spell.
                CannonMagicState.onBarrierSpellCast(player, chronosSpell.getManaCost(1), chronosSpell.getCastTime(1));
                return true;
            }

            if (copied instanceof LaserMagicSpell laserMagicSpell) {
                laserMagicSpell.castInitialShotNoCost(level, record.spellLevel(), player, CastSource.NONE, magicData);
                return true;
            }

            // Every other spell runs its normal onCast wrapped in withChargeOverride, again using
            // Chronos Shift's level-1 cost and cast time.
            CannonMagicState.withChargeOverride(player, chronosSpell.getManaCost(1), 1.0F, chronosSpell.getCastTime(1), () ->
                    copied.onCast(level, record.spellLevel(), player, CastSource.NONE, magicData));
            return true;
        } finally {
            SUPPRESS_RECORDING.set(oldSuppressed);
        }
    }

    /**
     * Returns null on a level that is not a ServerLevel, when magicData is null, or when the cast
     * data is neither of the two targeted types.
     */
    private static LivingEntity getTarget(Level level, MagicData magicData) {
        if (!(level instanceof ServerLevel serverLevel) || magicData == null) {
            return null;
        }

        if (magicData.getAdditionalCastData() instanceof TargetEntityCastData targetData) {
            return targetData.getTarget(serverLevel);
        }

        if (magicData.getAdditionalCastData() instanceof TargetedTargetAreaCastData targetData) {
            return targetData.getTarget(serverLevel);
        }

        return null;
    }

    /**
     * Accepts only IDs that start with "esoteric_spell:" and are not on the exclusion list.
     * Matching is by suffix, except for magic blades, which match any ID containing
     * ":magic_blade_".
     */
    public static boolean isRecordable(String spellId) {
        if (spellId == null || !spellId.startsWith("esoteric_spell:")) {
            return false;
        }

        if (spellId.endsWith("chronos_shift_magic")
                || spellId.endsWith("mana_resonance")
                || spellId.endsWith("qadal_magic")
                || spellId.endsWith("limit_break")
                || spellId.endsWith("spell_calibration")
                || spellId.endsWith("esoteric_step")
                || spellId.endsWith("flowing_barrier")
                || spellId.endsWith("magic_skin")
                || spellId.endsWith("dual_bringer")
                || spellId.contains(":magic_blade_")
                || spellId.endsWith("echanted_spell")
                || spellId.endsWith("element_slash")
                || spellId.endsWith("echanted_burst")
                || spellId.endsWith("union_sword")
                || spellId.endsWith("auto_device")
                || spellId.endsWith("familia_symphony")) {
            return false;
        }

        return true;
    }

    /**
     * Lists the copies that need a target. A NAMESIS_SECOND entry counts here whatever its ID,
     * while a CANNON_SECOND entry does not.
     */
    public static boolean needsTarget(LastSpellRecord record) {
        String spellId = record.spellId();
        return spellId.endsWith("blast_magic")
                || spellId.endsWith("auto_arrow_magic")
                || spellId.endsWith("auto_javelin_magic")
                || spellId.endsWith("auto_lances_magic")
                || record.kind() == LastSpellRecord.Kind.NAMESIS_SECOND;
    }

    /**
     * Matches any ID containing ":familia_", except the cat summon and the symphony.
     */
    public static boolean needsFamiliar(LastSpellRecord record) {
        String spellId = record.spellId();
        return spellId.contains(":familia_")
                && !spellId.endsWith("familia_cat_summon")
                && !spellId.endsWith("familia_symphony");
    }

    public static boolean needsAutoDevice(LastSpellRecord record) {
        String spellId = record.spellId();
        return spellId.endsWith("missile_device")
                || spellId.endsWith("chase_device")
                || spellId.endsWith("counter_device")
                || spellId.endsWith("vulcan_device")
                || spellId.endsWith("suppress_device")
                || spellId.endsWith("array_device");
    }

    /**
     * cannonProgress is set only for CANNON_SECOND and namesisLevel only for NAMESIS_SECOND; both
     * are null for NORMAL entries.
     */
    public record LastSpellRecord(String spellId, int spellLevel, long expiresAtTick, Kind kind, Float cannonProgress, Integer namesisLevel) {
        Optional<Float> cannonProgressValue() {
            return Optional.ofNullable(cannonProgress);
        }

        public Optional<Integer> namesisLevelValue() {
            return Optional.ofNullable(namesisLevel);
        }

        LastSpellRecord withExpiry(long expiresAtTick) {
            return new LastSpellRecord(this.spellId, this.spellLevel, expiresAtTick, this.kind, this.cannonProgress, this.namesisLevel);
        }

        /**
         * NORMAL entries replay through the generic cast paths; the other two kinds replay their
         * spell's second stage.
         */
        enum Kind {
            NORMAL,
            CANNON_SECOND,
            NAMESIS_SECOND
        }
    }
}
