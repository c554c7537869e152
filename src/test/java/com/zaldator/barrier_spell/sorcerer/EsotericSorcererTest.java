package com.zaldator.barrier_spell.sorcerer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import org.junit.jupiter.api.Test;

class EsotericSorcererTest {
    @Test
    void summonedSorcererWearsItsGearHealsThePlayerAndTrades() {
        String out = Console.run(
                "/summon esoteric_spell:esoteric_sorcerer ~5 ~ ~",
                "/damage @s 10",
                "/tick 1",
                "/status",
                "/use esoteric_spell:esoteric_sorcerer",
                "/summon esoteric_spell:esoteric_sorceror");
        String status = Console.after(out, "/status");
        assertTrue(status.contains("esoteric_spell:esoteric_sorcerer at 5.50 64.00 0.50 health 1000.0/1000.0"), out);
        assertTrue(status.contains("attribute minecraft:generic.armor 20.0"), out);
        // 20 - 10 + the sorcerer's 4 point heal: no hostile is near.
        assertTrue(status.contains("health 14.0/20.0"), out);
        assertTrue(Console.after(out, "/use esoteric_spell:esoteric_sorcerer").contains("Esoteric Sorcerer: 1 offers"), out);
        assertTrue(Console.after(out, "/summon esoteric_spell:esoteric_sorceror").contains("Unknown entity"), out);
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
        assertTrue(Console.after(out, "/damage esoteric_spell:esoteric_sorcerer 50").contains("No damage taken"), out);
        assertTrue(Console.after(out, "/status").contains("esoteric_sorcerer at 5.50 64.00 0.50 health 1000.0/1000.0"), out);
    }

    @Test
    void ringWearersHealthWriteStopsAtTheNextGate() {
        // The coremod's agent is attached at the start; LivingEntity.setHealth then runs
        // EsotericVitalHooks: a 15 point hit on 20/33 stops at the 60 % gate, 19.8.
        String out = Console.run(
                "/curios equip esoteric_spell:rising_inolia_ring",
                "/damage @s 15",
                "/status");
        assertTrue(out.contains("[EsotericAgent] Instrumentation handoff OK"), out);
        assertTrue(Console.after(out, "/status").contains("health 19.8"), out);
    }
}
