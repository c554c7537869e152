/*
 * Base for the mod's barrier-school spells. It raises every mana cost by half, and lets the five
 * device spell types be cast while sneaking to cancel a running device, even when cooldown or mana
 * would block it. The static helpers pass config registration and reads through to BSSpellData.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.config.BSSpellData;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractBarrierSpell extends AbstractSpell {
    private static final float ESOTERIC_MANA_COST_MULTIPLIER = 1.50F;
    private static final String COOLDOWN_ERROR_KEY = "ui.irons_spellbooks.cast_error_cooldown";
    private static final String MANA_ERROR_KEY = "ui.irons_spellbooks.cast_error_mana";

    @Override
    public int getManaCost(int spellLevel) {
        return applyEsotericManaCostMultiplier(super.getManaCost(spellLevel));
    }

    public static int applyEsotericManaCostMultiplier(float baseManaCost) {
        // Math.round rounds half up, so a base cost of 25 becomes 37.5 and then 38.
        return Math.round(baseManaCost * ESOTERIC_MANA_COST_MULTIPLIER);
    }

    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        // Sneak-cancelling a running device spell ignores cooldown and mana failures
        boolean freeCastSneakCancel = (this instanceof AutoDeviceSpell
                || this instanceof MissileDeviceSpell
                || this instanceof ChaseDeviceSpell
                || this instanceof CounterDeviceSpell
                || this instanceof ArrayDeviceSpell)
                && player.m_6144_()
                && AutoDeviceHelper.isSneakCancellation(player.m_9236_(), player, this.getSpellId());
        // The sneak-cancel test is evaluated before the base check and applies only to the five
        // listed device types.
        CastResult result = super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
        if (result.isSuccess()) {
            // A successful result is replaced by a bare SUCCESS, so any message the base result
            // carried is dropped.
            return new CastResult(CastResult.Type.SUCCESS);
        }

        // Only cooldown and mana failures are waived, recognised by their translation keys; any
        // other failure is returned unchanged.
        boolean freeCastResult = isFailureOfKey(result, COOLDOWN_ERROR_KEY) || isFailureOfKey(result, MANA_ERROR_KEY);
        if (freeCastSneakCancel && freeCastResult) {
            return new CastResult(CastResult.Type.SUCCESS);
        }
        return result;
    }

    private static boolean isFailureOfKey(CastResult result, String key) {
        // A null result, a null message or a message that is not translatable all count as no
        // match.
        return result != null
                && result.message != null
                && result.message.m_214077_() instanceof TranslatableContents contents
                && key.equals(contents.m_237508_());
    }

    protected static boolean isCreativePlayer(Player player) {
        return player.m_7500_() || player.m_150110_().f_35937_;
    }

    protected static void registerData(String spellId, String key, double value, String comment) {
        BSSpellData.register(spellId, key, value, comment);
    }

    protected static float dataFloat(String spellId, String key, float defaultValue) {
        return BSSpellData.getFloat(spellId, key, defaultValue);
    }

    protected static int dataInt(String spellId, String key, int defaultValue) {
        return BSSpellData.getInt(spellId, key, defaultValue);
    }
}
