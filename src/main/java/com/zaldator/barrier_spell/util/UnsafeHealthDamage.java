/*
 * Lowers a LivingEntity's health by writing into its SynchedEntityData slots directly instead of
 * through the normal damage path, and falls back to reflective searches of fields, getters and
 * setters, and static maps for any number that matches m_21223_(). apply is the main entry: it
 * writes the f_20961_ slot when the raw slot agrees with m_21223_(), and otherwise hands off to
 * applyRealHealth, which tries its strategies in a fixed order and stops at the first success.
 * Most strategies write a trial value, read a value back, and restore the old one when the
 * expected drop does not show. The reflection handles into SynchedEntityData and its DataItem
 * class are resolved once by ensureReady and shared as static fields. When health reaches zero,
 * requestKill chooses, according to BSCommonConfig, between a normal death, a delayed kill counted
 * down by tickGraciousKills, and hardKill.
 */
package com.zaldator.barrier_spell.util;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import sun.misc.Unsafe;

/**
 * Static-only utility whose reflection handles, caches and kill bookkeeping are static, so they
 * are shared by every entity class and every thread that calls in.
 */
public final class UnsafeHealthDamage {
    /**
     * Filled by getUnsafe inside initialize. It stays null when theUnsafe cannot be read, and then
     * raw reads and writes go through dataItemValueField instead.
     */
    private static sun.misc.Unsafe unsafe;
    /**
     * The SynchedEntityData field that holds the DataItem collection. initialize finds it first by
     * name and then by type. While it is null, every slot scan returns its empty or false result.
     */
    private static Field itemsByIdField;
    /**
     * The first non-static Object-typed field found on the DataItem class. It is treated as the
     * slot's stored value by readRawValue, writeRawValue and readAccessor.
     */
    private static Field dataItemValueField;
    /**
     * The first non-static EntityDataAccessor-typed field of DataItem. Each item's id and
     * serializer are read through it, so every slot filter depends on it.
     */
    private static Field dataItemAccessorField;
    /**
     * DataItem's no-arg setDirty, if one is declared. It is invoked after each raw write, and all
     * callers treat it as optional.
     */
    private static Method dataItemSetDirty;
    /**
     * Unsafe offset of dataItemValueField. It stays -1 unless both the field and Unsafe were
     * found, and -1 makes writeRawValue and writeValue use the Field instead.
     */
    private static long dataItemValueOffset = -1L;

    /**
     * Written only inside ensureReady's synchronized block. volatile lets the fast-path read see
     * it without taking the lock. It stays false after a failed initialize, so the next call tries
     * again.
     */
    private static volatile boolean initialized;
    /**
     * Resolved lazily by markDead on its first successful lookup and then reused for every later
     * target, whatever that target's class.
     */
    private static Field deadField;
    /**
     * Resolved lazily by dropDeathLoot. It stays null if no one-argument DamageSource method with
     * either name exists up the LivingEntity chain.
     */
    private static Method dropAllDeathLootMethod;
    /**
     * Entities that dropDeathLoot has already handled. Weak keys let removed entities be
     * collected, and the synchronized wrapper serializes add.
     */
    private static final Set<LivingEntity> LOOTED_ENTITIES =
            Collections.synchronizedSet(
                    Collections.newSetFromMap(new WeakHashMap<>()));

    private UnsafeHealthDamage() {
    }

    /**
     * Every direct write in this class passes its amount through
     * BSDamageSources.clampDirectHealthAmount, so the health actually removed can be less than the
     * caller asked for.
     */
    private static float clampDirectAmount(LivingEntity target, float amount, DamageSource source) {
        return BSDamageSources.clampDirectHealthAmount(target, amount, source);
    }

    /**
     * Returns true only when some path lowered health. It returns false for a null target, a
     * non-positive amount, a level whose f_46443_ is set, or incomplete initialization.
     */
    public static boolean apply(LivingEntity target, DamageSource source, float amount) {
        if (target == null || amount <= 0.0F) {
            return false;
        }
        if (target.m_9236_().f_46443_) {
            return false;
        }
        // EsotericSorcererEntity は mob 側の applyUnsafeHealthDamage に委譲する。
        if (target instanceof EsotericSorcererEntity sorcerer) {
            // The mob's own result is returned unchanged. No clamping, slot checks, cooldown
            // clearing or kill handling happens here for it.
            return sorcerer.applyUnsafeHealthDamage(source, amount);
        }
        // Clamping comes after the EsotericSorcererEntity branch, so that mob receives the raw
        // amount and this path receives the clamped one.
        amount = clampDirectAmount(target, amount, source);
        // ready は ensureReady 呼び出し前の初期化状態を基準にする。
        boolean ready = initialized;
        // ensureReady is fed the target's data object, so the first target to arrive decides which
        // runtime class the DataItem handles are resolved against.
        ensureReady(target.m_20088_());
        // The three handles are all required for the direct path. setDirty and Unsafe are optional
        // and are not checked.
        ready = ready && itemsByIdField != null && dataItemValueField != null && dataItemAccessorField != null;
        BarrierSpell.LOGGER.info("[esotericVitalU] apply target={} ready={} itemsByIdField={} dataItemValueField={} accessorField={}",
                target.m_7755_().getString(), ready, itemsByIdField != null, dataItemValueField != null, dataItemAccessorField != null);
        if (!ready) {
            return false;
        }
        // reported is the value the entity's own m_21223_() returns, while current is the f_20961_
        // slot read through the data object. The two can differ when a subclass overrides how
        // health is reported.
        float reported = target.m_21223_();
        float current = readHealthSlot(target.m_20088_());
        BarrierSpell.LOGGER.info("[esotericVitalU] target={} readCurrent={} fallbackGetHealth={} healthId={}",
                target.m_7755_().getString(), current, reported, LivingEntity.f_20961_.m_135015_());
        // DATA_HEALTH スロットが getHealth と一致するときだけ直接書き込む。
        boolean slotIsHealth = current > 0.0F
                && Math.abs(current - reported) <= Math.max(0.5F, Math.abs(reported) * 0.01F);
        // Tolerance is max(0.5, 1% of reported). For reported 200, a slot between 198 and 202
        // counts as the health slot. A zero or negative slot never matches, so a target whose
        // f_20961_ slot is 0 while m_21223_() reports a positive value always goes to
        // applyRealHealth.
        if (!slotIsHealth) {
            // 一致しなければ別経路で現実の体力源を探して削る。
            return applyRealHealth(target, source, amount);
        }
        // Clamped at zero. For example, current 5 and amount 12 write 0, which sends the target
        // into requestKill further down.
        float next = Math.max(0.0F, current - amount);
        target.m_20088_().m_135381_(LivingEntity.f_20961_, next);
        // The value is read back because the write goes through the data object's setter. The
        // result is accepted within max(0.5, 1% of next), so next 40 accepts anything from 39.5 to
        // 40.5.
        float verify = readHealthSlot(target.m_20088_());
        boolean wrote = Math.abs(verify - next) <= Math.max(0.5F, next * 0.01F);
        BarrierSpell.LOGGER.info("[esotericVitalU] target={} amount={} next={} wrote={}",
                target.m_7755_().getString(), amount, next, wrote);

        // A write that did not take returns false without trying applyRealHealth. Fallback
        // strategies are reached only through the slot-mismatch branch above.
        if (!wrote) {
            return false;
        }
        // Runs only after a confirmed write. f_19802_ is zeroed and cooldown-named int properties
        // are reset, so later direct hits are not held back by those counters.
        target.f_19802_ = 0;
        clearGenericHitCooldowns(target);
        // Only a LivingEntity attacker is passed to m_6703_. Environmental or attacker-less
        // sources leave that state as it was.
        if (source.m_7639_() instanceof LivingEntity attacker) {
            target.m_6703_(attacker);
        }

        // Death handling is delegated entirely to requestKill, which consults the configuration. A
        // target left with any positive health is not touched.
        if (next <= 0.0F) {
            requestKill(target, source);
        }
        return true;
    }

    /**
     * 複数の経路で現実の体力源を探し、amount だけ直接削る。どの経路も効かなければ false。
     */
    public static boolean applyRealHealth(LivingEntity target, DamageSource source, float amount) {
        // The guards are repeated because this method is public and can be called without going
        // through apply.
        if (target == null || amount <= 0.0F) return false;
        if (target.m_9236_().f_46443_) return false;
        // Clamped again here, so an amount already clamped by apply passes through
        // clampDirectAmount a second time.
        amount = clampDirectAmount(target, amount, source);

        // The result of ensureReady is not checked. Each strategy tests the handles it needs and
        // returns false itself when they are null.
        ensureReady(target.m_20088_());
        // Cooldowns are cleared before any attempt, so they stay cleared even when every strategy
        // fails and the method returns false.
        clearGenericHitCooldowns(target);

        float reported = target.m_21223_();
        // When m_21223_() is zero or below, the largest positive custom FLOAT slot becomes the
        // number to match. For example, reported 0 with custom slots {500, 20} continues with
        // reported 500, and no custom slot means an immediate false.
        if (reported <= 0.0F) {
            // getHealth が 0 以下なら独自 HP スロットの最大値を基準にする。
            List<Object[]> slots = findHealthSlots(target);
            if (slots.isEmpty()) return false;
            reported = (float) slots.get(0)[2];
        }

        // 1) entityData からたどれる FLOAT スロットを書き換える。
        if (reduceRealHealthAnySlot(target, source, amount, reported)) return true;
        // 2) クラス階層の static な FLOAT EntityDataAccessor を走査して書き換える。
        if (reduceRealHealthViaAccessor(target, source, amount)) return true;
        // 3) getter/setter（クラス・interface）経由で書き換える。
        if (reduceRealHealthViaInterface(target, source, amount, reported)) return true;
        // 4) reported に近い値を持つ任意の field を反射で書き換える。
        if (reduceHealthField(target, reported, amount, 2, new HashSet<>(), target)) {
            // reduceHealthField never kills on its own, so the zero check happens here. That
            // search starts at depth 2 from the entity itself with a fresh visited set.
            if (target.m_21223_() <= 0.0F) requestKill(target, source);
            return true;
        }
        // The raw custom-slot write is judged by reading the slot back, not by m_21223_(), so it
        // can count as success even when the reported value never moves.
        if (reduceRealHealthSlot(target, source, amount, reported)) return true;
        // The static-map scan is the last write attempt. It does nothing unless
        // ESOTERIC_STATIC_MAP_SCAN is enabled.
        if (reduceRealHealthViaStaticMaps(target, source, amount, reported)) return true;

        // The three debug passes only log. The probe writes they make are restored, and the method
        // still returns false afterwards.
        if (BSCommonConfig.ESOTERIC_VITAL_DEBUG_PROBE.get()) {
            dumpFloatFields(target);
            dumpDeepHealth(target, reported);
            locateHealthSourceProbe(target, reported);
        }
        return false;
    }

    /** 正の値を持つ独自 HP スロットがあるか。 */
    public static boolean hasCustomHealthSlot(LivingEntity target, float reported) {
        // The reported argument is ignored. The answer depends only on whether findHealthSlots
        // returns at least one positive FLOAT slot other than f_20961_.
        return !findHealthSlots(target).isEmpty();
    }

    /**
     * entityData の itemsById から、DATA_HEALTH 以外で正の値を持つ FLOAT スロットを列挙する。
     * 要素は {item, id, value} で、値の大きい順に並ぶ。
     */
    public static List<Object[]> findHealthSlots(LivingEntity target) {
        // Each entry is an Object[] of {DataItem, Integer id, Float value}, and callers read it
        // back by position with casts.
        List<Object[]> result = new ArrayList<>();
        ensureReady(target.m_20088_());
        // Returns an empty list, never null, when any of the three handles is missing, so callers
        // can test isEmpty directly.
        if (itemsByIdField == null || dataItemAccessorField == null || dataItemValueField == null) return result;
        int healthId = LivingEntity.f_20961_.m_135015_();
        try {
            // itemsByIdField may hold a map, a list or an array-like holder, and toIterable turns
            // it into something iterable or returns null.
            Iterable<?> items = toIterable(itemsByIdField.get(target.m_20088_()));
            if (items == null) return result;
            for (Object item : items) {
                if (item == null) continue;
                Object accessorValue = dataItemAccessorField.get(item);
                if (!(accessorValue instanceof EntityDataAccessor<?> acc)) continue;
                // Only items whose serializer is the very instance EntityDataSerializers.f_135029_
                // pass, which is the serializer this class treats as FLOAT throughout.
                if (acc.m_135016_() != EntityDataSerializers.f_135029_) continue;
                if (acc.m_135015_() == healthId) continue;
                Object val = readRawValue(item);
                if (val instanceof Float f && f > 0.0F) {
                    result.add(new Object[]{item, acc.m_135015_(), f});
                }
            }
            // Sorted by descending value, so index 0 is the largest. For example, values 20, 500,
            // 3 become 500, 20, 3, and maxHealthSlotValue and applyRealHealth rely on that order.
            result.sort(Comparator.<Object[]>comparingDouble(o -> -(float) o[2]));
        } catch (Throwable ignored) {
        }
        return result;
    }

    /** 独自 HP スロットの最大値。なければ 0。 */
    public static float maxHealthSlotValue(LivingEntity target) {
        List<Object[]> slots = findHealthSlots(target);
        return slots.isEmpty() ? 0.0F : (float) slots.get(0)[2];
    }

    /** DATA_HEALTH 以外の FLOAT スロットが存在するか（値は問わない）。 */
    public static boolean hasCustomHealthSlotField(LivingEntity target) {
        ensureReady(target.m_20088_());
        if (itemsByIdField == null || dataItemAccessorField == null || dataItemValueField == null) return false;
        int healthId = LivingEntity.f_20961_.m_135015_();
        // Unlike findHealthSlots, a zero or negative slot still counts here.
        // clearGenericHitCooldowns uses this to decide whether the entity has a custom FLOAT slot
        // at all.
        try {
            Iterable<?> items = toIterable(itemsByIdField.get(target.m_20088_()));
            if (items == null) return false;
            for (Object item : items) {
                if (item == null) continue;
                Object accessorValue = dataItemAccessorField.get(item);
                if (!(accessorValue instanceof EntityDataAccessor<?> acc)) continue;
                if (acc.m_135016_() != EntityDataSerializers.f_135029_) continue;
                if (acc.m_135015_() == healthId) continue;
                return true;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 独自 HP スロットの生の値を直接書き換えて削る。書き込みが反映されなければ元に戻して次の候補へ。
     */
    private static boolean reduceRealHealthSlot(LivingEntity target, DamageSource source, float amount, float reported) {
        // ensureReady is not called here. The method relies on applyRealHealth having called it,
        // and the findHealthSlots call below also calls it.
        if (itemsByIdField == null || dataItemAccessorField == null || dataItemValueField == null) return false;
        try {
            // Candidates come largest first, so the biggest custom slot is tried before smaller
            // ones.
            List<Object[]> candidates = findHealthSlots(target);
            for (Object[] cand : candidates) {
                Object item = cand[0];
                int slotId = (int) cand[1];
                float current = (float) cand[2];
                float next = Math.max(0.0F, current - amount);

                // The raw write goes around the data object's setter, and setDirty is then invoked
                // when one was found.
                writeRawValue(item, next);
                setDirtyItem(item);

                // Success means the raw value reads back within 0.001 of next. Otherwise the old
                // value is written back, marked dirty again, and the next slot is tried.
                if (!slotActuallyChanged(item, current, next)) {
                    writeRawValue(item, current);
                    setDirtyItem(item);
                    continue;
                }
                BarrierSpell.LOGGER.info("[esotericVitalU] realHealth slot target={} slotId={} {}->{} reported={}",
                        target.m_7755_().getString(), slotId, current, next, target.m_21223_());
                // A slot brought to zero calls requestKill even if m_21223_() still reports a
                // positive value, and requestKill then applies its own configuration checks.
                if (next <= 0.0F) {
                    requestKill(target, source);
                }
                return true;
            }
            BarrierSpell.LOGGER.info("[esotericVitalU] realHealth no-slot target={} reported={}",
                    target.m_7755_().getString(), reported);
            return false;
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] realHealth slot exception {}", t.toString());
        }
        return false;
    }

    /** entityData から 3 段までたどれる DataItem のうち、reported に近い値を持つ FLOAT スロット（DATA_HEALTH 以外）を集める。 */
    private static List<Object[]> findRealHealthItems(LivingEntity target, float reported) {
        // Breadth-first walk from the entity's data object, limited to three levels. The seen set
        // keeps any object from being queued twice, which also stops cycles.
        List<Object[]> out = new ArrayList<>();
        ensureReady(target.m_20088_());
        if (dataItemValueField == null || dataItemAccessorField == null) return out;
        // For example, reported 40 gives a tolerance of 0.5 and reported 300 gives 3.
        float tol = Math.max(0.5F, reported * 0.01F);
        int healthId = LivingEntity.f_20961_.m_135015_();
        Set<Object> seen = new HashSet<>();
        ArrayDeque<Object> queue = new ArrayDeque<>();
        queue.add(target.m_20088_());
        seen.add(target.m_20088_());
        int totalItems = 0;
        List<String> floatDebug = new ArrayList<>();
        String edClass = target.m_20088_().getClass().getSimpleName();
        // Each pass handles exactly the objects queued before it started, because size is captured
        // first. Objects found during the pass belong to the next depth.
        for (int depth = 0; depth < 3 && !queue.isEmpty(); depth++) {
            int size = queue.size();
            for (int s = 0; s < size; s++) {
                Object o = queue.poll();
                if (o == null) continue;
                // A non-null accessor marks a DataItem. On any other object the Field get throws
                // and tryReadAccessor returns null, so that object is treated as a plain object or
                // a container instead.
                EntityDataAccessor<?> acc = tryReadAccessor(o);
                if (acc != null) {
                    totalItems++;
                    // Every DataItem counts toward totalItems for the log, but a DataItem is never
                    // opened further, whether or not it matches.
                    if (acc.m_135016_() != EntityDataSerializers.f_135029_) continue;
                    if (acc.m_135015_() == healthId) continue;
                    Object rv;
                    try { rv = readRawValue(o); } catch (Throwable ignored) { continue; }
                    String getVal = "ERR";
                    // getVal only feeds the debug line, which compares the raw field with what the
                    // data object returns for the same accessor.
                    try { getVal = String.valueOf(target.m_20088_().m_135370_(acc)); } catch (Throwable ignored) {}
                    if (rv instanceof Float fv2) {
                        floatDebug.add(acc.m_135015_() + ":raw=" + fv2 + ":get=" + getVal);
                        // The match is by value, not by id, so any FLOAT slot other than f_20961_
                        // that currently holds about the same number as reported qualifies.
                        if (Math.abs(fv2 - reported) <= tol) {
                            out.add(new Object[]{o, acc.m_135015_(), fv2});
                        }
                    }
                } else if (!isContainer(o)) {
                    // For a plain object, each non-static field of its class chain is read and
                    // handed to enqueueContained. Fields that cannot be read are skipped silently.
                    for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                        for (Field f : c.getDeclaredFields()) {
                            if (Modifier.isStatic(f.getModifiers())) continue;
                            try { f.setAccessible(true); enqueueContained(queue, seen, f.get(o)); } catch (Throwable ignored) {}
                        }
                    }
                } else {
                    enqueueContained(queue, seen, o);
                }
            }
        }
        BarrierSpell.LOGGER.info("[esotericVitalU] anySlot-ish entityDataClass={} totalDataItems={} reported={} floatInfo=[{}] matched={}",
                edClass, totalItems, reported, String.join(" | ", floatDebug), out.size());
        return out;
    }

    /**
     * Returns null both when o is not a DataItem, because the Field get throws, and when the field
     * holds a non-accessor value.
     */
    private static EntityDataAccessor<?> tryReadAccessor(Object o) {
        try {
            Object fieldValue = dataItemAccessorField.get(o);
            return fieldValue instanceof EntityDataAccessor<?> acc ? acc : null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * These three shapes are the ones enqueueContained unpacks instead of queueing as a single
     * object.
     */
    private static boolean isContainer(Object o) {
        return o instanceof Iterable || o instanceof Map || o.getClass().isArray();
    }

    /**
     * A container is opened in place: map keys and values, iterable elements and array elements
     * are queued, and any other object is queued as it is. seen.add guards every add, so each
     * object enters the queue at most once per walk.
     */
    private static void enqueueContained(ArrayDeque<Object> queue, Set<Object> seen, Object v) {
        if (v == null) return;
        if (!seen.add(v)) return;
        if (v instanceof Map<?, ?> map) {
            for (Object kv : map.entrySet()) {
                if (kv instanceof Map.Entry<?, ?> e) {
                    if (e.getKey() != null && seen.add(e.getKey())) queue.add(e.getKey());
                    if (e.getValue() != null && seen.add(e.getValue())) queue.add(e.getValue());
                }
            }
        } else if (v instanceof Iterable<?> it) {
            for (Object e : it) {
                if (e != null && !queue.contains(e) && seen.add(e)) queue.add(e);
            }
        } else if (v.getClass().isArray()) {
            int len = Array.getLength(v);
            for (int i = 0; i < len; i++) {
                Object e = Array.get(v, i);
                if (e != null && seen.add(e)) queue.add(e);
            }
        } else {
            queue.add(v);
        }
    }

    /**
     * findRealHealthItems の候補スロットを SynchedEntityData 経由で書き換え、getHealth が下がったものを採用する。
     */
    @SuppressWarnings("unchecked")
    private static boolean reduceRealHealthAnySlot(LivingEntity target, DamageSource source, float amount, float reported) {
        try {
            // Candidates come from findRealHealthItems, which already restricts them to
            // non-f_20961_ FLOAT slots whose value lies within tolerance of reported.
            List<Object[]> items = findRealHealthItems(target, reported);
            BarrierSpell.LOGGER.info("[esotericVitalU] realHealth anySlot target={} reported={} matchedItems={}",
                    target.m_7755_().getString(), reported, items.size());
            for (Object[] cand : items) {
                Object item = cand[0];
                int slotId = (int) cand[1];
                float current = (float) cand[2];
                float next = Math.max(0.0F, current - amount);

                // The accessor is read again from the item so the write can go through the data
                // object's typed setter instead of the raw field.
                EntityDataAccessor<?> acc = tryReadAccessor(item);
                if (acc == null) continue;
                // hpBefore is taken per candidate, after any earlier candidate was restored, so
                // each trial is measured on its own.
                float hpBefore = target.m_21223_();
                // The unchecked cast holds because only f_135029_ slots whose raw value is a Float
                // reach this point.
                target.m_20088_().m_135381_((EntityDataAccessor<Float>) acc, next);
                float slotAfter = -1.0F;
                try { Object rv = target.m_20088_().m_135370_(acc); slotAfter = rv instanceof Number nb ? nb.floatValue() : -1.0F; } catch (Throwable ignored) {}
                float hpAfter = target.m_21223_();
                BarrierSpell.LOGGER.info("[esotericVitalU] realHealth anySlot-hit target={} slotId={} {}->{} slotAfter={} hp {}->{}",
                        target.m_7755_().getString(), slotId, current, next, slotAfter, hpBefore, hpAfter);
                // 成否はスロットの読み戻しではなく getHealth の変化で判定する。
                boolean slotOk = Math.abs(slotAfter - next) <= Math.max(0.5F, next * 0.01F);
                // A candidate succeeds only if m_21223_() fell by more than max(0.5, amount/2).
                // Amount 10 needs a drop of more than 5, and amount 0.6 needs more than 0.5.
                boolean hpOk = hpAfter < hpBefore - Math.max(0.5F, amount * 0.5F);
                if (hpOk) {
                    if (next <= 0.0F) requestKill(target, source);
                    return true;
                }
                // HP が減らなければ元の値に戻して次の候補へ。
                target.m_20088_().m_135381_((EntityDataAccessor<Float>) acc, current);
            }
            // Reaching here means every candidate was written back to its old value.
            return false;
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] realHealth anySlot exception {}", t.toString());
        }
        return false;
    }

    /** 登録済み FLOAT EntityDataAccessor を直接走査し、現実の体力値と一致するものを削る。 */
    private static boolean reduceRealHealthViaAccessor(LivingEntity target, DamageSource source, float amount) {
        // Reads m_21223_() live instead of taking the caller's reported value. When
        // applyRealHealth substituted a custom-slot maximum because health reported 0, this method
        // returns false at once.
        float reported = target.m_21223_();
        if (reported <= 0.0F || amount <= 0.0F) return false;
        int healthId = LivingEntity.f_20961_.m_135015_();
        SynchedEntityData data = target.m_20088_();
        float tol = Math.max(0.5F, reported * 0.01F);
        try {
            List<Object[]> candidates = new ArrayList<>();
            int scanned = 0;
            List<Integer> floatAccessorIds = new ArrayList<>();
            List<String> allAccessorDebug = new ArrayList<>();
            // Walks the static EntityDataAccessor fields of the target's class and each
            // superclass. Accessors declared higher up are seen too, and f_20961_ is filtered out
            // by id below.
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) continue;
                    if (!EntityDataAccessor.class.isAssignableFrom(f.getType())) continue;
                    f.setAccessible(true);
                    Object accO;
                    try { accO = f.get(null); } catch (Throwable ignored) { continue; }
                    if (!(accO instanceof EntityDataAccessor<?> acc)) continue;
                    scanned++;
                    // 全 accessor の型と現在値をログ用に集める
                    Object probe = "ERR";
                    // The probe is for logging only. Any failure to read the accessor from this
                    // data object leaves ERR in the log line.
                    try { probe = data.m_135370_(acc); } catch (Throwable ignored) {}
                    allAccessorDebug.add(acc.m_135015_() + ":" + acc.m_135016_().getClass().getSimpleName() + "=" + probe);
                    if (acc.m_135016_() != EntityDataSerializers.f_135029_) continue;
                    if (acc.m_135015_() == healthId) continue;
                    Object cur;
                    try { cur = data.m_135370_(acc); } catch (Throwable ignored) { continue; }
                    floatAccessorIds.add(acc.m_135015_());
                    if (!(cur instanceof Float fv)) continue;
                    // Only slots within tol of reported become candidates. Other positive floats
                    // are logged as mismatches to help find a slot that holds health in another
                    // form.
                    if (Math.abs(fv - reported) <= tol) {
                        candidates.add(new Object[]{acc, acc.m_135015_(), fv});
                    } else if (fv > 0.0F) {
                        BarrierSpell.LOGGER.info("[esotericVitalU] accessor-scan id={} value={} (mismatch vs reported={})",
                                acc.m_135015_(), fv, reported);
                    }
                }
            }
            BarrierSpell.LOGGER.info("[esotericVitalU] accessor-scan target={} scanned={} all=[{}] floatIds={} candidates={} reported={}",
                    target.m_7755_().getString(), scanned, String.join(", ", allAccessorDebug), floatAccessorIds, candidates.size(), reported);
            for (Object[] cand : candidates) {
                @SuppressWarnings("unchecked")
                EntityDataAccessor<Float> acc = (EntityDataAccessor<Float>) cand[0];
                float current = (float) cand[2];
                float next = Math.max(0.0F, current - amount);
                float before = target.m_21223_();
                // When the write throws, nothing was stored, so the candidate is skipped without a
                // restore.
                try { data.m_135381_(acc, next); } catch (Throwable t) {
                    BarrierSpell.LOGGER.info("[esotericVitalU] accessor-write-exception id={} {}", acc.m_135015_(), t.toString());
                    continue;
                }
                float slotAfter;
                try {
                    Object sa = data.m_135370_(acc);
                    slotAfter = sa instanceof Number n ? n.floatValue() : -1.0F;
                } catch (Throwable t) { slotAfter = -1.0F; }
                float hpAfter = target.m_21223_();
                BarrierSpell.LOGGER.info("[esotericVitalU] realHealth accessor target={} id={} {}->{} slotAfter={} hpBefore={} hpAfter={}",
                        target.m_7755_().getString(), acc.m_135015_(), current, next, slotAfter, before, hpAfter);
                // Same drop threshold as healthDropped. For example, before 100 and amount 20 need
                // m_21223_() below 90.
                if (hpAfter < before - Math.max(0.5F, amount * 0.5F)) {
                    if (next <= 0.0F) requestKill(target, source);
                    return true;
                }
                // HP が減らなければ元に戻して次へ。
                data.m_135381_(acc, current);
            }
            // Reaching here means every candidate was tried and written back to its old value.
            return false;
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] realHealth accessor exception {}", t.toString());
        }
        return false;
    }

    /** スロットの生の値が expected になっているかを読み戻しで判定する。 */
    private static boolean slotActuallyChanged(Object item, float before, float expected) {
        try {
            Object after = readRawValue(item);
            // Only the read-back is compared with expected, within 0.001. A non-Float value or a
            // read failure counts as unchanged.
            return after instanceof Float f && Math.abs(f - expected) < 0.001F;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * 対象クラス階層から reported に一致する float/Float getter を探し、対応する setter で値を書き換える。
     * 名前に health を含む getter を優先し、getHealth は最後に試す。setter が名前から見つからなければ、
     * 名前に health を含む 1 引数メソッドを試して getter の値が変わるものを使う。
     * getter の値か readAecPercent の値が下がった場合に成功とする。
     */
    private static boolean reduceHealthViaClassSetter(LivingEntity target, DamageSource source, float amount, float reported, float tol) {
        try {
            // Collects the methods declared on each class up to Object, then the public inherited
            // ones. Method.equals removes duplicates, so each method appears once.
            List<Method> all = new ArrayList<>();
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                try { for (Method m : c.getDeclaredMethods()) if (!all.contains(m)) all.add(m); } catch (Throwable ignored) {}
            }
            for (Method m : target.getClass().getMethods()) if (!all.contains(m)) all.add(m);
            List<Method> candGetters = new ArrayList<>();
            List<Method> fallbackGetter = new ArrayList<>();
            Map<Method, Float> getterValues = new HashMap<>();
            for (Method g : all) {
                // A getter must be non-static, take no parameters, return float or Float, and give
                // a positive result within tol of reported when invoked on the live entity.
                if (Modifier.isStatic(g.getModifiers())) continue;
                Class<?> rt = g.getReturnType();
                if (!((rt == float.class || rt == Float.class) && g.getParameterCount() == 0)) continue;
                float cur;
                // Getters that throw are skipped. The value read here is stored in getterValues as
                // the baseline for every later comparison.
                try { g.setAccessible(true); cur = ((Number) g.invoke(target)).floatValue(); } catch (Throwable t) { continue; }
                if (!(cur > 0.0F) || Math.abs(cur - reported) > tol) continue;
                getterValues.put(g, cur);
                String gn = g.getName();
                // getHealth itself goes into a separate list that is appended after all other
                // health-named getters, so it is tried last.
                if ("getHealth".equals(gn)) { fallbackGetter.add(g); continue; }
                if (!gn.contains("Health") && !gn.toLowerCase().contains("health")) continue;
                candGetters.add(g);
            }
            // Search order: getters whose lower-case name contains health come first, in discovery
            // order, and getHealth comes after them.
            List<Method> ordered = new ArrayList<>(candGetters);
            ordered.addAll(fallbackGetter);
            BarrierSpell.LOGGER.info("[esotericVitalU] classSet-candidates target={} reported={} candGetters={} fallback={}",
                    target.m_7755_().getString(), reported, candGetters.size(), fallbackGetter.size());
            for (Method g : ordered) {
                float cur = getterValues.get(g);
                // The setter name comes from the getter name. getBossHealth becomes setBossHealth,
                // a name containing get elsewhere has every get replaced, and a name without get
                // stays the same.
                String setterName = g.getName();
                if (setterName.startsWith("get")) setterName = "set" + setterName.substring(3);
                else if (setterName.contains("get")) setterName = setterName.replace("get", "set");
                // getter 名から推した setter（float/double/Object 引数）を階層から探す。
                Method setter = null;
                // The first match up the hierarchy wins: same name, one float, Float, double,
                // Double or Object parameter, and not static. The subclass is searched before its
                // superclasses.
                for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                    try {
                        for (Method sm : c.getDeclaredMethods()) {
                            if (!sm.getName().equals(setterName) || sm.getParameterCount() != 1) continue;
                            Class<?> pt = sm.getParameterTypes()[0];
                            if (pt != float.class && pt != Float.class
                                    && pt != double.class && pt != Double.class
                                    && pt != Object.class) continue;
                            if (Modifier.isStatic(sm.getModifiers())) continue;
                            setter = sm; setter.setAccessible(true);
                            break;
                        }
                    } catch (Throwable ignored) {}
                    if (setter != null) break;
                }
                // 見つからなければ、apollyon を名前に含むメソッドをログに出し、
                // 名前に health を含む 1 引数メソッドを試して getter の値が変わるものを setter とする。
                if (setter == null) {
                    // This collection only produces a log line of methods whose names contain a
                    // fixed substring. It does not affect which setter is chosen.
                    StringBuilder sb = new StringBuilder();
                    for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                        try {
                            for (Method sm : c.getDeclaredMethods()) {
                                if (sm.getName().contains("Apollyon") || sm.getName().contains("apollyon") || sm.getName().toLowerCase().contains("apollyon")) {
                                    if (sb.length() > 0) sb.append(", ");
                                    sb.append(c.getSimpleName()).append(".").append(sm.getName()).append("(");
                                    for (int i = 0; i < sm.getParameterCount(); i++) {
                                        if (i > 0) sb.append(",");
                                        sb.append(sm.getParameterTypes()[i].getSimpleName());
                                    }
                                    sb.append(")");
                                }
                            }
                        } catch (Throwable ignored) {}
                    }
                    BarrierSpell.LOGGER.info("[esotericVitalU] classSet-classMethods target={} setterName={} methods={}", target.m_7755_().getString(), setterName, sb);
                    float next = Math.max(0.0F, cur - amount);
                    // Fallback search for a setter: a non-static one-argument method with a
                    // numeric or Object parameter, a void, float or Float return, and health in
                    // its lower-case name, excluding sethealth, heal and the getter itself.
                    for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                        try {
                            for (Method sm : c.getDeclaredMethods()) {
                                if (setter != null) break;
                                if (Modifier.isStatic(sm.getModifiers())) continue;
                                if (sm.getParameterCount() != 1) continue;
                                Class<?> pt = sm.getParameterTypes()[0];
                                if (pt != float.class && pt != Float.class && pt != double.class && pt != Double.class && pt != Object.class) continue;
                                Class<?> rt = sm.getReturnType();
                                if (rt != void.class && rt != float.class && rt != Float.class) continue;
                                String mn = sm.getName().toLowerCase();
                                if (!mn.contains("health")) continue;
                                if (mn.equals("sethealth") || mn.equals("heal")) continue;
                                if (sm.getName().equals(g.getName())) continue;
                                sm.setAccessible(true);
                                float before = getterValues.get(g);
                                // A candidate also needs its own float getter (setX to getX) so
                                // its earlier value can be written back. Without one the candidate
                                // is not tried.
                                Method own = findOwnFloatGetter(all, sm.getName());
                                if (own == null) continue;
                                BarrierSpell.LOGGER.info("[esotericVitalU] classSet-probeTry candidate={} before={} next={}", sm.getName(), before, next);
                                try {
                                    own.setAccessible(true);
                                    float ownBefore = ((Number) own.invoke(target)).floatValue();
                                    // Trial write. The candidate becomes the setter only if the
                                    // original getter g moved by more than 0.01. Otherwise it
                                    // receives its own old value back.
                                    sm.invoke(target, next);
                                    float after = ((Number) g.invoke(target)).floatValue();
                                    if (Math.abs(after - before) > 0.01F) { setter = sm; break; }
                                    // 変わらなければ元の値に戻す。
                                    sm.invoke(target, ownBefore);
                                } catch (Throwable ignored) {}
                            }
                        } catch (Throwable ignored) {}
                        if (setter != null) break;
                    }
                    BarrierSpell.LOGGER.info("[esotericVitalU] classSet-probeResult target={} setterFound={}", target.m_7755_().getString(), setter != null ? setter.getName() : "null");
                }
                if (setter == null) continue;
                float next = Math.max(0.0F, cur - amount);
                float before = target.m_21223_();
                // Percent is read from the target's declared methods without an interface, and -1
                // means none was found.
                float percentBefore = readAecPercent(target, null);
                float afterGetter;
                // afterGetter starts at cur, so if no re-read succeeds, getterOk sees no drop and
                // fails.
                try { setter.invoke(target, next); afterGetter = cur; } catch (Throwable t) {
                    BarrierSpell.LOGGER.info("[esotericVitalU] class-setter invoke err setter={} err={}", setter.getName(), t);
                    continue;
                }
                // 同名の getter を読み直す
                try {
                    // Re-reads the first pooled method with the getter's name and a float return.
                    // This may be a subclass override found earlier in the pool than g.
                    for (Method m : all) {
                        if (m.getName().equals(g.getName()) && m.getParameterCount() == 0
                                && (m.getReturnType() == float.class || m.getReturnType() == Float.class)) {
                            afterGetter = ((Number) m.invoke(target)).floatValue();
                            break;
                        }
                    }
                } catch (Throwable ignored) {}
                float afterHp = target.m_21223_();
                float percentAfter = readAecPercent(target, null);
                BarrierSpell.LOGGER.info("[esotericVitalU] realHealth classSet target={} getter={} setter={} {}->{} getterAfter={} hp {}->{} percent {}->{}",
                        target.m_7755_().getString(), g.getName(), setter.getName(),
                        cur, next, afterGetter, before, afterHp, percentBefore, percentAfter);
                // getterOk requires a drop of more than max(0.5, amount/2) that lands within
                // max(1, 1% of next) of next. For cur 1000 and amount 100, 900 passes and 950
                // fails. percentOk requires percent to fall by more than max(0.05, 5%), so 0.8
                // must go below 0.75.
                boolean getterOk = afterGetter < cur - Math.max(0.5F, amount * 0.5F) && Math.abs(afterGetter - next) <= Math.max(1.0F, next * 0.01F);
                boolean percentOk = percentBefore > 0.0F && percentAfter >= 0.0F && percentAfter < percentBefore - Math.max(0.05F, percentBefore * 0.05F);
                if (getterOk || percentOk) return true;
                // A write to zero counts as success even when neither check passed, and
                // requestKill then runs.
                if (next <= 0.0F) { requestKill(target, source); return true; }
                // 効かなければ元に戻して次の getter へ
                try { setter.invoke(target, cur); } catch (Throwable ignored) {}
            }
            return false;
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] realHealth classSet exception {}", t.toString());
        }
        return false;
    }

    private static boolean reduceRealHealthViaInterface(LivingEntity target, DamageSource source, float amount, float reported) {
        // tol is recomputed from the caller's reported, which may be a custom-slot maximum when
        // m_21223_() was zero.
        float tol = Math.max(0.5F, reported * 0.01F);
        try {
            // 0) クラス主導経路を優先
            if (reduceHealthViaClassSetter(target, source, amount, reported, tol)) return true;
            // 1) Minecraft/Java 以外のパッケージの interface にある float getter/setter を試す。
            List<Class<?>> ifaces = new ArrayList<>();
            // Collects the interfaces each class in the chain implements directly, without
            // duplicates. Interfaces extended by those interfaces are not added.
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Class<?> ifc : c.getInterfaces()) {
                    if (ifc == null) continue;
                    if (!ifaces.contains(ifc)) ifaces.add(ifc);
                }
            }
            for (Class<?> ifc : ifaces) {
                String pkg = ifc.getPackage() == null ? "" : ifc.getPackage().getName();
                // Interfaces from these package prefixes are skipped, so only interfaces from
                // other packages are searched for health accessors.
                if (pkg.startsWith("net.minecraft") || pkg.startsWith("com.mojang")
                        || pkg.startsWith("java") || pkg.startsWith("javax")) continue;
                List<Method> floatReturners = new ArrayList<>();
                List<Method> floatSetters = new ArrayList<>();
                for (Method m : ifc.getMethods()) {
                    // Default and static methods are excluded, leaving the abstract methods the
                    // target class has to implement.
                    if (m.isDefault() || Modifier.isStatic(m.getModifiers())) continue;
                    Class<?> rt = m.getReturnType();
                    // Splits the interface's methods into no-arg float getters and one-argument
                    // float setters with a void or float return.
                    if ((rt == float.class || rt == Float.class) && m.getParameterCount() == 0) {
                        floatReturners.add(m);
                    } else if (m.getParameterCount() == 1
                            && (m.getParameterTypes()[0] == float.class || m.getParameterTypes()[0] == Float.class)
                            && (rt == void.class || rt == float.class || rt == Float.class)) {
                        floatSetters.add(m);
                    }
                }
                // float setter を持つ interface は全メソッドのシグネチャをログに残す
                if (!floatSetters.isEmpty()) {
                    List<String> sigs = new ArrayList<>();
                    for (Method m : ifc.getMethods()) {
                        if (m.isDefault() || Modifier.isStatic(m.getModifiers())) continue;
                        sigs.add(m.getReturnType().getSimpleName() + " " + m.getName() + "(" + Arrays.toString(m.getParameterTypes()) + ")");
                    }
                    BarrierSpell.LOGGER.info("[esotericVitalU] iface-dump iface={} pkg={} methods={}", ifc.getSimpleName(), pkg, sigs);
                }
                for (Method g : floatReturners) {
                    float cur;
                    try { cur = ((Number) g.invoke(target)).floatValue(); } catch (Throwable t) {
                        BarrierSpell.LOGGER.info("[esotericVitalU] iface-getter iface={} getter={} err={}", ifc.getSimpleName(), g.getName(), t);
                        continue;
                    }
                    // Like the class path, a getter must be positive and within tol of reported
                    // before any setter is tried for it.
                    if (!(cur > 0.0F) || Math.abs(cur - reported) > tol) {
                        BarrierSpell.LOGGER.info("[esotericVitalU] iface-getter iface={} getter={} cur={} report={} mismatch", ifc.getSimpleName(), g.getName(), cur, reported);
                        continue;
                    }
                    float next = Math.max(0.0F, cur - amount);
                    float before = target.m_21223_();
                    String setterName = g.getName();
                    if (setterName.startsWith("get")) setterName = "set" + setterName.substring(3);
                    else if (setterName.contains("get")) setterName = setterName.replace("get", "set");
                    // setter 候補: 対象クラスの同名 setter、interface の float setter、interface の同名 setter。
                    List<Method> setterCandidates = new ArrayList<>();
                    // Only the first public method on the target with the derived name and a float
                    // or Float parameter is taken, and it leads the candidate list.
                    for (Method m : target.getClass().getMethods()) {
                        if (Modifier.isStatic(m.getModifiers())) continue;
                        if (!m.getName().equals(setterName)) continue;
                        if (m.getParameterCount() != 1) continue;
                        if (m.getParameterTypes()[0] == float.class || m.getParameterTypes()[0] == Float.class) {
                            setterCandidates.add(m);
                            break;
                        }
                    }
                    for (Method s : floatSetters) {
                        if (setterCandidates.contains(s)) continue;
                        setterCandidates.add(s);
                    }
                    try {
                        // Looks for the derived name on the interface with a float parameter
                        // first, then with Float. The Float lookup happens only when the float
                        // lookup fails.
                        Method ifcSetter = ifc.getMethod(setterName, float.class);
                        if (!setterCandidates.contains(ifcSetter)) setterCandidates.add(ifcSetter);
                    } catch (NoSuchMethodException ignored) {
                        try {
                            Method ifcSetter = ifc.getMethod(setterName, Float.class);
                            if (!setterCandidates.contains(ifcSetter)) setterCandidates.add(ifcSetter);
                        } catch (NoSuchMethodException ignored2) {}
                    }
                    StringBuilder candNames = new StringBuilder();
                    for (Method s : setterCandidates) { if (candNames.length() > 0) candNames.append(','); candNames.append(s.getName()); }
                    BarrierSpell.LOGGER.info("[esotericVitalU] iface-setters target={} getter={} setterName={} candidates=[{}]",
                            target.m_7755_().getString(), g.getName(), setterName, candNames);
                    boolean invoked = false;
                    // Percent is read once per getter, through the interface's own methods, and
                    // serves as the baseline for every setter tried below.
                    float percentBefore = readAecPercent(target, ifc);
                    for (Method setter : setterCandidates) {
                        float prev = cur;
                        // A setter not named after the getter needs its own getX among the
                        // interface getters to supply prev for the restore. Without one it is not
                        // tried.
                        if (!setter.getName().equals(setterName)) {
                            Method own = findOwnFloatGetter(floatReturners, setter.getName());
                            if (own == null) continue;
                            try { prev = ((Number) own.invoke(target)).floatValue(); } catch (Throwable t) { continue; }
                        }
                        try { setter.invoke(target, next); invoked = true; } catch (Throwable t) {
                            BarrierSpell.LOGGER.info("[esotericVitalU] interface-invoke exception setter={} err={}", setter.getName(), t);
                            continue;
                        }
                        float afterGetter;
                        // A failed re-read gives -1, which getterOk rejects through its >= 0
                        // guard.
                        try { afterGetter = ((Number) g.invoke(target)).floatValue(); } catch (Throwable t) { afterGetter = -1.0F; }
                        float afterHp = target.m_21223_();
                        float percentAfter = readAecPercent(target, ifc);
                        BarrierSpell.LOGGER.info("[esotericVitalU] realHealth iface target={} getter={} setter={} {}->{} getterAfter={} hp {}->{} percent {}->{}",
                                target.m_7755_().getString(), g.getName(), setter.getName(),
                                cur, next, afterGetter, before, afterHp, percentBefore, percentAfter);
                        // getter の値か percent が下がれば成功とする。
                        boolean getterOk = afterGetter >= 0.0F && afterGetter < cur - Math.max(0.5F, amount * 0.5F)
                                && Math.abs(afterGetter - next) <= Math.max(1.0F, next * 0.01F);
                        boolean percentOk = percentBefore > 0.0F && percentAfter >= 0.0F
                                && percentAfter < percentBefore - Math.max(0.05F, percentBefore * 0.05F);
                        if (getterOk || percentOk) return true;
                        // As in the class path, a write to zero counts as success and triggers
                        // requestKill even without a measured drop.
                        if (next <= 0.0F) { requestKill(target, source); return true; }
                        // 元に戻して次の setter へ進む。
                        try { setter.invoke(target, prev); } catch (Throwable ignored) {}
                    }
                    // Logs getters that matched reported but for which no setter could be invoked
                    // at all.
                    if (!invoked) {
                        BarrierSpell.LOGGER.info("[esotericVitalU] iface-getter iface={} getter={} cur={} noSetterInvoked", ifc.getSimpleName(), g.getName(), cur);
                    }
                }
            }
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] realHealth iface exception {}", t.toString());
        }
        return false;
    }

    private static Method findOwnFloatGetter(List<Method> methods, String setterName) {
        // Maps setX to getX and returns the first non-static no-arg method with a float or Float
        // return. A name that does not start with set, such as updateHealth, gives null.
        if (!setterName.startsWith("set")) return null;
        String getterName = "get" + setterName.substring(3);
        for (Method m : methods) {
            if (m.getName().equals(getterName) && m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers())
                    && (m.getReturnType() == float.class || m.getReturnType() == Float.class)) return m;
        }
        return null;
    }

    /**
     * 名前に特定の語を含む引数なしメソッドを呼び、戻り値の 'percent' float field を読む。見つからなければ -1。
     */
    private static float readAecPercent(Object target, Class<?> ifc) {
        try {
            List<Method> pool = new ArrayList<>();
            // With an interface, the pool is that interface's public methods. Without one, it is
            // every method declared along the target's class chain.
            if (ifc != null) for (Method m : ifc.getMethods()) pool.add(m);
            else for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                try { for (Method m : c.getDeclaredMethods()) if (!pool.contains(m)) pool.add(m); } catch (Throwable ignored) {}
            }
            for (Method m : pool) {
                if (m.getParameterCount() != 0) continue;
                // Only no-arg methods that return an object are tried, since the percent field is
                // read from the returned object.
                if (m.getReturnType() == void.class || m.getReturnType().isPrimitive()) continue;
                String mn = m.getName().toLowerCase();
                // The lower-case name must contain one of five fixed fragments. The first such
                // method that returns non-null and whose result has a float percent field decides
                // the result.
                if (!(mn.contains("apollyonec") || mn.contains("livingec") || mn.contains("ecdata") || mn.contains("context") || mn.contains("expanded"))) continue;
                // Declared methods are invoked without setAccessible, so one that cannot be called
                // throws, and the outer catch returns -1 for the whole search.
                Object ctx = m.invoke(target);
                if (ctx == null) continue;
                // Public fields, including inherited ones, are checked first. After that, declared
                // fields up the chain are checked, and private ones are made accessible.
                for (Field f : ctx.getClass().getFields()) {
                    if ("percent".equals(f.getName()) && (f.getType() == float.class || f.getType() == Float.class)) {
                        return ((Number) f.get(ctx)).floatValue();
                    }
                }
                for (Class<?> c = ctx.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if ("percent".equals(f.getName()) && (f.getType() == float.class || f.getType() == Float.class)) {
                            f.setAccessible(true); return ((Number) f.get(ctx)).floatValue();
                        }
                    }
                }
            }
            // -1 means not found, and callers reject it through their percentBefore > 0 and
            // percentAfter >= 0 checks.
            return -1.0F;
        } catch (Throwable t) {
            return -1.0F;
        }
    }

    /**
     * obj の instance field を depth 段まで再帰的にたどり、value に近い float/double を削る。
     * 0～1 の値は比率とみなし、findRatioDivisor の除数で換算して削る。getHealth が下がった書き込みだけを残す。
     */
    private static boolean reduceHealthField(Object obj, float value, float amount, int depth, Set<Object> visited, LivingEntity target) {
        // depth counts down. applyRealHealth passes 2, so the entity, the objects in its fields,
        // and one level below those are searched.
        if (depth < 0 || obj == null) return false;
        if (obj instanceof BossEvent) return false;
        if (obj instanceof CharSequence || obj instanceof Number || obj instanceof Boolean
                || obj instanceof Enum || obj instanceof Collection || obj instanceof Map) return false;
        if (obj.getClass().isPrimitive() || obj.getClass().isArray()) return false;
        // visited is shared by the whole recursion, so each object is examined once even when
        // several paths lead to it.
        if (!visited.add(obj)) return false;
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    Class<?> type = f.getType();
                    // before is taken fresh for each field, so one field's failed trial, which was
                    // restored, does not distort the next measurement.
                    float before = target.m_21223_();
                    if (type == float.class) {
                        float v = f.getFloat(obj);
                        // Matches when the value is within max(0.5, 1% of value) of the target.
                        // The write is kept only if healthDropped confirms a drop, and is
                        // otherwise undone.
                        if (Math.abs(v - value) < Math.max(0.5F, value * 0.01F)) {
                            float next = Math.max(0.0F, v - amount);
                            f.setFloat(obj, next);
                            if (healthDropped(target, before, amount)) {
                                BarrierSpell.LOGGER.info("[esotericVitalU] realHealth field target={} owner={} field={} {}->{}",
                                        target.m_7755_().getString(), obj.getClass().getSimpleName(), f.getName(), v, next);
                                return true;
                            }
                            f.setFloat(obj, v);
                        }
                        // A float in (0, 1] is also tried as a ratio, independently of the direct
                        // test, since a fraction of maximum health can stand for the same health.
                        if (v > 0.0F && v <= 1.0F) {
                            // For example, v 0.5, value 100 and m_21233_() 200 give divisor 200,
                            // so amount 20 writes 0.5 - 20/200 = 0.4.
                            float divisor = findRatioDivisor(target, v, value);
                            // 1 単位分だけ書き換えて getHealth の反応をログに出し、元に戻す
                            try {
                                // Diagnostic write of one health unit, 1/divisor. The reported
                                // value before and after is logged, and the field is restored
                                // whatever happened.
                                float nextProbe = Math.max(0.0F, v - 1.0F / divisor);
                                float ghBefore = target.m_21223_();
                                f.setFloat(obj, nextProbe);
                                float ghAfter = target.m_21223_();
                                BarrierSpell.LOGGER.info("[esotericVitalU] percent-probe owner={} field={} div={} {}->{} getHealth {}->{}",
                                        obj.getClass().getSimpleName(), f.getName(), divisor, v, nextProbe, ghBefore, ghAfter);
                                f.setFloat(obj, v);
                            } catch (Throwable ignored) {}
                            // The ratio write runs only when a divisor was found, since -1 means
                            // none.
                            if (divisor > 0.0F) {
                                float next = Math.max(0.0F, v - amount / divisor);
                                f.setFloat(obj, next);
                                if (healthDropped(target, before, amount)) {
                                    BarrierSpell.LOGGER.info("[esotericVitalU] realHealth ratio target={} owner={} field={} {}->{} divisor={}",
                                            target.m_7755_().getString(), obj.getClass().getSimpleName(), f.getName(), v, next, divisor);
                                    return true;
                                }
                                f.setFloat(obj, v);
                            }
                        }
                        continue;
                    }
                    // Double fields get the same direct and ratio tests without the diagnostic
                    // probe, and every write that fails the check is restored the same way.
                    if (type == double.class) {
                        double v = f.getDouble(obj);
                        if (Math.abs(v - value) < Math.max(0.5F, value * 0.01F)) {
                            double next = Math.max(0.0, v - amount);
                            f.setDouble(obj, next);
                            if (healthDropped(target, before, amount)) {
                                BarrierSpell.LOGGER.info("[esotericVitalU] realHealth field target={} owner={} field={} {}->{}",
                                        target.m_7755_().getString(), obj.getClass().getSimpleName(), f.getName(), v, next);
                                return true;
                            }
                            f.setDouble(obj, v);
                        }
                        if (v > 0.0 && v <= 1.0) {
                            float divisor = findRatioDivisor(target, (float) v, value);
                            if (divisor > 0.0F) {
                                double next = Math.max(0.0, v - amount / divisor);
                                f.setDouble(obj, next);
                                if (healthDropped(target, before, amount)) {
                                    BarrierSpell.LOGGER.info("[esotericVitalU] realHealth ratio target={} owner={} field={} {}->{} divisor={}",
                                            target.m_7755_().getString(), obj.getClass().getSimpleName(), f.getName(), v, next, divisor);
                                    return true;
                                }
                                f.setDouble(obj, v);
                            }
                        }
                        continue;
                    }
                    // Fields of primitive, enum, JDK or Minecraft types are not descended into.
                    // Other object fields recurse with depth - 1, and arrays go through
                    // reduceHealthArray.
                    if (type.isPrimitive() || type.isEnum() || type.getName().startsWith("java.")
                            || type.getName().startsWith("javax.")
                            || type.getName().startsWith("net.minecraft")
                            || type.getName().startsWith("com.mojang")) continue;
                    Object nested = f.get(obj);
                    if (nested == null) continue;
                    if (nested.getClass().isArray()) {
                        if (reduceHealthArray(nested, value, amount, depth - 1, visited, target)) return true;
                        continue;
                    }
                    if (reduceHealthField(nested, value, amount, depth - 1, visited, target)) return true;
                } catch (Exception ignored) {}
            }
        }
        return false;
    }

    /** 配列版の reduceHealthField。float/double 要素を直接削り、オブジェクト要素は再帰的にたどる。 */
    private static boolean reduceHealthArray(Object arr, float value, float amount, int depth, Set<Object> visited, LivingEntity target) {
        if (depth < 0 || arr == null || !arr.getClass().isArray()) return false;
        if (arr instanceof BossEvent) return false;
        if (!visited.add(arr)) return false;
        // Float and double arrays are tested element by element, and a write is kept only on a
        // confirmed drop. Object arrays recurse, and other primitive arrays are skipped.
        Class<?> component = arr.getClass().getComponentType();
        try {
            if (component == float.class) {
                int len = Array.getLength(arr);
                for (int i = 0; i < len; i++) {
                    float v = Array.getFloat(arr, i);
                    if (Math.abs(v - value) >= Math.max(0.5F, value * 0.01F)) continue;
                    float next = Math.max(0.0F, v - amount);
                    float before = target.m_21223_();
                    Array.setFloat(arr, i, next);
                    if (healthDropped(target, before, amount)) {
                        BarrierSpell.LOGGER.info("[esotericVitalU] realHealth array target={} idx={} {}->{}",
                                target.m_7755_().getString(), i, v, next);
                        return true;
                    }
                    Array.setFloat(arr, i, v);
                }
                return false;
            }
            if (component == double.class) {
                int len = Array.getLength(arr);
                for (int i = 0; i < len; i++) {
                    double v = Array.getDouble(arr, i);
                    // Same tolerance as the field version, max(0.5, 1% of value), here compared in
                    // double precision.
                    if (Math.abs(v - value) >= Math.max(0.5F, value * 0.01F)) continue;
                    double next = Math.max(0.0, v - amount);
                    float before = target.m_21223_();
                    Array.setDouble(arr, i, next);
                    if (healthDropped(target, before, amount)) {
                        BarrierSpell.LOGGER.info("[esotericVitalU] realHealth array target={} idx={} {}->{}",
                                target.m_7755_().getString(), i, v, next);
                        return true;
                    }
                    Array.setDouble(arr, i, v);
                }
                return false;
            }
            // Object elements recurse with depth - 1 into reduceHealthArray or reduceHealthField,
            // sharing the same visited set.
            if (!component.isPrimitive()) {
                int len = Array.getLength(arr);
                for (int i = 0; i < len; i++) {
                    Object e = Array.get(arr, i);
                    if (e == null) continue;
                    if (e.getClass().isArray()) {
                        if (reduceHealthArray(e, value, amount, depth - 1, visited, target)) return true;
                    } else if (reduceHealthField(e, value, amount, depth - 1, visited, target)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /** クラスごとのクールダウン setter/getter ペアのキャッシュ。 */
    private static final ConcurrentHashMap<Class<?>, Method[][]> COOLDOWN_PAIRS
            = new ConcurrentHashMap<>();

    /**
     * 独自 HP スロットを持つ mob について、名前に cooldown/limit/invul を含む int setter/getter ペアの値を 0 に戻す。
     * ESOTERIC_GENERIC_COOLDOWN_CLEAR が無効なら何もしない。0 に戻せた数を返す。
     */
    public static int clearGenericHitCooldowns(LivingEntity target) {
        // Returns 0 without touching anything unless the flag is on, the level's f_46443_ is
        // unset, and the target is not EsotericSorcererEntity.
        if (target == null || target.m_9236_().f_46443_) return 0;
        if (!BSCommonConfig.ESOTERIC_GENERIC_COOLDOWN_CLEAR.get()) return 0;
        if (target instanceof EsotericSorcererEntity) {
            return 0;
        }
        // Only entities that have a FLOAT slot other than f_20961_ are touched. The slot's value
        // does not matter.
        if (!hasCustomHealthSlotField(target)) return 0;
        // Scanned once per concrete class and cached. An empty result is cached too, so classes
        // without pairs are not rescanned.
        Method[][] pairs = COOLDOWN_PAIRS.computeIfAbsent(target.getClass(), UnsafeHealthDamage::scanCooldownPairs);
        if (pairs.length == 0) return 0;

        int cleared = 0;
        for (Method[] pair : pairs) {
            Method setter = pair[0];
            Method getter = pair[1];
            try {
                Object cur = getter.invoke(target);
                // A non-numeric getter result becomes -1 and is skipped like zero or negative
                // values, so counters that are already clear are not rewritten.
                int curVal = cur instanceof Number n ? n.intValue() : -1;
                if (curVal <= 0) continue;
                // The setter receives a boxed Integer 0, which reflection accepts for both int and
                // Integer parameters.
                setter.invoke(target, 0);
                Object after = getter.invoke(target);
                // Counted only when the getter reads 0 afterwards. Otherwise the rejection is
                // logged and whatever the setter produced is left in place.
                if (after instanceof Number n2 && n2.intValue() == 0) {
                    cleared++;
                } else {
                    BarrierSpell.LOGGER.info("[esotericVitalU] cooldown-clear rejected target={} setter={} after={}",
                            target.m_7755_().getString(), setter.getName(), after);
                }
            } catch (Throwable t) {
                BarrierSpell.LOGGER.info("[esotericVitalU] cooldown-clear err target={} setter={} err={}",
                        target.m_7755_().getString(), setter.getName(), t.toString());
            }
        }
        if (cleared > 0) {
            BarrierSpell.LOGGER.info("[esotericVitalU] cooldown-clear target={} cleared={}/{}",
                    target.m_7755_().getString(), cleared, pairs.length);
        }
        return cleared;
    }

    /** クラス階層を走査し、{setter (int 引数, void), 対応する int getter} のペアを返す。 */
    private static Method[][] scanCooldownPairs(Class<?> cls) {
        List<Method[]> found = new ArrayList<>();
        try {
            // ① get/is で始まる引数なし int getter を名前で引けるようにする。
            Map<String, Method> intGetters = new HashMap<>();
            // Subclass declarations are seen first, and putIfAbsent keeps them ahead of superclass
            // methods with the same name.
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    for (Method m : c.getDeclaredMethods()) {
                        if (Modifier.isStatic(m.getModifiers())) continue;
                        if (m.getParameterCount() != 0) continue;
                        Class<?> rt = m.getReturnType();
                        if (rt != int.class && rt != Integer.class) continue;
                        String name = m.getName();
                        // Getters must take no arguments, return int or Integer, and start with
                        // get or is.
                        if (!(name.startsWith("get") || name.startsWith("is"))) continue;
                        m.setAccessible(true);
                        intGetters.putIfAbsent(getterKey(m), m);
                    }
                } catch (Throwable ignored) {}
            }
            // ② 名前に cooldown/limit/invul を含み death を含まない int setter を探す。
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    for (Method m : c.getDeclaredMethods()) {
                        if (Modifier.isStatic(m.getModifiers())) continue;
                        if (m.getParameterCount() != 1) continue;
                        Class<?> pt = m.getParameterTypes()[0];
                        if (pt != int.class && pt != Integer.class) continue;
                        if (m.getReturnType() != void.class) continue;
                        String name = m.getName();
                        if (!name.startsWith("set")) continue;
                        String lower = name.toLowerCase();
                        // Setters must be non-static void set methods with one int or Integer
                        // parameter whose lower-case name contains cooldown, limit or invul.
                        boolean keyword = lower.contains("cooldown") || lower.contains("limit") || lower.contains("invul");
                        if (!keyword) continue;
                        // Names containing death are excluded even when they contain a keyword, so
                        // setDeathCooldown is never paired.
                        if (lower.contains("death")) continue;
                        // setter の stem（"setCooldown" -> "Cooldown"）から対になる getter を引く。
                        String stem = name.substring(3);
                        // setInvulTicks pairs with getInvulTicks, and failing that with
                        // isInvulTicks. A setter without either getter is dropped.
                        Method getter = intGetters.get("get" + stem);
                        if (getter == null) getter = intGetters.get("is" + stem);
                        if (getter != null) {
                            m.setAccessible(true);
                            found.add(new Method[]{m, getter});
                        }
                    }
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
        return found.toArray(new Method[0][]);
    }

    private static String getterKey(Method m) {
        // Keys getters by bare method name, which is what scanCooldownPairs rebuilds from each
        // setter's stem.
        return m.getName();
    }

    private static Number readNumberField(Field f, Object holder) {
        // Primitive float, double, int and long are read directly. Any other type is read as an
        // object and kept only if it is a Number, so boxed fields are included. Failures give
        // null.
        try {
            Class<?> ft = f.getType();
            if (ft == float.class) return f.getFloat(holder);
            if (ft == double.class) return f.getDouble(holder);
            if (ft == int.class) return f.getInt(holder);
            if (ft == long.class) return f.getLong(holder);
            Object v = f.get(holder);
            return v instanceof Number n ? n : null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static boolean writeNumberField(Field f, Object holder, float value) {
        // Integer kinds use Math.round, so 12.6 writes 13 and 0.4 writes 0. Unsupported types
        // return false, and the caller then skips the field.
        try {
            Class<?> ft = f.getType();
            if (ft == float.class) { f.setFloat(holder, value); return true; }
            if (ft == double.class) { f.setDouble(holder, value); return true; }
            if (ft == int.class) { f.setInt(holder, Math.round(value)); return true; }
            if (ft == long.class) { f.setLong(holder, Math.round(value)); return true; }
            if (ft == Float.class) { f.set(holder, value); return true; }
            if (ft == Double.class) { f.set(holder, (double) value); return true; }
            if (ft == Integer.class) { f.set(holder, Math.round(value)); return true; }
            if (ft == Long.class) { f.set(holder, (long) Math.round(value)); return true; }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * holder の数値 field のうち、reported と一致するもの（または maxHp に対する比率として一致するもの）を削る。
     * getHealth が下がらなければ元の値に戻す。
     */
    private static boolean reduceHolderNumericFields(Object holder, LivingEntity target, DamageSource source, float amount, float reported, float tol, float maxHp) {
        // Walks the holder's class chain, skipping static fields and any class whose fields cannot
        // be listed.
        for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Field[] fields;
            try { fields = c.getDeclaredFields(); } catch (Throwable ignored) { continue; }
            for (Field f : fields) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                Number v = readNumberField(f, holder);
                if (v == null) continue;
                float fv = v.floatValue();

                // ratio: a value in (0, 1.0001] whose product with maxHp lies within max(tol, 1%
                // of maxHp) of reported. For example, 0.25 × 400 = 100 matches reported 100.
                boolean ratio = maxHp > 0.0F && fv > 0.0F && fv <= 1.0001F && Math.abs(fv * maxHp - reported) <= Math.max(tol, maxHp * 0.01F);
                boolean raw = !(Math.abs(fv - reported) > tol);

                if (!ratio && !raw) continue;

                // A ratio field receives the new health as a fraction. Reported 100, amount 30 and
                // maxHp 400 write 70/400 = 0.175. Otherwise the field itself is lowered by amount,
                // and when both tests hold the ratio form wins.
                float next = ratio ? Math.max(0.0F, (reported - amount) / maxHp) : Math.max(0.0F, fv - amount);
                float hpBefore = target.m_21223_();
                if (!writeNumberField(f, holder, next)) {
                    BarrierSpell.LOGGER.info("[esotericVitalU] profile-invokeField target={} field={}.{} writeBlocked",
                            target.m_7755_().getString(), c.getSimpleName(), f.getName());
                    continue;
                }
                BarrierSpell.LOGGER.info("[esotericVitalU] profile-invokeField target={} field={}.{} ratio={} {}->{} hp {}->{}",
                        target.m_7755_().getString(), c.getSimpleName(), f.getName(),
                        ratio, fv, next, hpBefore, target.m_21223_());
                if (healthDropped(target, hpBefore, amount)) {
                    if (next <= 0.0F) requestKill(target, source);
                    return true;
                }

                // Written back when the trial brought no confirmed drop, using the value read
                // before the write.
                writeNumberField(f, holder, fv);
            }
        }
        return false;
    }

    /**
     * holder の getX()/setX() のような数値 getter/setter ペアを基本名で対応付け、
     * reduceHolderNumericFields と同じ条件で値を削る。
     */
    private static boolean reduceHolderMethodPairs(Object holder, LivingEntity target, DamageSource source, float amount, float reported, float tol, float maxHp) {
        // Pairs are built within one class's own declared methods, so a getter and setter declared
        // in different classes of the chain are never paired.
        List<Method[]> pairs = new ArrayList<>();
        for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Method[] methods;
            try { methods = c.getDeclaredMethods(); } catch (Throwable ignored) { continue; }
            for (Method g : methods) {
                if (Modifier.isStatic(g.getModifiers()) || g.getParameterCount() != 0) continue;
                if (!isNumericType(g.getReturnType())) continue;
                String gBase = numericBaseName(g.getName());
                for (Method s : methods) {
                    if (Modifier.isStatic(s.getModifiers()) || s.getParameterCount() != 1) continue;
                    if (!isNumericType(s.getParameterTypes()[0])) continue;
                    if (s.getReturnType() != void.class) continue;
                    // Matched by base name, so getShield and setShield both give shield and pair
                    // up. The same getter may pair with several setters.
                    if (!gBase.equals(numericBaseName(s.getName()))) continue;
                    pairs.add(new Method[]{g, s});
                }
            }
        }
        for (Method[] pair : pairs) {
            Method getter = pair[0];
            Method setter = pair[1];
            getter.setAccessible(true);
            setter.setAccessible(true);
            Number cur;
            // A getter that throws, or returns a non-Number and so fails the cast, skips its pair.
            try { cur = (Number) getter.invoke(holder); } catch (Throwable t) { continue; }
            if (cur == null) continue;
            float fv = cur.floatValue();
            boolean ratio = maxHp > 0.0F && fv > 0.0F && fv <= 1.0001F && Math.abs(fv * maxHp - reported) <= Math.max(tol, maxHp * 0.01F);
            boolean raw = !(Math.abs(fv - reported) > tol);
            if (!ratio && !raw) continue;
            // Same arithmetic as the field version: a ratio writes (reported - amount) / maxHp,
            // and a raw value writes fv - amount, floored at zero.
            float next = ratio ? Math.max(0.0F, (reported - amount) / maxHp) : Math.max(0.0F, fv - amount);
            float hpBefore = target.m_21223_();
            try { invokeNumericSetter(setter, holder, next); } catch (Throwable t) { continue; }
            BarrierSpell.LOGGER.info("[esotericVitalU] profile-invokeSetter target={} method={} {}->{} hp {}->{}",
                    target.m_7755_().getString(), setter.getName(), fv, next, hpBefore, target.m_21223_());
            if (healthDropped(target, hpBefore, amount)) {
                if (next <= 0.0F) requestKill(target, source);
                return true;
            }
            try { invokeNumericSetter(setter, holder, fv); } catch (Throwable ignored) {}
        }
        return false;
    }

    private static boolean isNumericType(Class<?> type) {
        return type == float.class || type == double.class || type == int.class || type == long.class
                || type == Float.class || type == Double.class || type == Integer.class || type == Long.class;
    }

    private static String numericBaseName(String name) {
        // getHealth gives health, and isAlive gives alive. Bare get, set or is and other names
        // come back unchanged.
        if (name.length() > 3 && (name.startsWith("get") || name.startsWith("set"))) {
            return Character.toLowerCase(name.charAt(3)) + name.substring(4);
        }
        if (name.length() > 2 && name.startsWith("is")) {
            return Character.toLowerCase(name.charAt(2)) + name.substring(3);
        }
        return name;
    }

    private static void invokeNumericSetter(Method setter, Object holder, float value) throws Exception {
        // Converts to the parameter's type with the same rounding as writeNumberField. An
        // unsupported parameter type makes no call at all.
        Class<?> pt = setter.getParameterTypes()[0];
        if (pt == float.class) setter.invoke(holder, value);
        else if (pt == double.class) setter.invoke(holder, (double) value);
        else if (pt == int.class) setter.invoke(holder, Math.round(value));
        else if (pt == long.class) setter.invoke(holder, (long) Math.round(value));
        else if (pt == Float.class) setter.invoke(holder, value);
        else if (pt == Double.class) setter.invoke(holder, (double) value);
        else if (pt == Integer.class) setter.invoke(holder, Math.round(value));
        else if (pt == Long.class) setter.invoke(holder, (long) Math.round(value));
    }

    /**
     * 対象クラス階層の static Map（最大 64 個、各 512 要素まで）の値（null なら key）の float/double field のうち、
     * reported に近いものを削る。getHealth が下がった書き込みだけを残す。
     */
    private static boolean reduceRealHealthViaStaticMaps(LivingEntity target, DamageSource source, float amount, float reported) {
        if (!BSCommonConfig.ESOTERIC_STATIC_MAP_SCAN.get()) return false;
        if (reported <= 0.0F || amount <= 0.0F) return false;
        // Budgets bound the work: at most 64 non-empty maps of at most 512 entries each. Larger
        // maps are skipped without counting against the map budget.
        int mapBudget = 64;
        int entryBudget = 512;
        try {
            int mapsScanned = 0;
            for (Class<?> c = target.getClass(); c != null && c != Object.class && mapsScanned < mapBudget; c = c.getSuperclass()) {
                Field[] fields;
                try { fields = c.getDeclaredFields(); } catch (Throwable ignored) { continue; }
                for (Field f : fields) {
                    if (mapsScanned >= mapBudget) break;
                    if (!Modifier.isStatic(f.getModifiers())) continue;
                    if (!Map.class.isAssignableFrom(f.getType())) continue;
                    Object raw;
                    try { f.setAccessible(true); raw = f.get(null); } catch (Throwable ignored) { continue; }
                    if (!(raw instanceof Map<?, ?> map)) continue;
                    if (map.isEmpty() || map.size() > entryBudget) continue;
                    mapsScanned++;
                    try {
                        for (Map.Entry<?, ?> e : map.entrySet()) {
                            Object key = e.getKey();
                            Object val = e.getValue();
                            // target 自身を参照する map はログに残す。
                            if (key == target || val == target) {
                                BarrierSpell.LOGGER.info("[esotericVitalU] staticMap-ref target={} field={}.{}",
                                        target.m_7755_().getString(), c.getSimpleName(), f.getName());
                            }
                            // The value is preferred, and the key is used only when the value is
                            // null. The target itself, other entities, boss events and simple
                            // values are skipped.
                            Object candidate = val != null ? val : key;
                            if (candidate == null || candidate == target) continue;
                            if (candidate instanceof Entity || candidate instanceof BossEvent
                                    || candidate instanceof CharSequence || candidate instanceof Number
                                    || candidate instanceof Boolean || candidate instanceof Enum) continue;
                            // Only the candidate's own float and double fields are tried. Nested
                            // objects inside it are not followed.
                            for (Class<?> oc = candidate.getClass(); oc != null && oc != Object.class; oc = oc.getSuperclass()) {
                                Field[] ofs;
                                try { ofs = oc.getDeclaredFields(); } catch (Throwable ignored2) { continue; }
                                for (Field of : ofs) {
                                    if (Modifier.isStatic(of.getModifiers())) continue;
                                    Class<?> ft = of.getType();
                                    if (ft != float.class && ft != double.class) continue;
                                    try {
                                        of.setAccessible(true);
                                        if (ft == float.class) {
                                            float v = of.getFloat(candidate);
                                            // Same tolerance, max(0.5, 1% of reported). A write
                                            // that gives no confirmed drop is restored before the
                                            // next field.
                                            if (Math.abs(v - reported) > Math.max(0.5F, reported * 0.01F)) continue;
                                            float next = Math.max(0.0F, v - amount);
                                            float before = target.m_21223_();
                                            of.setFloat(candidate, next);
                                            if (healthDropped(target, before, amount)) {
                                                BarrierSpell.LOGGER.info("[esotericVitalU] staticMap-hit target={} map={}.{} value={} field={} {}->{}",
                                                        target.m_7755_().getString(), c.getSimpleName(), f.getName(),
                                                        candidate.getClass().getSimpleName(), of.getName(), v, next);
                                                return true;
                                            }
                                            of.setFloat(candidate, v);
                                        } else {
                                            double v = of.getDouble(candidate);
                                            if (Math.abs(v - reported) > Math.max(0.5F, reported * 0.01F)) continue;
                                            double next = Math.max(0.0, v - amount);
                                            float before = target.m_21223_();
                                            of.setDouble(candidate, next);
                                            if (healthDropped(target, before, amount)) {
                                                BarrierSpell.LOGGER.info("[esotericVitalU] staticMap-hit target={} map={}.{} value={} field={} {}->{}",
                                                        target.m_7755_().getString(), c.getSimpleName(), f.getName(),
                                                        candidate.getClass().getSimpleName(), of.getName(), v, next);
                                                return true;
                                            }
                                            of.setDouble(candidate, v);
                                        }
                                    } catch (Throwable ignored3) {}
                                }
                            }
                        }
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] staticMap exception {}", t.toString());
        }
        return false;
    }

    /**
     * 比率 normalized（0～1）を reported に戻す除数を求める。
     * maxHealth、独自 FLOAT スロット、reported / normalized の順に試し、見つからなければ -1。
     */
    private static float findRatioDivisor(LivingEntity target, float normalized, float reported) {
        // 1: エンティティ自身の maxHealth
        float maxHp = target.m_21233_();
        // For example, normalized 0.5, reported 100 and m_21233_() 200 give 0.5 × 200 = 100, a
        // match, so 200 is returned.
        if (maxHp > 0.0F && Math.abs(normalized * maxHp - reported) < Math.max(0.5F, reported * 0.01F)) {
            return maxHp;
        }
        // 2: entityData の DATA_HEALTH 以外の正の FLOAT スロット
        if (itemsByIdField != null && dataItemAccessorField != null && dataItemValueField != null) {
            int healthId = LivingEntity.f_20961_.m_135015_();
            try {
                Iterable<?> items = toIterable(itemsByIdField.get(target.m_20088_()));
                if (items != null) {
                    for (Object item : items) {
                        if (item == null) continue;
                        Object accessorValue = dataItemAccessorField.get(item);
                        if (!(accessorValue instanceof EntityDataAccessor<?> acc)) continue;
                        if (acc.m_135016_() != EntityDataSerializers.f_135029_) continue;
                        if (acc.m_135015_() == healthId) continue;
                        Object val = readRawValue(item);
                        if (!(val instanceof Float f) || f <= 0.0F) continue;
                        // The first custom slot in iteration order whose product with normalized
                        // matches reported becomes the divisor.
                        if (Math.abs(normalized * f - reported) < Math.max(0.5F, reported * 0.01F)) {
                            return f;
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
        // 3: reported / normalized から逆算する
        if (normalized > 0.0F) {
            // Last resort: 0.25 and 80 give 320. Only results strictly between 1 and 100000 are
            // accepted, so normalized 1.0 with reported 1 gives 1, which is rejected and leads to
            // -1.
            float derived = reported / normalized;
            if (derived > 1.0F && derived < 100000.0F) {
                return derived;
            }
        }
        return -1.0F;
    }

    private static boolean healthDropped(LivingEntity target, float before, float amount) {
        // Threshold max(0.5, amount/2). With before 50 and amount 4, the new value must be below
        // 48, and with amount 0.4 it must be below 49.5.
        float after = target.m_21223_();
        return after < before - Math.max(0.5F, amount * 0.5F);
    }

    /**
     * デバッグ用: FLOAT スロットの値と、target から reachable な float/double field（最大 40 行）をログに出す。
     */
    private static void dumpFloatFields(LivingEntity target) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("[esotericVitalU] dump target=").append(target.m_7755_().getString())
                    .append(" reported=").append(target.m_21223_());
            // Lists every f_135029_ slot, f_20961_ included, then logs float and double fields
            // reachable one level from the entity, up to a budget of 40 lines.
            if (itemsByIdField != null) {
                Iterable<?> items = toIterable(itemsByIdField.get(target.m_20088_()));
                if (items != null) {
                    for (Object item : items) {
                        if (item == null) continue;
                        Object accessorValue = dataItemAccessorField.get(item);
                        if (!(accessorValue instanceof EntityDataAccessor<?> acc)) continue;
                        if (acc.m_135016_() != EntityDataSerializers.f_135029_) continue;
                        Object val = readRawValue(item);
                        sb.append(" slot").append(acc.m_135015_()).append("=").append(val);
                    }
                }
            }
            BarrierSpell.LOGGER.info(sb.toString());
            dumpObjectFloatFields(target, 0, new HashSet<>(), 40);
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] dump exception {}", t.toString());
        }
    }

    /**
     * デバッグ用: obj から 3 段までたどり、reported に近い正の数値を持つ位置を hits に集める。
     */
    private static void deepSeek(Object obj, float reported, String path, Set<Object> visited, int depth, List<String> hits, int hitsSoFar) {
        // Stops past depth 3, or once the hit count the caller passed in has reached 8.
        if (obj == null || depth > 3 || hitsSoFar >= 8) return;
        // Strings, booleans and characters end a branch. Numbers are checked as leaves and never
        // descended into.
        if (obj instanceof CharSequence || obj instanceof Boolean || obj instanceof Character) return;
        if (obj instanceof Number n) {
            if (n.floatValue() > 0.0F && Math.abs(n.floatValue() - reported) <= Math.max(0.5F, reported * 0.01F)) {
                hits.add(path + "=" + n.floatValue());
            }
            return;
        }
        if (obj instanceof Enum) return;
        if (!visited.add(obj)) return;
        if (obj instanceof Collection<?> coll) {
            int i = 0;
            int guard = 0;
            for (Object e : coll) {
                // Each collection or map contributes at most 13 entries, because guard lets
                // through the values 0 to 12.
                if (guard++ > 12) break;
                deepSeek(e, reported, path + "[" + i++ + "]", visited, depth + 1, hits, hits.size());
            }
            return;
        }
        if (obj instanceof Map<?, ?> map) {
            int i = 0;
            int guard = 0;
            for (var e : map.entrySet()) {
                if (guard++ > 12) break;
                // Map paths carry both the key and the value text, so a hit shows which entry it
                // came from.
                deepSeek(e.getValue(), reported, path + ".get(" + e.getKey() + "=" + e.getValue() + ")", visited, depth + 1, hits, hits.size());
            }
            return;
        }
        if (obj instanceof Entity) return;
        Class<?> cls = obj.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                // Float fields are checked in place. Every other non-static field value is
                // followed with its path extended by the field name.
                if (f.getType() == float.class || f.getType() == Float.class) {
                    try {
                        f.setAccessible(true);
                        Object v = f.get(obj);
                        if (v instanceof Number nn) {
                            float fv = nn.floatValue();
                            if (fv > 0.0F && Math.abs(fv - reported) <= Math.max(0.5F, reported * 0.01F)) {
                                String line = path + "." + f.getName() + "(" + obj.getClass().getSimpleName() + ")=" + fv;
                                if (!hits.contains(line)) {
                                    hits.add(line + "#" + reported);
                                }
                            }
                        }
                    } catch (Throwable ignored) {}
                } else {
                    Object v;
                    try { f.setAccessible(true); v = f.get(obj); } catch (Throwable ignored) { continue; }
                    if (v == null || v == obj) continue;
                    deepSeek(v, reported, path + "." + f.getName(), visited, depth + 1, hits, hits.size());
                }
            }
        }
    }

    private static void dumpDeepHealth(LivingEntity target, float reported) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("[esotericVitalU] deep-dump target=").append(target.m_7755_().getString());
            List<String> hits = new ArrayList<>();
            deepSeek(target, reported, "target", new HashSet<>(), 0, hits, 0);
            if (hits.isEmpty()) {
                sb.append(" -> no float field equals reported");
            } else {
                for (String h : hits) {
                    // The log line stops growing once it passes 2000 characters, and the remaining
                    // hits are dropped.
                    if (sb.length() > 2000) break;
                    sb.append(' ').append(h);
                }
            }
            BarrierSpell.LOGGER.info(sb.toString());
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] deep-dump exception {}", t.toString());
        }
    }

    private static void dumpObjectFloatFields(Object obj, int depth, Set<Object> visited, int maxLines) {
        // depth > 1 ends recursion, so only the starting object and the objects in its non-JDK,
        // non-Minecraft fields are listed.
        if (obj == null || depth > 1 || maxLines <= 0) return;
        if (obj instanceof CharSequence || obj instanceof Number || obj instanceof Boolean || obj instanceof Enum || obj instanceof Collection || obj instanceof Map || obj.getClass().isPrimitive() || obj.getClass().isArray()) return;
        if (!visited.add(obj)) return;
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    Class<?> type = f.getType();
                    if (type == float.class || type == double.class) {
                        // Float values are widened to double so both field kinds log in the same
                        // form.
                        Object v = (type == float.class) ? (Object) (double) f.getFloat(obj) : Double.valueOf(f.getDouble(obj));
                        BarrierSpell.LOGGER.info("[esotericVitalU] dump-field d={} owner={} field={} type={} value={}",
                                depth, obj.getClass().getSimpleName(), f.getName(), type.getSimpleName(), v);
                        if (--maxLines <= 0) return;
                    } else if (!type.isPrimitive() && !type.isEnum() && !type.getName().startsWith("java.") && !type.getName().startsWith("javax.") && !type.getName().startsWith("net.minecraft") && !type.getName().startsWith("com.mojang")) {
                        Object nested = f.get(obj);
                        if (nested != null) dumpObjectFloatFields(nested, depth + 1, visited, maxLines);
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Remaining ticks for each armed entity. The map is weak-keyed and synchronized, and
     * tickGraciousKills iterates it while holding the map's own lock.
     */
    private static final Map<LivingEntity, Integer> GRACIOUS_PENDING =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Entities already hard-killed on expiry. Membership blocks re-arming and a second hardKill
     * for the same entity.
     */
    private static final Set<LivingEntity> GRACIOUS_EXECUTED =
            Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));
    /**
     * Delay between arming and hardKill, counted in calls to tickGraciousKills.
     */
    private static final int GRACIOUS_TICKS = 100;

    /**
     * 即座に hardKill せず、GRACIOUS_TICKS の猶予を登録する。既に登録済みなら残り tick を保つ。
     * @return 登録できたら true。無効・実行済み・対象外なら false。
     */
    public static boolean requestGraciousKill(LivingEntity target, DamageSource source) {
        if (!BSCommonConfig.ESOTERIC_GRACIOUS_KILL.get()) return false;
        if (target == null || target.m_9236_().f_46443_) return false;
        // Entities that are already m_213877_() or no longer m_6084_() are not armed.
        if (target.m_213877_() || !target.m_6084_()) return false;
        if (GRACIOUS_EXECUTED.contains(target)) return false;
        // Put-then-restore keeps the first countdown. An entry at 37 stays at 37 instead of
        // resetting to 100, though the map briefly holds 100 between the two calls.
        Integer existed = GRACIOUS_PENDING.put(target, GRACIOUS_TICKS);
        if (existed != null) GRACIOUS_PENDING.put(target, existed); // 最初の残り tick を保つ
        BarrierSpell.LOGGER.info("[esotericVitalU] graciousKill armed target={} ticks={} hp={}",
                target.m_7755_().getString(), existed != null ? existed : GRACIOUS_TICKS, target.m_21223_());
        return true;
    }

    /** 猶予中のエントリを 1 tick 進める。HP が 1 を超えたら取り消し、期限切れなら hardKill する。 */
    public static void tickGraciousKills() {
        // Unlocked emptiness check first. Full iteration then holds the synchronized map's lock,
        // which iterating such a map requires.
        if (GRACIOUS_PENDING.isEmpty()) return;
        synchronized (GRACIOUS_PENDING) {
            var it = GRACIOUS_PENDING.entrySet().iterator();
            while (it.hasNext()) {
                var entry = it.next();
                LivingEntity target = entry.getKey();
                // left is computed before the checks but stored only while positive. An entry
                // armed at 100 therefore expires on the 100th call.
                int left = entry.getValue() - 1;
                if (target == null || target.m_213877_() || !target.m_6084_()) {
                    it.remove();
                    continue;
                }
                // HP が 1 を超えていれば回復したとみなして取り消す。
                float hp = 0.0F;
                try { hp = target.m_21223_(); } catch (Throwable ignored) {}
                // Health above 1 cancels the entry. A failed read leaves hp at 0, so the countdown
                // continues.
                if (hp > 1.0F) {
                    it.remove();
                    BarrierSpell.LOGGER.info("[esotericVitalU] graciousKill cancel target={} hp={} (healed/phase)", target.m_7755_().getString(), hp);
                    continue;
                }
                if (left > 0) {
                    entry.setValue(left);
                    continue;
                }
                // 期限切れ: hardKill する。
                it.remove();
                // add returns false for an entity already executed, so hardKill runs at most once
                // per entity while it stays in the weak set.
                if (GRACIOUS_EXECUTED.add(target)) {
                    BarrierSpell.LOGGER.info("[esotericVitalU] graciousKill expire target={} hp={} \u2192 hardKill", target.m_7755_().getString(), hp);
                    // No DamageSource is kept for expiry, so hardKill and its loot call receive
                    // the level's generic source.
                    hardKill(target, target.m_9236_().m_269111_().m_287172_());
                }
            }
        }
    }

    // 設定に従って通常死亡・猶予登録・hardKill のいずれかを行う。
    private static void requestKill(LivingEntity target, DamageSource source) {
        if (target == null || target.m_9236_().f_46443_) return;
        if (target.m_213877_()) return;

        // With force-kill off, only a target that is already m_21224_() or at zero health goes
        // through dieNormally, and every other call does nothing.
        if (!BSCommonConfig.ESOTERIC_FORCE_KILL_ENABLED.get()) {
            if (target.m_21224_() || target.m_21223_() <= 0.0F) {
                dieNormally(target, source);
            }
            return;
        }

        // With ON_ZERO_HARD_KILL off, the force-kill threshold has to be met. With it on, every
        // call continues to the grace or hard-kill step.
        if (!BSCommonConfig.ESOTERIC_FORCE_KILL_ON_ZERO_HARD_KILL.get() && !isBelowForceKillThreshold(target)) {
            return;
        }
        // 猶予を登録できればそちらに任せる。
        if (requestGraciousKill(target, source)) return;
        // Reached when grace is disabled, already executed for this target, or refused because the
        // target is removed or not m_6084_().
        hardKill(target, source);
    }

    /** HP が 0 になった対象の終了処理を requestKill に任せる。 */
    public static void finishZeroHealth(LivingEntity target, DamageSource source) {
        requestKill(target, source);
    }

    /**
     * 通常の死亡処理を呼ぶ。source が null ならワールドの汎用ダメージソースを使う。
     */
    private static void dieNormally(LivingEntity target, DamageSource source) {
        try {
            DamageSource killSource = source != null ? source
                    : target.m_9236_().m_269111_().m_287172_();
            // m_6667_ is called directly with the chosen source. Any exception is logged and
            // swallowed.
            target.m_6667_(killSource);
            BarrierSpell.LOGGER.info("[esotericVitalU] dieNormally target={} dead={} removed={}",
                    target.m_7755_().getString(), target.m_21224_(), target.m_213877_());
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] dieNormally exception target={} {}",
                    target.m_7755_().getString(), t.toString());
        }
    }

    private static boolean isBelowForceKillThreshold(LivingEntity target) {
        // With the threshold disabled, every target counts as below it.
        if (!BSCommonConfig.ESOTERIC_FORCE_KILL_THRESHOLD_ENABLED.get()) {
            return true;
        }
        float health = 0.0F;
        try {
            health = target.m_21223_();
        } catch (Throwable ignored) {
        }
        // Zero or negative health, or a failed read, counts as below the threshold.
        if (health <= 0.0F) {
            return true;
        }
        try {
            if (BSCommonConfig.ESOTERIC_FORCE_KILL_THRESHOLD_PERCENTAGE_MODE.get()) {
                // max is at least 1. Health 30 of 200 gives 0.15, which is compared directly with
                // the configured percentage, so that setting is read on a 0 to 1 scale.
                float max = Math.max(1.0F, target.m_21233_());
                return (health / max) <= BSCommonConfig.ESOTERIC_FORCE_KILL_THRESHOLD_PERCENTAGE.get().floatValue();
            }
            return health <= BSCommonConfig.ESOTERIC_FORCE_KILL_THRESHOLD_FIXED.get().floatValue();
        } catch (Throwable ignored) {
            // A failed config read also counts as below, so forced killing continues.
            return true;
        }
    }

    /** 対象が猶予中かどうか。 */
    public static boolean isGracePeriodActive(LivingEntity target) {
        return target != null && GRACIOUS_PENDING.containsKey(target);
    }

    /** true の boolean スロットを false に、0 < 値 < 2000 の int スロットを 0 にする。@return true if anything changed. */
    private static boolean skipFinalCutscene(LivingEntity target) {
        try {
            // Uses itemsByIdField and dataItemAccessorField without a null check. hardKill calls
            // ensureReady before it reaches this point.
            Object map = itemsByIdField.get(target.m_20088_());
            Iterable<?> items = toIterable(map);
            if (items == null) {
                BarrierSpell.LOGGER.info("[esotericVitalU] skip: no items map for {}", target.m_7755_().getString());
                return false;
            }
            // True only for health strictly between 0 and 1. It changes what is logged, not what
            // is written.
            boolean cutsceneActive = target.m_21223_() < 1.0F && target.m_21223_() > 0.0F;
            BarrierSpell.LOGGER.info("[esotericVitalU] skip: name={} getHealth={} active={}",
                    target.m_7755_().getString(), target.m_21223_(), cutsceneActive);
            boolean changed = false;
            for (Object item : items) {
                if (item == null) continue;
                Object accessorValue = dataItemAccessorField.get(item);
                if (!(accessorValue instanceof EntityDataAccessor<?> acc)) {
                    continue;
                }
                Object val = readRawValue(item);
                // Every true Boolean slot is set to false and marked dirty, in both branches.
                if (val instanceof Boolean b && b) {
                    writeRawValue(item, false);
                    if (cutsceneActive) {
                        setDirtyItem(item);
                        float h = target.m_21223_();
                        BarrierSpell.LOGGER.info("[esotericVitalU] skip: bool slot id={} true->false h={}", acc.m_135015_(), h);
                    } else {
                        boolean d = setDirtyItem(item);
                        BarrierSpell.LOGGER.info("[esotericVitalU] skip: bool slot id={} true->false dirty={}", acc.m_135015_(), d);
                    }
                    changed = true;
                } else if (val instanceof Integer i && i > 0 && i < 2000) {
                    writeRawValue(item, 0);
                    setDirtyItem(item);
                    BarrierSpell.LOGGER.info("[esotericVitalU] skip: int slot id={} {}->0", acc.m_135015_(), i);
                    changed = true;
                }
            }
            return changed;
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] skip exception {}", t.toString());
            return false;
        }
    }

    private static Object readRawValue(Object item) throws Throwable {
        // The Field is tried first. Unsafe is used only without it, and since the offset is
        // computed from that Field, the Field is normally present whenever an offset exists.
        if (dataItemValueField != null) return dataItemValueField.get(item);
        if (unsafe != null && dataItemValueOffset >= 0) return unsafe.getObject(item, dataItemValueOffset);
        return null;
    }

    private static boolean writeRawValue(Object item, Object value) {
        try {
            // Prefers Unsafe over the Field, the reverse of readRawValue. It returns false only
            // when neither route exists or the write throws.
            if (unsafe != null && dataItemValueOffset >= 0) {
                unsafe.putObject(item, dataItemValueOffset, value);
                return true;
            }
            if (dataItemValueField != null) {
                dataItemValueField.set(item, value);
                return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    private static boolean setDirtyItem(Object item) {
        // False when no setDirty was found or the call throws. Callers mostly ignore the result.
        try {
            if (dataItemSetDirty == null) return false;
            dataItemSetDirty.invoke(item);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** DATA_HEALTH スロットの値を直接読む。読めなければ 0。 */
    public static float readHealthSlot(SynchedEntityData data) {
        try {
            // Reads through the data object with f_20961_. A non-Number or a failure gives 0,
            // which apply never treats as the health slot.
            Object v = data.m_135370_(LivingEntity.f_20961_);
            return v instanceof Number n ? n.floatValue() : 0.0F;
        } catch (Throwable t) {
            return 0.0F;
        }
    }

    public static boolean writeAccessor(SynchedEntityData data, EntityDataAccessor<Float> accessor, float value) {
        ensureReady(data);
        // dataItemValueField is not required here, because writeValue can store through Unsafe
        // alone.
        if (itemsByIdField == null || dataItemAccessorField == null || accessor == null) {
            return false;
        }

        try {
            Iterable<?> items = toIterable(itemsByIdField.get(data));
            BarrierSpell.LOGGER.info("[esotericVitalU] write target accessorId={} items={}",
                accessor.m_135015_(), items == null ? "null" : items instanceof Collection<?> c ? "" + c.size() : "iterable");
            if (items == null) {
                return false;
            }

            int id = accessor.m_135015_();
            for (Object item : items) {
                if (item == null) continue;
                Object candidate = dataItemAccessorField.get(item);
                if (!(candidate instanceof EntityDataAccessor<?> dataAccessor)) {
                    continue;
                }
                // The first item whose accessor id equals the requested id is written. A missing
                // id gives false and a log line.
                if (dataAccessor.m_135015_() == id) {
                    boolean ok = writeValue(item, value);
                    BarrierSpell.LOGGER.info("[esotericVitalU] matched id={} ok={}", id, ok);
                    return ok;
                }
            }
            BarrierSpell.LOGGER.info("[esotericVitalU] no item matched id={}", id);
            return false;
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] exception id={} msg={}", accessor == null ? -1 : accessor.m_135015_(), t.toString());
            return false;
        }
    }

    public static float readAccessor(SynchedEntityData data, EntityDataAccessor<Float> accessor, float fallback) {
        ensureReady(data);
        // Reads the raw DataItem value, not the data object's getter. fallback is returned when
        // not ready, when no item matches, when the value is not a Number, or when reflection
        // fails.
        if (itemsByIdField == null || dataItemAccessorField == null || dataItemValueField == null || accessor == null) {
            return fallback;
        }

        try {
            Iterable<?> items = toIterable(itemsByIdField.get(data));
            if (items == null) {
                return fallback;
            }

            int id = accessor.m_135015_();
            for (Object item : items) {
                if (item == null) continue;
                Object candidate = dataItemAccessorField.get(item);
                if (!(candidate instanceof EntityDataAccessor<?> dataAccessor)) {
                    continue;
                }
                if (dataAccessor.m_135015_() == id) {
                    Object value = dataItemValueField.get(item);
                    return value instanceof Number number ? number.floatValue() : fallback;
                }
            }
            return fallback;
        } catch (Throwable t) {
            return fallback;
        }
    }

    /** 負の値を持つ FLOAT スロットを 0 に戻す。戻した数を返す。 */
    public static int clearNegativeFloatSlots(LivingEntity target) {
        ensureReady(target.m_20088_());
        if (itemsByIdField == null || dataItemAccessorField == null || dataItemValueField == null) {
            return 0;
        }
        try {
            Iterable<?> items = toIterable(itemsByIdField.get(target.m_20088_()));
            if (items == null) {
                return 0;
            }
            int cleared = 0;
            for (Object item : items) {
                if (item == null) continue;
                Object accessorValue = dataItemAccessorField.get(item);
                if (!(accessorValue instanceof EntityDataAccessor<?> acc)) {
                    continue;
                }
                // Every f_135029_ slot, f_20961_ included, is checked. Each negative Float becomes
                // 0.0 and is marked dirty, so slots -3, 5 and -0.5 give a count of 2.
                if (acc.m_135016_() != EntityDataSerializers.f_135029_) continue;
                Object val = readRawValue(item);
                if (val instanceof Float f && f < 0.0F) {
                    writeRawValue(item, 0.0F);
                    setDirtyItem(item);
                    cleared++;
                }
            }
            return cleared;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static boolean forceKill(LivingEntity target, DamageSource source) {
        if (target == null || target.m_9236_().f_46443_) return false;
        // Calls hardKill directly, with no grace period and no config checks, then logs the
        // resulting state.
        boolean changed = hardKill(target, source);
        BarrierSpell.LOGGER.info("[esotericVitalU] forceKill target={} changed={} dead={} removed={}",
                target.m_7755_().getString(), changed, target.m_21224_(), target.m_213877_());
        return changed;
    }

    public static boolean hardKill(LivingEntity target, DamageSource source) {
        if (target == null || target.m_9236_().f_46443_) return false;
        ensureReady(target.m_20088_());
        boolean changed = false;
        try {
            // Order: counters cleared, FLOAT slots zeroed, dead flag set, then m_6074_ if the
            // target is still m_6084_(). The removal branch runs only if the target is still not
            // removed after that.
            clearInvulnerability(target);
            changed |= zeroHealthFloatSlots(target);
            markDead(target);
            if (!target.m_213877_() && target.m_6084_()) {
                try { target.m_6074_(); } catch (Throwable ignored) {}
            }
            if (!target.m_213877_()) {
                // Cutscene-slot clearing runs only with ESOTERIC_GRACIOUS_KILL on. Loot is dropped
                // before removal because the entity is removed right after.
                if (BSCommonConfig.ESOTERIC_GRACIOUS_KILL.get()) changed |= skipFinalCutscene(target);
                // kill 後も残っている場合はドロップを出してから除去する。
                dropDeathLoot(target, source);
                // Removed with the KILLED reason. changed becomes true whenever this branch runs,
                // even if nothing earlier changed.
                target.m_142687_(Entity.RemovalReason.KILLED);
                changed = true;
            }
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] hardKill exception {}", t.toString());
        }

        BarrierSpell.LOGGER.info("[esotericVitalU] hardKill target={} changed={} dead={} removed={}",
                target.m_7755_().getString(), changed, target.m_21224_(), target.m_213877_());
        return changed;
    }

    private static boolean zeroHealthFloatSlots(LivingEntity target) {
        if (itemsByIdField == null || dataItemAccessorField == null || dataItemValueField == null) {
            return false;
        }
        boolean changed = false;
        try {
            Iterable<?> items = toIterable(itemsByIdField.get(target.m_20088_()));
            if (items == null) {
                return false;
            }
            for (Object item : items) {
                if (item == null) continue;
                Object accessorValue = dataItemAccessorField.get(item);
                if (!(accessorValue instanceof EntityDataAccessor<?> acc)) {
                    continue;
                }
                if (acc.m_135016_() != EntityDataSerializers.f_135029_) continue;
                Object val = readRawValue(item);
                // DATA_HEALTH を含め、0 でない FLOAT スロットをすべて 0 にする。
                if (val instanceof Float f && f != 0.0F) {
                    writeRawValue(item, 0.0F);
                    setDirtyItem(item);
                    changed = true;
                }
            }
            return changed;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void markDead(LivingEntity target) {
        try {
            if (deadField == null) {
                // Resolved once: first LivingEntity's named field, otherwise the first non-static
                // boolean with dead in its name along the first target's class chain. Later
                // targets reuse that choice.
                deadField = findFieldUpHierarchy(LivingEntity.class, "dead", "f_20890_");
                if (deadField == null) {
                    // 見つからなければ名前に dead を含む boolean field を探す。
                    for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                        for (Field f : c.getDeclaredFields()) {
                            if (Modifier.isStatic(f.getModifiers())) continue;
                            if (f.getType() != boolean.class) continue;
                            String n = f.getName();
                            if (n.toLowerCase().contains("dead")) {
                                f.setAccessible(true);
                                deadField = f;
                                break;
                            }
                        }
                        if (deadField != null) break;
                    }
                }
            }
            if (deadField != null) {
                deadField.setAccessible(true);
                deadField.setBoolean(target, true);
                BarrierSpell.LOGGER.info("[esotericVitalU] markDead ok field={} target={}",
                        deadField.getName(), target.m_7755_().getString());
            }
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] markDead exception {}", t.toString());
        }
    }

    private static void clearInvulnerability(LivingEntity target) {
        try {
            // The three counters are zeroed. The two named fields are looked up on every call, and
            // a missing one is skipped.
            target.f_19802_ = 0;
            Field ht = findFieldUpHierarchy(LivingEntity.class, "hurtTime", "f_20916_");
            if (ht != null) { ht.setAccessible(true); ht.setInt(target, 0); }
            Field hd = findFieldUpHierarchy(LivingEntity.class, "hurtDuration", "f_20917_");
            if (hd != null) { hd.setAccessible(true); hd.setInt(target, 0); }
        } catch (Throwable ignored) {}
    }

    /** dropAllDeathLoot を対象ごとに 1 回だけ反射で呼ぶ。例外は無視する。 */
    private static void dropDeathLoot(LivingEntity target, DamageSource source) {
        // The entity is recorded before the attempt, so a failed or missing loot call is never
        // retried for that entity.
        if (!LOOTED_ENTITIES.add(target)) return;
        try {
            if (dropAllDeathLootMethod == null) {
                dropAllDeathLootMethod = findMethodUpHierarchy(LivingEntity.class, "dropAllDeathLoot", "m_6668_");
            }
            if (dropAllDeathLootMethod != null) {
                try { dropAllDeathLootMethod.invoke(target, source); }
                catch (InvocationTargetException ite) {
                    // Unwraps the invoked method's own exception, which the outer catch then
                    // discards along with everything else.
                    throw ite.getCause() == null ? ite : ite.getCause();
                }
            }
        } catch (Throwable ignored) {}
    }

    private static void ensureReady(Object source) {
        // Double-checked locking on the class object. The first caller's object supplies the data
        // class used to resolve the fields.
        if (initialized) {
            return;
        }
        synchronized (UnsafeHealthDamage.class) {
            if (initialized) {
                return;
            }
            initialized = initialize(source);
        }
    }

    private static boolean initialize(Object source) {
        try {
            // Unsafe is fetched on every initialize attempt, and a null result only disables the
            // offset route.
            unsafe = getUnsafe();

            SynchedEntityData data;
            // Accepts a SynchedEntityData directly, or an Entity whose data field is read by name.
            // Anything else fails initialization.
            if (source instanceof SynchedEntityData synced) {
                data = synced;
            } else {
                Entity entity = source instanceof Entity e ? e : null;
                if (entity == null) {
                    return false;
                }

                // entityData はフィールドから直接取る。
                Field f = findFieldOnType(Entity.class, "entityData", "f_19804_");
                if (f == null) return false;
                Object v = f.get(entity);
                if (!(v instanceof SynchedEntityData d)) {
                    BarrierSpell.LOGGER.info("[esotericVitalU] init fail: entityData field returned {} not SynchedEntityData",
                            v == null ? "null" : v.getClass());
                    return false;
                }
                data = d;
            }

            // itemsById は名前で探し、なければ型から探す。
            itemsByIdField = findFieldUpHierarchy(data.getClass(), "itemsById", "f_36124_", "f_135345_");
            if (itemsByIdField == null) {
                itemsByIdField = findItemsByIdByType(SynchedEntityData.class);
            }
            if (itemsByIdField == null) {
                itemsByIdField = findItemsByIdByType(data.getClass());
            }
            if (itemsByIdField == null) {
                BarrierSpell.LOGGER.info("[esotericVitalU] init fail: itemsByIdField null on {}", data.getClass());
                return false;
            }
            Class<?> dataItemClass = null;
            // DataItem is found as a nested class of SynchedEntityData by its simple name.
            for (Class<?> inner : SynchedEntityData.class.getDeclaredClasses()) {
                if ("DataItem".equals(inner.getSimpleName())) {
                    dataItemClass = inner;
                    break;
                }
            }
            if (dataItemClass == null) {
                BarrierSpell.LOGGER.info("[esotericVitalU] init fail: DataItem class not found");
                return false;
            }

            // The first non-static Object-typed field becomes the value field and the first
            // EntityDataAccessor-typed field the accessor field. Fields already set by an earlier
            // failed attempt are kept.
            for (Field field : dataItemClass.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getType() == Object.class && dataItemValueField == null) {
                    dataItemValueField = field;
                    if (unsafe != null) {
                        dataItemValueOffset = unsafe.objectFieldOffset(field);
                    }
                } else if (EntityDataAccessor.class.isAssignableFrom(field.getType()) && dataItemAccessorField == null) {
                    dataItemAccessorField = field;
                }
            }

            dataItemSetDirty = findMethod(dataItemClass, "setDirty");
            BarrierSpell.LOGGER.info("[esotericVitalU] init ok itemsByIdField={} valueField={} accessorField={} setDirty={}",
                    itemsByIdField != null, dataItemValueField != null, dataItemAccessorField != null, dataItemSetDirty != null);
            // Success needs both DataItem fields. setDirty and Unsafe are optional, and
            // itemsByIdField was already checked above.
            return dataItemAccessorField != null && dataItemValueField != null;
        } catch (Throwable t) {
            BarrierSpell.LOGGER.info("[esotericVitalU] init exception {}", t.toString());
            return false;
        }
    }

    private static Field findFieldOnType(Class<?> type, String... names) {
        // Only fields declared on type itself are considered, and the first listed name that
        // exists wins.
        for (String name : names) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static Field findItemsByIdByType(Class<?> type) {
        Class<?> int2obj = null;
        try { int2obj = Class.forName("it.unimi.dsi.fastutil.ints.Int2ObjectMap"); } catch (Throwable ignored) {}
        // Picks the first non-static field that is an Int2ObjectMap, or whose type name ends in
        // Map and whose lower-case field name contains item or data.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                String tn = field.getType().getName();
                boolean typeMatches = "it.unimi.dsi.fastutil.ints.Int2ObjectMap".equals(tn)
                        || (int2obj != null && int2obj.isAssignableFrom(field.getType()));
                if (!typeMatches && field.getType().getName().endsWith("Map")) {
                    String n = field.getName().toLowerCase();
                    if (n.contains("item") || n.contains("itemlist") || n.contains("data")) {
                        typeMatches = true;
                    }
                }
                if (typeMatches) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static boolean writeValue(Object item, float value) {
        try {
            // Same storage preference as writeRawValue. It also calls setDirty itself and returns
            // false when neither route exists.
            if (unsafe != null && dataItemValueOffset >= 0) {
                unsafe.putObject(item, dataItemValueOffset, value);
            } else if (dataItemValueField != null) {
                dataItemValueField.set(item, value);
            } else {
                return false;
            }
            if (dataItemSetDirty != null) {
                dataItemSetDirty.invoke(item);
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Iterable<?> toIterable(Object values) {
        // Handles Iterable, Map (through its values view), null, and any other object with a
        // public no-arg values() that returns an Iterable.
        if (values instanceof Iterable<?> iterable) {
            return iterable;
        }
        if (values instanceof Map<?, ?> map) {
            return map.values();
        }
        if (values == null) {
            return null;
        }

        try {
            Method method = values.getClass().getMethod("values");
            Object result = method.invoke(values);
            return result instanceof Iterable<?> iterable ? iterable : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Field findFieldUpHierarchy(Class<?> type, String... names) {
        // Every listed name is tried on a class before moving to its superclass, so a subclass
        // field with any of the names wins.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (String name : names) {
                try {
                    Field field = current.getDeclaredField(name);
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException ignored) {
                }
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> type, String name) {
        // Looks only at a no-arg method declared on type itself, and returns null when there is
        // none.
        try {
            Method method = type.getDeclaredMethod(name);
            method.setAccessible(true);
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Method findMethodUpHierarchy(Class<?> type, String... names) {
        // Only methods taking exactly one DamageSource parameter match.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (String name : names) {
                try {
                    Method m = c.getDeclaredMethod(name, DamageSource.class);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException ignored) {
                }
            }
        }
        return null;
    }

    private static sun.misc.Unsafe getUnsafe() {
        // Reads the static theUnsafe field. Any failure gives null, which sends raw access through
        // the Field instead.
        try {
            Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (sun.misc.Unsafe) field.get(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * デバッグ用: target から 6 段までの object graph をたどり、reported に近い float/int/double field を
     * 1 だけ書き換えて getHealth が下がるかを試し（その後元に戻す）、結果をログに出す。
     */
    private static void locateHealthSourceProbe(LivingEntity target, float reported) {
        // tol is max(1, 1% of reported), wider than the 0.5 floor used elsewhere, because this
        // probe changes values by a whole unit.
        float tol = Math.max(1.0F, reported * 0.01F);
        Set<Object> visited = new HashSet<>();
        List<String> hits = new ArrayList<>();       // getHealth が実際に下がったもの
        List<String> candidates = new ArrayList<>(); // 値は一致したが効果がない、または書き込みに失敗したもの
        ArrayDeque<Object[]> stack = new ArrayDeque<>();
        // Work items are {object, path, unused slot, depth}. poll takes from the head, so the walk
        // is breadth-first.
        stack.add(new Object[]{target, null, null, 0});
        while (!stack.isEmpty()) {
            Object[] pair = stack.poll();
            Object obj = pair[0];
            String path = (String) pair[1];
            int depth = (int) pair[3];
            if (obj == null || depth > 6) continue;
            if (!visited.add(obj)) continue;
            Class<?> cls = obj.getClass();
            // For containers, fields are always queued regardless of depth. The depth > 6 check at
            // dequeue still bounds the walk.
            boolean isContainerish = (obj instanceof Iterable) || (obj instanceof Map) || obj.getClass().isArray();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                Field[] fields;
                try { fields = c.getDeclaredFields(); } catch (Throwable ignored) { continue; }
                for (Field f : fields) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    try {
                        f.setAccessible(true);
                        Class<?> type = f.getType();
                        String childPath = (path == null ? "" : path + ".") + cls.getSimpleName() + "." + f.getName();
                        // Positive float, int or double fields within tol of reported are lowered
                        // by 1 and m_21223_() is read again. A drop of more than 0.4 confirms the
                        // field.
                        if (type == float.class || type == int.class || type == double.class) {
                            double raw = type == float.class ? f.getFloat(obj) : type == int.class ? f.getInt(obj) : f.getDouble(obj);
                            if (raw > 0 && Math.abs(raw - reported) <= tol) {
                                float ghBefore = target.m_21223_();
                                Object probe;
                                try {
                                    if (type == float.class) { f.setFloat(obj, (float)raw - 1f); probe = target.m_21223_(); }
                                    else if (type == int.class) { f.setInt(obj, (int)raw - 1); probe = target.m_21223_(); }
                                    else { f.setDouble(obj, raw - 1); probe = target.m_21223_(); }
                                } catch (Throwable ignored) { probe = -1; }
                                // A failed write sets probe to -1, which is not a Float, so
                                // ghAfter becomes -1 and the line is marked write-err.
                                float ghAfter = probe instanceof Float fa ? fa : -1f;
                                String line = childPath + " raw=" + raw + (ghAfter >= 0 ? " getHealth " + ghBefore + "->" + ghAfter : " write-err");
                                if (ghAfter >= 0 && ghAfter < ghBefore - 0.4f) {
                                    hits.add(line);
                                } else {
                                    candidates.add(line + (ghAfter >= 0 ? " (NO-effect)" : ""));
                                }
                                // The original value is always written back, whatever the probe
                                // showed.
                                try {
                                    if (type == float.class) f.setFloat(obj, (float)raw);
                                    else if (type == int.class) f.setInt(obj, (int)raw);
                                    else f.setDouble(obj, raw);
                                } catch (Throwable ignored) {}
                            }
                        }
                        if (type.isPrimitive() || type.isEnum() || obj instanceof CharSequence) continue;
                        Object child;
                        try { child = f.get(obj); } catch (Throwable ignored) { continue; }
                        if (child == null || child == obj) continue;
                        // Children are queued with depth + 1, and the path records the owning
                        // class and field name.
                        if (isContainerish || depth < 6) stack.add(new Object[]{child, childPath, null, depth + 1});
                    } catch (Throwable ignored) {}
                }
            }
        }
        BarrierSpell.LOGGER.info("[esotericVitalU] locateProbe target={} reported={} confirmed={} candidatesTotal={}",
                target.m_7755_().getString(), reported, hits.size(), candidates.size());
        for (String h : hits) BarrierSpell.LOGGER.info("[esotericVitalU]   PROBE-CONFIRMED {}", h);
        int shown = 0;
        for (String c : candidates) {
            // At most 30 candidates are listed, followed by a count of the rest. Confirmed hits
            // are all listed before them.
            if (shown >= 30) { BarrierSpell.LOGGER.info("[esotericVitalU]   ... and {} more", candidates.size() - shown); break; }
            BarrierSpell.LOGGER.info("[esotericVitalU]   PROBE-CANDIDATE {}", c);
            shown++;
        }

    }
}
