/*
 * Runs scripted console sessions that cross the mod's parts and checks the printed results: a
 * health gate held by a worn ring, a lock-on shown for one render, a maid wearing the ring, a
 * trial in its own dimension, a device volley in the origin realm and the ring screen's text
 * layout. Each test passes its commands to Console.run, which returns the whole output, and reads
 * the slice after a chosen command with Console.after. Every assertion passes the full output as
 * its message, so a failure prints the whole session.
 */
package com.zaldator.barrier_spell.joins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Joins between the mod's parts (coremod, client packets, compat, dimensions, screens), each through its job. */
class CrossPartJoinsTest {
    @Test
    void coremodHoldsARingWearersHealthLossAtTheSixtyPercentGate() {
        // The ring is given and then equipped through /curios, so the gate acts on a worn ring,
        // not on one held in the inventory.
        String out = Console.run(
                "/give esoteric_spell:rising_inolia_ring",
                "/curios equip esoteric_spell:rising_inolia_ring",
                "/damage @s 15",
                "/status");
        // 20 of 33: the write to 6.5 stops at the 0.6 gate, 19.8.
        assertTrue(Console.after(out, "/status").contains("health 19.800001/33.0"), out);
    }

    @Test
    void instantLockOnIsShownForItsTickThenCleared() {
        // The auto_device cast gets 30 ticks before the suppress_device cast, and the two renders
        // are one tick apart so the lock-on can be seen on one frame and missing on the next.
        String out = Console.run(
                "/summon minecraft:zombie ~ ~ ~5",
                "/cast esoteric_spell:auto_device 5",
                "/tick 30",
                "/cast esoteric_spell:suppress_device 5",
                "/tick 1",
                "/render",
                "/tick 1",
                "/render");
        // Index 0 is the first /render, one tick after the suppress cast, where the targeting line
        // for suppress_device is still drawn.
        assertTrue(Console.after(out, "/render", 0).contains("targeting esoteric_spell:suppress_device ["), out);
        // Index 1 is the next /render, one tick later, where no targeting line of any kind may
        // remain.
        assertFalse(Console.after(out, "/render", 1).contains("targeting"), out);
    }

    @Test
    void ringInAMaidsBaubleSlotGivesTheMaidItsModifiers() {
        // The leading list loads touhou_little_maid for this run, since the maid entity and its
        // bauble slot come from it.
        String out = Console.run(List.of("touhou_little_maid"),
                "/summon touhou_little_maid:maid ~ ~ ~3",
                "/bauble touhou_little_maid:maid esoteric_spell:rising_inolia_ring",
                "/tick 1",
                "/status");
        // The maximum rises to 33 while current health stays at 20, so the check pins both the
        // ring's modifier and that giving it to the maid does not heal.
        assertTrue(Console.after(out, "/status").contains("touhou_little_maid:maid at 0.50 64.00 3.50 health 20.0/33.0"), out);
    }

    @Test
    void trialInTheTrialDimensionEmpowersTheMovedSorcerer() {
        // origin_key runs first so that trial start is issued from the origin realm, where the
        // realm trial can begin.
        String out = Console.run(
                "/esoteric_spell origin_key",
                "/esoteric_spell trial start",
                "/tick 25",
                "/status");
        String status = Console.after(out, "/status");
        assertTrue(status.contains("in esoteric_spell:esoteric_trial_ground"), out);
        // The trial's spell power multiplier (1.5) on the sorcerer's 1.2.
        assertTrue(status.contains("attribute irons_spellbooks:spell_power 1.8"), out);
    }

    @Test
    void vulcanVolleyHitsInTheOriginRealm() {
        // The 160 ticks after vulcan_device give the volley time to land before the zombie is
        // read.
        String out = Console.run(
                "/esoteric_spell origin_key",
                "/summon minecraft:zombie ~ ~ ~6",
                "/cast esoteric_spell:auto_device 5",
                "/tick 30",
                "/cast esoteric_spell:vulcan_device 5",
                "/tick 160",
                "/status");
        String status = Console.after(out, "/status");
        assertTrue(status.contains("in esoteric_spell:origin_realm"), out);
        // The zombie summoned at ~6 from the realm's arrival point -19.50 64.00 0.50 sits at z
        // 6.50, and 20 - 15.400001 shows the volley took about 4.6.
        assertTrue(status.contains("minecraft:zombie at -19.50 64.00 6.50 health 15.400001/20.0"), out);
    }

    @Test
    void ringScreenSpacesTheLorePageLinesByTheFontsLineHeight() {
        String out = Console.run(
                "/give esoteric_spell:rising_inolia_ring",
                "/use",
                "/render");
        String frame = Console.after(out, "/render");
        // Both wrapped lines share x 277 and sit 9 pixels apart (47 to 56), the step the screen
        // takes from the font's line height.
        assertTrue(frame.contains("text \"No spell\" at 277,47"), out);
        assertTrue(frame.contains("text \"selected\" at 277,56"), out);
    }
}
