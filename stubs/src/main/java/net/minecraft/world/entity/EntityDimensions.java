package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's EntityDimensions: width and height, and the box they make at a position.

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;

    public EntityDimensions(float width, float height) {
        this.f_20377_ = width;
        this.f_20378_ = height;
    }

    /** fixed */
    public static EntityDimensions m_20398_(float width, float height) {
        return new EntityDimensions(width, height);
    }

    /** makeBoundingBox */
    public AABB m_20393_(double x, double y, double z) {
        double h = f_20377_ / 2.0F;
        return new AABB(x - h, y, z - h, x + h, y + f_20378_, z + h);
    }
}
