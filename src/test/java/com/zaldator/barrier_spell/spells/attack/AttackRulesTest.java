/*
 * Checks the rules the attack spells share through console sessions that cast at a zombie summoned
 * 4 blocks ahead. A failed lock refuses a cast, esoteric damage splits between the hurt event and
 * a direct health write, spell power and penetration scale it, a qadal-boosted cast overloads its
 * caster and config decides whether counterspell reaches the magic circles. Each test reads the
 * zombie's health from /status and ties it to the numbers the damage path produces.
 */
package com.zaldator.barrier_spell.spells.attack;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules the attack spells rest on: target locking, the esoteric damage path, spell power, mana overload, counterspell. */
class AttackRulesTest {
    /**
     * The zombie lands at 0.50 64.00 4.50, 4 blocks in front of the player at 0.50 64.00 0.50.
     */
    private static final String ZOMBIE = "/summon minecraft:zombie ~ ~ ~4";

    @Test
    void aTargetedSpellWithNoTargetIsRefusedAndALockedTargetIsKeptWhenTheCasterTurnsAway() {
        String out = Console.run("/cast esoteric_spell:blast_magic 3", "/status", ZOMBIE, "/cast esoteric_spell:blast_magic 3",
                "/tp 0.5 64 0.5 180 0", "/tick 40", "/status");
        // Index 0 is the cast made before any zombie exists, so no lock can be found.
        assertTrue(Console.after(out, "/cast esoteric_spell:blast_magic 3", 0).contains("No target found"), out);
        // No casting line follows, so the refused cast never started.
        assertFalse(Console.after(out, "/status", 0).contains("casting"), out);
        // After the /tp turns the caster to yaw 180, facing away, the blast still lands on the
        // locked zombie: 20 - 12 = 8.
        assertTrue(Console.after(out, "/status", 1).contains("minecraft:zombie at 0.50 64.00 4.50 health 8.0/20.0"), out);
    }

    @Test
    void esotericDamageGoesStraightToTheSyncedHealthThroughInvulnerabilityFramesAndResist() {
        String out = Console.run(ZOMBIE, "/effect give minecraft:zombie esoteric_spell:mana_resonance 30 24",
                "/damage minecraft:zombie 4", "/damage minecraft:zombie 4", "/cast esoteric_spell:impact_magic 3", "/status");
        // The second plain hit of 4 falls inside the first hit's frames and is refused.
        assertTrue(Console.after(out, "/damage minecraft:zombie 4", 1).contains("No damage taken"), out);
        String status = Console.after(out, "/status");
        // A resist of 1.5 comes from the mana_resonance effect given at amplifier 24.
        assertTrue(status.contains("attribute esoteric_spell:esoteric_magic_resist 1.5"), status);
        // The impact's 7: the hurt-event half (3.5) is stopped by the frames, the direct half lands whole.
        assertTrue(status.contains("health 12.5/20.0\n  data [12.5]"), status);
    }

    @Test
    void esotericSpellPowerScalesTheDamage() {
        // The ring is equipped before casting, so its spell power applies to the impact.
        String out = Console.run("/curios equip esoteric_spell:rising_inolia_ring", ZOMBIE, "/cast esoteric_spell:impact_magic 3", "/status");
        String status = Console.after(out, "/status");
        // The spell power attribute reads 1.1 with the ring on.
        assertTrue(status.contains("attribute esoteric_spell:esoteric_spell_power 1.1"), status);
        // 7 x 1.1 x 1.1 = 8.47, and the ring adds a tenth of the hurt-event half (4.235) as origin magic.
        assertTrue(status.contains("minecraft:zombie at 0.50 64.00 4.50 health 11.106499/20.0"), status);
    }

    @Test
    void aShackledTargetsHealingIsCutByTheHealEventAndAgainByTheCoremodsHealthFilter() {
        // The 25 ticks let the shackle chains take hold before the first heal, and the 800 ticks
        // outlast them before the second.
        String out = Console.run(ZOMBIE, "/damage minecraft:zombie 15", "/cast esoteric_spell:esoteric_shackle 1", "/tick 25",
                "/effect give minecraft:zombie minecraft:instant_health 1 2", "/tick 1", "/status", "/tick 800",
                "/effect give minecraft:zombie minecraft:instant_health 1 0", "/tick 1", "/status");
        // 4 chains, each 10 % and 0.5 off: 16 -> 16 * 0.6 - 2 = 7.6 (LivingHealEvent), then setHealth's filter 7.6 -> 2.56.
        assertTrue(Console.after(out, "/status", 0).contains("minecraft:zombie at 0.50 64.00 4.50 health 7.5600004/20.0"), out);
        // The chains are gone: the 4 point heal goes through whole.
        assertTrue(Console.after(out, "/status", 1).contains("health 11.56/20.0"), out);
    }

    @Test
    void esotericPenetrationCutsTheTargetsEsotericResistWhichRaisesResistedSpellDamage() throws Exception {
        // Spell damage through the resist path (no direct health).
        List<String> config = List.of("esotericDirectHealthEnabled = false", "esotericMagicDamageBypassCompat = false");
        // Both runs share the same config, so the full_mana effect on the caster is the only
        // difference between them.
        String plain = Console.runWithConfig(config, ZOMBIE, "/cast esoteric_spell:impact_magic 3", "/status");
        String pierced = Console.runWithConfig(config, ZOMBIE, "/effect give @s esoteric_spell:full_mana 30 9",
                "/cast esoteric_spell:impact_magic 3", "/status");
        // The impact ring's 7 against resist 1; penetration 1.5 halves the resist for the hit, so it deals 10.5.
        assertTrue(Console.after(plain, "/status").contains("minecraft:zombie at 0.50 64.00 4.50 health 13.0/20.0"), plain);
        assertTrue(Console.after(pierced, "/status").contains("minecraft:zombie at 0.50 64.00 4.50 health 9.5/20.0"), pierced);
    }

    @Test
    void aQadalBoostedCastOverloadsTheCasterDownToOnePercentHealth() {
        // qadal_magic gets 40 ticks before the impact cast that it boosts.
        String out = Console.run("/cast esoteric_spell:qadal_magic 1", "/tick 40", "/cast esoteric_spell:impact_magic 3", "/status");
        String status = Console.after(out, "/status");
        // One percent of 20 is 0.2, printed as 0.19999999 through float rounding.
        assertTrue(status.contains("health 0.19999999/20.0"), status);
        // The overload and meltdown effects are read with full durations, just after the impact
        // cast.
        assertTrue(status.contains("effect esoteric_spell:mana_overload amplifier 0 duration 2000"), status);
        assertTrue(status.contains("effect esoteric_spell:mana_meltdown amplifier 0 duration 600"), status);
    }

    @Test
    void theOwnersCounterspellEmptiesItsMagicCircleOnlyWhenTheConfigLetsCounterspellsThrough() throws Exception {
        // Pitch -90 turns the caster straight up, toward the circle above its head at y 66.30,
        // before counterspell is cast.
        String[] lines = {ZOMBIE, "/cast esoteric_spell:auto_arrow_magic 3", "/tick 41", "/tp 0.5 64 0.5 0 -90",
                "/cast irons_spellbooks:counterspell", "/tick 1", "/status"};
        // With the default config the circle survives the counterspell with the same data that a
        // fresh circle shows in the attack spells tests.
        String ignored = Console.after(Console.run(lines), "/status");
        assertTrue(ignored.contains("esoteric_spell:auto_arrow_magic_circle at 0.50 66.30 0.50\n  data [13434879, 5,"), ignored);
        // The same lines with esotericSpellsIgnoreCounterspell = false leave no circle in the
        // status.
        String countered = Console.after(Console.runWithConfig(List.of("esotericSpellsIgnoreCounterspell = false"), lines), "/status");
        assertFalse(countered.contains("auto_arrow_magic_circle"), countered);
    }
}
