package software.bernie.geckolib.core.animatable;
// Stand-in for GeckoLib 4's GeoAnimatable (1.20.1): only the members this mod implements.

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock in ticks. */
    double getTick(Object object);
}
