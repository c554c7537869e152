/*
 * Test helper that runs a server main class in process through MixinLoading, with scripted console
 * input, and captures everything it prints. run swaps System.in, System.out and the forge.gameDir
 * property, launches, then restores all three even on failure. It then echoes the captured text to
 * the real output. runWithConfig first does one throwaway start to generate the common config,
 * then edits that config. after slices the captured text at prompt lines.
 */
package com.zaldator.barrier_spell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.loading.MixinLoading;

/**
 * Test fixture: runs the mod's start, the stand-in server console, in process with the given lines on
 * its standard input, and returns what it printed. Each run gets its own mixin class loader (so fresh
 * game and mod state) and its own run folder.
 */
public final class Console {
    private Console() {
    }

    public static String run(String... lines) {
        return run(List.of(), lines);
    }

    /** As run, with these optional mods (their stand-ins) reported loaded. */
    public static String run(List<String> mods, String... lines) {
        return run(null, mods, lines);
    }

    /** As run, in the given run folder (a fresh one when null), which is kept so a test can change or read its files. */
    public static synchronized String run(Path runFolder, List<String> mods, String... lines) {
        PrintStream out = System.out;
        InputStream in = System.in;
        String gameDir = System.getProperty("forge.gameDir");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setProperty("forge.gameDir", (runFolder != null ? runFolder : Files.createTempDirectory("esoteric-run")).toString());
            // Lines are joined with newlines plus a trailing one, so the last command is
            // terminated. An empty list gives a single empty line.
            System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            MixinLoading.launch("net.minecraft.server.Main", mods.toArray(String[]::new));
        } catch (Exception e) {
            // Only Exception is wrapped, and Errors pass through; the finally block restores the
            // globals either way.
            throw new AssertionError("The start failed", e);
        } finally {
            System.setOut(out);
            System.setIn(in);
            if (gameDir == null) {
                System.clearProperty("forge.gameDir");
            } else {
                System.setProperty("forge.gameDir", gameDir);
            }
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        // The captured text is also printed to the original stream so it shows in the test log.
        out.print(text);
        return text;
    }

    /** Runs the lines after a first start wrote the common config and these "key = value" lines replaced its own. */
    public static String runWithConfig(List<String> settings, String... lines) throws IOException {
        Path folder = Files.createTempDirectory("esoteric-run");
        // This first start gets no commands; it only has to write the default common config into
        // the folder.
        run(folder, List.of());
        Path file = folder.resolve("config/esoteric_spell-common.toml");
        String text = Files.readString(file);
        for (String setting : settings) {
            // The key is the text before the first space, so "esotericSorcererDamageCapEnabled =
            // false" replaces any whole line that starts with "esotericSorcererDamageCapEnabled =
            // ". A setting with no space makes substring throw.
            text = text.replaceAll("(?m)^" + setting.substring(0, setting.indexOf(' ')) + " = .*$", setting);
        }
        Files.writeString(file, text);
        return run(folder, List.of(), lines);
    }

    /** What the console printed for the n-th (0-based) occurrence of a command line, up to the next one. */
    public static String after(String output, String command, int occurrence) {
        int at = -1;
        for (int i = 0; i <= occurrence; i++) {
            // Each pass searches past the previous hit, so occurrence 1 finds the second matching
            // prompt. The pattern needs the whole line, so "/tick 2" does not match "> /tick 25".
            at = output.indexOf("> " + command + "\n", at + 1);
            if (at < 0) {
                throw new AssertionError("No output for " + command);
            }
        }
        // Skips "> ", the command and its newline. Example: in "> a\nX\n> b\n", from is 4, the
        // search from 3 finds the newline at 5, and the result is "X\n". When nothing is printed
        // between two prompts, the search starts on the command's own newline and the result is
        // "".
        int from = at + command.length() + 3;
        int next = output.indexOf("\n> ", from - 1);
        return output.substring(from, next < 0 ? output.length() : next + 1);
    }

    public static String after(String output, String command) {
        return after(output, command, 0);
    }
}
