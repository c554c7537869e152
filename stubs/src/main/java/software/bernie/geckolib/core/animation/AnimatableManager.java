package software.bernie.geckolib.core.animation;
// Stand-in for GeckoLib 4's AnimatableManager (1.20.1): the animatable's controllers (names only; no keyframes run).

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final List<String> controllers = new ArrayList<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    public static final class ControllerRegistrar {
        private final List<String> controllers;

        ControllerRegistrar(List<String> controllers) {
            this.controllers = controllers;
        }

        public ControllerRegistrar add(Object... controllers) {
            for (Object controller : controllers) {
                this.controllers.add(String.valueOf(controller));
            }
            return this;
        }
    }
}
