/*
 * Gives each of the mod's items through Console commands and checks the printed inventory, status
 * and render output, covering spell binding, attribute totals, equipping and a cast from the
 * creative tab. Each test reads one command's output back with Console.after, with an index when
 * the command repeats.
 */
package com.zaldator.barrier_spell.items;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import org.junit.jupiter.api.Test;

/** The mod's items used from the start: echo, spell books and slot upgrade, staff, armour, creative tab and scrolls. */
class ItemsTest {
    @Test
    void echoBindsOneEsotericSpellAtItsMinimumLevelFor180XpOnceAndAddsPowerWhenWorn() {
        // 200 points cover one binding at 180, leaving 20, so the echo given after /swaphands
        // cannot be bound.
        String out = Console.run(
                "/give esoteric_spell:esoteric_echo",
                "/use",
                "/xp add 200",
                "/use",
                "/use",
                "/inventory",
                "/swaphands",
                "/give esoteric_spell:esoteric_echo",
                "/use",
                "/curios equip esoteric_spell:esoteric_echo",
                "/status");
        assertTrue(Console.after(out, "/use", 0).contains("Not enough experience (180 needed)."), out);
        assertTrue(Console.after(out, "/use", 1).contains("The echo now holds"), out);
        assertTrue(Console.after(out, "/use", 2).contains("This echo already holds a spell."), out);
        // \w+ accepts any esoteric spell id; the test fixes only one spell, at level 1, filling 1
        // of 1 slots.
        assertTrue(Console.after(out, "/inventory").matches("(?s)slot 0: 1 esoteric_spell:esoteric_echo spells 1/1 \\[0=esoteric_spell:\\w+ 1\\]\n"), out);
        // 20 points are left, so a second echo is refused.
        assertTrue(Console.after(out, "/use", 3).contains("Not enough experience (180 needed)."), out);
        // The worn echo adds 0.1 to the base 1.0 of esoteric_spell_power.
        assertTrue(Console.after(out, "/status").contains("attribute esoteric_spell:esoteric_spell_power 1.1\n"), out);
    }

    @Test
    void spellBooksGiveTheirSlotsAndAttributesAndTheUpgradeAddsASlot() {
        String out = Console.run(
                "/give esoteric_spell:esoteric_spell_slot_upgrade",
                "/swaphands",
                "/give esoteric_spell:esoteric_codex",
                "/tick 1",
                "/anvil",
                "/inventory",
                "/curios equip esoteric_spell:origin_tome",
                "/status");
        // 13 is the codex's slot count after the upgrade has added its slot.
        assertTrue(Console.after(out, "/anvil").contains("Took 1 esoteric_spell:esoteric_codex spells 0/13 [] from the arcane anvil"), out);
        // The exact match shows the upgrade is gone from the inventory, used up in the anvil.
        assertTrue(Console.after(out, "/inventory").equals("slot 0: 1 esoteric_spell:esoteric_codex spells 0/13 []\n"), out);
        String status = Console.after(out, "/status");
        assertTrue(status.contains("attribute irons_spellbooks:max_mana 600.0\n"), out);
        assertTrue(status.contains("attribute esoteric_spell:esoteric_spell_power 1.3\n"), out);
        assertTrue(status.contains("attribute irons_spellbooks:cast_time_reduction 1.3\n"), out);
        assertTrue(status.contains("attribute irons_spellbooks:cooldown_reduction 1.2\n"), out);
    }

    @Test
    void staffHitsAndGivesPowerInTheMainHandAndArmourPiecesAddUpWithAChestplateSpellSlot() {
        String out = Console.run(
                "/give esoteric_spell:prismatic_arc_staff",
                "/summon minecraft:zombie ~2 ~ ~",
                "/tick 1",
                "/attack minecraft:zombie",
                "/status",
                "/swaphands",
                "/give esoteric_spell:esoteric_mage_chestplate",
                "/use",
                "/give esoteric_spell:esoteric_mage_helmet",
                "/use",
                "/tick 1",
                "/status",
                "/inventory");
        String staff = Console.after(out, "/status", 0);
        assertTrue(staff.contains("attribute esoteric_spell:esoteric_spell_power 1.2\n"), out);
        assertTrue(staff.contains("attribute irons_spellbooks:cast_time_reduction 1.15\n"), out);
        assertTrue(staff.contains("minecraft:zombie at 2.50 64.00 0.50 health 10.0/20.0"), out);
        String armour = Console.after(out, "/status", 1);
        assertTrue(armour.contains("attribute irons_spellbooks:max_mana 350.0\n"), out);
        // Two +0.1 bonuses added to 1.0 as doubles give 1.2000000000000002, so the expected text
        // depends on the bonuses being summed one after another.
        assertTrue(armour.contains("attribute esoteric_spell:esoteric_spell_power 1.2000000000000002\n"), out);
        assertTrue(armour.contains("attribute irons_spellbooks:spell_power 1.1\n"), out);
        // Slots 38 and 39 are the chest and head armour slots, so both /use calls equipped; the
        // chestplate carries one empty spell slot.
        assertTrue(Console.after(out, "/inventory").contains("slot 38: 1 esoteric_spell:esoteric_mage_chestplate spells 0/1 []\nslot 39: 1 esoteric_spell:esoteric_mage_helmet\n"), out);
    }

    @Test
    void spawnEggUsedOnTheGroundSpawnsASorcererAndADiscsTooltipNamesItsSong() {
        String out = Console.run(
                "/give esoteric_spell:esoteric_sorcerer_spawn_egg",
                "/use 3 63 0",
                "/status",
                "/give esoteric_spell:rising_inolia_ring",
                "/give esoteric_spell:music_disc_origin_strongest_magician",
                "/use",
                "/mouse move 113 181",
                "/render");
        assertTrue(Console.after(out, "/use 3 63 0").contains("CONSUME"), out);
        assertTrue(Console.after(out, "/status").contains("esoteric_spell:esoteric_sorcerer at 3.50 64.00 0.50 health 1000.0/1000.0"), out);
        assertTrue(Console.after(out, "/render").contains("tooltip \"Music Disc | Origin: The Strongest Magician\""), out);
    }

    @Test
    void creativeTabListsTheItemsAndAScrollPerSpellLevelThatCasts() {
        String out = Console.run(
                "/creative esoteric_spell:esoteric",
                "/creative esoteric_spell:esoteric 102",
                "/use",
                "/tick 65",
                "/status");
        String tab = Console.after(out, "/creative esoteric_spell:esoteric");
        assertTrue(tab.contains("[14] 1 esoteric_spell:rising_inolia_ring\n[15] 1 esoteric_spell:esoteric_sorcerer_spawn_egg\n"
                + "[16] 1 esoteric_spell:music_disc_esoteric_awakening\n[17] 1 esoteric_spell:music_disc_origin_strongest_magician\n"), out);
        assertTrue(tab.contains(" 1 irons_spellbooks:scroll spells 1/1 [0=esoteric_spell:resurrection 5]\n"), out);
        // Entries that must not appear in the tab at all.
        assertFalse(tab.contains("rising_zeroing_ring") || tab.contains("scroll_esoteric") || tab.contains("chestplate_base"), out);
        assertTrue(Console.after(out, "/creative esoteric_spell:esoteric 102").contains("Took 1 irons_spellbooks:scroll spells 1/1 [0=esoteric_spell:aegis_barrier 1]"), out);
        // After 65 ticks the cast has left a barrier at the player's position.
        assertTrue(Console.after(out, "/status").contains("esoteric_spell:barrier at 0.50 64.00 0.50"), out);
    }
}
