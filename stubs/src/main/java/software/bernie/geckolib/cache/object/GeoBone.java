package software.bernie.geckolib.cache.object;
// Stand-in for GeckoLib 4's GeoBone (1.20.1): a named bone read from a .geo.json, with its pose, scale, visibility,
// cube count and children.

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final String name;
    private final int cubes;
    private final List<GeoBone> children = new ArrayList<>();
    private float posX, posY, posZ, rotX, rotY, rotZ, scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;

    public GeoBone(String name, int cubes) {
        this.name = name;
        this.cubes = cubes;
    }

    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public int getCubeCount() {
        return cubes;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        // Only this bone is hidden here, while GeckoLib's setHidden also hides its child bones.
        this.hidden = hidden;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosZ() {
        return posZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void setPosX(float value) {
        posX = value;
    }

    public void setPosY(float value) {
        posY = value;
    }

    public void setPosZ(float value) {
        posZ = value;
    }

    /**
     * These setters only store the value, whereas GeckoLib's also mark the rotation, position or
     * scale as changed.
     */
    public void setRotX(float value) {
        rotX = value;
    }

    public void setRotY(float value) {
        rotY = value;
    }

    public void setRotZ(float value) {
        rotZ = value;
    }

    public void setScaleX(float value) {
        scaleX = value;
    }

    public void setScaleY(float value) {
        scaleY = value;
    }

    public void setScaleZ(float value) {
        scaleZ = value;
    }
}
