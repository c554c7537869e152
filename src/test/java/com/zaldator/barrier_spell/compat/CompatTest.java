/*
 * Runs scripted game sessions through Console with other mods loaded, named by the ids in the list
 * given to Console.run, and checks what each command printed as read back with Console.after. A
 * trailing index on Console.after picks a later occurrence of the same command text, with 0 as the
 * first. Tests that depend on a config switch run twice in one temporary run folder: the first
 * start writes the common config, switchConfig flips one switch in it, and the second start reads
 * the new value.
 */
package com.zaldator.barrier_spell.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompatTest {
    private static final String RING = "esoteric_spell:rising_inolia_ring";
    /**
     * The model line the render output prints each time the ring is drawn; the render tests count
     * or look for it.
     */
    private static final String RING_DRAWN = "geo esoteric_spell:geo/rising_inolia_ring.geo.json";

    @Test
    void carryOnCannotPickUpTheSorcererButOtherMobsOrWhenTheConfigAllows() throws Exception {
        // One folder shared by both runs, so the config edited between them is the one the second
        // run loads.
        Path run = Files.createTempDirectory("esoteric-run");
        String[] lines = {"/summon esoteric_spell:esoteric_sorcerer ~3 ~ ~", "/summon minecraft:zombie ~-3 ~ ~",
                "/pickup esoteric_spell:esoteric_sorcerer", "/pickup minecraft:zombie"};
        // The first run uses the default config, where the sorcerer cannot be carried but the
        // zombie, as a control, can.
        String out = Console.run(run, List.of("carryon"), lines);
        assertTrue(Console.after(out, "/pickup esoteric_spell:esoteric_sorcerer").contains("Cannot pick up Esoteric Sorcerer"), out);
        assertTrue(Console.after(out, "/pickup minecraft:zombie").contains("Picked up Zombie"), out);
        // Called only after the first run, because the config file does not exist until a start
        // has written it.
        switchConfig(run, "esotericSorcererCarryonPickupAllowed", true);
        // The same lines again, now with pickup allowed; only the sorcerer's result is checked the
        // second time.
        out = Console.run(run, List.of("carryon"), lines);
        assertTrue(Console.after(out, "/pickup esoteric_spell:esoteric_sorcerer").contains("Picked up Esoteric Sorcerer"), out);
    }

    /** Sets a switch in the common config file a first start wrote to the run folder. */
    private static void switchConfig(Path run, String key, boolean on) throws Exception {
        Path common = run.resolve("config/esoteric_spell-common.toml");
        String text = Files.readString(common);
        // Requires the key to hold the opposite value first, so a renamed key or a switch already
        // set fails here rather than making the replace below do nothing; a boolean joins the
        // string as "true" or "false".
        assertTrue(text.contains(key + " = " + !on), key);
        Files.writeString(common, text.replace(key + " = " + !on, key + " = " + on));
    }

    @Test
    void alexsMobsFliesAndCockroachesStayOutOfTheOriginRealmOnly() {
        String out = Console.run(List.of("alexsmobs"),
                "/summon alexsmobs:fly ~2 ~ ~",
                "/esoteric_spell origin_key",
                "/summon alexsmobs:fly ~2 ~ ~",
                "/summon alexsmobs:cockroach ~2 ~ ~",
                "/summon minecraft:zombie ~2 ~ ~");
        // The first fly is summoned in the overworld, before the origin key moves the player into
        // the realm.
        assertTrue(Console.after(out, "/summon alexsmobs:fly ~2 ~ ~").contains("Summoned new"), out);
        // Index 1 is the second, identical fly command, now issued inside the realm, where it is
        // refused.
        assertTrue(Console.after(out, "/summon alexsmobs:fly ~2 ~ ~", 1).contains("Unable to summon entity"), out);
        assertTrue(Console.after(out, "/summon alexsmobs:cockroach ~2 ~ ~").contains("Unable to summon entity"), out);
        // The zombie is summoned in the realm too, so the refusal holds only for the two Alex's
        // Mobs creatures.
        assertTrue(Console.after(out, "/summon minecraft:zombie ~2 ~ ~").contains("Summoned new Zombie"), out);
    }

    @Test
    void maidLayerDrawsAWornRing() {
        String out = Console.run(List.of("touhou_little_maid"),
                "/summon touhou_little_maid:maid ~2 ~ ~",
                "/curios equip " + RING + " touhou_little_maid:maid",
                "/render");
        // Element 1 is the render text after the maid's header; if no maid is drawn, the index
        // fails and so does the test.
        String maid = Console.after(out, "/render").split("entity EntityMaid")[1];
        assertTrue(maid.contains("(GeckoEntityMaidRenderer):") && maid.contains(RING_DRAWN), out);
    }

    @Test
    void epicFightBattleModeDrawsTheRingThroughThePatchedLayer() {
        String out = Console.run(List.of("epicfight"),
                "/curios equip " + RING,
                "/epicfight battle",
                "/render");
        String frame = Console.after(out, "/render");
        // One custom layer on the patched renderer must carry the ring while battle mode is on.
        assertTrue(frame.contains("patched renderer, 1 custom layers") && frame.contains(RING_DRAWN), out);
        // The frame must not reference steve.png at all while the patched renderer is active.
        assertFalse(frame.contains("steve.png"), out);
    }

    @Test
    void yesSteveModelDrawsTheRingOnceAtTheModelScaleAndInsideAMaidModel() {
        String out = Console.run(List.of("yes_steve_model", "touhou_little_maid"), "/ysm 2 1", "/curios equip " + RING,
                "/summon touhou_little_maid:maid ~2 ~ ~", "/curios equip " + RING + " touhou_little_maid:maid",
                "/ysm 1 1 touhou_little_maid:maid", "/render", "/curios unequip " + RING, "/key key.esoteric_spell.toggle_hidden_ring", "/render");
        // The player's ring worn, then hidden: one ring (five passes) at 0.75 x 1.5, the mean of the height (2) and width
        // (1) scales; the maid's drawn once inside her model.
        for (int i = 0; i < 2; i++) {
            // Element 0 is the player's part of the frame, before the maid's header, and element 1
            // is the maid's.
            String[] frame = Console.after(out, "/render", i).split("entity EntityMaid");
            // Counts occurrences by splitting: "a X b X" split on X with limit -1 gives three
            // pieces, so 3 - 1 = 2; without the -1 the trailing empty piece is dropped and the
            // count would be 1. split reads the text as a regex, where each '.' matches any
            // character, a literal dot included.
            assertEquals(5, frame[0].split(RING_DRAWN, -1).length - 1, out);
            // Five ring passes, each at the 0.75 x 1.5 = 1.125 scale, which the output prints
            // rounded to 1.13.
            assertEquals(5, frame[0].split("scale 1.13 1.13 1.13", -1).length - 1, out);
            assertEquals(5, frame[1].split(RING_DRAWN, -1).length - 1, out);
            assertTrue(frame[0].contains("yes_steve_model:textures/entity/default.png") && frame[1].contains("yes_steve_model:textures"), out);
        }
    }

    @Test
    void spellDamageGoesThroughAnotherBossDamageCapUnlessTheSwitchIsOff() throws Exception {
        // The run folder is shared by both runs, so the edited common config carries into the
        // second run.
        Path run = Files.createTempDirectory("esoteric-run");
        // The /damage and /tick steps are the same in both runs, so any difference in health comes
        // from the impact_magic cast under the switch.
        String[] lines = {"/summon boss_mod:capped_boss ~3 ~ ~", "/damage boss_mod:capped_boss 30", "/tick",
                "/cast esoteric_spell:impact_magic 3", "/tick 30", "/status"};
        String out = Console.run(run, List.of("boss_mod"), lines);
        // With the switch on the boss ends at 94.5 of 100.
        assertTrue(Console.after(out, "/status").contains("boss_mod:capped_boss at 6.50 64.00 0.50 health 94.5/100.0"), out);
        switchConfig(run, "esotericBossDamagecapMode", false);
        out = Console.run(run, List.of("boss_mod"), lines);
        // With the switch off it ends at 98.0, 3.5 health less damage taken than with the switch
        // on.
        assertTrue(Console.after(out, "/status").contains("boss_mod:capped_boss at 6.50 64.00 0.50 health 98.0/100.0"), out);
    }

    @Test
    void spellConfigFilesAreWrittenOnServerStartOnlyWithTheSwitchOn() throws Exception {
        Path run = Files.createTempDirectory("esoteric-run");
        Path spells = run.resolve("config/irons_spellbooks/spells/esoteric_spell");
        // The first start only writes the common config; with generateIssbSpellConfig at its
        // default, no spell folder is created.
        Console.run(run, List.of(), "/tick");
        assertFalse(Files.exists(spells));
        switchConfig(run, "generateIssbSpellConfig", true);
        // The second start, with the switch on, writes one file per spell into the folder.
        Console.run(run, List.of(), "/tick");
        try (var files = Files.list(spells)) {
            assertEquals(72, files.count());
        }
        // The written JSON is compact, with no spaces after the colons or commas, so the fragment
        // matches it as one exact string.
        assertTrue(Files.readString(spells.resolve("aegis_barrier.json")).contains("\"school\":\"esoteric_spell:esoteric\",\"max_level\":8"));
    }
}
