package yesman.epicfight.world.capabilities;
// Stand-in for Epic Fight's EpicFightCapabilities: the patch given to each entity, looked up by type.

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class EpicFightCapabilities {
    private static final Map<Entity, LivingEntityPatch<?>> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {
    }

    /** The host's part: gives an entity its patch. */
    public static void setEntityPatch(Entity entity, LivingEntityPatch<?> patch) {
        PATCHES.put(entity, patch);
    }

    /** The entity's patch when it is of the given type, else null. */
    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        // Looks in the map that setEntityPatch fills, where Epic Fight reads the entity's Forge
        // capability instead.
        LivingEntityPatch<?> patch = entity == null ? null : PATCHES.get(entity);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }
}
