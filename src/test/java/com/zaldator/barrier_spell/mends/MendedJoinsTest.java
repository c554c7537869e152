package com.zaldator.barrier_spell.mends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.fml.loading.MixinLoading;

import org.junit.jupiter.api.Test;

/** The joins of the first commit that did not meet, each through the job it belongs to. */
class MendedJoinsTest {
    /** The synced data printed under each entity of this type in a /status output. */
    private static List<String> data(String status, String type) {
        Matcher m = Pattern.compile(Pattern.quote(type) + " at [^\n]*\n  data (\\[[^\n]*\\])").matcher(status);
        return m.results().map(r -> r.group(1)).toList();
    }

    @Test
    void coremodHoldsARingWearersHealthLossAtTheSixtyPercentGate() {
        String out = Console.run(
                "/give esoteric_spell:rising_inolia_ring",
                "/curios equip esoteric_spell:rising_inolia_ring",
                "/damage @s 15",
                "/status");
        // 20 of 33: the write to 6.5 stops at the 0.6 gate, 19.8.
        assertTrue(Console.after(out, "/status").contains("health 19.800001/33.0"), out);
    }

    @Test
    void hiddenRingKeyStoresTheMainHandRingAndGivesItBack() {
        String out = Console.run(
                "/give esoteric_spell:rising_inolia_ring",
                "/key toggle_hidden_ring",
                "/key toggle_hidden_ring");
        assertTrue(Console.after(out, "/key toggle_hidden_ring", 0).contains("The ring was stored in the hidden slot."), out);
        assertTrue(Console.after(out, "/key toggle_hidden_ring", 1).contains("The ring was returned from the hidden slot."), out);
    }

    @Test
    void instantLockOnIsShownForItsTickThenCleared() {
        String out = Console.run(
                "/summon minecraft:zombie ~ ~ ~5",
                "/cast esoteric_spell:auto_device 5",
                "/tick 30",
                "/cast esoteric_spell:suppress_device 5",
                "/tick 1",
                "/render",
                "/tick 1",
                "/render");
        assertTrue(Console.after(out, "/render", 0).contains("targeting esoteric_spell:suppress_device ["), out);
        assertFalse(Console.after(out, "/render", 1).contains("targeting"), out);
    }

    @Test
    void ringInAMaidsBaubleSlotGivesTheMaidItsModifiers() {
        String out = Console.run(List.of("touhou_little_maid"),
                "/summon touhou_little_maid:maid ~ ~ ~3",
                "/bauble touhou_little_maid:maid esoteric_spell:rising_inolia_ring",
                "/tick 1",
                "/status");
        assertTrue(Console.after(out, "/status").contains("touhou_little_maid:maid at 0.50 64.00 3.50 health 20.0/33.0"), out);
    }

    @Test
    void familiarLightningAndMeteorFollowTheLockedTarget() {
        String out = Console.run(
                "/summon minecraft:zombie ~ ~ ~6",
                "/cast esoteric_spell:familia_cat_summon 3",
                "/tick 60",
                "/cast esoteric_spell:familia_lightning 5",
                "/tick 45",
                "/status",
                "/tick 40",
                "/summon minecraft:zombie ~ ~ ~6",
                "/cast esoteric_spell:familia_meteor 3",
                "/tick 105",
                "/status");
        // Synced data: damage, radius, strikes left, owner, target.
        List<String> lightning = data(Console.after(out, "/status", 0), "esoteric_spell:familia_lightning");
        assertEquals(1, lightning.size(), out);
        assertTrue(lightning.get(0).matches("\\[.*, Optional\\[[-0-9a-f]{36}], Optional\\[[-0-9a-f]{36}]]"), out);
        // Synced data: radius, damage, delay, owner, target, crash variant.
        List<String> meteors = data(Console.after(out, "/status", 1), "esoteric_spell:familia_meteor");
        assertFalse(meteors.isEmpty(), out);
        meteors.forEach(m -> assertTrue(m.matches("\\[.*, Optional\\[[-0-9a-f]{36}], Optional\\[[-0-9a-f]{36}], false]"), out));
    }

    @Test
    void trialInTheTrialDimensionEmpowersTheMovedSorcerer() {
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
        assertTrue(status.contains("minecraft:zombie at -19.50 64.00 6.50 health 15.400001/20.0"), out);
    }

    @Test
    void ringScreenSpacesTheLorePageLinesByTheFontsLineHeight() {
        String out = Console.run(
                "/give esoteric_spell:rising_inolia_ring",
                "/use",
                "/render");
        String frame = Console.after(out, "/render");
        assertTrue(frame.contains("text \"No spell\" at 277,47"), out);
        assertTrue(frame.contains("text \"selected\" at 277,56"), out);
    }

    /** No caller hands an entity to UnsafeHealthDamage's set-up (all pass its synced data), so it is reached directly. */
    @Test
    void unsafeHealthDamageFindsAnEntitysSyncedData() throws Exception {
        ClassLoader loader = MixinLoading.createClassLoader();
        Class<?> key = Class.forName("net.minecraft.resources.ResourceKey", true, loader);
        Class<?> serverType = Class.forName("net.minecraft.server.MinecraftServer", true, loader);
        Object server = serverType.getConstructor(key.arrayType()).newInstance(Array.newInstance(key, 0));
        Object level = serverType.getMethod("m_129783_").invoke(server);
        Object player = Class.forName("net.minecraft.server.level.ServerPlayer", true, loader)
                .getConstructor(serverType, level.getClass(), String.class).newInstance(server, level, "tester");
        Method initialize = Class.forName("com.zaldator.barrier_spell.util.UnsafeHealthDamage", true, loader)
                .getDeclaredMethod("initialize", Object.class);
        initialize.setAccessible(true);
        assertEquals(true, initialize.invoke(null, player));
    }
}
