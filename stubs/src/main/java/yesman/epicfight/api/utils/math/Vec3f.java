package yesman.epicfight.api.utils.math;
// Stand-in for Epic Fight's Vec3f: a plain float vector.

public class Vec3f {
    public float x;
    public float y;
    public float z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
