package com.github.tartaricacid.touhoulittlemaid.geckolib3.util;
// Stand-in for Touhou Little Maid's GeckoLib RenderUtils: only the members this mod calls.

import java.util.List;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.ILocationModel;
import com.mojang.blaze3d.vertex.PoseStack;

public final class RenderUtils {
    private RenderUtils() {
    }

    /** Moves the pose to the locator: through each bone's pivot in turn. */
    public static void prepMatrixForLocator(PoseStack poseStack, List<ILocationModel.Bone> bones) {
        for (ILocationModel.Bone bone : bones) {
            poseStack.m_85837_(bone.pivotX() / 16.0D, bone.pivotY() / 16.0D, bone.pivotZ() / 16.0D);
        }
    }
}
