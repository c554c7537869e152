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
        assertFalse(Console.after(out, "/status", 0).contains("casting"), out);
        assertTrue(Console.after(out, "/damage @s 1", 1).contains("Applied 1.0 damage"), out);
        assertTrue(Console.after(out, "/status", 1).contains("casting esoteric_spell:protection_barrier"), out);
    }

    @Test
    void weaponHitRunsTheMagicBladeConversion() {
        String out = Console.run(
                "/give minecraft:diamond_sword",
                "/summon minecraft:zombie ~2 ~ ~",
                "/summon minecraft:zombie ~-2 ~ ~",
                "/attack 3",
                "/effect give @s esoteric_spell:magic_blade_conversion 30 2",
                "/attack 4",
                "/status");
        String status = Console.after(out, "/status");
        assertTrue(status.contains("mana 76.0"), out);
        assertTrue(status.contains("entity 3 minecraft:zombie at 2.50 64.00 0.50 health 19.0/20.0"), out);
        assertTrue(status.contains("entity 4 minecraft:zombie at -1.50 64.00 0.50 health 18.845/20.0"), out);
    }

    @Test
    void jeiShowsTheInfoPagesAddedToIronsSpellsPlugin() {
        String out = Console.run(List.of("jei"), "/jei");
        assertTrue(out.contains("info esoteric_spell:rising_inolia_ring: [A ring worn as a curio."), out);
        assertTrue(out.contains("info esoteric_spell:esoteric_spell_slot_upgrade: [Use on a spell book to give it one more spell slot.]"), out);
    }
}
