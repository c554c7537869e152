package software.bernie.geckolib.util;
// Stand-in for GeckoLib 4's GeckoLibUtil (1.20.1): only the members this mod calls.

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        // Always builds the same cache class here, with none of GeckoLib's choice between
        // singleton and per-instance caches.
        return new AnimatableInstanceCache(animatable);
    }
}
