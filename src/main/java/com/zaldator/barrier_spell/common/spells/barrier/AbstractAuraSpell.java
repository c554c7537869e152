/*
 * Base for long-cast barrier-school spells that spawn an AuraEntity for the caster; each subclass
 * supplies the key, color, base radius and base duration. The constructor stores mana and
 * cast-time values and registers cast time, radius and durations with BSSpellData, and the getters
 * read those entries back by key. While casting, onServerPreCast creates a TargetedAreaEntity
 * preview of the area; onCast calls replaceOwnedAura for the key, spawns a new aura with the
 * computed radius and duration, runs onAuraCreated, and reports player casts to CannonMagicState.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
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

public abstract class AbstractAuraSpell extends AbstractBarrierSpell {
    private final ResourceLocation spellId;
    private final DefaultConfig defaultConfig;

    protected AbstractAuraSpell(String spellKey, SpellRarity rarity, int maxLevel, int cooldownSeconds, int castTimeTicks, int baseMana, int manaPerLevel) {
        this.spellId = new ResourceLocation("esoteric_spell", spellKey);
        this.defaultConfig = new DefaultConfig()
                .setMinRarity(rarity)
                .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
                .setMaxLevel(maxLevel)
                .setCooldownSeconds(cooldownSeconds)
                .build();
        this.baseManaCost = baseMana;
        this.manaCostPerLevel = manaPerLevel;
        this.castTime = castTimeTicks;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
        // Each entry is registered with its default value and a description string; the getters
        // below read these entries back by key.
        BSSpellData.register(
                spellKey,
                "castTimeTicks",
                castTimeTicks,
                "[\u79d8\u6cd5\u6cd5\u672f\u6570\u636e] \u541f\u5531\u65f6\u95f4\uff0c\u5355\u4f4d\u4e3a tick\uff1b20 tick \u7b49\u4e8e 1 \u79d2\u3002"
        );
        // These subclass getters run inside this constructor, before any subclass field
        // initializer, so overrides must return constants rather than read subclass fields.
        BSSpellData.register(spellKey, "baseRadius", getBaseRadius(), "[\u79d8\u6cd5\u6cd5\u672f\u6570\u636e] \u5149\u73af\u57fa\u7840\u534a\u5f84\u3002");
        BSSpellData.register(spellKey, "baseDurationSeconds", getBaseDurationSeconds(), "[\u79d8\u6cd5\u6cd5\u672f\u6570\u636e] \u5149\u73af\u57fa\u7840\u6301\u7eed\u65f6\u95f4\uff0c\u5355\u4f4d\u4e3a\u79d2\uff1b\u5149\u73af\u81ea\u8eab\u7684\u65e2\u6709\u65f6\u957f\u7b97\u6cd5\u4ecd\u4f1a\u7ee7\u7eed\u8ba1\u7b97\u3002");
        BSSpellData.register(spellKey, "durationPerLevelSeconds", getDurationPerLevelSeconds(), "[\u79d8\u6cd5\u6cd5\u672f\u6570\u636e] \u6bcf\u7ea7\u589e\u52a0\u7684\u5149\u73af\u6301\u7eed\u65f6\u95f4\uff0c\u5355\u4f4d\u4e3a\u79d2\u3002");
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

    @Override
    public int getCastTime(int spellLevel) {
        // Ignores spellLevel: every level uses the registered value, falling back to the
        // constructor's castTimeTicks; 40 ticks is two seconds.
        return BSSpellData.getInt(getSpellKey(), "castTimeTicks", this.castTime);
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
        // With no magic data there is nowhere to store the preview, so none is created.
        if (playerMagicData == null) {
            return;
        }
        // The preview is centred on the caster's current position with the same radius the aura
        // will use, and its color is converted by packColor.
        TargetedAreaEntity previewEntity = TargetedAreaEntity.createTargetAreaEntity(
                level,
                entity.m_20182_(),
                getRadius(spellLevel, entity),
                packColor(getAuraColor()),
                entity
        );
        playerMagicData.setAdditionalCastData(new TargetAreaCastData(entity.m_20182_(), previewEntity));
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Called before the new aura exists, so whatever the helper does to this caster's auras of
        // this key cannot reach the new one.
        BarrierSpellHelper.replaceOwnedAura(level, entity, getSpellKey());

        int durationTicks = getDurationTicks(spellLevel, entity);
        AuraEntity aura = new AuraEntity(
                level,
                entity,
                getSpellKey(),
                spellLevel,
                getRadius(spellLevel, entity),
                getAuraColor(),
                durationTicks
        );
        aura.m_6593_(net.minecraft.network.chat.Component.m_237115_("spell.esoteric_spell." + getSpellKey()));
        aura.m_20340_(false);
        level.m_7967_(aura);
        // The hook runs after the aura is handed to the level, with radius, color and duration
        // already set.
        onAuraCreated(aura, spellLevel, entity);

        // Only players are reported, with the mana cost and cast time for this spell level.
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    protected float getRadius(int spellLevel, LivingEntity caster) {
        // Level and caster are ignored; with baseRadius configured as 6, every level casts a
        // radius-6 aura.
        return BSSpellData.getFloat(getSpellKey(), "baseRadius", getBaseRadius());
    }

    /**
     * Base and per-level durations are doubled before scaling; the zeroing ring may add extra ticks.
     */
    protected int getDurationTicks(int spellLevel, LivingEntity caster) {
        // With baseDurationSeconds 10 and durationPerLevelSeconds 1, the helper receives 20 and 2
        // seconds, along with school, level and caster.
        int vanillaDuration = BSSpellUtils.getScaledBarrierDurationTicks(
                this.getSchoolType(),
                spellLevel,
                caster,
                BSSpellData.getFloat(getSpellKey(), "baseDurationSeconds", getBaseDurationSeconds()) * 2.0F,
                BSSpellData.getFloat(getSpellKey(), "durationPerLevelSeconds", getDurationPerLevelSeconds()) * 2.0F
        );
        // Both the ring and the config switch are required; the extra ticks are added after
        // scaling, so 100 extra ticks always means exactly five more seconds.
        if (RisingInoliaRingHelper.isZeroingEquipped(caster) && BSCommonConfig.RISING_RING_ZEROING_AURA_DURATION_ENABLED.get()) {
            vanillaDuration += BSCommonConfig.RISING_RING_ZEROING_AURA_DURATION_EXTRA_TICKS.get();
        }
        return vanillaDuration;
    }

    /**
     * Defaults to no per-level term; subclasses or the registered value can supply one.
     */
    protected int getDurationPerLevelSeconds() {
        return 0;
    }

    protected void onAuraCreated(AuraEntity aura, int spellLevel, LivingEntity caster) {
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Duration is shown in seconds, ticks ÷ 20 formatted to one decimal (450 ticks shows as
        // 22.5); the radius gets the same one-decimal formatting.
        return List.of(
                net.minecraft.network.chat.Component.m_237110_("ui.esoteric_spell.duration", new Object[]{Utils.stringTruncation((float) getDurationTicks(spellLevel, caster) / 20.0F, 1)}),
                net.minecraft.network.chat.Component.m_237110_("ui.esoteric_spell.radius", new Object[]{Utils.stringTruncation(getRadius(spellLevel, caster), 1)})
        );
    }

    /**
     * Splits a 0xRRGGBB int into channels scaled to 0–1 for Utils.packRGB, masking off higher
     * bits; 0x66FFFF gives r = 102/255 = 0.4 and g = b = 1.0.
     */
    private static int packColor(int color) {
        float r = ((color >> 16) & 255) / 255.0f;
        float g = ((color >> 8) & 255) / 255.0f;
        float b = (color & 255) / 255.0f;
        return Utils.packRGB(new Vector3f(r, g, b));
    }

    /**
     * Must equal the key passed to the constructor: the BSSpellData entries are registered under
     * that argument but read, replaced and translated under this method's value.
     */
    protected abstract String getSpellKey();
    protected abstract int getAuraColor();
    protected abstract float getBaseRadius();
    /**
     * Base duration in seconds, doubled by getDurationTicks before scaling; like getBaseRadius it
     * is called from the constructor.
     */
    protected abstract int getBaseDurationSeconds();
}
