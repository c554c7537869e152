/*
 * Drives the esoteric sorcerer through console sessions under default and changed config: its
 * gear, its heal and trades, its default immunity, a hostile fight against a zombie and capped
 * damage when protection is turned off. runWithConfig takes config lines that apply to that run
 * only, which lets one test flip a single setting and leave the others at their defaults.
 */
package com.zaldator.barrier_spell.sorcerer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Every test reads the sorcerer back from /status lines of the form "<id> at x y z health
 * current/max".
 */
class EsotericSorcererTest {
    @Test
    void summonedSorcererWearsItsGearHealsThePlayerAndTrades() {
        String out = Console.run(
                "/summon esoteric_spell:esoteric_sorcerer ~5 ~ ~",
                "/damage @s 10",
                "/tick 1",
                "/status",
                "/use esoteric_spell:esoteric_sorcerer");
        String status = Console.after(out, "/status");
        // Summoned at ~5 from the player at 0.50 64.00 0.50, it stands at 5.50 with 1000 of 1000
        // health.
        assertTrue(status.contains("esoteric_spell:esoteric_sorcerer at 5.50 64.00 0.50 health 1000.0/1000.0"), out);
        assertTrue(status.contains("attribute minecraft:generic.armor 20.0"), out);
        // 20 - 10 + the sorcerer's 4 point heal: no hostile is near.
        assertTrue(status.contains("health 14.0/20.0"), out);
        // Using the sorcerer opens its trades, and the output names the number of offers.
        assertTrue(Console.after(out, "/use esoteric_spell:esoteric_sorcerer").contains("Esoteric Sorcerer: 13 offers"), out);
    }

    @Test
    void sealedSorcererTakesNoDamageAndSurvivesKill() {
        String out = Console.run(
                "/summon esoteric_spell:esoteric_sorcerer ~5 ~ ~",
                "/damage esoteric_spell:esoteric_sorcerer 50",
                "/kill esoteric_spell:esoteric_sorcerer",
                "/attack esoteric_spell:esoteric_sorcerer",
                "/tick 1",
                "/status");
        // With the default config the 50 damage is refused outright, and neither /kill nor /attack
        // lowers its health.
        assertTrue(Console.after(out, "/damage esoteric_spell:esoteric_sorcerer 50").contains("No damage taken"), out);
        // Still 1000 of 1000 one tick after /kill and /attack, so the sorcerer neither died nor
        // lost health.
        assertTrue(Console.after(out, "/status").contains("esoteric_sorcerer at 5.50 64.00 0.50 health 1000.0/1000.0"), out);
    }

    /**
     * The player watches from 100 blocks off, goes back to the origin for 400 ticks and returns,
     * so the second status is taken once the fight is long over.
     */
    @Test
    void hostileSorcererFightsAZombieWithItsDevicesAndStandsDownWhenItIsGone() throws IOException {
        // The player stays 100 blocks away, out of its reach.
        String out = Console.runWithConfig(List.of("esotericSorcererHostile = true"),
                "/summon esoteric_spell:esoteric_sorcerer 100 64 0",
                "/summon minecraft:zombie 106 64 0",
                "/tick 20",
                "/tp 100 64 5",
                "/status",
                "/tp 0 64 0",
                "/tick 400",
                "/tp 100 64 5",
                "/status");
        // On first contact its devices come out in a (random) device mode.
        String fight = Console.after(out, "/status");
        // The (?s) flag lets .* span newlines, so any device effect on any line of the status
        // block matches.
        assertTrue(fight.matches("(?s).*effect esoteric_spell:[a-z]+_device amplifier.*"), out);
        // The zombie dies; 180 quiet ticks later the devices are recalled.
        String after = Console.after(out, "/status", 1);
        assertFalse(after.contains("minecraft:zombie"), out);
        // With neither the zombie nor auto_device in the later status, both the kill and the
        // recall fell inside the 400 tick wait.
        assertFalse(after.contains("auto_device"), out);
    }

    @Test
    void withoutProtectionEachHitIsCappedAndFollowedByIframesAndKillRemovesIt() throws IOException {
        String out = Console.runWithConfig(List.of("esotericSorcererInvulnerable = false"),
                "/summon esoteric_spell:esoteric_sorcerer ~5 ~ ~",
                "/damage esoteric_spell:esoteric_sorcerer 300",
                "/damage esoteric_spell:esoteric_sorcerer 300",
                "/tick 11",
                "/damage esoteric_spell:esoteric_sorcerer 300",
                "/status",
                "/kill esoteric_spell:esoteric_sorcerer",
                "/status");
        // 10 % of 1000 per hit; the second hit falls in the 10 independent i-frame ticks.
        assertTrue(Console.after(out, "/damage esoteric_spell:esoteric_sorcerer 300", 1).contains("No damage taken"), out);
        // The first and third hits land 100 each, the 11 ticks before the third having outlasted
        // the frames: 1000 - 100 - 100 = 800.
        assertTrue(Console.after(out, "/status").contains("esoteric_sorcerer at 5.50 64.00 0.50 health 800.0/1000.0"), out);
        // With protection off, /kill removes the sorcerer, so the last status has no sorcerer
        // line.
        assertFalse(Console.after(out, "/status", 1).contains("esoteric_sorcerer"), out);
    }
}
