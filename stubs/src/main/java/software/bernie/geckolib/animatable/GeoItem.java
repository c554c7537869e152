package software.bernie.geckolib.animatable;
// Stand-in for GeckoLib 4's GeoItem (1.20.1): an item animated by GeckoLib; its clock is the client's tick count.

import net.minecraft.client.Minecraft;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoItem extends GeoAnimatable {
    @Override
    default double getTick(Object itemStack) {
        // Counts whole ticks of the local player and gives 0 with no player, while GeckoLib's
        // clock is Blaze3D time times 20.
        return Minecraft.m_91087_().f_91074_ == null ? 0 : Minecraft.m_91087_().f_91074_.f_19797_;
    }
}
