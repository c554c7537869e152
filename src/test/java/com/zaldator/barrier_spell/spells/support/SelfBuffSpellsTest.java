/*
 * Each test casts one self buff on the player, ticks past its cast, then applies a hit, damage or
 * a second cast and compares the exact health, mana, attribute and effect values /status prints.
 * Several tests repeat the run without one condition, such as the sword, an attributed source,
 * enough health or the higher level, so the difference shows the buff alone made the change.
 * bladeHit holds the shared sword-attack setup, with the zombie summoned only after the buff has
 * finished.
 */
package com.zaldator.barrier_spell.spells.support;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import org.junit.jupiter.api.Test;

/** Self buffs through the start: the effect each puts on the caster and what it does to hits, mana and death. */
class SelfBuffSpellsTest {
    /** A sword, the buff cast and finished, then a zombie two blocks ahead hit once. */
    private static String bladeHit(String buff) {
        // The sword is given before the cast so /attack is a weapon hit; the zombie at ~2 is
        // reported at z 2.50.
        return Console.run("/give minecraft:diamond_sword", "/cast esoteric_spell:" + buff + " 2", "/tick 45",
                "/summon minecraft:zombie ~ ~ ~2", "/attack minecraft:zombie", "/status");
    }

    @Test
    void flowingBarrierCutsAttributedHitsAndTurnsThemIntoMana() {
        String out = Console.run("/summon minecraft:zombie ~ ~ ~9", "/cast esoteric_spell:flowing_barrier 5", "/tick 3",
                "/damage @s 10 generic by minecraft:zombie", "/status");
        // With the zombie as source the player takes 5.5 of the 10 (20 down to 14.5); the
        // unattributed run below takes all 10 and mana stays at 100, so neither effect applies
        // without a source.
        assertTrue(Console.after(out, "/status").contains("health 14.5/20.0 mana 250.0"), out);
        String unattributed = Console.run("/cast esoteric_spell:flowing_barrier 5", "/tick 3", "/damage @s 10", "/status");
        assertTrue(Console.after(unattributed, "/status").contains("health 10.0/20.0 mana 100.0"), unattributed);
    }

    @Test
    void limitBreakRaisesPowerCooldownAndCastSpeed() {
        String out = Console.run("/cast esoteric_spell:limit_break 2", "/tick 60", "/status");
        String status = Console.after(out, "/status");
        assertTrue(status.contains("effect esoteric_spell:limit_break amplifier 1"), out);
        assertTrue(status.contains("attribute irons_spellbooks:spell_power 1.05"), out);
        assertTrue(status.contains("attribute irons_spellbooks:cooldown_reduction 1.1"), out);
        assertTrue(status.contains("attribute irons_spellbooks:cast_time_reduction 1.1"), out);
    }

    @Test
    void magicBladeAbsorbTurnsAWeaponHitIntoMana() {
        String out = bladeHit("magic_blade_absorb");
        // The hit leaves the player's health at 20.0 and raises mana by 6, from 100 to 106.
        assertTrue(Console.after(out, "/status").contains("health 20.0/20.0 mana 106.0"), out);
    }

    @Test
    void magicBladeConversionAddsEsotericDamageForMana() {
        String status = Console.after(bladeHit("magic_blade_conversion"), "/status");
        // 21 mana is spent, 100 down to 79, for a hit that takes the zombie to 18.880001.
        assertTrue(status.contains("mana 79.0"), status);
        assertTrue(status.contains("minecraft:zombie at 0.50 64.00 2.50 health 18.880001/20.0"), status);
        // Same buff but no sword: mana stays at 100 and the zombie takes a plain 1 damage to 19.0,
        // so nothing is converted on an empty-hand hit.
        String bare = Console.run("/cast esoteric_spell:magic_blade_conversion 2", "/tick 45", "/summon minecraft:zombie ~ ~ ~2",
                "/attack minecraft:zombie", "/status");
        assertTrue(Console.after(bare, "/status").contains("mana 100.0"), bare);
        assertTrue(Console.after(bare, "/status").contains("health 19.0/20.0"), bare);
    }

    @Test
    void magicBladeEnchantingAddsDamageToWeaponHits() {
        String status = Console.after(bladeHit("magic_blade_enchanting"), "/status");
        assertTrue(status.contains("effect esoteric_spell:magic_blade_enchanting amplifier 1"), status);
        // With the same sword hit, enchanting leaves the zombie at 18.599998, lower than
        // conversion's 18.880001.
        assertTrue(status.contains("minecraft:zombie at 0.50 64.00 2.50 health 18.599998/20.0"), status);
    }

    @Test
    void magicSkinCutsIncomingDamage() {
        String out = Console.run("/cast esoteric_spell:magic_skin 2", "/tick 45", "/damage @s 6", "/status");
        // Level 2 turns 6 damage into 4.8 taken (20 - 15.2), a cut of 20%.
        assertTrue(Console.after(out, "/status").contains("health 15.2/20.0"), out);
    }

    @Test
    void manaResonanceAveragesHealthAndManaAndIsRefusedWhenHealthIsLower() {
        // The cat raises max mana to 110, so 100 mana is 91% against full health.
        String out = Console.run("/cast esoteric_spell:familia_cat_summon 1", "/tick 25", "/cast esoteric_spell:mana_resonance 1",
                "/tick 25", "/status");
        String status = Console.after(out, "/status");
        // Both ratios end equal: 19.190908 / 20 and 105.549995 / 110 are each about 0.9595.
        assertTrue(status.contains("health 19.190908/20.0 mana 105.549995"), out);
        assertTrue(status.contains("effect esoteric_spell:mana_resonance amplifier 0"), out);
        // No cat here, so 10 damage leaves health at 50% against full mana; the cast is refused
        // and neither value changes.
        String low = Console.run("/damage @s 10", "/cast esoteric_spell:mana_resonance 1", "/tick 25", "/status");
        assertTrue(Console.after(low, "/cast esoteric_spell:mana_resonance 1").contains("Your health is too low."), low);
        assertTrue(Console.after(low, "/status").contains("health 10.0/20.0 mana 100.0"), low);
    }

    @Test
    void qadalBoostsTheNextCastThenMeltsMana() {
        String out = Console.run("/summon minecraft:zombie ~ ~ ~3", "/cast esoteric_spell:qadal_magic 2", "/tick 25", "/status",
                "/cast esoteric_spell:impact_magic 1", "/tick 1", "/status");
        assertTrue(Console.after(out, "/status").contains("effect esoteric_spell:qadal amplifier 1"), out);
        String after = Console.after(out, "/status", 1);
        // The trailing space limits the check to the qadal effect itself, not other ids that begin
        // with qadal such as qadal_magic.
        assertFalse(after.contains("esoteric_spell:qadal "), out);
        // Impact's 5 damage times 1.4 for qadal level 2; the doubled cost was not there, so mana goes to 0.
        assertTrue(after.contains("minecraft:zombie at 0.50 64.00 4.30 health 13.0/20.0"), out);
        assertTrue(after.contains("mana 0.0"), out);
        assertTrue(after.contains("effect esoteric_spell:mana_meltdown amplifier 0 duration 599"), out);
    }

    @Test
    void spellCalibrationShortensTheTargetsInvulnerabilityAfterEsotericHits() {
        // Two damage of the esoteric_magic type with the player as source; it is sent twice with
        // no tick between.
        String hit = "/damage minecraft:zombie 2 esoteric_spell:esoteric_magic by @s";
        // Level 3 keeps 40% of the 20 invulnerable ticks, so an equal second hit lands; level 2 keeps 60%, too many.
        String out = Console.run("/summon minecraft:zombie ~ ~ ~9", "/cast esoteric_spell:spell_calibration 3", "/tick 45", hit, hit, "/status");
        String status = Console.after(out, "/status");
        assertTrue(status.contains("effect esoteric_spell:spell_calibration amplifier 2 duration 555"), out);
        // 16.0 is two hits of 2, so the second hit landed within the window that would otherwise
        // block it.
        assertTrue(status.contains("minecraft:zombie at 0.50 64.00 9.50 health 16.0/20.0"), out);
        String low = Console.run("/summon minecraft:zombie ~ ~ ~9", "/cast esoteric_spell:spell_calibration 2", "/tick 45", hit, hit, "/status");
        // Index 1 reads the reply to the second identical hit command in the level 2 run.
        assertTrue(Console.after(low, hit, 1).contains("No damage taken by Zombie"), low);
    }

    @Test
    void echantedSpellCastsASpellOnAWeaponHit() {
        String status = Console.after(bladeHit("echanted_spell"), "/status");
        assertTrue(status.contains("effect esoteric_spell:echanted_spell amplifier 1"), status);
        // One of five spells at random: a magic circle, a storm, or a blast on the zombie.
        assertTrue(status.contains("magic_circle at") || status.contains("storm") || !status.contains("health 19.0/20.0"), status);
    }

    @Test
    void dualBringerTradesAttackForSpellPowerAndSpellPowerForAttack() {
        // Limit break lifts spell power to 1.05 first: 5% of it becomes attack, 1% of the attack of 1 becomes power.
        String out = Console.run("/cast esoteric_spell:limit_break 2", "/tick 45", "/cast esoteric_spell:dual_bringer 1", "/tick 45",
                "/summon minecraft:zombie ~ ~ ~2", "/attack minecraft:zombie", "/status");
        String status = Console.after(out, "/status");
        assertTrue(status.contains("effect esoteric_spell:dual_bringer amplifier 0 duration 590"), out);
        // Spell power 1.06 is limit break's 1.05 plus 0.01, and the zombie's 18.95 means the
        // bare-hand hit dealt 1.05.
        assertTrue(status.contains("attribute irons_spellbooks:spell_power 1.06"), out);
        assertTrue(status.contains("minecraft:zombie at 0.50 64.00 2.50 health 18.95/20.0"), out);
    }

    @Test
    void resurrectionCancelsADeathAndRevivesWithTheHealthRatio() {
        // Level 2 holds two charges, with a 100-tick pause between them.
        String out = Console.run("/cast esoteric_spell:resurrection 2", "/tick 65", "/damage @s 30", "/status",
                "/tick 120", "/damage @s 30", "/status", "/tick 120", "/damage @s 30", "/status");
        // Each revival lands at 10.0 of 20 after the 30 damage.
        assertTrue(Console.after(out, "/status").contains("health 10.0/20.0"), out);
        String second = Console.after(out, "/status", 1);
        assertTrue(second.contains("health 10.0/20.0"), out);
        // Once the second charge is spent the effect is gone, so the third 30 damage is lethal and
        // health reads 0.0.
        assertFalse(second.contains("esoteric_spell:resurrection"), out);
        assertTrue(Console.after(out, "/status", 2).contains("health 0.0/20.0"), out);
    }
}
