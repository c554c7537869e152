/*
 * Checks two mixin effects through console output: a hit cancels a long cast unless the rising
 * inolia ring is worn, and a run with the jei mod loaded lists the info pages added to the plugin.
 */
package com.zaldator.barrier_spell.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The mod's mixins as the start applies them, seen through the console. */
class MixinTest {
    @Test
    void hitInterruptsALongCastUnlessARingIsWorn() {
        String out = Console.run(
                "/cast esoteric_spell:aegis_barrier 3",
                "/tick 5",
                "/damage @s 1",
                "/status",
                "/tick 15",
                "/curios equip esoteric_spell:rising_inolia_ring",
                "/cast esoteric_spell:protection_barrier 3",
                "/tick 5",
                "/damage @s 1",
                "/status");
        // Index 0 is the status after the first hit, five ticks into the aegis cast: no casting
        // line, so the hit ended it.
        assertFalse(Console.after(out, "/status", 0).contains("casting"), out);
        // The second hit still applies its 1.0, so the ring keeps the cast alive without blocking
        // the damage.
        assertTrue(Console.after(out, "/damage @s 1", 1).contains("Applied 1.0 damage"), out);
        assertTrue(Console.after(out, "/status", 1).contains("casting esoteric_spell:protection_barrier"), out);
    }

    @Test
    void jeiShowsTheInfoPagesAddedToIronsSpellsPlugin() {
        // The leading list loads jei for this run, and /jei prints every info page as "info
        // <item>: [text]".
        String out = Console.run(List.of("jei"), "/jei");
        // Only the opening sentence of the ring's page is matched, so more text may follow it
        // inside the brackets.
        assertTrue(out.contains("info esoteric_spell:rising_inolia_ring: [A ring worn as a curio."), out);
        assertTrue(out.contains("info esoteric_spell:esoteric_spell_slot_upgrade: [Combine with a spell book in an arcane anvil to give the book one more spell slot.]"), out);
    }
}
