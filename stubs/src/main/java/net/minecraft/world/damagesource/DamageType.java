package net.minecraft.world.damagesource;
// Stand-in for Minecraft 1.20.1's DamageType: message id and exhaustion, read from
// data/<ns>/damage_type/<name>.json on the classpath or from the few vanilla types this mod names.

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public record DamageType(String msgId, float exhaustion) {
    private static final Map<String, String> VANILLA = Map.ofEntries(Map.entry("generic", "generic"),
            Map.entry("generic_kill", "genericKill"), Map.entry("magic", "magic"), Map.entry("indirect_magic", "indirectMagic"),
            Map.entry("in_wall", "inWall"), Map.entry("drown", "drown"), Map.entry("fell_out_of_world", "outOfWorld"),
            Map.entry("dragon_breath", "dragonBreath"), Map.entry("player_attack", "player"), Map.entry("mob_attack", "mob"),
            Map.entry("lightning_bolt", "lightningBolt"), Map.entry("explosion", "explosion"), Map.entry("in_fire", "inFire"),
            Map.entry("on_fire", "onFire"), Map.entry("lava", "lava"), Map.entry("arrow", "arrow"), Map.entry("thorns", "thorns"),
            Map.entry("mob_projectile", "mob"), Map.entry("fall", "fall"), Map.entry("starve", "starve"), Map.entry("wither", "wither"));

    /** Reads the type with this id, or null when there is none. */
    public static DamageType load(ResourceLocation id) {
        String file = "data/" + id.m_135827_() + "/damage_type/" + id.m_135815_() + ".json";
        try (InputStream in = DamageType.class.getClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // Only message_id and exhaustion are read; the game's type also takes scaling,
                // effects and death message type.
                return new DamageType(json.get("message_id").getAsString(),
                        json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't read damage type " + file, e);
        }
        String msgId = "minecraft".equals(id.m_135827_()) ? VANILLA.get(id.m_135815_()) : null;
        // Built-in types get exhaustion 0 here, though the game gives some, like player_attack,
        // 0.1.
        return msgId == null ? null : new DamageType(msgId, 0.0F);
    }
}
