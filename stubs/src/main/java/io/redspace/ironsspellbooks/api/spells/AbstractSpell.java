package io.redspace.ironsspellbooks.api.spells;
// Stand-in for Iron's Spells 'n Spellbooks' AbstractSpell: a spell's numbers, config and the hooks of the cast flow
// (run by capabilities.magic.MagicManager for players and by NeutralWizard for mobs).

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.config.ServerConfigs;
import java.util.List;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public abstract class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int baseSpellPower;
    protected int spellPowerPerLevel;
    /** Cast time in ticks, for LONG and CONTINUOUS casts. */
    protected int castTime;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public abstract CastType getCastType();

    public String getSpellId() {
        return getSpellResource().toString();
    }

    public String getSpellName() {
        return getSpellResource().m_135815_();
    }

    public String getComponentId() {
        return "spell." + getSpellResource().m_135827_() + "." + getSpellName();
    }

    public MutableComponent getDisplayName(@Nullable Player player) {
        return Component.m_237115_(getComponentId());
    }

    public ResourceLocation getSpellIconResource() {
        return new ResourceLocation(getSpellResource().m_135827_(), "textures/gui/spell_icons/" + getSpellName() + ".png");
    }

    public SchoolType getSchoolType() {
        return SchoolRegistry.getSchool(SpellConfigManager.getSpellConfig(this).school());
    }

    public boolean isEnabled() {
        return SpellConfigManager.getSpellConfig(this).enabled();
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return SpellConfigManager.getSpellConfig(this).maxLevel();
    }

    /** Rarity rises with the level from the configured minimum rarity up to LEGENDARY at the max level. */
    public SpellRarity getRarity(int spellLevel) {
        SpellRarity min = SpellConfigManager.getSpellConfig(this).minRarity();
        int steps = SpellRarity.LEGENDARY.ordinal() - min.ordinal();
        int maxLevel = Math.max(1, getMaxLevel());
        int level = Math.max(1, Math.min(spellLevel, maxLevel));
        int index = maxLevel == 1 ? min.ordinal() : min.ordinal() + Math.round((float) (level - 1) * steps / (maxLevel - 1));
        return SpellRarity.values()[Math.min(index, SpellRarity.LEGENDARY.ordinal())];
    }

    public int getManaCost(int spellLevel) {
        return (int) ((baseManaCost + manaCostPerLevel * (spellLevel - 1)) * SpellConfigManager.getSpellConfig(this).manaMultiplier());
    }

    /** Cooldown in ticks, from the config. */
    public int getSpellCooldown() {
        return (int) (SpellConfigManager.getSpellConfig(this).cooldownInSeconds() * 20);
    }

    public int getCastTime(int spellLevel) {
        return castTime;
    }

    /** Cast time after the caster's CAST_TIME_REDUCTION (soft-capped; it only applies to LONG casts). */
    public int getEffectiveCastTime(int spellLevel, @Nullable LivingEntity entity) {
        double reduction = entity == null || getCastType() != CastType.LONG ? 1 : MagicData.attribute(entity, AttributeRegistry.CAST_TIME_REDUCTION.get(), 1);
        return Math.round((float) (getCastTime(spellLevel) * (2 - Utils.softCapFormula(reduction))));
    }

    public int getRecastCount(int spellLevel, @Nullable LivingEntity entity) {
        return 0;
    }

    public Optional<SoundEvent> getCastStartSound() {
        return Optional.empty();
    }

    /** The school's cast sound. */
    public Optional<SoundEvent> getCastFinishSound() {
        SchoolType school = getSchoolType();
        return school == null ? Optional.empty() : school.getCastSound();
    }

    public AnimationHolder getCastStartAnimation() {
        return AnimationHolder.NONE;
    }

    public AnimationHolder getCastFinishAnimation() {
        return AnimationHolder.NONE;
    }

    public Vector3f getTargetingColor() {
        SchoolType school = getSchoolType();
        return school == null ? new Vector3f(1, 1, 1) : school.getTargetingColor();
    }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of();
    }

    public boolean requiresLearning() {
        return false;
    }

    public boolean isLearned(Player player) {
        return true;
    }

    /** Whether taking damage stops this cast; asked by the cast flow before an interruption. */
    public boolean canBeInterrupted(@Nullable Player player) {
        return getCastType() == CastType.LONG || getCastType() == CastType.CONTINUOUS;
    }

    public void playSound(Optional<SoundEvent> sound, Entity entity) {
        sound.ifPresent(s -> entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), s, SoundSource.PLAYERS, 2.0F, 1.0F));
    }

    /** Adventure mode, learning, cooldown and mana, in that order. */
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        if (ServerConfigs.DISABLE_ADVENTURE_MODE_CASTING.get() && player instanceof ServerPlayer serverPlayer
                && serverPlayer.f_8941_.m_9290_() == GameType.ADVENTURE) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_adventure").m_130940_(ChatFormatting.RED));
        }
        if (requiresLearning() && !isLearned(player)) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_unlearned").m_130940_(ChatFormatting.RED));
        }
        boolean creative = player.m_7500_();
        if ((castSource == CastSource.SPELLBOOK || castSource == CastSource.SWORD || castSource == CastSource.COMMAND)
                && playerMagicData.getPlayerCooldowns().isOnCooldown(this) && (!creative || ServerConfigs.CREATIVE_COOLDOWN.get())) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237110_("ui.irons_spellbooks.cast_error_cooldown", getDisplayName(player)).m_130940_(ChatFormatting.RED));
        }
        if (castSource.consumesMana() && !creative && playerMagicData.getMana() < getManaCost(spellLevel)) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_mana").m_130940_(ChatFormatting.RED));
        }
        return new CastResult(CastResult.Type.SUCCESS);
    }

    /** False aborts the cast before it starts. */
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        return true;
    }

    /** Runs on the server when the cast starts: plays the start sound. */
    public void onServerPreCast(Level level, int spellLevel, LivingEntity entity, @Nullable MagicData playerMagicData) {
        playSound(getCastStartSound(), entity);
    }

    /** The spell's effect. The base plays the finish sound. */
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        playSound(getCastFinishSound(), entity);
    }

    /** Runs on the server when the cast ends, finished or cancelled (the flow then drops the additional cast data). */
    public void onServerCastComplete(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData, boolean cancelled) {
    }

    @Override
    public String toString() {
        return getSpellId();
    }
}
