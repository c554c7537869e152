/*
 * Casts a long-channel area barrier. During the channel, a targeted-area ring sized to the barrier
 * radius is stored in the caster's magic data. When the cast completes, a BarrierEntity with that
 * radius, its colour and a level-scaled duration is spawned for the caster. Radius, duration and
 * shield come from keys registered in the constructor and are scaled by BSSpellUtils helpers from
 * spell level and caster. getAbsorbCapFor turns config switches into a cap or a -1 sentinel, which
 * the tooltip uses to decide whether to list the cap, and casts by players are also reported to
 * CannonMagicState.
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

import java.util.ArrayList;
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
public class GuardBarrierSpell extends AbstractBarrierSpell {
    /**
     * Repeats the same path string as SPELL_KEY, so the two must change together.
     */
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", "guard_barrier");

    private static final int DEFAULT_MAX_LEVEL = 10;
    private static final int BASE_MANA = 40;
    private static final int MANA_PER_LEVEL = 5;
    private static final int CAST_TIME_TICKS = 40;
    /**
     * Passed to the default config as seconds; unlike cast time, it is not registered as tunable
     * data here.
     */
    private static final int COOLDOWN_SECONDS = 35;

    private static final int DURATION_BASE_SECONDS = 60;
    /**
     * Seconds added per level, matching the durationPerLevelSeconds key.
     */
    private static final int DURATION_PER_LEVEL = 10;
    private static final float BASE_RADIUS = 6f;
    private static final float RADIUS_PER_LEVEL = 1f;
    /**
     * Within this class, the shield base and per-level values feed only the tooltip figure.
     */
    private static final float BASE_SHIELD = 12f;
    private static final float SHIELD_PER_LEVEL = 2f;
    /**
     * Colour in 0xRRGGBB form, passed raw to BarrierEntity but through packColor for the preview
     * ring.
     */
    private static final int BARRIER_COLOR = 0xFFFF66;

    private static final String SPELL_KEY = "guard_barrier";

    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();

    /**
     * Base mana is 40 plus 5 per level. The castTime field starts at the constant, while
     * getCastTime reads the configured value.
     */
    public GuardBarrierSpell() {
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.baseManaCost = BASE_MANA;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        
        // Registers tunable values under SPELL_KEY; each dataFloat and dataInt read below uses
        // these same names, with the constants as defaults.
        registerData(SPELL_KEY, "castTimeTicks", (double)CAST_TIME_TICKS, "[\u7ED3\u754C\u00B7\u9632\u5FA1] \u541F\u5531\u65F6\u95F4\uFF0C\u5355\u4F4D\u4E3A tick\u3002");
        registerData(SPELL_KEY, "baseDurationSeconds", (double)DURATION_BASE_SECONDS, "[\u7ED3\u754C\u00B7\u9632\u5FA1] 1 \u7EA7\u7ED3\u754C\u57FA\u7840\u6301\u7EED\u65F6\u95F4\uFF0C\u5355\u4F4D\u4E3A\u79D2\u3002");
        registerData(SPELL_KEY, "durationPerLevelSeconds", (double)DURATION_PER_LEVEL, "[\u7ED3\u754C\u00B7\u9632\u5FA1] 2 \u7EA7\u8D77\u6BCF\u7EA7\u589E\u52A0\u7684\u7ED3\u754C\u6301\u7EED\u65F6\u95F4\uFF0C\u5355\u4F4D\u4E3A\u79D2\u3002");
        registerData(SPELL_KEY, "baseRadius", (double)BASE_RADIUS, "[\u7ED3\u754C\u00B7\u9632\u5FA1] 1 \u7EA7\u7ED3\u754C\u57FA\u7840\u534A\u5F84\uFF0C\u5355\u4F4D\u4E3A\u683C\u3002");
        registerData(SPELL_KEY, "radiusPerLevel", (double)RADIUS_PER_LEVEL, "[\u7ED3\u754C\u00B7\u9632\u5FA1] 2 \u7EA7\u8D77\u6BCF\u7EA7\u589E\u52A0\u7684\u7ED3\u754C\u534A\u5F84\uFF0C\u5355\u4F4D\u4E3A\u683C\u3002");
        registerData(SPELL_KEY, "baseShield", (double)BASE_SHIELD, "[\u7ED3\u754C\u00B7\u9632\u5FA1] 1 \u7EA7\u63D0\u4F9B\u7684\u57FA\u7840\u62A4\u76FE\u6570\u989D\u3002");
        registerData(SPELL_KEY, "shieldPerLevel", (double)SHIELD_PER_LEVEL, "[\u7ED3\u754C\u00B7\u9632\u5FA1] 2 \u7EA7\u8D77\u6BCF\u7EA7\u589E\u52A0\u7684\u57FA\u7840\u62A4\u76FE\u6570\u989D\u3002");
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

    @Override
    public int getCastTime(int spellLevel) {
        // Level-independent, so every level uses the configured ticks, which default to 40.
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
        // The base pre-cast runs first, and the ring is built only when magic data exists to hold
        // it.
        super.onServerPreCast(level, spellLevel, entity, playerMagicData);
        if (playerMagicData == null) {
            return;
        }
        // Uses the same inputs as onCast, so the preview ring matches the radius of the barrier
        // that spawns.
        float radius = BSSpellUtils.getScaledBarrierRadius(this,
                spellLevel,
                entity,
                dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
                dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
        // The ring colour goes through packColor, whereas BarrierEntity takes the raw int.
        TargetedAreaEntity ring = TargetedAreaEntity.createTargetAreaEntity(level, entity.m_20182_(), radius, packColor(BARRIER_COLOR), entity);
        // Stores the ring together with its centre as cast data, so it stays attached to this cast
        // in the magic data.
        playerMagicData.setAdditionalCastData(new TargetAreaCastData(entity.m_20182_(), ring));
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Runs before the new barrier is built, so the caster's existing barrier under this key is
        // handled before the new one is spawned.
        BarrierSpellHelper.replaceOwnedBarrier(level, entity, SPELL_KEY);
        float radius = BSSpellUtils.getScaledBarrierRadius(this,
                spellLevel,
                entity,
                dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
                dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
        // Unlike the flowing barrier, this passes the real spellLevel and the per-level seconds,
        // so the duration grows with level.
        int durationTicks = BSSpellUtils.getScaledBarrierDurationTicks(
                getSchoolType(),
                spellLevel,
                entity,
                dataFloat(SPELL_KEY, "baseDurationSeconds", (float) DURATION_BASE_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", (float) DURATION_PER_LEVEL)
        );
        // Receives caster, key, level, scaled radius, raw colour and the duration in ticks.
        BarrierEntity barrier = new BarrierEntity(
                level,
                entity,
                SPELL_KEY,
                spellLevel,
                radius,
                BARRIER_COLOR,
                durationTicks
        );
        barrier.m_6593_(Component.m_237115_("spell.esoteric_spell." + SPELL_KEY));
        barrier.m_20340_(false);
        // The name and flag are set before the entity is added to the level.
        level.m_7967_(barrier);
        // 记录玩家本次结界施法的法力消耗与读条时间
        if (entity instanceof Player player) {
            // Records the mana cost and cast time for the current level; non-player casters skip
            // this step.
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        // The base onCast runs last, after the barrier is already in the level.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Returns -1 when the cap is disabled, and callers test for >= 0; enabled caps are clamped to
     * zero or more, so they never collide with it. Percent mode multiplies m_21233_ by the
     * configured fraction, so 20 × 0.5 gives 10; a null entity gives 0 there, while fixed mode
     * ignores the entity.
     */
    public static float getAbsorbCapFor(LivingEntity protectedEntity) {
        if (!BSCommonConfig.GUARD_BARRIER_ABSORB_CAP_ENABLED.get()) {
            return -1f;
        }
        double cap = BSCommonConfig.GUARD_BARRIER_ABSORB_CAP_FIXED_MODE.get()
                ? BSCommonConfig.GUARD_BARRIER_ABSORB_CAP_FIXED_CAP.get()
                : ((protectedEntity == null) ? 0.0D
                : (double) protectedEntity.m_21233_() * BSCommonConfig.GUARD_BARRIER_ABSORB_CAP_PERCENT_CAP.get());
        // Turns negative configured results into 0, which keeps them distinct from the -1
        // sentinel.
        return (float) Math.max(0.0D, cap);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The tooltip reuses the cast formulas with this caster, so its figures follow the same
        // scaling as a real cast.
        float radius = BSSpellUtils.getScaledBarrierRadius(this,
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
                dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
        float shield = BSSpellUtils.getScaledBarrierValue(this,
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseShield", BASE_SHIELD),
                dataFloat(SPELL_KEY, "shieldPerLevel", SHIELD_PER_LEVEL));
        // Converted from ticks to seconds and shown without truncation, unlike radius and shield.
        float duration = BSSpellUtils.getScaledBarrierDurationTicks(
                getSchoolType(),
                spellLevel,
                caster,
                dataFloat(SPELL_KEY, "baseDurationSeconds", (float) DURATION_BASE_SECONDS),
                dataFloat(SPELL_KEY, "durationPerLevelSeconds", (float) DURATION_PER_LEVEL)
        ) / 20f;

        // Wrapped in an ArrayList because List.of is immutable and the cap line may be appended.
        List<MutableComponent> info = new ArrayList<>(List.of(
                Component.m_237110_("ui.esoteric_spell.duration", duration),
                Component.m_237110_("ui.esoteric_spell.radius", Utils.stringTruncation(radius, 1)),
                Component.m_237110_("ui.esoteric_spell.shield_amount", Utils.stringTruncation(shield, 1))
        ));
        float absorbCap = getAbsorbCapFor(caster);
        // Lists the cap only when getAbsorbCapFor did not return the disabled sentinel.
        if (absorbCap >= 0f) {
            info.add(Component.m_237110_("ui.esoteric_spell.absorb_cap",
                    Utils.stringTruncation(absorbCap, 1)));
        }
        return info;
    }

    /**
     * Splits 0xRRGGBB into channels scaled to 0..1, so 0x336699 gives 0.2, 0.4 and 0.6, then
     * repacks them with Utils.packRGB for the area entity.
     */
    private static int packColor(int color) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        return Utils.packRGB(new Vector3f(r, g, b));
    }
}
