package net.minecraft.client.model.geom.builders;
// Stand-in for Minecraft 1.20.1's CubeDeformation: only the members this mod calls (how far boxes are inflated).

public class CubeDeformation {
    /** NONE */
    public static final CubeDeformation f_171458_ = new CubeDeformation(0.0F);
    public final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}
