/*
 * Drives the mod's commands, the origin key and the realm's rules through Console, which takes
 * command lines and returns their printed output; each test reads one command's output with
 * Console.after. The index given to Console.after picks which run of a repeated command is read: 0
 * is the first, 1 the second.
 */
package com.zaldator.barrier_spell.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import org.junit.jupiter.api.Test;

/** The mod's /esoteric_spell commands, the origin key and the chest loot modifier. */
class CommandsTest {
    @Test
    void merchantTradesUntilOutOfStockAndRebuildsItsOffersADayLater() {
        // 512 emeralds buy offer 2, 64 emeralds each, exactly 8 times; the ninth click gets
        // nothing, which leaves 8 shards and no emeralds.
        String out = Console.run(
                "/give minecraft:emerald 512",
                "/esoteric_spell trade",
                "/menu click 2", "/menu click 2", "/menu click 2", "/menu click 2",
                "/menu click 2", "/menu click 2", "/menu click 2", "/menu click 2", "/menu click 2",
                "/inventory",
                "/menu close",
                "/esoteric_spell trade",
                "/time set 24000",
                "/esoteric_spell trade");
        assertTrue(Console.after(out, "/esoteric_spell trade", 0).contains("Esoteric Sorcerer: 13 offers\n"), out);
        assertTrue(Console.after(out, "/esoteric_spell trade", 0).contains("  [4] 40 emerald -> 1 scroll\n"), out);
        // The exact match means the emerald slot is empty and only slot 1 holds the 8 shards
        // bought.
        assertEquals("slot 1: 8 minecraft:echo_shard\n", Console.after(out, "/inventory"), out);
        // The second listing, in the same day, shows offer 2 as out of stock.
        assertTrue(Console.after(out, "/esoteric_spell trade", 1).contains("[2] 64 emerald -> 1 echo_shard (out of stock)"), out);
        // After /time set 24000, a full day of 24000 ticks, the listing shows offer 2 again
        // without the out-of-stock mark.
        assertTrue(Console.after(out, "/esoteric_spell trade", 2).contains("[2] 64 emerald -> 1 echo_shard\n"), out);
    }

    @Test
    void originKeyTravelsToTheRealmAndBackToTheSavedPointAsTheCommandDoes() {
        // The first /use enters the realm, the second returns to the point saved at 7 64 3, and
        // the command then enters the realm again.
        String out = Console.run(
                "/give esoteric_spell:origin_key",
                "/tp 7 64 3",
                "/use",
                "/status",
                "/use",
                "/status",
                "/esoteric_spell origin_key",
                "/status");
        assertTrue(Console.after(out, "/status", 0).contains("in esoteric_spell:origin_realm"), out);
        // The realm entry also shows a sorcerer in the status listing.
        assertTrue(Console.after(out, "/status", 0).contains("esoteric_spell:esoteric_sorcerer"), out);
        assertTrue(Console.after(out, "/status", 1).contains("in minecraft:overworld at 7.00 64.00 3.00"), out);
        assertTrue(Console.after(out, "/status", 2).contains("in esoteric_spell:origin_realm"), out);
    }

    @Test
    void originRealmKeepsProtectedBlocksAgainstBreakAndPlaceButNotOutsideItsRadius() {
        // The stone in hand is what /use tries to place; x = -20 lies inside the protected area,
        // while x = 30 lies outside it.
        String out = Console.run("/give minecraft:stone", "/esoteric_spell origin_key",
                "/attack -20 63 0", "/use -20 63 0", "/tp 30 64 0", "/attack 30 63 0", "/use 31 63 0");
        // Inside the area the attacked block is still stone, so it was not broken.
        assertTrue(Console.after(out, "/attack -20 63 0").contains(": Block{minecraft:stone}"), out);
        assertTrue(Console.after(out, "/use -20 63 0").contains(": FAIL"), out);
        // Outside the area the same attack leaves air, because the block was broken.
        assertTrue(Console.after(out, "/attack 30 63 0").contains(": Block{minecraft:air}"), out);
        assertTrue(Console.after(out, "/use 31 63 0").contains(": CONSUME"), out);
    }

    @Test
    void naturalMonsterSpawnsAreRefusedInTheRealmButNotInTheOverworld() {
        // At time 14000 it is night, and 200 ticks give monsters time to spawn; the same wait is
        // repeated in the realm at x = 100.
        String out = Console.run("/time set 14000", "/tick 200", "/status", "/esoteric_spell origin_key", "/tp 100 64 0", "/tick 200", "/status");
        assertTrue(Console.after(out, "/status", 0).contains("minecraft:zombie"), out);
        assertFalse(Console.after(out, "/status", 1).contains("minecraft:zombie"), out);
    }

    @Test
    void sleepingThroughTheRealmNightSetsTheOverworldsTime() {
        String out = Console.run("/esoteric_spell origin_key", "/time set 14000", "/sleep", "/tick 101", "/status");
        // Sleeping in the realm at 14000 sets the overworld's day time to 24000, a full day's
        // count of ticks.
        assertTrue(Console.after(out, "/status").contains("level minecraft:overworld day time 24000\n"), out);
    }

    @Test
    void aNewRealmChunkOutsideTheProtectedSquareGetsTheCherryGroveBiome() {
        // x = 30 lies outside the protected square, so the chunk loaded there is a new one.
        String out = Console.run("/esoteric_spell origin_key", "/tp 30 64 0", "/status");
        assertTrue(Console.after(out, "/status").contains("  biome minecraft:cherry_grove\n"), out);
    }

    @Test
    void trialCommandsTakeTheirArgumentsAndRefuseAWrongTokenOrASecondTrial() {
        // The first choose line lacks its last argument; the later one has it, but the token is
        // wrong.
        String out = Console.run(
                "/esoteric_spell trial choose abc",
                "/summon esoteric_spell:esoteric_sorcerer ~ ~ ~-5",
                "/give esoteric_spell:origin_tome",
                "/use esoteric_spell:esoteric_sorcerer",
                "/esoteric_spell trial choose abc join",
                "/tick 100",
                "/esoteric_spell esoteric_trial ~5 ~ ~",
                "/esoteric_spell esoteric_trial ~-5 ~ ~",
                "/status");
        assertTrue(Console.after(out, "/esoteric_spell trial choose abc").contains("Unknown or incomplete command"), out);
        // A wrong token leaves the offered dialogue where it was: no rules, no start offered.
        String afterWrongToken = out.substring(out.indexOf("> /esoteric_spell trial choose abc join"));
        assertFalse(afterWrongToken.contains("The rules are simple"), out);
        assertFalse(afterWrongToken.contains("[Start]"), out);
        String status = Console.after(out, "/status");
        // The first trial places a sorcerer at x = 0.5 + 5 = 5.5.
        assertTrue(status.contains("esoteric_spell:esoteric_sorcerer at 5.50 64.00 0.50"), out);
        // The second trial, at x = -4.5, is refused, so no sorcerer appears there.
        assertFalse(status.contains("esoteric_spell:esoteric_sorcerer at -4.50"), out);
    }

    @Test
    void trialCommandNeedsOperatorRights() {
        String out = Console.run(
                "/deop",
                "/esoteric_spell esoteric_trial ~ ~ ~5",
                "/op",
                "/esoteric_spell esoteric_trial ~ ~ ~5",
                "/status");
        // Without operator rights, the command is not even recognised.
        assertTrue(Console.after(out, "/esoteric_spell esoteric_trial ~ ~ ~5", 0).contains("Unknown or incomplete command"), out);
        // With rights it prints nothing at all.
        assertEquals("", Console.after(out, "/esoteric_spell esoteric_trial ~ ~ ~5", 1), out);
        // The trial's sorcerer stands at z = 0.5 + 5 = 5.5.
        assertTrue(Console.after(out, "/status").contains("esoteric_spell:esoteric_sorcerer at 0.50 64.00 5.50"), out);
    }

    @Test
    void chestLootRollsSometimesGainAnEchoAndOtherTablesNever() {
        String out = Console.run(
                "/loot chest minecraft:chests/simple_dungeon 400",
                "/loot chest minecraft:entities/zombie 400");
        // (?s) lets .* span line breaks, and the count map must hold only the echo, with any
        // number.
        assertTrue(Console.after(out, "/loot chest minecraft:chests/simple_dungeon 400").matches("(?s)Rolled .* 400 times: \\{esoteric_spell:esoteric_echo=\\d+\\}\n"), out);
        // An entity table rolled 400 times adds nothing, so its map stays empty.
        assertTrue(Console.after(out, "/loot chest minecraft:entities/zombie 400").contains("400 times: {}"), out);
    }

    @Test
    void tradeAndOriginKeyAreRefusedToASourceThatIsNoPlayer() {
        String out = Console.run("/summon minecraft:zombie ~ ~ ~3",
                "/execute as minecraft:zombie run esoteric_spell trade",
                "/execute as minecraft:zombie run esoteric_spell origin_key");
        // Both subcommands are rejected as unknown when the source is a zombie, in the same way a
        // missing operator right is rejected.
        assertTrue(Console.after(out, "/execute as minecraft:zombie run esoteric_spell trade").contains("Unknown or incomplete command"), out);
        assertTrue(Console.after(out, "/execute as minecraft:zombie run esoteric_spell origin_key").contains("Unknown or incomplete command"), out);
    }
}
