package software.bernie.geckolib.core.animation;
// Stand-in for GeckoLib 4's AnimationState (1.20.1): the render-time state handed to the animation hooks.

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final float limbSwing;
    private final float limbSwingAmount;
    private final float partialTick;
    private final boolean isMoving;

    /**
     * The animatable is discarded, and only the partial tick can be read back, whereas GeckoLib's
     * state also exposes the animatable, limb swing and movement.
     */
    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        this.limbSwing = limbSwing;
        this.limbSwingAmount = limbSwingAmount;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
    }

    public float getPartialTick() {
        return partialTick;
    }
}
