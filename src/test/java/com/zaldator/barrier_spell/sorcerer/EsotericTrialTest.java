/*
 * Covers the esoteric trial from start to end through console sessions: the dialogue that offers
 * it, the command that starts one at once, the health gates and their phase spells, victory and
 * its reward, defeat, logging out mid-trial, a ban on vanilla summons and the origin realm's
 * single sorcerer with its separate trial ground. Several tests shrink the sorcerer with config
 * lines, such as 100 or 3 max health, so a few commands reach a gate or a win. The "data [...]"
 * lines in /status print the sorcerer's synced values in a fixed order, and the tests read chosen
 * slots of that order.
 */
package com.zaldator.barrier_spell.sorcerer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class EsotericTrialTest {
    @Test
    void dialogueWithTheTriggerItemOffersClickableChoicesThatStartTheTrial() {
        // The first /click 0 takes the first choice shown after the 15 tick wait, [Accept]; the
        // 100 ticks let the rules speech play before the second /click 0.
        String out = Console.run(
                "/summon esoteric_spell:esoteric_sorcerer ~3 ~ ~",
                "/give esoteric_spell:origin_tome",
                "/use esoteric_spell:esoteric_sorcerer",
                "/tick 15",
                "/click 0",
                "/tick 100",
                "/click 0",
                "/tick 25",
                "/status",
                "/tp ~300 ~ ~",
                "/tick 100",
                "/tp ~-300 ~ ~",
                "/status");
        // Using the sorcerer while holding the origin_tome opens the trial question.
        assertTrue(Console.after(out, "/use esoteric_spell:esoteric_sorcerer").contains("Will you stand against me in a trial?"), out);
        // Fifteen ticks later the two clickable choices are printed on one line.
        assertTrue(Console.after(out, "/tick 15").contains("[Accept]    [No]"), out);
        assertTrue(out.contains("The rules are simple"), out);
        assertTrue(out.contains("Then let us begin."), out);
        // The entrance runs: ENTRANCE_ACTIVE (data 5) is true.
        assertTrue(Console.after(out, "/status").contains("health 2000.0/1024.0\n  data [1000.0, 1, 0, -1, true"), out);
        // Leaving the arena ends this outside-realm trial, and its sorcerer is removed.
        assertFalse(Console.after(out, "/status", 1).contains("esoteric_sorcerer"), out);
    }

    @Test
    void commandTrialOpensWithItsSpellsThenSendsTheLoserBack() {
        // Elsewhere hits only count from 66 ticks after this command, so the /render at 70 falls
        // after the opening has been cast.
        String out = Console.run(
                "/esoteric_spell esoteric_trial ~6 ~ ~",
                "/tick 70",
                "/render",
                "/tick 430",
                "/status");
        // The render dump lists the entities in the world, so the opening's barrier, familiar and
        // devices can be found by name.
        String render = Console.after(out, "/render");
        // The opening, cast at once: the guard barrier, the black cat familiar and the ten devices.
        assertTrue(render.contains("BarrierEntity['Guard Barrier'"), out);
        assertTrue(render.contains("BlackCatFamiliarEntity"), out);
        assertTrue(render.contains("AutoDeviceEntity['Auto Device'/13"), out);
        // Its spells bring the player down to 2: a defeat, then full health and the sorcerer gone.
        String after = Console.after(out, "/status");
        assertTrue(after.contains("health 20.0/20.0"), out);
        assertFalse(after.contains("esoteric_sorcerer"), out);
        // The alternation accepts any of the four defeat lines, as the test does not fix which one
        // is printed.
        assertTrue(out.matches("(?s).*(Not yet\\. Come back stronger\\.|Your magic is not ready\\.|Rest, and try again\\.|The trial is over\\. You lost\\.).*"), out);
    }

    @Test
    void eachHealthGateStopsATrialHitAndCastsItsPhaseSpell() throws IOException {
        // A 100 health trial sorcerer losing at most 50 a hit: four hits of 50 from the player stop at 80, 60, 40 and 20.
        String hit = "/damage esoteric_spell:esoteric_sorcerer 50 generic by @s";
        // The lone /damage without "by @s" has no player source, so it checks that foreign damage
        // is refused before the player's four hits.
        String out = Console.runWithConfig(List.of("esotericSorcererInoliaMaxHealth = 100.0",
                        "esotericSorcererInoliaDamageCapPercentage = 0.5"),
                "/esoteric_spell esoteric_trial ~6 ~ ~", "/tick 66", "/damage esoteric_spell:esoteric_sorcerer 50",
                hit, "/tick 2", "/status", "/tick 20", hit, "/tick 22", hit, "/tick 22", hit, "/tick 2", "/status");
        // Only the trial player's hits count.
        assertTrue(Console.after(out, "/damage esoteric_spell:esoteric_sorcerer 50").contains("No damage taken"), out);
        // The 80 % gate brings the bless barrier (colour 0x99FFFF); the 20 % gate the resurrection.
        assertTrue(Console.after(out, "/status", 0).contains("data [25.22, 10092543,"), out);
        // Index 1 is the status two ticks after the fourth hit.
        String last = Console.after(out, "/status", 1);
        // Health rests on the 20 gate, 20 % of 100, and x 6.84 against the summon's 6.50 shows the
        // sorcerer has moved since the trial began.
        assertTrue(last.contains("esoteric_sorcerer at 6.84 64.00 0.50 health 20.0/100.0"), out);
        // Resurrection at amplifier 4 is still on the sorcerer two ticks after the last hit.
        assertTrue(last.contains("effect esoteric_spell:resurrection amplifier 4"), out);
    }

    @Test
    void victoryGivesTheRewardAndACompletedTrialIsNotOfferedAgain() throws IOException {
        // A 3 health trial sorcerer without the damage cap: the first spell hit is clamped to 2 and wins.
        String out = Console.runWithConfig(List.of("esotericSorcererInoliaMaxHealth = 3.0",
                        "esotericSorcererDamageCapEnabled = false", "esotericTrialRepeatAllowed = false"),
                "/give esoteric_spell:origin_tome",
                "/esoteric_spell esoteric_trial ~3 ~ ~",
                "/tick 66",
                "/tp esoteric_spell:esoteric_sorcerer",
                "/cast esoteric_spell:impact_magic 1",
                "/tick 30",
                "/inventory",
                "/summon esoteric_spell:esoteric_sorcerer ~3 ~ ~",
                "/use esoteric_spell:esoteric_sorcerer");
        // The 30 ticks after the impact cast cover the hit and the win, whose victory line
        // follows.
        assertTrue(Console.after(out, "/tick 30").contains("Well fought. Take this as proof of your victory."), out);
        // The ring is in slot 1, after the origin_tome given at the start of the script.
        assertTrue(Console.after(out, "/inventory").contains("slot 1: 1 esoteric_spell:rising_inolia_ring"), out);
        // With esotericTrialRepeatAllowed false, a sorcerer summoned after the win refuses the
        // trial even though the tome is held.
        assertTrue(Console.after(out, "/use esoteric_spell:esoteric_sorcerer").contains("You have already passed my trial."), out);
    }

    @Test
    void loggingOutMidTrialEndsTheTrialAndSendsTheSorcererBack() {
        String out = Console.run("/esoteric_spell origin_key", "/summon esoteric_spell:esoteric_sorcerer ~3 ~ ~",
                "/esoteric_spell trial start", "/tick 25", "/logout", "/tick 1", "/login", "/status", "/esoteric_spell origin_key", "/status");
        // Index 0 is the status right after logging back in.
        String ground = Console.after(out, "/status", 0);
        // The player is still on the trial ground after the logout.
        assertTrue(ground.contains("in esoteric_spell:esoteric_trial_ground"), out);
        // No sorcerer line: the logout ended the trial and took the sorcerer away from the ground.
        assertFalse(ground.contains("esoteric_sorcerer"), out);
        // Back in the realm at its spot, out of its trial form (2000 health, inolia ring).
        assertTrue(Console.after(out, "/status", 1).contains("esoteric_sorcerer at -16.50 64.00 0.50 health 1000.0/1000.0\n  data [1000.0, 0,"), out);
    }

    @Test
    void withVanillaSummonsBannedThePlayersTamedWolfIsSentOutOfTheArena() throws IOException {
        String feed = "/use minecraft:wolf";
        // The wolf is fed six bones before the trial so it belongs to the player when the arena
        // looks for summons.
        String out = Console.runWithConfig(List.of("esotericTrialBanVanillaSummons = true"),
                "/summon minecraft:wolf ~-2 ~ ~", "/give minecraft:bone 6", feed, feed, feed, feed, feed, feed,
                "/esoteric_spell esoteric_trial ~6 ~ ~", "/tick 70", "/status");
        // The refusal is printed within the 70 ticks after the trial command.
        assertTrue(Console.after(out, "/tick 70").contains("Summons are not allowed in this trial."), out);
        // The wolf is gone from the status, sent out of the arena.
        assertFalse(Console.after(out, "/status").contains("minecraft:wolf"), out);
    }

    @Test
    void originTrialCommandBringsTheOriginRingSorcerer() {
        // Explicit coordinates 5 64 0 put the sorcerer at the block centre, 5.50 64.00 0.50, with
        // no relative offset.
        String out = Console.run("/esoteric_spell origin_trial 5 64 0", "/tick 2", "/status");
        // Origin max health 3000, ring mode (data 1) 2, entrance running.
        assertTrue(Console.after(out, "/status").contains("esoteric_sorcerer at 5.50 64.00 0.50 health 3000.0/1024.0\n  data [1000.0, 2, 0, -1, true"), out);
    }

    @Test
    void originRealmKeepsOneSorcererAndItsTrialRunsOnTheTrialGround() {
        // The first /tp sets a known overworld spot, 10 64 7, so the final status can show that
        // the player came back there.
        String out = Console.run(
                "/tp 10 64 7",
                "/esoteric_spell trial start",
                "/esoteric_spell origin_key",
                "/summon esoteric_spell:esoteric_sorcerer ~3 ~ ~",
                "/summon esoteric_spell:esoteric_sorcerer ~4 ~ ~",
                "/status",
                "/esoteric_spell trial start",
                "/tick 25",
                "/status",
                "/summon minecraft:zombie ~2 ~ ~",
                "/tick 110",
                "/tp ~300 ~ ~",
                "/tick 60",
                "/status",
                "/esoteric_spell origin_key",
                "/status");
        // From the overworld the realm trial does not start: the player is not beside its sorcerer.
        assertEquals("", Console.after(out, "/esoteric_spell trial start"), out);
        // The status after the two summons, read in the origin realm.
        String realm = Console.after(out, "/status");
        // The player arrives in the realm at -19.50 64.00 0.50.
        assertTrue(realm.contains("in esoteric_spell:origin_realm at -19.50 64.00 0.50"), out);
        // The realm's guardian gives way to the joining sorcerer: one sorcerer stays.
        assertEquals(1, realm.split("esoteric_spell:esoteric_sorcerer at").length - 1, out);
        // The one left stands at -16.50, three blocks on from -19.50, where the ~3 summon put it.
        assertTrue(realm.contains("esoteric_spell:esoteric_sorcerer at -16.50 64.00 0.50"), out);
        // The ~4 summon is refused because the realm already holds its one sorcerer.
        assertTrue(Console.after(out, "/summon esoteric_spell:esoteric_sorcerer ~4 ~ ~").contains("Unable to summon entity"), out);
        String ground = Console.after(out, "/status", 1);
        // Once the realm trial starts, the player is moved to the trial ground at 58.50 3.00
        // 78.50.
        assertTrue(ground.contains("in esoteric_spell:esoteric_trial_ground at 58.50 3.00 78.50"), out);
        // The sorcerer faces the player 20 blocks along z, at 98.50.
        assertTrue(ground.contains("esoteric_spell:esoteric_sorcerer at 58.50 3.00 98.50"), out);
        // Within 110 ticks of the zombie entering, the arena prints the warning that names the
        // trial's player.
        assertTrue(Console.after(out, "/tick 110").contains("This trial belongs to Player. Stay out."), out);
        // Leaving the arena loses; the player goes back to the realm's return point.
        assertTrue(Console.after(out, "/status", 2).contains("in esoteric_spell:origin_realm at -19.50 64.00 0.50 health 20.0/20.0"), out);
        // A second origin_key from the realm returns the player to 10.00 64.00 7.00, where the
        // first /tp left it.
        assertTrue(Console.after(out, "/status", 3).contains("in minecraft:overworld at 10.00 64.00 7.00"), out);
    }
}
