/*
 * Tests the three rings through Console: wearing one as a curio and the bonuses it gives, the
 * death save and its cooldown, the tooltip pages, inscribing spells in the ring's menu, and
 * storing a ring in the hidden slot by key. Each test reads one command's output back with
 * Console.after, with an index when the same command repeats.
 */
package com.zaldator.barrier_spell.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The three rings: worn as a curio, their inscription menu, and the hidden slot with its key. */
class RingTest {
    @Test
    void wornRingGivesFlightAndModifiersOnePerWearerAndZeroingScales() {
        // Only one ring can be worn at a time: the arcane ring is refused while the inolia ring is
        // on, and the zeroing ring is equipped only after the inolia ring comes off.
        String out = Console.run(
                "/curios equip esoteric_spell:rising_inolia_ring",
                "/curios equip esoteric_spell:rising_arcane_ring",
                "/status",
                "/curios unequip esoteric_spell:rising_inolia_ring",
                "/status",
                "/curios equip esoteric_spell:rising_zeroing_ring",
                "/status");
        assertTrue(Console.after(out, "/curios equip esoteric_spell:rising_arcane_ring").contains("cannot equip"), out);
        String worn = Console.after(out, "/status", 0);
        // The ring raises max health from 20 to 33 without healing, so current health stays at 20.
        assertTrue(worn.contains("health 20.0/33.0") && worn.contains("\n  may fly\n"), out);
        assertTrue(worn.contains("attribute irons_spellbooks:max_mana 220.0\n"), out);
        String removed = Console.after(out, "/status", 1);
        assertTrue(removed.contains("health 20.0/20.0") && !removed.contains("may fly"), out);
        String zeroing = Console.after(out, "/status", 2);
        // The zeroing ring gives 48 max health and 360 max mana, more than the inolia ring's 33
        // and 220.
        assertTrue(zeroing.contains("attribute minecraft:generic.max_health 48.0\n") && zeroing.contains("attribute irons_spellbooks:max_mana 360.0\n"), out);
    }

    @Test
    void deathSaveOncePerCooldownThenTheWearerDiesAndRespawnsStillWearingTheRing() throws Exception {
        // The config line turns the sorcerer damage cap off for this run.
        String out = Console.runWithConfig(List.of("esotericSorcererDamageCapEnabled = false"),
                "/curios equip esoteric_spell:rising_inolia_ring",
                "/kill @s",
                "/status",
                "/tick 61",
                "/kill @s",
                "/status",
                "/respawn",
                "/status",
                "/curios equip esoteric_spell:rising_arcane_ring");
        // Saved at 30 % health with 90 % mana; the second death inside the cooldown goes through.
        assertTrue(Console.after(out, "/status", 0).contains("health 9.9/33.0 mana 198.0"), out);
        // 30 % of 33 is 9.9 and 90 % of 220 is 198; the 61-tick wait does not outlast the
        // cooldown, so this second kill goes through.
        assertTrue(Console.after(out, "/status", 1).contains("health 0.0/33.0"), out);
        String respawned = Console.after(out, "/status", 2);
        // The ring is still worn after respawn, so max health is back to 33 and flight remains.
        assertTrue(respawned.contains("health 33.0/33.0") && respawned.contains("\n  may fly\n"), out);
        assertTrue(Console.after(out, "/curios equip esoteric_spell:rising_arcane_ring").contains("cannot equip"), out);
    }

    @Test
    void tooltipShowsLoreThenShiftDetailsAndZeroingAltPagesTurnedByScrolling() {
        String out = Console.run(
                "/give esoteric_spell:rising_zeroing_ring",
                "/use",
                "/mouse move 95 181",
                "/render",
                "/mouse move 95 181 shift",
                "/render",
                "/mouse move 95 181 alt",
                "/render",
                "/mouse scroll -1",
                "/render");
        // Plain hover shows the lore with both key hints; shift shows the stats and alt the
        // zeroing pages.
        assertTrue(Console.after(out, "/render", 0).contains("Hold [shift] for details | Hold [alt]"), out);
        assertTrue(Console.after(out, "/render", 1).contains("tooltip \"Rising Zeroing Ring | Spell slots: 15 | Spell power +20%"), out);
        assertTrue(Console.after(out, "/render", 2).contains("tooltip \"Rising Zeroing Ring | Zeroing mode | Anchor lasts 2s longer"), out);
        // A scroll of -1 turns to the next alt page.
        assertTrue(Console.after(out, "/render", 3).contains("tooltip \"Rising Zeroing Ring | Zeroing mode | Familiar Symphony copy chance x2"), out);
    }

    @Test
    void ringMenuInscribesTheScrollsSpellIntoAnEmptySlotAndTheTakenPreviewRemovesIt() {
        String out = Console.run(
                "/give esoteric_spell:rising_inolia_ring",
                "/creative esoteric_spell:esoteric 20",
                "/creative esoteric_spell:esoteric 21",
                "/use",
                "/menu move 27",
                "/menu move 28",
                "/menu click 3",
                "/menu click -2",
                "/menu move 29",
                "/menu click -2",
                "/inventory",
                "/menu move 37",
                "/menu close",
                "/inventory");
        assertTrue(Console.after(out, "/use").contains("CONSUME"), out);
        // Slot 27 cannot be moved into the menu; slots 28 and 29 can.
        assertTrue(Console.after(out, "/menu move 27").contains("Cannot move slot 27"), out);
        // The second scroll stays in its slot: slot 3 is taken, so nothing is inscribed.
        assertEquals("slot 0: 1 esoteric_spell:rising_inolia_ring spells 1/15 [3=esoteric_spell:guard_barrier 3]\n",
                Console.after(out, "/inventory", 0), out);
        // Slot 37 holds the preview of the inscribed spell; moving it out removes the spell from
        // the ring, which leaves 0/15.
        assertTrue(Console.after(out, "/menu move 37").contains("Moved 1 irons_spellbooks:scroll spells 1/1 [0=esoteric_spell:guard_barrier 3]"), out);
        String after = Console.after(out, "/inventory", 1);
        assertTrue(after.contains("slot 0: 1 esoteric_spell:rising_inolia_ring spells 0/15 []\n"), out);
        // The second scroll, at level 4, is still in the inventory because it was never inscribed.
        assertTrue(after.contains("irons_spellbooks:scroll spells 1/1 [0=esoteric_spell:guard_barrier 4]"), out);
    }

    @Test
    void hiddenRingGivesItsEffectsAndSpellsAndBlocksASecondRing() {
        String out = Console.run(
                "/give esoteric_spell:rising_inolia_ring",
                "/creative esoteric_spell:esoteric 102",
                "/use",
                "/menu move 28",
                "/menu click 0",
                "/menu click -2",
                "/menu close",
                "/key toggle_hidden_ring",
                "/tick 1",
                "/status",
                "/spellwheel",
                "/give esoteric_spell:rising_zeroing_ring",
                "/key toggle_hidden_ring",
                "/swaphands",
                "/key toggle_hidden_ring",
                "/tick 1",
                "/status",
                "/inventory");
        assertTrue(Console.after(out, "/status", 0).contains("health 20.0/33.0") && Console.after(out, "/status", 0).contains("\n  may fly\n"), out);
        assertTrue(Console.after(out, "/key toggle_hidden_ring", 0).contains("The ring was stored in the hidden slot."), out);
        // The spell wheel lists the hidden ring's spell as coming from the hidden ring's
        // spellbook, slot 0.
        assertTrue(Console.after(out, "/spellwheel").contains("[0] esoteric_spell:aegis_barrier 1 from spellbook_esoteric_hidden_ring 0"), out);
        assertTrue(Console.after(out, "/key toggle_hidden_ring", 1).contains("A ring is already equipped."), out);
        assertFalse(Console.after(out, "/status", 1).contains("may fly"), out);
        // The ring comes back with the spell inscribed before it was stored.
        assertTrue(Console.after(out, "/inventory").startsWith("slot 0: 1 esoteric_spell:rising_inolia_ring spells 1/15 [0=esoteric_spell:aegis_barrier 1]\n"), out);
    }
}
