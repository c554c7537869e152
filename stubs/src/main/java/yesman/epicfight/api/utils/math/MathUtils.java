package yesman.epicfight.api.utils.math;
// Stand-in for Epic Fight's MathUtils: only the members this mod calls.

import com.mojang.blaze3d.vertex.PoseStack;

public final class MathUtils {
    private MathUtils() {
    }

    /** Multiplies the pose stack's top pose by the matrix. */
    public static void mulStack(PoseStack poseStack, OpenMatrix4f matrix) {
        poseStack.m_85850_().m_252922_().mul(matrix.matrix);
    }
}
