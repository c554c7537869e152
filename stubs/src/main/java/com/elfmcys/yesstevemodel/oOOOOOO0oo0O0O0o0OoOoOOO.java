/*
 * No model in use and both scales 1 until setModel changes all three together.
 */
package com.elfmcys.yesstevemodel;
// Stand-in for Yes Steve Model's (obfuscated) per-entity model data: whether a model is in use, and its height and width scale.

public class oOOOOOO0oo0O0O0o0OoOoOOO {
    private boolean activeModel;
    private float heightScale = 1.0F;
    private float widthScale = 1.0F;

    /** Whether the entity is drawn with a Yes Steve Model model. */
    public boolean oOOo0Ooo0oOoo0O0OOOOo0oo() {
        return activeModel;
    }

    /** Height scale. */
    public float c_() {
        return heightScale;
    }

    /** Width scale. */
    public float e_() {
        return widthScale;
    }

    /** The host's part: what a player picks in Yes Steve Model's menu. */
    public void setModel(boolean activeModel, float heightScale, float widthScale) {
        this.activeModel = activeModel;
        this.heightScale = heightScale;
        this.widthScale = widthScale;
    }
}
