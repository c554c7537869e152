package net.minecraftforge.client.gui.overlay;
// Stand-in for Forge 1.20.1's ForgeGui: only the members this mod calls; the HUD stack heights start at 39 each frame.

import net.minecraft.client.Minecraft;

/**
 * Forge's ForgeGui extends Gui; this one does not.
 */
public class ForgeGui {
    public int leftHeight = 39;
    public int rightHeight = 39;
    private final Minecraft minecraft;

    public ForgeGui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }
}
