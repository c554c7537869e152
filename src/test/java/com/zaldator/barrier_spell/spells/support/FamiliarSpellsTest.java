/*
 * Drives scripted server sessions through Console.run and checks the text of /status snapshots,
 * which Console.after cuts from the output after a given command line, with an index for a later
 * repeat of that line. Most tests go through withCat, so the familiar already stands by the player
 * with a zombie six blocks ahead to lock onto before the spell under test is cast. The assertions
 * pin printed positions, synced data, health and effect durations to exact values, so a change to
 * a spell's formulas or tick timing fails here first.
 */
package com.zaldator.barrier_spell.spells.support;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import org.junit.jupiter.api.Test;

/** Familiar spells through the start: the black cat, the spells it casts for its owner, and their refusal without it. */
class FamiliarSpellsTest {
    /**
     * Shared by withCat and by the tests that place their own zombie, so every familiar spell test
     * starts from a level 3 cat.
     */
    private static final String CAT = "/cast esoteric_spell:familia_cat_summon 3";
    /**
     * Thirty-six hex digits and hyphens, the printed form of a UUID, used to match the owner and
     * target entries of synced data without pinning their values.
     */
    private static final String UUID = "[-0-9a-f]{36}";

    /** A zombie six blocks ahead, the cat summoned at it, then the given lines. */
    private static String withCat(String... lines) {
        // The three setup lines come first and the caller's lines are copied in from index 3; the
        // zombie summoned at ~ ~ ~6 is later reported at 0.50 64.00 6.50.
        String[] all = new String[lines.length + 3];
        all[0] = "/summon minecraft:zombie ~ ~ ~6";
        all[1] = CAT;
        // The 25 ticks let the summon finish, as in the cat-summon tests, before any familiar
        // spell is cast.
        all[2] = "/tick 25";
        System.arraycopy(lines, 0, all, 3, lines.length);
        return Console.run(all);
    }

    private static double health(String status, String type) {
        // Takes the first line naming the type followed by " at", the form of an entity line, and
        // fails with the whole status if there is none; the regex then keeps the number between
        // "health " and "/", so "... health 3.3762484/20.0" gives 3.3762484.
        String line = status.lines().filter(l -> l.contains(type + " at")).findFirst().orElseThrow(() -> new AssertionError(status));
        return Double.parseDouble(line.replaceAll(".* health ([0-9.]+)/.*", "$1"));
    }

    @Test
    void catSummonPutsAFamiliarWithTheLevelsDurationThatLeavesWhenItEnds() {
        // With no zombie the cat is placed at z 32.50; its 595 remaining ticks are fewer than the
        // later /tick 600, so the second status must no longer list it.
        String out = Console.run("/cast esoteric_spell:familia_cat_summon 1", "/tick 25", "/status", "/tick 600", "/status");
        String first = Console.after(out, "/status");
        assertTrue(first.contains("esoteric_spell:black_cat_familiar at 0.50 64.00 32.50"), out);
        // The second synced value tracks the same 595 ticks as the effect on the player.
        assertTrue(first.contains("data [16724917, 595,"), out);
        assertTrue(first.contains("effect esoteric_spell:familia_black_cat amplifier 0 duration 595"), out);
        String later = Console.after(out, "/status", 1);
        assertFalse(later.contains("black_cat"), out);
    }

    @Test
    void aSecondCatSummonMovesAndRefreshesTheCatInsteadOfAddingOne() {
        // The first cat has run 320 ticks when the second cast comes, yet it ends beside the new
        // zombie (z 10.50, cat at 10.20) with 594 ticks left, near a fresh 595, so its time was
        // reset, not run down.
        String out = Console.run("/cast esoteric_spell:familia_cat_summon 1", "/tick 320", "/summon minecraft:zombie ~ ~ ~10",
                "/cast esoteric_spell:familia_cat_summon 1", "/tick 25", "/status");
        String status = Console.after(out, "/status");
        assertTrue(status.contains("entity 4 esoteric_spell:black_cat_familiar at 0.50 64.00 10.20\n  data [16724917, 594,"), out);
        // The cat keeps entity id 4; no entity 6 means the recast added nothing beyond the zombie
        // summoned in between.
        assertFalse(status.contains("entity 6"), out);
    }

    @Test
    void familiarSpellsAreRefusedWithoutAFamiliar() {
        // No cat is summoned here, so each of the four casts must answer with the refusal in its
        // own part of the output.
        String[] spells = {"familia_blizzard", "familia_imperial_ray", "familia_research", "finale_guide"};
        String[] lines = new String[spells.length];
        for (int i = 0; i < spells.length; i++) {
            lines[i] = "/cast esoteric_spell:" + spells[i] + " 1";
        }
        String out = Console.run(lines);
        for (String line : lines) {
            assertTrue(Console.after(out, line).contains("You have no familiar."), line + "\n" + out);
        }
    }

    @Test
    void blizzardIsCastByTheFamiliarAtTheLockedTarget() {
        String out = withCat("/cast esoteric_spell:familia_blizzard 1", "/tick 80", "/status");
        String status = Console.after(out, "/status");
        // The area is centred on the zombie's own position, 0.50 64.00 6.50, not on the cat or the
        // player.
        assertTrue(status.contains("esoteric_spell:familia_blizzard_aoe at 0.50 64.00 6.50"), out);
        assertTrue(status.contains("data [4.0150003, 168, 3.2743752, 0.05,"), out);
        assertTrue(health(status, "minecraft:zombie") < 20.0, out);
    }

    @Test
    void imperialRayFallsOnTheTargetAfterBothCastTimes() {
        // After 150 ticks the zombie is still at a full 20.0, so the ray has not fallen; 60 ticks
        // later the ray entity exists and the zombie is gone.
        String out = withCat("/cast esoteric_spell:familia_imperial_ray 3", "/tick 150", "/status", "/tick 60", "/status");
        assertTrue(Console.after(out, "/status").contains("minecraft:zombie at 0.50 64.00 6.50 health 20.0/20.0"), out);
        String later = Console.after(out, "/status", 1);
        assertTrue(later.contains("esoteric_spell:familia_imperial_ray at 0.50"), out);
        assertFalse(later.contains("minecraft:zombie"), out);
    }

    @Test
    void lightningStrikesTheTarget() {
        String out = withCat("/cast esoteric_spell:familia_lightning 3", "/tick 45", "/status", "/tick 55", "/status");
        // Synced data: damage, radius, strikes left, owner, target.
        assertTrue(Console.after(out, "/status").matches("(?s).*familia_lightning at [^\n]*\n  data \\[[^\n]*, Optional\\[" + UUID + "], Optional\\[" + UUID + "]].*"), out);
        // 100 ticks after the cast the zombie has lost 20 - 3.3762484 = 16.6237516 health.
        assertTrue(Console.after(out, "/status", 1).contains("minecraft:zombie at 0.50 64.00 6.50 health 3.3762484/20.0"), out);
    }

    @Test
    void meteorsWaitAboveTheTargetThenFallAndRend() {
        String out = withCat("/cast esoteric_spell:familia_meteor 3", "/tick 100", "/status", "/tick 30", "/status");
        // Synced data: radius, damage, delay, owner, target, crash variant.
        assertTrue(Console.after(out, "/status").matches("(?s).*familia_meteor at 0\\.50 77\\.38 6\\.50\n  data \\[5\\.01875, 11\\.58625, 0, Optional\\[" + UUID + "], Optional\\[" + UUID + "], false].*"), out);
        // The first meteor lands on the zombie; the others wait at random offsets.
        String later = Console.after(out, "/status", 1);
        // Over the 30 ticks the zombie lost exactly the meteor's synced damage: 20 - 11.58625 =
        // 8.41375.
        assertTrue(later.contains("minecraft:zombie at 0.50 64.00 6.50 health 8.41375/20.0"), out);
        assertTrue(later.contains("effect irons_spellbooks:rend amplifier 5"), out);
    }

    @Test
    void researchGivesMagicCircuitForTheLevel() {
        String out = withCat("/cast esoteric_spell:familia_research 2", "/tick 45", "/status");
        String status = Console.after(out, "/status");
        // Level 2 gives amplifier 1; if that effect is missing the replaceAll leaves the whole
        // status and parseInt throws, failing the test. The bounds then allow remaining ticks in
        // (780, 800].
        int duration = Integer.parseInt(status.replaceAll("(?s).*magic_circuit amplifier 1 duration ([0-9]+).*", "$1"));
        assertTrue(duration > 780 && duration <= 800, out);
    }

    @Test
    void symphonyLetsTheFamiliarCopyTheOwnersImpact() {
        String out = Console.run(CAT, "/tick 25", "/cast esoteric_spell:familia_symphony 1", "/tick 85", "/status",
                "/cast esoteric_spell:impact_magic 25", "/tick 5");
        assertTrue(Console.after(out, "/status").contains("effect esoteric_spell:familia_symphony amplifier 0 duration 2394"), out);
        // The copy message must appear in the output of the /tick 5 that follows the level 25
        // impact cast.
        assertTrue(Console.after(out, "/tick 5").contains("复制了 Impact Magic"), out);
    }

    @Test
    void guideMakesTheFamiliarCastAtTheNearestHostileOnItsOwn() {
        String out = Console.run("/summon minecraft:zombie ~ ~ ~12", CAT, "/tick 25", "/cast esoteric_spell:finale_guide 2",
                "/tick 50", "/status", "/tick 200", "/status");
        // After 50 ticks the buff is on but the zombie at z 12.50 is untouched, so any damage seen
        // 200 ticks later comes from the familiar acting by itself.
        assertTrue(Console.after(out, "/status").contains("effect esoteric_spell:guide amplifier 1 duration 1090"), out);
        assertTrue(Console.after(out, "/status").contains("minecraft:zombie at 0.50 64.00 12.50 health 20.0/20.0"), out);
        // The familiar picks one of its spells at random, so the zombie is hurt or killed.
        assertFalse(Console.after(out, "/status", 1).contains("minecraft:zombie at 0.50 64.00 12.50 health 20.0/20.0"), out);
    }

    @Test
    void manaFeedbackRefundsManaWhenTheFamiliarFinishesACommand() {
        String out = withCat("/cast esoteric_spell:finale_mana_regan 2", "/tick 70", "/status",
                "/cast esoteric_spell:familia_lightning 1", "/tick 100", "/status");
        assertTrue(Console.after(out, "/status").contains("effect esoteric_spell:mana_feedback amplifier 1"), out);
        // Regeneration stops at the 130 max mana; only the refund of 40 lifts it above.
        String later = Console.after(out, "/status", 1);
        // The player's line comes first in the status; the regex keeps the number after " mana ".
        double mana = Double.parseDouble(later.lines().findFirst().orElseThrow().replaceAll(".* mana ([0-9.]+).*", "$1"));
        assertTrue(mana > 130.0, out);
    }

    @Test
    void stoneSkinAbsorbsDamageAndSpendsItsDuration() {
        String out = withCat("/cast esoteric_spell:finale_stone_barrier 2", "/tick 100", "/status", "/damage @s 6", "/status");
        // With no tick between the two statuses, the 6 damage costs exactly 600 ticks of the
        // effect, 1803 down to 1203, while health stays at 20.0.
        assertTrue(Console.after(out, "/status").contains("effect esoteric_spell:stone_skin amplifier 0 duration 1803"), out);
        String later = Console.after(out, "/status", 1);
        assertTrue(later.contains("health 20.0/20.0"), out);
        assertTrue(later.contains("effect esoteric_spell:stone_skin amplifier 0 duration 1203"), out);
    }
}
