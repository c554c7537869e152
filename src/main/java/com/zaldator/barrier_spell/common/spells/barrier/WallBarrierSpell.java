/*
 * Defines a long-cast barrier spell that, on completion, spawns a BarrierEntity centred on the
 * caster. Its radius, duration and colour come from the spell level and from tunable values. The
 * constructor registers every tunable under one shared key. The getters and cast methods read
 * those values back with the compiled constants passed again as defaults. During pre-cast a
 * targeted-area ring of the same radius is stored in the caster's magic data. The public static
 * getters expose damage, knockback, hit cooldown and projectile-drop tuning to callers outside
 * this class.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.spells.TargetAreaCastData;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

@AutoSpellConfig
public class WallBarrierSpell extends AbstractBarrierSpell {
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", "wall_barrier");
    private static final int DEFAULT_MAX_LEVEL = 10;
    private static final int BASE_MANA = 15;
    private static final int MANA_PER_LEVEL = 5;
    private static final int CAST_TIME_TICKS = 40;
    private static final int COOLDOWN_SECONDS = 25;
    private static final int DURATION_BASE_SECONDS = 10;
    private static final int DURATION_PER_LEVEL = 5;
    private static final float BASE_RADIUS = 5f;
    private static final float RADIUS_PER_LEVEL = 0.5f;
    private static final float BASE_DAMAGE = 4f;
    private static final float DAMAGE_PER_LEVEL = 0.5f;
    private static final float BASE_KNOCKBACK = 0.05f;
    private static final float KNOCKBACK_PER_LEVEL = 0.005f;
    /**
     * Colour in 0xRRGGBB layout. It is passed as is to BarrierEntity, while the pre-cast ring gets
     * it after conversion through packColor.
     */
    private static final int BARRIER_COLOR = 0xEF_00_00;
    private static final String SPELL_KEY = "wall_barrier";
    /**
     * Default for the per-entity hit cooldown. Callers should read getDamageCooldownTicks, which
     * applies the configured value and a lower bound.
     */
    public static final int DAMAGE_COOLDOWN_TICKS = 30;

    public static float getBaseKnockback() {
        return dataFloat(SPELL_KEY, "baseKnockback", BASE_KNOCKBACK);
    }

    public static float getKnockbackPerLevel() {
        return dataFloat(SPELL_KEY, "knockbackPerLevel", KNOCKBACK_PER_LEVEL);
    }

    public static float getBaseDamage() {
        return dataFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE);
    }

    public static float getDamagePerLevel() {
        return dataFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL);
    }

    public static int getDamageCooldownTicks() {
        // Clamped to at least 1, so a configured 0 or negative value still yields a cooldown of 1
        // tick.
        return Math.max(1, dataInt(SPELL_KEY, "damageCooldownTicks", DAMAGE_COOLDOWN_TICKS));
    }

    public static boolean isProjectileDropEnabled() {
        // The switch is stored as a float, so it is read against a 0.5 threshold. A value of 1
        // enables it, 0 disables it, and 0.4 counts as off.
        return dataFloat(SPELL_KEY, "projectileDropEnabled", 1f) >= 0.5f;
    }

    public static float getProjectileDropBasePercent() {
        return dataFloat(SPELL_KEY, "projectileDropBasePercent", 0.3f);
    }

    public static float getProjectileDropPercentPerLevel() {
        return dataFloat(SPELL_KEY, "projectileDropPercentPerLevel", 0.05f);
    }

    public static float getProjectileDropMaxPercent() {
        return dataFloat(SPELL_KEY, "projectileDropMaxPercent", 0.75f);
    }

    public static float getProjectileDropForceCapPercent() {
        return dataFloat(SPELL_KEY, "projectileDropForceCapPercent", 2f);
    }

    /**
     * Grows linearly from level 1 and is clamped to the range from 0 to the configured maximum.
     * With the defaults, level 1 gives 0.3 and level 5 gives 0.3 + 4 * 0.05 = 0.5. Level 10 gives
     * 0.75, which equals the cap. Levels at or below 1 yield the base value because the level term
     * is floored at 0.
     */
    public static float getProjectileDropLevelPercent(int spellLevel) {
        float raw = getProjectileDropBasePercent()
                + Math.max(0, spellLevel - 1) * getProjectileDropPercentPerLevel();
        return Math.max(0f, Math.min(raw, getProjectileDropMaxPercent()));
    }

    /**
     * Built once per instance and returned by getDefaultConfig. It carries the rarity, school,
     * maximum level and cooldown.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();

    /**
     * Each registerData name must match the string later passed to dataFloat or dataInt with the
     * same key. Otherwise the getters keep returning their compiled defaults instead of the
     * registered entry.
     */
    public WallBarrierSpell() {
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.baseManaCost = BASE_MANA;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        registerData(
                SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS,
                "[结界·阻壁] 吟唱时间，单位为 tick。"
        );
        registerData(
                SPELL_KEY, "baseDurationSeconds", DURATION_BASE_SECONDS,
                "[结界·阻壁] 1 级结界基础持续时间，单位为秒。"
        );
        registerData(
                SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL,
                "[结界·阻壁] 2 级起每级增加的结界持续时间，单位为秒。"
        );
        registerData(
                SPELL_KEY, "baseRadius", BASE_RADIUS,
                "[结界·阻壁] 1 级结界基础半径，单位为格。"
        );
        registerData(
                SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL,
                "[结界·阻壁] 2 级起每级增加的结界半径，单位为格。"
        );
        registerData(
                SPELL_KEY, "baseDamage", BASE_DAMAGE,
                "[结界·阻壁] 1 级每次碰撞的基础伤害。"
        );
        registerData(
                SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL,
                "[结界·阻壁] 2 级起每级增加的碰撞伤害。"
        );
        registerData(
                SPELL_KEY, "baseKnockback", BASE_KNOCKBACK,
                "[结界·阻壁] 1 级基础击退强度。"
        );
        registerData(
                SPELL_KEY, "knockbackPerLevel", KNOCKBACK_PER_LEVEL,
                "[结界·阻壁] 2 级起每级增加的击退强度。"
        );
        registerData(
                SPELL_KEY, "damageCooldownTicks", DAMAGE_COOLDOWN_TICKS,
                "[结界·障壁] 同一实体再次受到结界伤害前的内置冷却，单位为 tick。"
        );
        // Registered as the float 1f because isProjectileDropEnabled reads it through dataFloat
        // and compares it against 0.5.
        registerData(
                SPELL_KEY, "projectileDropEnabled", 1f,
                "[结界·障壁] 弹射物排斥开关：1=开启，0=关闭。开启后，非施法者/施法者随从/魔法随从发射的弹射物进入结界会被施加向下的速度坠地。"
        );
        registerData(
                SPELL_KEY, "projectileDropBasePercent", 0.3,
                "[结界·障壁] 弹射物向下力度：1 级的基础比例 0.30，即无下限向下分量的 30%。"
        );
        registerData(
                SPELL_KEY, "projectileDropPercentPerLevel", 0.05,
                "[结界·障壁] 弹射物向下力度：2 级起每级增加 0.05，即每级 +5%。"
        );
        registerData(
                SPELL_KEY, "projectileDropMaxPercent", 0.75,
                "[结界·障壁] 弹射物向下力度：等级比例上限 0.75，即至多无下限的 75%。"
        );
        registerData(
                SPELL_KEY, "projectileDropForceCapPercent", 2.0,
                "[结界·障壁] 弹射物向下力度：等级比例经法强增幅后，相对无下限的总力度上限 2.00，即至多 200%。"
        );
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    /**
     * Ignores spellLevel, so every level charges for the same configured number of ticks. The
     * default of 40 ticks is two seconds at 20 ticks per second.
     */
    @Override
    public int getCastTime(int spellLevel) {
        return dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    @Override
    public void onServerPreCast(Level level, int spellLevel, LivingEntity entity, @Nullable MagicData playerMagicData) {
        super.onServerPreCast(level, spellLevel, entity, playerMagicData);
        // Without magic data there is nowhere to store the preview, so no ring is created for such
        // casters.
        if (playerMagicData == null) {
            return;
        }
        // Uses the same radius function as onCast, so the preview ring matches the barrier that
        // will spawn.
        float radius = getUnscaledRadius(spellLevel);
        TargetedAreaEntity ring = TargetedAreaEntity.createTargetAreaEntity(level,
                entity.m_20182_(), radius, packColor(BARRIER_COLOR), entity);
        // The caster's position and the ring are stored together as the additional cast data for
        // the rest of the cast.
        playerMagicData.setAdditionalCastData(new TargetAreaCastData(entity.m_20182_(), ring));
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Runs before the new barrier is created, so the caster's existing barrier under this key
        // is handled before the replacement enters the world.
        BarrierSpellHelper.replaceOwnedBarrier(level, entity, SPELL_KEY);
        float radius = getUnscaledRadius(spellLevel);
        // Duration is scaled by the school and the caster, starting from the level-based base and
        // per-level seconds.
        int durationTicks = BSSpellUtils.getScaledBarrierDurationTicks(
                getSchoolType(),
                spellLevel,
                entity,
                dataFloat(SPELL_KEY, "baseDurationSeconds", DURATION_BASE_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL)
        );
        BarrierEntity barrier = new BarrierEntity(level, entity, SPELL_KEY, spellLevel, radius, BARRIER_COLOR, durationTicks);
        barrier.m_6593_(Component.m_237115_("spell.esoteric_spell.wall_barrier"));
        // The flag is set before the entity is added to the level, so it is in place from the
        // first tick.
        barrier.m_20340_(false);
        level.m_7967_(barrier);
        // Only players record the mana cost and cast time in CannonMagicState; other living
        // casters skip this step.
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player,
                    this.getManaCost(spellLevel), getCastTime(spellLevel));
        }
        // The superclass cast handling runs last, after the barrier is already in the world.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        float radius = getUnscaledRadius(spellLevel);
        // Computes the displayed damage from the same data values that getBaseDamage and
        // getDamagePerLevel read. It is then scaled once more for display by scaleSpellDamage.
        float damage = BSSpellUtils.getScaledBarrierValue(
                this,
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseDamage", BASE_DAMAGE),
                dataFloat(SPELL_KEY, "damagePerLevel", DAMAGE_PER_LEVEL)
        );
        // Converts the scaled tick count into seconds for display; for example, 300 ticks shows as
        // 15.0.
        float duration = BSSpellUtils.getScaledBarrierDurationTicks(
                getSchoolType(),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseDurationSeconds", DURATION_BASE_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", DURATION_PER_LEVEL)
        ) / 20.0f;
        // The drop fraction is shown as a rounded whole percentage. With the defaults, level 5
        // gives 0.5, which is shown as 50.
        int dropPercent = Math.round(getProjectileDropLevelPercent(spellLevel) * 100f);
        return List.of(
                Component.m_237110_("ui.esoteric_spell.duration", duration),
                Component.m_237110_("ui.esoteric_spell.radius", Utils.stringTruncation(radius, 1)),
                Component.m_237110_("ui.esoteric_spell.damage",
                        Utils.stringTruncation(BSSpellUtils.scaleSpellDamage(this, damage), 1)),
                Component.m_237110_("spell.esoteric_spell.wall_barrier.projectile_drop", dropPercent)
        );
    }

    /**
     * Splits a 0xRRGGBB integer into three channels scaled to the range 0 to 1. For example, 0xEF
     * becomes 239 / 255, about 0.937. Utils.packRGB then repacks them in the form the area entity
     * takes.
     */
    private static int packColor(int color) {
        float r = (color >> 16 & 0xFF) / 255f;
        float g = (color >> 8 & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        return Utils.packRGB(new Vector3f(r, g, b));
    }

    /**
     * With the defaults, level 1 gives 5 and level 10 gives 5 + 9 * 0.5 = 9.5. The result is then
     * limited by the common-config cap. The cap is itself raised to at least 1, and the final
     * radius is never below 1. With a cap of 8, level 10 returns 8.
     */
    private static float getUnscaledRadius(int spellLevel) {
        float radius = dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS)
                + Math.max(0, spellLevel - 1) * dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL);
        float cap = BSCommonConfig.WALL_BARRIER_RADIUS_CAP.get().floatValue();
        return Math.max(1f, Math.min(radius, Math.max(1f, cap)));
    }
}
