/*
 * Sets up an auto magic circle spell that places javelin circles. All tuning constants go to the
 * AbstractAutoMagicCircleSpell constructor, and createCircle supplies the circle entity built from
 * values that the superclass passes in.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.AbstractMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoJavelinMagicCircleEntity;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class AutoJavelinMagicSpell extends AbstractAutoMagicCircleSpell {
    public static final String SPELL_KEY = "auto_javelin_magic";
    public static final String CIRCLE_KEY = "auto_javelin_magic_circle";
    public static final int COLOR = 0xB266FF;
    /**
     * Of these two public values, only TARGET_RANGE is passed to the superclass constructor here.
     */
    public static final float TARGET_RANGE = 32.0f;
    public static final int FIRE_INTERVAL_TICKS = 30;

    private static final int DEFAULT_MAX_LEVEL = 8;
    private static final int BASE_MANA = 30;
    private static final int MANA_PER_LEVEL = 5;
    private static final int CAST_TIME_TICKS = 40;
    private static final int COOLDOWN_SECONDS = 10;
    private static final float BASE_DAMAGE = 6.0f;
    private static final float DAMAGE_PER_LEVEL = 0.25f;
    private static final int BASE_SHOTS = 3;
    private static final int SHOTS_PER_LEVEL = 1;

    public AutoJavelinMagicSpell() {
        super(SPELL_KEY, CIRCLE_KEY, COLOR, SpellRarity.UNCOMMON, DEFAULT_MAX_LEVEL, COOLDOWN_SECONDS,
                CAST_TIME_TICKS, BASE_MANA, MANA_PER_LEVEL, TARGET_RANGE, BASE_DAMAGE, DAMAGE_PER_LEVEL,
                BASE_SHOTS, SHOTS_PER_LEVEL);
    }

    /**
     * Shot count and projectile damage arrive already worked out and are passed unchanged, with
     * level, owner and target, to the entity constructor.
     */
    @Override
    protected AbstractMagicCircleEntity createCircle(Level level, LivingEntity owner, LivingEntity target,
            int spellLevel, int shots, float projectileDamage) {
        return new AutoJavelinMagicCircleEntity(level, owner, target, spellLevel, shots, projectileDamage);
    }
}
