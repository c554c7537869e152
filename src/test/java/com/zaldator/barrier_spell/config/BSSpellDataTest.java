package com.zaldator.barrier_spell.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BSSpellDataTest {
    @Test
    void storedValueWinsOverCodeDefaultOnceDefined(@TempDir Path dir) throws Exception {
        BSSpellData.register("test_spell", "radius", 4.0, "radius");
        BSSpellData.register("test_spell", "radius", 9.0, "ignored duplicate");
        // Before define runs every read gives the caller's fallback.
        assertEquals(1.5, BSSpellData.get("test_spell", "radius", 1.5));

        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        BSSpellData.define(builder);
        ForgeConfigSpec spec = builder.build();
        assertEquals(4.0, BSSpellData.get("test_spell", "radius", 1.5));

        Path file = dir.resolve("esoteric_spell-common.toml");
        spec.save(file);
        Files.writeString(file, Files.readString(file).replace("radius = 4.0", "radius = 7.5"));
        spec.load(file);
        assertEquals(7.5, BSSpellData.get("test_spell", "radius", 1.5));
        assertEquals(8, BSSpellData.getInt("test_spell", "radius", 0));
        // An unregistered field keeps the fallback.
        assertEquals(2.0, BSSpellData.get("test_spell", "height", 2.0));
    }
}
