/*
 * Runs scripted game sessions through Console.run, which takes command lines and returns the whole
 * output as one string, then checks slices of it picked out by Console.after, counting occurrences
 * of a command from 0. Each test casts an aura at level 3 or higher and waits long enough for the
 * cast to finish before it reads /status. entity isolates one entity's block of that text. The
 * mana test starts from BarrierSpellsTest's DRAIN, so the caster has no mana. The full output is
 * always the failure message.
 */
package com.zaldator.barrier_spell.spells.barrier;

import static com.zaldator.barrier_spell.spells.barrier.BarrierSpellsTest.DRAIN;
import static com.zaldator.barrier_spell.spells.barrier.BarrierSpellsTest.entity;
import static com.zaldator.barrier_spell.spells.barrier.BarrierSpellsTest.with;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Aura spells through the start: the aura on the caster (data: radius, colour, duration, owner, visible) and what it
 * gives allies in range each tick. */
class AuraSpellsTest {
    @Test
    void barrierAuraFollowsItsCasterGivesProtectionAndBreaksOnAnyHitToTheCaster() {
        // Ally stands 2 blocks off, inside the aura. The later /tp checks that the aura moves with
        // its caster, and the single /damage checks that one hit ends it.
        String out = Console.run("/join Ally ~2 ~ ~", "/cast esoteric_spell:barrier_aura 3", "/tick 101", "/status", "/tp 10 64 0",
                "/tick 1", "/status", "/damage @s 1", "/tick 1", "/status");
        String cast = Console.after(out, "/status", 0);
        // The match stops at the owner's Optional, so the owner's value, which is not fixed across
        // runs, is not compared.
        assertTrue(cast.contains("esoteric_spell:aura at 0.50 64.00 0.50\n  data [7.0, 10066431, 799, Optional["), out);
        assertTrue(entity(cast, "entity 3 minecraft:player").contains("effect esoteric_spell:protection amplifier 2"), out);
        assertTrue(Console.after(out, "/status", 1).contains("esoteric_spell:aura at 10.00 64.00 0.00"), out);
        assertFalse(Console.after(out, "/status", 2).contains("esoteric_spell:aura"), out);
    }

    @ParameterizedTest
    @CsvSource({"brave_aura, esoteric_spell:brave", "cycle_aura, esoteric_spell:cycle", "quick_motion_aura, esoteric_spell:quick_motion"})
    void statusAurasGiveTheirEffectToAlliesInRange(String spell, String effect) {
        String out = Console.run("/join Ally ~2 ~ ~", "/join Far ~20 ~ ~", "/summon minecraft:zombie ~ ~ ~4",
                "/cast esoteric_spell:" + spell + " 3", "/tick 101", "/status");
        String status = Console.after(out, "/status");
        String given = "effect " + effect + " amplifier 2";
        // Text before the first entity line is the caster's own block, so the caster gets the
        // effect as well as entity 3, the near ally. Entity 4 stands 20 blocks off and entity 5 is
        // a zombie, and neither gets anything.
        assertTrue(status.substring(0, status.indexOf("\nentity ")).contains(given), out);
        assertTrue(entity(status, "entity 3 minecraft:player").contains(given), out);
        assertFalse(entity(status, "entity 4 minecraft:player").contains("effect"), out);
        assertFalse(entity(status, "entity 5 minecraft:zombie").contains("effect"), out);
    }

    @Test
    void braveRaisesTheDamageItsHolderDeals() {
        String out = Console.run("/cast esoteric_spell:brave_aura 3", "/tick 101", "/summon minecraft:zombie ~ ~ ~2",
                "/attack minecraft:zombie", "/status");
        // The zombie falls to 18.88, having lost 1.12 from the single attack made under brave.
        assertTrue(Console.after(out, "/status").contains("minecraft:zombie at 0.50 64.00 2.50 health 18.88/20.0"), out);
    }

    @Test
    void fastReactionAuraDodgesHitsOnAlliesByLevel() {
        // 5% a level: level 20 dodges every hit.
        String out = Console.run("/cast esoteric_spell:fast_reaction_aura 20", "/tick 101", "/damage @s 5", "/status");
        assertTrue(Console.after(out, "/status").contains("health 20.0/20.0"), out);
    }

    @Test
    void healthAuraHealsAlliesAndItsEnergyAuraTriplesHitsTillAHitBreaksIt() {
        String out = Console.run("/damage @s 4", "/cast esoteric_spell:health_aura 3", "/tick 101", "/status", "/tick 20", "/status",
                "/damage @s 2", "/status");
        String healed = Console.after(out, "/status", 1);
        // The 4 damage leaves the caster at 16, and the aura has healed it to 18 by the second
        // status.
        assertTrue(healed.contains("health 18.0/20.0") && healed.contains("effect esoteric_spell:energy_aura amplifier 0"), out);
        String hit = Console.after(out, "/status", 2);
        // The 2 damage hit lands tripled, 18 - 2 x 3 = 12, and that hit removes both the energy
        // aura effect and the aura itself.
        assertTrue(hit.contains("health 12.0/20.0") && !hit.contains("energy_aura") && !hit.contains("esoteric_spell:aura"), out);
    }

    @Test
    void immunityAuraRemovesHarmfulEffectsOnly() {
        String out = Console.run("/effect give @s minecraft:poison 30 0", "/effect give @s esoteric_spell:brave 30 0",
                "/cast esoteric_spell:immunity_aura 20", "/tick 140", "/status");
        String status = Console.after(out, "/status");
        // Poison counts as harmful and is removed, while brave, which is not harmful, stays.
        assertTrue(status.contains("effect esoteric_spell:brave") && !status.contains("poison"), out);
    }

    @Test
    void manaAuraGivesManaToAlliedPlayersWithAnEnergyAuraOnItsCaster() {
        String out = Console.run(with(DRAIN, "/cast esoteric_spell:mana_aura 3", "/tick 100", "/status", "/tick 20", "/status"));
        assertTrue(Console.after(out, "/status", 0).contains("mana 0.0"), out);
        String given = Console.after(out, "/status", 1);
        // Mana is still 0 after 100 ticks and reaches 9 only after 20 more.
        assertTrue(given.contains("mana 9.0") && given.contains("effect esoteric_spell:energy_aura"), out);
    }
}
