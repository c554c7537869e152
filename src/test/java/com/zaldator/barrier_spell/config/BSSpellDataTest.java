/*
 * Checks BSSpellData's per-spell value registry: register records a default value for a spell and
 * field, define builds the config spec from a ForgeConfigSpec builder, and get reads a value back
 * with a fallback for fields never registered.
 */
package com.zaldator.barrier_spell.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraftforge.common.ForgeConfigSpec;
import org.junit.jupiter.api.Test;

class BSSpellDataTest {
    @Test
    void firstRegistrationWinsAndAnUnregisteredFieldKeepsTheFallback() {
        BSSpellData.register("test_spell", "radius", 4.0, "radius");
        // A second registration of the same spell and field keeps the first value, 4.0, and this
        // 9.0 is dropped.
        BSSpellData.register("test_spell", "radius", 9.0, "ignored duplicate");
        BSSpellData.define(new ForgeConfigSpec.Builder());
        // The registered 4.0 is returned, not the 1.5 fallback passed here.
        assertEquals(4.0, BSSpellData.get("test_spell", "radius", 1.5));
        // "height" was never registered, so get returns the 2.0 fallback.
        assertEquals(2.0, BSSpellData.get("test_spell", "height", 2.0));
    }
}
