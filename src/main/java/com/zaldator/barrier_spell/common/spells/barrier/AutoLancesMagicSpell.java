/*
 * Declares the auto-lance spell by handing fixed tuning constants to AbstractAutoMagicCircleSpell
 * through its constructor. The base class calls createCircle when a circle is needed, and that
 * method turns the arguments it is given into an AutoLancesMagicCircleEntity.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.AbstractMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoLancesMagicCircleEntity;

import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * 自动追踪投矛法术术式。
 */
@AutoSpellConfig
public class AutoLancesMagicSpell extends AbstractAutoMagicCircleSpell {

    /**
     * Public keys and values that other classes can read. The private constants below reach the
     * base class only through the constructor.
     */
    public static final String SPELL_KEY = "auto_lances_magic";
    public static final String CIRCLE_KEY = "auto_lances_magic_circle";

    public static final int COLOR = 0x66FFFF;
    public static final float TARGET_RANGE = 32.0F;
    public static final int FIRE_INTERVAL_TICKS = 40;

    private static final int DEFAULT_MAX_LEVEL = 6;
    private static final int BASE_MANA = 60;
    private static final int MANA_PER_LEVEL = 8;
    private static final int CAST_TIME_TICKS = 40;
    private static final int COOLDOWN_SECONDS = 15;
    private static final float BASE_DAMAGE = 10.0F;
    private static final float DAMAGE_PER_LEVEL = 0.5F;
    private static final int BASE_SHOTS = 3;
    private static final int SHOTS_PER_LEVEL = 1;

    public AutoLancesMagicSpell() {
        // The arguments must follow the base constructor's parameter order. Many neighbours share
        // a type, such as COOLDOWN_SECONDS and CAST_TIME_TICKS (both int) or BASE_DAMAGE and
        // DAMAGE_PER_LEVEL (both float), so swapping two of them still compiles but changes the
        // spell's behaviour.
        super(
                SPELL_KEY,
                CIRCLE_KEY,
                COLOR,
                SpellRarity.RARE,
                DEFAULT_MAX_LEVEL,
                COOLDOWN_SECONDS,
                CAST_TIME_TICKS,
                BASE_MANA,
                MANA_PER_LEVEL,
                TARGET_RANGE,
                BASE_DAMAGE,
                DAMAGE_PER_LEVEL,
                BASE_SHOTS,
                SHOTS_PER_LEVEL
        );
    }

    @Override
    protected AbstractMagicCircleEntity createCircle(Level level, LivingEntity caster, LivingEntity target, int spellLevel, int shots, float damage) {
        // Passes the shot count and damage through unchanged, so any level scaling has to happen
        // in the caller before this point.
        return new AutoLancesMagicCircleEntity(level, caster, target, spellLevel, shots, damage);
    }
}
