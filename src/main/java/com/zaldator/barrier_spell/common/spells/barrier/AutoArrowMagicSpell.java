/*
 * A configuration subclass of AbstractAutoMagicCircleSpell that holds only constants and a factory
 * method. The constructor passes the constants to the superclass, and createCircle builds an
 * AutoArrowMagicCircleEntity from the target, level, volley size and damage it is given.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.AbstractMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoArrowMagicCircleEntity;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

@AutoSpellConfig
public class AutoArrowMagicSpell extends AbstractAutoMagicCircleSpell {
    public static final String SPELL_KEY = "auto_arrow_magic";
    public static final String CIRCLE_KEY = "auto_arrow_magic_circle";
    public static final int COLOR = 0xCCFFFF;
    public static final float TARGET_RANGE = 32.0F;
    public static final int FIRE_INTERVAL_TICKS = 20;

    /**
     * These private values reach other code only through the superclass constructor, unlike the
     * public constants above.
     */
    private static final int DEFAULT_MAX_LEVEL = 10;
    private static final int BASE_MANA = 10;
    private static final int MANA_PER_LEVEL = 3;
    private static final int CAST_TIME_TICKS = 40;
    private static final int COOLDOWN_SECONDS = 5;
    private static final float BASE_DAMAGE = 4.0F;
    private static final float DAMAGE_PER_LEVEL = 0.25F;
    private static final int BASE_SHOTS = 3;
    private static final int SHOTS_PER_LEVEL = 1;

    public AutoArrowMagicSpell() {
        // The arguments are positional and must match the superclass constructor order. Several
        // neighbouring arguments are ints, or floats next to floats, such as BASE_MANA and
        // MANA_PER_LEVEL, so swapping a pair would still compile.
        super(SPELL_KEY, CIRCLE_KEY, COLOR, SpellRarity.COMMON, DEFAULT_MAX_LEVEL, COOLDOWN_SECONDS,
                CAST_TIME_TICKS, BASE_MANA, MANA_PER_LEVEL, TARGET_RANGE, BASE_DAMAGE, DAMAGE_PER_LEVEL,
                BASE_SHOTS, SHOTS_PER_LEVEL);
    }

    /**
     * The caller supplies shotsPerVolley and baseDamage already computed, and this method forwards
     * them to the entity unchanged.
     */
    @Override
    protected AbstractMagicCircleEntity createCircle(Level level, LivingEntity entity,
                                                     LivingEntity target, int spellLevel, int shotsPerVolley, float baseDamage) {
        return new AutoArrowMagicCircleEntity(level, entity, target, spellLevel, shotsPerVolley, baseDamage);
    }
}
