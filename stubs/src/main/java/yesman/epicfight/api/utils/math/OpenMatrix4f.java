package yesman.epicfight.api.utils.math;
// Stand-in for Epic Fight's OpenMatrix4f: a 4x4 matrix (identity when new), kept as a JOML matrix.

import org.joml.Matrix4f;

public class OpenMatrix4f {
    public final Matrix4f matrix = new Matrix4f();

    public OpenMatrix4f scale(Vec3f scale) {
        matrix.scale(scale.x, scale.y, scale.z);
        return this;
    }

    /** this = other * this. */
    public OpenMatrix4f mulFront(OpenMatrix4f other) {
        matrix.set(new Matrix4f(other.matrix).mul(matrix));
        return this;
    }
}
