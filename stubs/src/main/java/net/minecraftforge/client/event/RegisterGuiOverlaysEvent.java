package net.minecraftforge.client.event;
// Stand-in for Forge 1.20.1's RegisterGuiOverlaysEvent: only the members this mod calls; ids are namespaced with the
// registering mod's id (the start sets MOD_ID while posting) and placed in GuiOverlayManager's order.

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final String modId;

    public RegisterGuiOverlaysEvent(String modId) {
        this.modId = modId;
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        GuiOverlayManager.insert(other, true, new ResourceLocation(modId, id), overlay);
    }

    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) {
        GuiOverlayManager.insert(other, false, new ResourceLocation(modId, id), overlay);
    }
}
