/*
 * Base for spells that command the player's owned familiars instead of acting directly. The
 * pre-cast check requires at least one familiar found for "familia_cat_summon". onCast then hands
 * each found familiar a command whose callback runs the subclass's castFromFamiliar with that
 * familiar and its owner. Two cast times are configured per spell: the player's own long cast, and
 * the familiar's cast, which is further adjusted for the caster. Color and ring radius are passed
 * along inside the command.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;
import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractFamiliaSelfSpell extends AbstractBarrierSpell {
    private final ResourceLocation spellId;
    private final DefaultConfig defaultConfig;
    private final int castTicks;
    private final int familiarCastTicks;
    private final int color;

    protected AbstractFamiliaSelfSpell(String spellKey, int color, SpellRarity rarity, int maxLevel, int cooldownSeconds,
                                       int castTicks, int baseCost, int costPerLevel, int familiarCastTicks) {
        // spellKey must be a valid resource path; config is later read back by this location's
        // path, which equals spellKey.
        this.spellId = new ResourceLocation("esoteric_spell", spellKey);
        this.defaultConfig = new DefaultConfig()
                .setMinRarity(rarity)
                .setSchoolResource(BSSchoolRegistry.BARRIER_RESOURCE)
                .setMaxLevel(maxLevel)
                .setCooldownSeconds(cooldownSeconds)
                .build();
        this.castTicks = castTicks;
        this.familiarCastTicks = familiarCastTicks;
        this.color = color;
        this.baseManaCost = baseCost;
        this.manaCostPerLevel = costPerLevel;
        this.castTime = castTicks;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;

        // Both keys are read back under the spell id's path, in getCastTime and
        // getEffectiveFamiliarCastTicks.
        BSSpellData.register(spellKey, "castTimeTicks", castTicks, "[秘法法术数据] 玩家命令使魔时的吟唱时间，单位为 tick。");
        BSSpellData.register(spellKey, "familiarCastTimeTicks", familiarCastTicks, "[秘法法术数据] 使魔执行该法术时的基础吟唱时间，单位为 tick。");
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    public DefaultConfig getDefaultConfig() {
        return this.defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return this.spellId;
    }

    @Override
    public int getCastTime(int spellLevel) {
        // The same value applies at every level.
        return BSSpellData.getInt(this.spellId.m_135815_(), "castTimeTicks", this.castTicks);
    }

    public Optional<SoundEvent> getCastStartSound() {
        return BarrierSpellHelper.fortifyCastStartSound();
    }

    public Optional<SoundEvent> getCastFinishSound() {
        return BarrierSpellHelper.fortifyCastFinishSound();
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
        List<AbstractFamiliarEntity> familiars = BSSpellUtils.findOwnedFamiliars(level, entity, "familia_cat_summon", true);
        if (familiars.isEmpty()) {
            // The message is sent only on the server and only to players; other casters fail
            // without notice.
            if (!level.f_46443_ && entity instanceof Player player) {
                player.m_5661_(Component.m_237115_("ui.esoteric_spell.no_familiar"), true);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Familiars are searched again rather than reused from the pre-cast, so an empty list
        // skips the loop while the mana state and super.onCast still run.
        List<AbstractFamiliarEntity> familiars = BSSpellUtils.findOwnedFamiliars(level, entity, "familia_cat_summon", true);
        // Computed once, so every familiar gets the same cast time for this cast.
        int effectiveCastTicks = getEffectiveFamiliarCastTicks(entity);
        for (AbstractFamiliarEntity familiar : familiars) {
            // Each command starts from that familiar's own position at cast time. The lambda
            // captures level and spellLevel, so the delayed effect uses the level the spell was
            // cast at.
            AbstractFamiliarEntity.FamiliarCommand command = new AbstractFamiliarEntity.FamiliarCommand(
                    effectiveCastTicks,
                    this.color,
                    familiar.m_20182_(),
                    AbstractFamiliarEntity.CommandPriority.PLAYER,
                    getCommandRingRadius(spellLevel, entity),
                    (runningFamiliar, owner) -> this.castFromFamiliar(level, owner, runningFamiliar, spellLevel)
            );
            familiar.beginCommand(command);
        }
        if (entity instanceof Player player) {
            CannonMagicState.onBarrierSpellCast(player, getManaCost(spellLevel), getCastTime(spellLevel));
        }

        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    protected int getEffectiveFamiliarCastTicks(LivingEntity caster) {
        // The configured value, or the constructor default, is then adjusted for the caster by
        // BSSpellUtils.
        return BSSpellUtils.getEffectiveFamiliarCastTicks(
                caster,
                BSSpellData.getInt(this.spellId.m_135815_(), "familiarCastTimeTicks", this.familiarCastTicks)
        );
    }

    protected abstract void castFromFamiliar(Level level, LivingEntity owner, AbstractFamiliarEntity familiar, int spellLevel);

    /**
     * Returns 0 by default; subclasses can override it to size the command ring by level or
     * caster.
     */
    protected float getCommandRingRadius(int spellLevel, LivingEntity caster) {
        return 0.0F;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Ticks are converted to seconds and shown to one decimal, so 30 ticks gives 1.5.
        return List.of(Component.m_237110_(
                "ui.esoteric_spell.familiar_cast_time",
                Utils.stringTruncation(getEffectiveFamiliarCastTicks(caster) / 20.0F, 1)
        ));
    }
}
