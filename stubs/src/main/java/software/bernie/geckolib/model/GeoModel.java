package software.bernie.geckolib.model;
// Stand-in for GeckoLib 4's GeoModel (1.20.1): resources of an animatable, its baked model read from the mod's
// geo/*.geo.json, bone lookup, and the per-frame animation hook.

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<ResourceLocation, BakedGeoModel> BAKED = new HashMap<>();
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    /** The baked model of the resource (read once), which getBone then searches. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // Loads the model on first request and keeps it; GeckoLib only looks it up in its
        // reload-filled cache and throws when it is absent.
        currentModel = BAKED.computeIfAbsent(location, BakedGeoModel::load);
        return currentModel;
    }

    public Optional<GeoBone> getBone(String name) {
        return currentModel == null ? Optional.empty() : currentModel.getBone(name);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
