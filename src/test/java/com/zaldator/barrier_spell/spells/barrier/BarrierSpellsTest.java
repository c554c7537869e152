/*
 * Casts each barrier spell through Console and reads back the /status text. It checks the barrier
 * entity's data list and how damage, healing, effects and mana change for the caster, a joined
 * ally, a distant player and a zombie. The static helpers with, entity and count, plus the DRAIN
 * script, are shared with the aura and rule tests in this package. Fixed tick counts wait out each
 * spell's cast before the status is read. Hits are spaced 20 ticks apart so that the second one is
 * not swallowed by the hurt cooldown.
 */
package com.zaldator.barrier_spell.spells.barrier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Barrier spells through the start: the barrier each spawns (data: radius, colour, duration, owner, simplified, aux,
 * visible) and what the handler does each tick to allies (a second player) and enemies inside. */
class BarrierSpellsTest {
    /** Qadal doubles the aegis cost past the 100 mana the player has: mana drops to 0 and meltdown stops regen. */
    static final String[] DRAIN = {"/effect give @s esoteric_spell:qadal 30 0", "/cast esoteric_spell:aegis_barrier 3", "/tick 61"};

    /**
     * Joins two command scripts with the first's lines in front. copyOf pads the tail with nulls
     * that arraycopy then fills, and neither input array is changed.
     */
    static String[] with(String[] first, String... rest) {
        String[] lines = java.util.Arrays.copyOf(first, first.length + rest.length);
        System.arraycopy(rest, 0, lines, first.length, rest.length);
        return lines;
    }

    /** One entity's block of a /status output, from its line to the next entity. */
    static String entity(String status, String head) {
        // When the head is missing, the test fails and shows the whole status, rather than getting
        // back an empty block.
        int at = status.indexOf(head);
        assertTrue(at >= 0, head + "\n" + status);
        // Searching from at + 1 skips the head itself, so the block ends just before the next line
        // that starts a new entity; for the last entity it runs to the end.
        int next = status.indexOf("\nentity ", at + 1);
        return status.substring(at, next < 0 ? status.length() : next);
    }

    static long count(String status, String type) {
        // Only whole entity header lines count, and the type must be followed by " at ", so a
        // longer type sharing the prefix is not counted. The type goes into the regex unescaped.
        return status.lines().filter(line -> line.matches("entity \\d+ " + type + " at .*")).count();
    }

    /** The barrier cast and finished, then a 10 and (after the hurt cooldown) a 1 damage hit on the player. */
    private static String hits(String spell, String type) {
        // From 20 health with no cut, the two hits leave 9.
        String out = Console.run("/cast esoteric_spell:" + spell + " 3", "/tick 101", "/damage @s 10 " + type, "/tick 20",
                "/damage @s 1 " + type, "/status");
        return Console.after(out, "/status");
    }

    @Test
    void aegisBarrierSpawnsAroundTheCasterCutsMagicHitsInsideAndEndsWithItsOwner() {
        String out = Console.run("/cast esoteric_spell:aegis_barrier 3", "/tick 65", "/status", "/damage @s 10 minecraft:magic",
                "/tick 20", "/damage @s 5 minecraft:generic", "/status", "/tp 20 64 0", "/tick 20", "/damage @s 5 minecraft:magic",
                "/status", "/kill @s", "/tick 1", "/status");
        // Level 3: 6 + 2 blocks, 40 + 2 x 5 s = 1000 ticks, 5 run.
        assertTrue(Console.after(out, "/status", 0).contains("esoteric_spell:barrier at 0.50 64.00 0.50\n  data [8.0, 8356853, 995, Optional["), out);
        // Magic hits inside lose 8% (10 -> 9.2), other hits and hits outside none.
        assertTrue(Console.after(out, "/status", 1).contains("health 5.8/20.0"), out);
        // At 20 64 0 the player is beyond the 8-block radius, so the 5 magic hit lands whole: 5.8
        // - 5 gives 0.8 in float arithmetic.
        assertTrue(Console.after(out, "/status", 2).contains("health 0.8000002/20.0"), out);
        // Killing the owner ends its barrier within one tick.
        assertFalse(Console.after(out, "/status", 3).contains("esoteric_spell:barrier"), out);
    }

    @Test
    void aRecastReplacesTheCastersBarrierAndABarrierEndsWhenItsTimeRunsOut() {
        String out = Console.run("/cast esoteric_spell:guard_barrier 3", "/tick 741", "/cast esoteric_spell:guard_barrier 3", "/tick 41",
                "/status", "/cast esoteric_spell:bless_barrier 3", "/tick 330", "/status");
        String recast = Console.after(out, "/status", 0);
        // The recast replaces the barrier rather than adding one: there is one barrier, with a
        // fresh 1599-tick duration.
        assertEquals(1, count(recast, "esoteric_spell:barrier"), out);
        assertTrue(recast.contains("data [8.0, 16777062, 1599, "), out);
        String expired = Console.after(out, "/status", 1);
        // After the bless cast and 330 more ticks, exactly one barrier is counted.
        assertEquals(1, count(expired, "esoteric_spell:barrier"), out);
        assertFalse(expired.contains("10092543"), out);
    }

    @Test
    void protectionBarrierCutsNonMagicHits() {
        // Generic hits leave 9.88, so the 11 points of damage lose 0.88 in all. Magic hits lose
        // nothing and leave 9.
        assertTrue(hits("protection_barrier", "minecraft:generic").contains("health 9.88/20.0"));
        assertTrue(hits("protection_barrier", "minecraft:magic").contains("health 9.0/20.0"));
    }

    @Test
    void sanctuaryBarrierCutsOnlySmallHits() {
        // Level 3 on 20 health: hits up to 1.2 lose 30%.
        assertTrue(hits("sanctuary_barrier", "minecraft:generic").contains("health 9.3/20.0"));
    }

    @Test
    void aspisSoulBarrierGivesAspisSoulWhichCutsEveryHit() {
        String status = hits("aspis_soul_barrier", "minecraft:generic");
        // Every hit loses 30%: 11 x 0.7 = 7.7, leaving 12.3. The caster also carries aspis soul at
        // amplifier 2.
        assertTrue(status.contains("health 12.3/20.0") && status.contains("effect esoteric_spell:aspis_soul amplifier 2"), status);
    }

    @Test
    void guardBarrierAbsorbsHitsUpToItsShield() {
        // At level 3 both hits, 11 points in all, are absorbed.
        assertTrue(hits("guard_barrier", "minecraft:generic").contains("health 20.0/20.0"));
        // The shield (12 at level 1) is capped at half the protected one's max health.
        String out = Console.run("/cast esoteric_spell:guard_barrier 1", "/tick 41", "/damage @s 15 minecraft:generic", "/status");
        // Half of 20 max health caps the shield at 10, so 5 of the 15 gets through.
        assertTrue(Console.after(out, "/status").contains("health 15.0/20.0"), out);
    }

    @Test
    void blessBarrierHealsAlliesInside() {
        String out = Console.run("/damage @s 10", "/cast esoteric_spell:bless_barrier 3", "/tick 21", "/status", "/tick 20", "/status");
        // From 10 health the player is at 11 after the cast and at 13 after 20 more ticks.
        assertTrue(Console.after(out, "/status", 0).contains("health 11.0/20.0"), out);
        assertTrue(Console.after(out, "/status", 1).contains("health 13.0/20.0"), out);
    }

    @ParameterizedTest
    @CsvSource({"cast_barrier, 61, irons_spellbooks:hastened, false", "ether_barrier, 61, esoteric_spell:ether, true",
            "gloria_barrier, 41, esoteric_spell:gloria, true", "prayer_barrier, 81, esoteric_spell:prayer, true"})
    void statusBarriersGiveTheirEffectToAlliesInsideOnly(String spell, int castTicks, String effect, boolean toOtherPlayers) {
        // Ally stands 2 blocks off inside the barrier, Far 20 blocks off outside it, and the
        // zombie 4 blocks ahead. castTicks waits out each spell's own cast time.
        String out = Console.run("/join Ally ~2 ~ ~", "/join Far ~20 ~ ~", "/summon minecraft:zombie ~ ~ ~4",
                "/cast esoteric_spell:" + spell + " 3", "/tick " + castTicks, "/status");
        String status = Console.after(out, "/status");
        String given = "effect " + effect + " amplifier 2";
        // The caster's own block, before the first entity line, always holds the effect at
        // amplifier 2 for a level 3 cast.
        assertTrue(status.substring(0, status.indexOf("\nentity ")).contains(given), out);
        // Cast barrier hastens only the caster and its own, not other players.
        assertEquals(toOtherPlayers, entity(status, "entity 3 minecraft:player").contains(given), out);
        // Neither the far player nor the zombie gets any effect.
        assertFalse(entity(status, "entity 4 minecraft:player").contains("effect"), out);
        assertFalse(entity(status, "entity 5 minecraft:zombie").contains("effect"), out);
    }

    @Test
    void guardianBarrierGuardsItsOwnerAndTurnsMobsFromAlliesToIt() {
        String out = Console.run("/join Ally ~5 ~ ~", "/cast esoteric_spell:guardian_barrier 3", "/tick 61",
                "/summon minecraft:zombie ~6.5 ~ ~", "/tick 40", "/status", "/tick 60", "/status");
        String status = Console.after(out, "/status", 0);
        // The owner shows 20 health out of a raised 32 max, and carries the guarding effect.
        assertTrue(status.contains("health 20.0/32.0") && status.contains("effect esoteric_spell:guarding amplifier 2"), out);
        // The zombie strikes the nearest player (every 20 ticks unless turned) once, then turns to the owner out of its reach.
        assertTrue(entity(status, "entity 3 minecraft:player").contains("health 17.0/20.0"), out);
        // Sixty ticks later the ally is still at 17, so the zombie has not struck it again.
        assertTrue(entity(Console.after(out, "/status", 1), "entity 3 minecraft:player").contains("health 17.0/20.0"), out);
    }

    @Test
    void guandianBeamMagicFiresAtTheNearestHostileWhenItsOwnerCastsInside() {
        String out = Console.run("/cast esoteric_spell:guandian_beam_magic 3", "/tick 81", "/summon minecraft:zombie ~5 ~ ~",
                "/tick 20", "/status", "/cast esoteric_spell:cast_barrier 1", "/tick 71", "/status");
        // Twenty ticks with a zombie 5 blocks away do nothing while the owner casts nothing.
        assertTrue(Console.after(out, "/status", 0).contains("minecraft:zombie at 5.50 64.00 0.50 health 20.0/20.0"), out);
        // Casting cast_barrier inside fires the beam, which takes 6 from the zombie.
        assertTrue(Console.after(out, "/status", 1).contains("minecraft:zombie at 5.50 64.00 0.50 health 14.0/20.0"), out);
    }

    @Test
    void manaChangeBarrierGivesManaToPlayersInsideEachPulse() {
        String out = Console.run(with(DRAIN, "/status", "/cast esoteric_spell:mana_change_barrier 3", "/tick 61", "/status",
                "/tick 20", "/status"));
        // DRAIN leaves 0 mana, so all later mana comes from the barrier. In its data, aux (second
        // to last) holds the 9 given each pulse.
        assertTrue(Console.after(out, "/status", 0).contains("mana 0.0"), out);
        // Level 3: 5 + 2 x 2 = 9 a pulse, on cast and every 20 ticks.
        assertTrue(Console.after(out, "/status", 1).contains("mana 9.0") && out.contains("false, 9.0, true]"), out);
        // A second pulse after 20 more ticks gives 9 + 9 = 18.
        assertTrue(Console.after(out, "/status", 2).contains("mana 18.0"), out);
    }

    @Test
    void maximizerChangeBarrierNeedsAManaChangeBarrierAndPaysItOutAtOnce() {
        String out = Console.run(with(DRAIN, "/cast esoteric_spell:maximizer_change_barrier 1", "/status",
                "/cast esoteric_spell:mana_change_barrier 1", "/tick 61", "/cast esoteric_spell:maximizer_change_barrier 1",
                "/tick 61", "/status"));
        // Without a mana change barrier, the maximizer cast is refused and nothing is left
        // casting.
        assertFalse(Console.after(out, "/status", 0).contains("casting"), out);
        String paid = Console.after(out, "/status", 1);
        // 5 on cast, 3 pulses of 5, then the 7 pulses left at once; the barrier is gone.
        assertTrue(paid.contains("mana 55.0") && !paid.contains("65280"), out);
    }

    @Test
    void rapidChangeBarrierBoostsManaChangeAndMaximizerGivesFullMana() {
        String out = Console.run("/cast esoteric_spell:rapid_change_barrier 3", "/tick 41", "/cast esoteric_spell:mana_change_barrier 3",
                "/tick 61", "/status", "/cast esoteric_spell:maximizer_change_barrier 1", "/tick 61", "/status");
        // After the rapid change barrier, the mana change barrier's aux reads 10.8 instead of 9.0
        // at the same level, which is 1.2 times as much.
        assertTrue(Console.after(out, "/status", 0).contains("data [6.0, 65280, 239, ") && out.contains(", false, 10.8, true]"), out);
        // The level 1 maximizer then leaves full_mana at amplifier 1 on the caster.
        assertTrue(Console.after(out, "/status", 1).contains("effect esoteric_spell:full_mana amplifier 1"), out);
    }

    @Test
    void namesisMagicStacksOnHitsThenDropsADamagingBarrierOnTheTarget() {
        String second = "/cast esoteric_spell:namesis_magic 3";
        // The attack on the zombie 3 blocks ahead comes between the second and third casts, and
        // the third cast names the zombie as its target.
        String out = Console.run(second, "/tick 21", second, "/tick 21", "/summon minecraft:zombie ~ ~ ~3", "/attack minecraft:zombie",
                "/status", second, "/tick 21", "/status", "/tick 20", "/status");
        // With no one ahead the second stage is refused and the first stays open.
        assertTrue(Console.after(out, "/status", 0).contains("effect esoteric_spell:namesis amplifier 1"), out);
        assertTrue(Console.after(out, second, 2).contains("Zombie 被 Namesis Magic 选定"), out);
        String dropped = Console.after(out, "/status", 1);
        // The dropped barrier is centred on the zombie's position, 0.50 64.00 3.50, not on the
        // caster's, and the namesis effect is used up.
        assertTrue(dropped.contains("esoteric_spell:barrier at 0.50 64.00 3.50\n  data [8.8, 16776960, 39, ")
                && dropped.contains(", false, 6.6000004, true]") && !dropped.contains("effect esoteric_spell:namesis"), out);
        // Twenty ticks inside the dropped barrier leave the zombie at 12.4.
        assertTrue(Console.after(out, "/status", 2).contains("minecraft:zombie at 0.50 64.00 3.50 health 12.4/20.0"), out);
    }

    @Test
    void wallBarrierHitsAndPushesMobsTargetingAnAlly() {
        // The zombie picks its target at a random tick; 40 ticks leave room for that.
        String out = Console.run("/cast esoteric_spell:wall_barrier 3", "/tick 41", "/summon minecraft:zombie ~3 ~ ~", "/tick 40", "/status");
        // Split on spaces and slashes, index 4 is the x coordinate and index 8 is the current
        // health.
        String[] zombie = entity(Console.after(out, "/status"), "entity 5 minecraft:zombie").split("[ /]");
        // Hits of 5 (30 ticks apart) and pushed away from the centre, from 3.5.
        assertTrue(Double.parseDouble(zombie[4]) > 3.5 && zombie[8].matches("(15|10)\\.0"), out);
    }
}
