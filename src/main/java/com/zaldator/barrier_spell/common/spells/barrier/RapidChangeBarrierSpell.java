/*
 * Defines a long-cast barrier spell that spawns one BarrierEntity around the caster when the cast
 * completes, sized by getRadius and lasting a school-scaled duration. During the cast,
 * onServerPreCast stores a TargetAreaCastData holding a target-area entity with the same radius
 * and the packed color. onCast then calls replaceOwnedBarrier for this key, spawns the new
 * barrier, reports player casts to CannonMagicState and hands off to the parent. Cast time,
 * duration and radius are read from registered data entries, with the constants as fallbacks, so
 * editing those entries changes behaviour without touching the constants.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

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
public class RapidChangeBarrierSpell extends AbstractBarrierSpell {
    private static final String SPELL_KEY = "rapid_change_barrier";

    private static final int DEFAULT_MAX_LEVEL = 1;
    private static final int BASE_MANA = 50;
    private static final int MANA_PER_LEVEL = 0;
    private static final int CAST_TIME_TICKS = 40;
    private static final int COOLDOWN_SECONDS = 30;

    private static final int DURATION_SECONDS = 30;
    private static final float BASE_RADIUS = 5.0F;
    private static final float RADIUS_PER_LEVEL = 1.0F;
    private static final int BARRIER_COLOR = 0x99FF99;

    /**
     * The id uses the esoteric_spell namespace. onCast builds the barrier's translation key from
     * the same namespace plus SPELL_KEY, so renaming SPELL_KEY changes the id, the data entries
     * and that name key together.
     */
    private final ResourceLocation spellId = new ResourceLocation("esoteric_spell", SPELL_KEY);

    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
            .setMaxLevel(DEFAULT_MAX_LEVEL)
            .setCooldownSeconds(COOLDOWN_SECONDS)
            .build();

    /**
     * Mana cost is flat because MANA_PER_LEVEL is 0, and both spell power fields are zeroed. Each
     * registerData call creates an entry under SPELL_KEY that the later dataInt and dataFloat
     * reads use, with the same constant as their fallback.
     */
    public RapidChangeBarrierSpell() {
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.baseManaCost = BASE_MANA;
        this.castTime = CAST_TIME_TICKS;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        this.registerData(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS,
                "[结界·充盈] 吟唱时间，单位为 tick，20 tick 等于 1 秒。");
        this.registerData(SPELL_KEY, "durationSeconds", DURATION_SECONDS,
                "[结界·充盈] 结界的基础持续时间，单位为秒。");
        this.registerData(SPELL_KEY, "baseRadius", BASE_RADIUS,
                "[结界·充盈] 1 级结界的基础半径，单位为格。");
        this.registerData(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL,
                "[结界·充盈] 2 级起每提升 1 级增加的结界半径，单位为格。");
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return this.defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return this.spellId;
    }

    /**
     * The level argument is not used, so every level gets the configured castTimeTicks entry,
     * which is 40 ticks by default.
     */
    @Override
    public int getCastTime(int spellLevel) {
        return this.dataInt(SPELL_KEY, "castTimeTicks", CAST_TIME_TICKS);
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    @Override
    public void onServerPreCast(Level level, int spellLevel, LivingEntity entity, @Nullable MagicData playerMagicData) {
        super.onServerPreCast(level, spellLevel, entity, playerMagicData);
        // Without magic data there is nowhere to store the cast data, so no target area is
        // created.
        if (playerMagicData == null) {
            return;
        }
        // Uses the same getRadius as onCast, so the area marked during the cast matches the radius
        // of the barrier that is spawned.
        float radius = this.getRadius(spellLevel, entity);
        playerMagicData.setAdditionalCastData(new TargetAreaCastData(
                entity.m_20182_(),
                TargetedAreaEntity.createTargetAreaEntity(level, entity.m_20182_(), radius, packColor(BARRIER_COLOR), entity)
        ));
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource,
                       MagicData playerMagicData) {
        // Runs before the new barrier is spawned, so it acts only on barriers already in the level
        // and never on the one about to be added.
        BarrierSpellHelper.replaceOwnedBarrier(level, entity, SPELL_KEY);
        float radius = this.getRadius(spellLevel, entity);
        // The per-level duration argument is 0, so the configured durationSeconds (30 by default)
        // is scaled only by what getScaledBarrierDurationTicks derives from school, level and
        // caster.
        int duration = BSSpellUtils.getScaledBarrierDurationTicks(this.getSchoolType(), spellLevel, entity,
                this.dataFloat(SPELL_KEY, "durationSeconds", DURATION_SECONDS), 0.0F);
        BarrierEntity barrier = new BarrierEntity(level, entity, SPELL_KEY, spellLevel, radius,
                BARRIER_COLOR, duration);
        barrier.m_6593_(Component.m_237115_("spell.esoteric_spell." + SPELL_KEY));
        barrier.m_20340_(false);
        level.m_7967_(barrier);
        // Only players are reported to CannonMagicState, with this level's mana cost and cast
        // time.
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, this.getManaCost(spellLevel), this.getCastTime(spellLevel));
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Converts the scaled tick count to seconds by dividing by 20, then truncates to one
        // decimal; for example, 600 ticks shows as 30.0.
        float duration = BSSpellUtils.getScaledBarrierDurationTicks(this.getSchoolType(), spellLevel, caster,
                this.dataFloat(SPELL_KEY, "durationSeconds", DURATION_SECONDS), 0.0F) / 20.0F;
        return List.of(
                Component.m_237110_("ui.esoteric_spell.duration",
                        Utils.stringTruncation(duration, 1)),
                Component.m_237110_("ui.esoteric_spell.radius",
                        Utils.stringTruncation(this.getRadius(spellLevel, caster), 1))
        );
    }

    private float getRadius(int spellLevel, LivingEntity caster) {
        return BSSpellUtils.getScaledBarrierRadius(this, spellLevel, caster,
                this.dataFloat(SPELL_KEY, "baseRadius", BASE_RADIUS),
                this.dataFloat(SPELL_KEY, "radiusPerLevel", RADIUS_PER_LEVEL));
    }

    /**
     * Splits a 0xRRGGBB int into channels in the range 0 to 1 and repacks them with Utils.packRGB.
     * For 0x99FF99, red is 0x99 = 153 / 255 = 0.6, green is 1.0 and blue is 0.6.
     */
    private static int packColor(int color) {
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        return Utils.packRGB(new Vector3f(red, green, blue));
    }
}
