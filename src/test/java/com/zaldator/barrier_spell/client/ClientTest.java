/*
 * End-to-end client checks driven through Console. Each test feeds a script of commands, then
 * asserts on the text dump a /render line prints (overlays, blits, bones, sounds, particles) or on
 * command replies. Console.after isolates the output of one occurrence of a command, count tallies
 * literal substrings, and rune pulls the rune bone's third rotation value from a frame. Positions,
 * sizes and angles are therefore compared as exact strings or numbers, and every failure message
 * is the whole output.
 */
package com.zaldator.barrier_spell.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ClientTest {
    private static final String RING = "esoteric_spell:rising_inolia_ring";
    private static final String TOGGLE_KEY = "/key key.esoteric_spell.toggle_hidden_ring";
    /**
     * Captures the signed third rotation of bone2's "bone" entry on the main ring texture's line.
     * The grayscale texture's line does not match, because "rising_inolia_ring.png]" must appear
     * directly.
     */
    private static final Pattern RUNE = Pattern.compile("rising_inolia_ring\\.png\\] bones \\[bone2, bone rot 0\\.00 0\\.00 (-?[0-9.]+)\\]");

    @Test
    void cannonBarShowsTheChargeAfterTheFirstCastAndNamesisBarItsLevel() {
        // The first /render comes before any cast, the second after a cannon cast and 45 ticks,
        // and the third after a namesis cast and 25 more ticks.
        String out = Console.run(
                "/render",
                "/cast esoteric_spell:cannon_magic 1",
                "/tick 45",
                "/render",
                "/cast esoteric_spell:namesis_magic 1",
                "/tick 25",
                "/render");
        // Before any cast, the frame has no overlay at all.
        assertFalse(Console.after(out, "/render").contains("overlay"), out);
        // XP anchor (opposite ISS's mana bar): band 0 at 2 % of 188 px, the total as text.
        String cannon = Console.after(out, "/render", 1);
        assertTrue(cannon.contains("overlay esoteric_spell:cannon_magic_bar:\n"
                + "  blit esoteric_spell:textures/gui/cannon_magic_0.png at 119,204 size 188x21 uv 68,40\n"
                + "  blit esoteric_spell:textures/gui/cannon_magic_0.png at 119,204 size 3x21 uv 68,61\n"
                + "  text \"2%\""), out);
        // Namesis level 1 sends 5 %: 5 of 98 px filled.
        assertTrue(Console.after(out, "/render", 2).contains("blit esoteric_spell:textures/gui/namesis_magic.png at 122,179 size 5x21 uv 0,21"), out);
    }

    @Test
    void barsFollowTheClientConfigsAnchorAndOffsets() throws IOException {
        // The client config is written before the start so it is read at launch. Only the namesis
        // bar gets an X offset.
        Path run = Files.createTempDirectory("esoteric-run");
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/esoteric_spell-client.toml"), "[UI.CannonMagicBar]\ncannonMagicBarOppositeIronManaBar = false\n"
                + "cannonMagicBarAnchor = \"TopRight\"\ncannonMagicBarYOffset = 5\ncannonMagicBarTextVisible = false\n"
                + "[UI.NamesisMagicBar]\nnamesisMagicBarXOffset = 10\n");
        String out = Console.run(run, List.of(),
                "/cast esoteric_spell:cannon_magic 1",
                "/tick 25",
                "/cast esoteric_spell:namesis_magic 1",
                "/tick 25",
                "/render");
        // The numbers imply a 427 px wide frame: x is 427 - 20 - 98 = 309, and y is 20 - 5 = 15.
        String frame = Console.after(out, "/render");
        // Top right: 20 px from the right edge less the 98 px bar, 20 px from the top less the Y offset; no text.
        assertTrue(frame.contains("overlay esoteric_spell:cannon_magic_bar:\n"
                + "  blit esoteric_spell:textures/gui/cannon_magic_0.png at 309,15 size 98x21 uv 0,0\n"), out);
        // With cannonMagicBarTextVisible false, no text line appears anywhere in the frame.
        assertFalse(frame.contains("text \""), out);
        // The X offset of 10 moves the namesis bar from its default x of 122, as seen in the first
        // test, to 132.
        assertTrue(frame.contains("blit esoteric_spell:textures/gui/namesis_magic.png at 132,179 size 98x21 uv 0,0"), out);
    }

    @Test
    void trialDrawsEntranceParticlesSkinnedBossBarRingAndFadesItsMusicOut() {
        // Far off and wearing the ring, the player outlasts the opening; without it a kill ends the trial.
        String out = Console.run(
                "/curios equip " + RING,
                "/esoteric_spell esoteric_trial ~ ~ ~40",
                "/tick 20",
                "/render",
                "/tick 68",
                "/render",
                "/curios unequip " + RING,
                "/kill @s",
                "/tick 40",
                "/render",
                "/tick 100",
                "/render");
        // The first frame, 20 ticks in, shows the entrance's block particles.
        assertTrue(Console.after(out, "/render").contains("particles minecraft:block x"), out);
        // The second frame, 88 ticks in, is the fight. The trial track starts at volume 0.0 while
        // other music stops, and the boss bar uses the trial's own bar and frame textures.
        String fight = Console.after(out, "/render", 1);
        assertTrue(fight.contains("sound play esoteric_spell:esoteric_awakening volume 0.0\nsound music stopped"), out);
        assertTrue(fight.contains("overlay minecraft:boss_event_progress:\n"
                + "  blit esoteric_spell:textures/gui/esoteric_trial_bar.png at 121,20 size 184x7 uv 0,0\n"
                + "  blit esoteric_spell:textures/gui/esoteric_trial_bar.png at 121,20 size 184x7 uv 0,7\n"
                + "  blit esoteric_spell:textures/gui/esoteric_trial_bar_frame.png at 117,12 size 192x27 uv 0,68\n"
                + "  text \"Esoteric Trial\""), out);
        // The sorcerer's ring layer draws once the entrance ring has faded.
        String sorcerer = fight.substring(fight.indexOf("(EsotericSorcererRenderer)"));
        // Appending "\nentity " guarantees a match, so the slice ends at the next entity line or
        // at the end of the frame.
        sorcerer = sorcerer.substring(0, (sorcerer + "\nentity ").indexOf("\nentity "));
        assertTrue(sorcerer.contains("geo esoteric_spell:geo/rising_inolia_ring.geo.json"), out);
        // The lost trial's stop packet fades the music out, then stops it.
        assertTrue(Console.after(out, "/render", 2).contains("sound playing esoteric_spell:esoteric_awakening"), out);
        // The third frame, 40 ticks after the kill, still has the track playing. The fourth, 100
        // ticks later, shows it stopped.
        assertTrue(Console.after(out, "/render", 3).contains("sound stop esoteric_spell:esoteric_awakening"), out);
    }

    @Test
    void wornRingHaloTurnsEachTickAndSpinsItsRingsOnACast() {
        String out = Console.run(
                "/curios equip " + RING,
                "/render",
                "/tick 2",
                "/render",
                "/cast esoteric_spell:esoteric_missile 1",
                "/tick 5",
                "/render");
        // Right after equipping, the halo draws bones bone2 and bone4 in colour #FFFFFFFF.
        assertTrue(Console.after(out, "/render").contains("bones [bone2, bone4] color #FFFFFFFF"), out);
        // The rune turns 0.1 rad a tick at full mana: its state outlives the client ticks.
        assertEquals(0.2, rune(Console.after(out, "/render", 1)), 1.0E-6, out);
        // This frame is taken five ticks after the cast.
        String cast = Console.after(out, "/render", 2);
        // The cast packet spins the silver ring (common rarity) and tints the rune with the school colour.
        assertTrue(cast.contains("bones [bone2, bone5 rot 0.00 0.00 0.25]"), out);
        assertTrue(cast.contains("rising_inolia_ring_grayscale.png] bones [bone2, bone rot 0.00 0.00 0.70] color #FFFFFF00"), out);
    }

    @Test
    void runeTurnsFasterWithLessManaFromTheManaPacket() {
        // Two cannon casts 25 ticks apart, then the two frames compared are exactly one tick
        // apart.
        String out = Console.run(
                "/curios equip " + RING,
                "/cast esoteric_spell:cannon_magic 1",
                "/tick 25",
                "/cast esoteric_spell:cannon_magic 1",
                "/tick 25",
                "/status",
                "/render",
                "/tick 1",
                "/render");
        // The second cannon cast pays its mana: 70 of 220 left.
        assertTrue(Console.after(out, "/status").contains(" mana 70.0"), out);
        // The mana packet's ratio speeds the rune up from 0.1 rad a tick at full mana.
        double step = rune(Console.after(out, "/render", 1)) - rune(Console.after(out, "/render"));
        // Full mana gives 0.1 a tick, so a step between 0.15 and 0.17 shows the lower ratio
        // (70/220, about 0.32) took effect.
        assertTrue(step > 0.15 && step < 0.17, out);
    }

    @Test
    void deathSavePacketRaisesTheRingOnScreenAndEmitsTotemParticles() throws IOException {
        Path run = Files.createTempDirectory("esoteric-run");
        Files.createDirectories(run.resolve("config"));
        // Without the wearer's health-loss cap one hit is deadly.
        Files.writeString(run.resolve("config/esoteric_spell-common.toml"), "[EsotericSorcerer]\nesotericSorcererDamageCapEnabled = false\n");
        // With the cap off, 100 damage would kill, so only the ring's save keeps the player alive.
        String out = Console.run(run, List.of(),
                "/curios equip " + RING,
                "/damage @s 100",
                "/tick 5",
                "/render");
        String frame = Console.after(out, "/render");
        // Five ticks after the save, the activation shows 35 ticks left.
        assertTrue(frame.contains("item activation 1 rising_inolia_ring (35 ticks left)"), out);
        assertTrue(frame.contains("particles minecraft:totem_of_undying x"), out);
    }

    @Test
    void hiddenRingIsStoredWithKeyOAndDrawnWithoutACurioSlot() {
        // With a ring in the curio slot, the first toggle is refused. After unequipping, the
        // second toggle moves the ring into the hidden slot, so it still draws, and the third
        // toggle gives it back.
        String out = Console.run(
                "/give " + RING,
                "/curios equip " + RING,
                TOGGLE_KEY,
                "/curios unequip " + RING,
                TOGGLE_KEY,
                "/render",
                TOGGLE_KEY,
                "/render");
        // The first toggle's reply is the refusal, since a ring is equipped.
        assertTrue(Console.after(out, TOGGLE_KEY).contains("A ring is already equipped."), out);
        assertTrue(Console.after(out, "/render").contains("geo esoteric_spell:geo/rising_inolia_ring.geo.json"), out);
        assertTrue(Console.after(out, TOGGLE_KEY, 2).contains("The ring was returned from the hidden slot."), out);
        // Once the ring is returned, nothing draws the ring model any more.
        assertFalse(Console.after(out, "/render", 1).contains("geo esoteric_spell:geo/rising_inolia_ring.geo.json"), out);
    }

    @Test
    void everyEntityTypeHasARendererAndTheStaffAndArmourModelsDraw() {
        String[] types = {"barrier", "aura", "impact_ring", "cannon_magic", "laser_magic", "magic_blade_slash", "element_slash",
                "union_sword", "reunion_sword", "auto_arrow_magic_circle", "auto_arrow_projectile", "auto_javelin_magic_circle",
                "auto_javelin_projectile", "auto_lances_magic_circle", "auto_lance_projectile", "storm_aoe", "guandian_beam_projectile",
                "black_cat_familiar", "familia_blizzard_aoe", "familia_meteor", "familia_imperial_ray", "familia_lightning", "finale_beam",
                "auto_device", "origin_device", "device_missile_projectile", "esoteric_missile", "esoteric_shackle", "esoteric_shackle_circle",
                "esoteric_trial_lock", "device_chase_beam", "device_counter_projectile", "device_vulcan_beam", "device_suppress_beam",
                "device_array_beam", "esoteric_sorcerer"};
        // Two extra lines hold the staff given to the player and the final render.
        String[] lines = new String[types.length + 2];
        for (int i = 0; i < types.length; i++) {
            // Each entity spawns 3 blocks along z from the player.
            lines[i] = "/summon esoteric_spell:" + types[i] + " ~ ~ ~3";
        }
        lines[types.length] = "/give esoteric_spell:prismatic_arc_staff";
        lines[types.length + 1] = "/render";
        String frame = Console.after(Console.run(lines), "/render");
        // One line per entity with its renderer; only the player is drawn by the plain stand-in one.
        assertEquals(types.length + 1, count("\n" + frame, "\nentity "), frame);
        assertEquals(1, count(frame, "(PlainLivingRenderer)"), frame);
        // No renderer may report a failure in the frame.
        assertFalse(frame.contains("failed"), frame);
        assertTrue(frame.contains("geo esoteric_spell:geo/prismatic_arc_staff.geo.json"), frame);
        // The vertex counts pin the armour and skirt meshes exactly: 648 and 192.
        assertTrue(frame.contains("armor_cutout_no_cull[esoteric_spell:textures/models/armor/esoteric_mage_armor.png] 648 vertices"), frame);
        assertTrue(frame.contains("armor_cutout_no_cull[esoteric_spell:textures/models/armor/esoteric_mage_skirt.png] 192 vertices"), frame);
    }

    @Test
    void inscriptionScreenSendsItsClicksAndRingTooltipsDropIssLinesAndScrollOnlyWithAlt() {
        // Opens the inscription screen with a ring and 20 creative scrolls, moves slot 28, clicks
        // slot 0 and then the inscribe button, and hovers the ring with and without alt before
        // scrolling.
        String out = Console.run(
                "/give esoteric_spell:rising_zeroing_ring",
                "/creative esoteric_spell:esoteric 20",
                "/use",
                "/render",
                "/menu move 28",
                "/render",
                "/mouse click 160 60",
                "/mouse click 130 74",
                "/mouse move 100 185 alt",
                "/render",
                "/mouse move 100 185",
                "/mouse scroll -1");
        String screen = Console.after(out, "/render");
        // The first frame of the screen shows 15 slot backgrounds of 19x19.
        assertEquals(15, count(screen, "size 19x19 uv 0,166"), out);
        // Slot 0, then the inscribe button: the scroll's spell is written into the ring.
        String inscribed = Console.after(out, "/render", 2);
        // After the two clicks, the ring names the scroll's spell and its level.
        assertTrue(inscribed.contains("text \"Guard Barrier\"") && inscribed.contains("text \"Level 3\""), out);
        assertTrue(inscribed.contains(" | Page 1/") && !inscribed.contains("irons_spellbooks"), out);
        // Scrolling without alt is not taken, and the console replies that nothing took it.
        assertTrue(Console.after(out, "/mouse scroll -1").contains("Nothing took the scroll"), out);
    }

    private static int count(String text, String part) {
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches. For example, "a,b," split on "," gives 3 pieces, so 2 matches.
        // Pattern.quote keeps "(PlainLivingRenderer)" literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static double rune(String frame) {
        Matcher matcher = RUNE.matcher(frame);
        // A frame without the rune line reads as 0.0, which is also the rune's starting angle.
        return matcher.find() ? Double.parseDouble(matcher.group(1)) : 0.0D;
    }
}
