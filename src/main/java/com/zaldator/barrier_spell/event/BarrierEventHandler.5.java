package com.zaldator.barrier_spell.event;

import com.zaldator.barrier_spell.common.spells.barrier.BarrierSpellHelper;
import com.zaldator.barrier_spell.common.spells.barrier.ManaChangeBarrierSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public class BarrierEventHandler {

    private static void spawnZeroingSynchronousBarriers(Player caster, int spellLevel) {
        Level level = caster.m_9236_();
        // Order matters here. The rapid change barrier is spawned before the mana change call's
        // arguments are evaluated. So the 1.2 factor in getZeroingManaChangeAux checks for a rapid
        // change barrier that has just been added.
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
        // Only this barrier carries a scaled aux value, with base 0.5 and 0.25 per level.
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

    private static float getZeroingManaChangeAux(Player caster, int spellLevel) {
        // Uses the clamped level, capped at 10. Example: base 1, per-level 0.5 and level 4 give 1
        // + 0.5 * 3 = 2.5, times barrier power. It is then times 1.2 inside a rapid change barrier
        // and times the configured multiplier when that option is enabled.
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

    private static void createZeroingBarrier(Level level, Player caster, String shortKey, int spellLevel, int levelLimit,
                                             float baseRadius, float radiusPerLevel, int baseDurationSeconds, int durationPerLevelSeconds,
                                             int color, float auxValue) {
        int clampedLevel = clampSpellLevel(spellLevel, levelLimit);
        // Any barrier of this key the caster already owns is replaced first, so recasting does not
        // stack copies.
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

    private static void createZeroingAura(Level level, Player caster, String shortKey, int spellLevel, int levelLimit,
                                          float radius, int baseDurationSeconds, int color) {
        int clampedLevel = clampSpellLevel(spellLevel, levelLimit);
        // Replaces an existing aura of this key owned by the caster, for the same reason as
        // barriers.
        BarrierSpellHelper.replaceOwnedAura(level, caster, shortKey);
        // The configured base seconds are doubled with no per-level growth. The extra ticks below
        // are added after scaling, so they are not multiplied.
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
     * Keeps levels within 1..maxLevel. Example: level 12 with limit 10 gives 10, and 0 gives 1.
     */
    private static int clampSpellLevel(int spellLevel, int maxLevel) {
        return Math.max(1, Math.min(spellLevel, maxLevel));
    }

    private static void tickRisingRingPeriodicEffects(ServerLevel level) {
        for (Player caster : level.m_6907_()) {
            var ringOptional = RisingInoliaRingHelper.findEquippedRing(caster);
            if (ringOptional.isEmpty()) {
                continue;
            }
            ItemStack ring = ringOptional.get();
            boolean zeroingMode = RisingInoliaRingHelper.isZeroingMode(ring);
            // Normal-mode effects are given only outside zeroing mode. Cleansing and healing run
            // in both modes.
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
                // The caster was already healed above. Only companions owned by this caster are
                // affected.
                if (companion == caster || !isOwnedCompanion(caster, companion)) {
                    continue;
                }
                // The box query covers a cube, so this squared-distance check trims its corners to
                // a sphere of the heal radius.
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

    private static void cleanseRisingRingEffects(LivingEntity entity) {
        Set<String> whitelist = new HashSet<>();
        for (String rawName : BSCommonConfig.RISING_RING_CLEANSE_WHITELIST.get()) {
            ResourceLocation id = ResourceLocation.m_135820_(rawName.trim());
            // Entries that do not parse as a resource location are skipped.
            if (id == null) {
                continue;
            }
            // Entries whose namespace is neither minecraft nor a loaded mod are dropped. IDs are
            // lower-cased on both sides so matching ignores case.
            if ("minecraft".equals(id.m_135827_()) || ModList.get().isLoaded(id.m_135827_())) {
                whitelist.add(id.toString().toLowerCase(Locale.ROOT));
            }
        }
        // Removal is collected first so the active-effect collection is not changed while it is
        // being iterated.
        List<MobEffect> toRemove = new ArrayList<>();
        for (MobEffectInstance instance : entity.m_21220_()) {
            MobEffect effect = instance.m_19544_();
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
            // Beneficial effects are always kept, and so are whitelisted ones. Everything else is
            // removed.
            if (effect.m_19483_() == MobEffectCategory.BENEFICIAL || id != null && whitelist.contains(id.toString().toLowerCase(Locale.ROOT))) {
                continue;
            }
            toRemove.add(effect);
        }
        for (MobEffect effect : toRemove) {
            entity.m_21195_(effect);
        }
    }

    private static void applyRisingRingNormalEffects(LivingEntity entity) {
        // An entry is either an [id, amplifier] list or a plain id string. The amplifier is
        // 1-based and defaults to 1. Entries with amplifier 0 or less, or that cannot be parsed,
        // are skipped.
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
                // Stored as amplifier - 1, so config level 2 gives a level-one effect. The 40-tick
                // duration is expected to be refreshed by later periodic calls.
                BSSpellUtils.addEffect(entity, effect, 40, amplifier - 1);
            }
        }
    }

    private static void healRisingRingTarget(LivingEntity entity, boolean zeroingMode) {
        double heal = BSCommonConfig.RISING_RING_HEAL_FLAT.get();
        double percent = BSCommonConfig.RISING_RING_HEAL_PERCENT.get();
        if (zeroingMode) {
            heal += BSCommonConfig.RISING_RING_ZEROING_HEAL_FLAT_EXTRA.get();
            percent += BSCommonConfig.RISING_RING_ZEROING_HEAL_PERCENT_EXTRA.get();
        }
        // Zeroing mode adds its extras to both parts. Example: flat 2 plus percent 0.05 of a
        // per-entity value of 20 heals 3. A negative total heals nothing.
        float healAmount = (float) Math.max(0.0, heal + entity.m_21233_() * percent);
        // Dead entities are never healed.
        if (healAmount > 0.0f && entity.m_6084_()) {
            entity.m_5634_(healAmount);
        }
    }

    private static void applyRisingRingHurtReduction(LivingHurtEvent event, LivingEntity entity) {
        // Zero or negative hits are left untouched.
        if (event.getAmount() <= 0.0f) {
            return;
        }
        var equippedRing = RisingInoliaRingHelper.findEquippedRing(entity);
        boolean directWearer = equippedRing.isPresent();
        boolean zeroingMode = directWearer && RisingInoliaRingHelper.isZeroingMode(equippedRing.get());

        float amount = event.getAmount();
        // A direct wearer gets the all-damage reduction, plus the tag reduction for the listed
        // damage kinds. Follower reduction applies only to non-wearers, so a wearer never gets
        // both.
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
                    // The follower bonus uses the heal radius, compared squared against squared
                    // distance.
                    if (entity.m_20280_(owner) <= radius * radius) {
                        amount = applyReduction(amount, risingFollowerDamageReduction(ownerZeroing));
                    }
                }
            }
        }
        // Damage reduced to nothing cancels the event instead of passing on a zero hit.
        if (amount <= 0.0f) {
            event.setAmount(0.0f);
            event.setCanceled(true);
        } else {
            event.setAmount(amount);
        }
    }

    /**
     * Reductions are clamped. At 1.0 or more damage becomes 0, and at 0 or less damage is
     * unchanged. Applied in sequence they multiply. Example: 10 damage with 0.3 then 0.2 gives 10
     * * 0.7 * 0.8 = 5.6, not 5.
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
        // The anchor is tried on every positive hit from a ring wearer, before the magic-type
        // filter, so non-magic hits can anchor too.
        tryStartRisingAnchor(attacker, damagedEntity, zeroingMode);
        // Only magic-tagged hits trigger the extra damage, and never an ORIGIN_MAGIC hit. The
        // extra hit below is itself ORIGIN_MAGIC, so this check keeps it from re-triggering this
        // handler in an endless chain.
        if (!event.getSource().m_269533_(BSDamageTypeRegistry.MAGIC_DAMAGE_TAG) || event.getSource().m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)) {
            return;
        }
        double ratio = BSCommonConfig.RISING_RING_ORIGIN_TRUE_DAMAGE_RATIO.get();
        if (zeroingMode) {
            ratio += BSCommonConfig.RISING_RING_ZEROING_ORIGIN_TRUE_DAMAGE_RATIO_EXTRA.get();
        }
        // A ratio of zero or less turns the extra damage off. Dead targets, the attacker itself
        // and barrier allies are excluded. Example: 10 magic damage at ratio 0.25 adds 2.5
        // ORIGIN_MAGIC damage.
        if (ratio <= 0.0 || !damagedEntity.m_6084_() || damagedEntity == attacker || BSSpellUtils.isBarrierAlly(attacker, damagedEntity, true)) {
            return;
        }
        // Reset right before the extra hit so the target's current damage cooldown from the
        // triggering hit does not swallow it.
        damagedEntity.f_19802_ = 0;
        BSDamageSources.applyDamage(damagedEntity, (float) (event.getAmount() * ratio), BSDamageTypeRegistry.ORIGIN_MAGIC, attacker, attacker);
    }

    private static void tryStartRisingAnchor(LivingEntity attacker, LivingEntity target, boolean zeroingMode) {
        if (target == attacker || !target.m_6084_() || BSSpellUtils.isBarrierAlly(attacker, target, true)) {
            return;
        }
        CompoundTag data = target.getPersistentData();
        // No new anchor while one is running or the cooldown is still above zero, so repeated hits
        // do not refresh the pinned position.
        if (data.m_128451_("esoteric_spell:rising_anchor_time") > 0 || data.m_128451_("esoteric_spell:rising_anchor_cooldown") > 0) {
            return;
        }
        int duration = BSCommonConfig.RISING_RING_ANCHOR_DURATION_TICKS.get();
        int cooldown = BSCommonConfig.RISING_RING_ANCHOR_COOLDOWN_TICKS.get();
        if (zeroingMode) {
            duration += BSCommonConfig.RISING_RING_ZEROING_ANCHOR_DURATION_EXTRA_TICKS.get();
            cooldown = Math.max(0, cooldown - BSCommonConfig.RISING_RING_ZEROING_ANCHOR_COOLDOWN_REDUCTION_TICKS.get());
        }
        // A duration of zero or less disables anchoring. Nothing is written, so no cooldown starts
        // either.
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
     * Runs once per tick for every living entity in the level. Both counters drop by one per call.
     * Example: duration 40 and cooldown 100 store 140. The entity is pinned for 40 ticks and can
     * be anchored again 100 ticks after that.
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
            // An entity outside its saved dimension has its anchor ended instead of being moved
            // back. The cooldown keeps counting.
            if (!level.m_46472_().m_135782_().toString().equals(savedDimension)) {
                data.m_128405_("esoteric_spell:rising_anchor_time", 0);
                continue;
            }
            // Pin the entity back to its anchored position
            livingEntity.m_6021_(data.m_128459_("esoteric_spell:rising_anchor_x"), data.m_128459_("esoteric_spell:rising_anchor_y"), data.m_128459_("esoteric_spell:rising_anchor_z"));
        }
    }

}
