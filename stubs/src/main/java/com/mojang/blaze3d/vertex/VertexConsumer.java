package com.mojang.blaze3d.vertex;
// Stand-in for Minecraft 1.20.1's VertexConsumer: only the members this mod calls; a vertex is counted, not drawn.

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    /** vertex */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    /** color */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return this;
    }

    /** color */
    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    /** uv */
    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** overlayCoords */
    default VertexConsumer m_86008_(int overlay) {
        return this;
    }

    /** uv2 */
    default VertexConsumer m_85969_(int light) {
        return this;
    }

    /** normal */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        return this;
    }

    /** endVertex */
    void m_5752_();

    /** Counts the vertices ended on it (what the stand-in frame reports). */
    final class Counter implements VertexConsumer {
        public int vertices;

        @Override
        public void m_5752_() {
            vertices++;
        }
    }
}
