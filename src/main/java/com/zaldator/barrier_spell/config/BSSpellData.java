/*
 * Collects numeric spell settings keyed by spell id and field, turns them once into range-checked
 * Forge double entries, and returns their values with a caller-supplied fallback. Registrations
 * made after define are never emitted, and lookups for keys define has not emitted return the
 * fallback.
 */
package com.zaldator.barrier_spell.config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

public final class BSSpellData {
    /**
     * Registration order is kept, and define emits settings in that order.
     */
    private static final Map<Key, Definition> DEFINITIONS = new LinkedHashMap<>();
    private static final Map<Key, ForgeConfigSpec.DoubleValue> VALUES = new LinkedHashMap<>();
    private static boolean defined;

    private BSSpellData() {
    }

    public static void register(String spellId, String field, double defaultValue, String comment) {
        Key key = new Key(spellId, field);
        // The first registration wins, so a duplicate key with a different default or comment is
        // ignored.
        DEFINITIONS.putIfAbsent(key, new Definition(defaultValue, comment));
    }

    public static void define(ForgeConfigSpec.Builder builder) {
        if (defined) {
            return;
        }
        defined = true;
        builder.push("Esoteric Spell Data");
        String currentSpell = null;
        for (Map.Entry<Key, Definition> entry : DEFINITIONS.entrySet()) {
            Key key = entry.getKey();
            // A section opens only when the spell id differs from the previous entry, so a spell's
            // fields share one section only if registered consecutively.
            if (!key.spellId.equals(currentSpell)) {
                if (currentSpell != null) {
                    builder.pop();
                }
                currentSpell = key.spellId;
                builder.push(currentSpell);
            }
            Definition definition = entry.getValue();
            VALUES.put(key, builder.comment(definition.comment).defineInRange(key.field, definition.defaultValue, -1.0E9D, 1.0E9D));
        }
        if (currentSpell != null) {
            builder.pop();
        }
        builder.pop();
    }

    public static double get(String spellId, String field, double fallback) {
        ForgeConfigSpec.DoubleValue value = VALUES.get(new Key(spellId, field));
        return value == null ? fallback : value.get();
    }

    public static float getFloat(String spellId, String field, float fallback) {
        return (float) get(spellId, field, (double) fallback);
    }

    public static int getInt(String spellId, String field, int fallback) {
        // Math.round rounds halves upward: 2.5 gives 3, -2.5 gives -2.
        return (int) Math.round(get(spellId, field, fallback));
    }

    private record Key(String spellId, String field) {
    }

    private record Definition(double defaultValue, String comment) {
    }
}
