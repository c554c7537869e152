/*
 * Starts the server through Console, once with default files and once in a temporary directory
 * whose generated common config is edited between two runs, to check a cast, its cooldown,
 * untranslated text keys and that a config value reaches the spell.
 */
package com.zaldator.barrier_spell.start;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void castBarrierShowsNextToThePlayerThenCoolsDown() {
        String out = Console.run(
                "/cast esoteric_spell:aegis_barrier 3",
                "/tick 65",
                "/status",
                "/cast esoteric_spell:aegis_barrier 3");
        assertTrue(out.contains("Server started"), out);
        assertTrue(Console.after(out, "/status").contains("esoteric_spell:barrier at 0.50 64.00 0.50"), out);
        // The cast line appears twice, so index 1 reads the reply to the second cast, made right
        // after the first barrier.
        assertTrue(Console.after(out, "/cast esoteric_spell:aegis_barrier 3", 1).contains("Aegis Barrier is on cooldown"), out);
        // Every text the mod printed was found in its lang file.
        assertFalse(Pattern.compile("\\b(item|entity|effect|spell|message|ui|boss)\\.esoteric_spell\\.").matcher(out).find(), out);
    }

    @Test
    void spellDataEditedInTheCommonConfigFileReachesTheSpell(@TempDir Path dir) throws Exception {
        // A run with no commands only writes the default config files into the directory.
        Console.run(dir, List.of());
        Path config = dir.resolve("config/esoteric_spell-common.toml");
        String text = Files.readString(config);
        assertTrue(text.contains("[Esoteric Spell Data.aegis_barrier]"), text);
        int section = text.indexOf("[Esoteric Spell Data.aegis_barrier]");
        int radius = text.indexOf("baseRadius = 6.0", section);
        // indexOf starts at the aegis_barrier header, so other sections' baseRadius lines are
        // skipped; radius + 16 steps past "baseRadius = 6.0", which is 16 characters, keeping the
        // rest of the file.
        Files.writeString(config, text.substring(0, radius) + "baseRadius = 10.0" + text.substring(radius + 16));

        String out = Console.run(dir, List.of(), "/cast esoteric_spell:aegis_barrier 3", "/tick 65", "/status");
        // Level 3: base radius 10 plus 2 levels of 1.
        assertTrue(Console.after(out, "/status").contains("data [12.0,"), out);
    }
}
