package software.bernie.geckolib.cache.object;
// Stand-in for GeckoLib 4's BakedGeoModel (1.20.1): the bones of one .geo.json, read from the classpath
// (assets/<namespace>/<path>); a missing file gives a model with no bones.

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

public class BakedGeoModel {
    private final List<GeoBone> topLevelBones = new ArrayList<>();
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public static BakedGeoModel load(ResourceLocation location) {
        BakedGeoModel model = new BakedGeoModel();
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : BakedGeoModel.class.getClassLoader()).getResourceAsStream(path)) {
            // GeckoLib reports an unknown model with a GeckoLibException, while here the result is
            // an empty model.
            if (in == null) {
                return model;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
            if (geometries == null || geometries.isEmpty()) {
                return model;
            }
            JsonArray boneList = geometries.get(0).getAsJsonObject().getAsJsonArray("bones");
            Map<String, JsonObject> pending = new LinkedHashMap<>();
            for (JsonElement element : boneList == null ? new JsonArray() : boneList) {
                JsonObject bone = element.getAsJsonObject();
                pending.put(bone.get("name").getAsString(), bone);
            }
            pending.keySet().forEach(name -> model.bake(name, pending));
        } catch (Exception e) {
            throw new IllegalStateException("Can't read GeckoLib model " + path, e);
        }
        return model;
    }

    private GeoBone bake(String name, Map<String, JsonObject> pending) {
        GeoBone baked = bones.get(name);
        if (baked != null) {
            return baked;
        }
        JsonObject json = pending.get(name);
        GeoBone parent = json.has("parent") && pending.containsKey(json.get("parent").getAsString())
                ? bake(json.get("parent").getAsString(), pending) : null;
        float[] rotation = vector(json, "rotation");
        // Only the cube count is kept; GeckoLib also bakes each bone's pivot and cube geometry,
        // which are never read here.
        GeoBone bone = new GeoBone(name, json.has("cubes") ? json.getAsJsonArray("cubes").size() : 0);
        bone.setRotX((float) Math.toRadians(-rotation[0]));
        bone.setRotY((float) Math.toRadians(-rotation[1]));
        bone.setRotZ((float) Math.toRadians(rotation[2]));
        bones.put(name, bone);
        if (parent == null) {
            topLevelBones.add(bone);
        } else {
            parent.getChildBones().add(bone);
        }
        return bone;
    }

    private static float[] vector(JsonObject json, String key) {
        float[] values = new float[3];
        if (json.has(key)) {
            JsonArray array = json.getAsJsonArray(key);
            for (int i = 0; i < 3 && i < array.size(); i++) {
                values[i] = array.get(i).getAsFloat();
            }
        }
        return values;
    }

    public List<GeoBone> topLevelBones() {
        return topLevelBones;
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }
}
