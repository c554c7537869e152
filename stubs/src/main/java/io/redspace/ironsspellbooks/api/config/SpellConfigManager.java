package io.redspace.ironsspellbooks.api.config;
// Stand-in for Iron's Spells 'n Spellbooks' SpellConfigManager: each spell's settings, from its DefaultConfig and, for
// @AutoSpellConfig spells, from config/irons_spellbooks/spells/<namespace>/<spell>.json (in the run folder) when that
// file exists.

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoader;

public class SpellConfigManager {
    private static final Map<String, SpellConfigParameters> CONFIGS = new ConcurrentHashMap<>();

    public record SpellConfigParameters(boolean enabled, ResourceLocation school, int maxLevel, SpellRarity minRarity,
                                        double manaMultiplier, double powerMultiplier, double cooldownInSeconds,
                                        boolean allowCrafting) {
    }

    public static SpellConfigParameters getSpellConfig(AbstractSpell spell) {
        return CONFIGS.computeIfAbsent(spell.getSpellId(), id -> load(spell));
    }

    public static Path configFile(AbstractSpell spell) {
        ResourceLocation id = spell.getSpellResource();
        return ModLoader.gameDir().resolve(Path.of("config", "irons_spellbooks", "spells", id.m_135827_(), id.m_135815_() + ".json"));
    }

    /** Writes the spell's current settings as JSON (an existing file is kept unless overwrite); reload re-reads the file. */
    public static void generateSpellConfigFile(Gson gson, AbstractSpell spell, boolean overwrite, boolean reload) {
        Path file = configFile(spell);
        if (Files.exists(file) && !overwrite) {
            if (reload) {
                CONFIGS.remove(spell.getSpellId());
            }
            return;
        }
        SpellConfigParameters config = getSpellConfig(spell);
        JsonObject json = new JsonObject();
        json.addProperty("enabled", config.enabled());
        json.addProperty("school", String.valueOf(config.school()));
        json.addProperty("max_level", config.maxLevel());
        json.addProperty("min_rarity", config.minRarity().name());
        json.addProperty("mana_multiplier", config.manaMultiplier());
        json.addProperty("power_multiplier", config.powerMultiplier());
        json.addProperty("cooldown_in_seconds", config.cooldownInSeconds());
        json.addProperty("allow_crafting", config.allowCrafting());
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, gson.toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (reload) {
            CONFIGS.remove(spell.getSpellId());
        }
    }

    private static SpellConfigParameters load(AbstractSpell spell) {
        DefaultConfig d = spell.getDefaultConfig();
        SpellConfigParameters config = new SpellConfigParameters(d.enabled, d.schoolResource, d.maxLevel, d.minRarity,
                d.manaMultiplier, d.powerMultiplier, d.cooldownInSeconds, d.allowCrafting);
        Path file = configFile(spell);
        if (!spell.getClass().isAnnotationPresent(AutoSpellConfig.class) || !Files.exists(file)) {
            return config;
        }
        try {
            JsonObject json = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
            return new SpellConfigParameters(
                    json.has("enabled") ? json.get("enabled").getAsBoolean() : config.enabled(),
                    json.has("school") ? new ResourceLocation(json.get("school").getAsString()) : config.school(),
                    json.has("max_level") ? json.get("max_level").getAsInt() : config.maxLevel(),
                    json.has("min_rarity") ? SpellRarity.valueOf(json.get("min_rarity").getAsString()) : config.minRarity(),
                    json.has("mana_multiplier") ? json.get("mana_multiplier").getAsDouble() : config.manaMultiplier(),
                    json.has("power_multiplier") ? json.get("power_multiplier").getAsDouble() : config.powerMultiplier(),
                    json.has("cooldown_in_seconds") ? json.get("cooldown_in_seconds").getAsDouble() : config.cooldownInSeconds(),
                    json.has("allow_crafting") ? json.get("allow_crafting").getAsBoolean() : config.allowCrafting());
        } catch (IOException | RuntimeException e) {
            return config;
        }
    }
}
