package net.minecraftforge.client.gui.overlay;
// Stand-in for Forge 1.20.1's GuiOverlayManager: the HUD overlays in drawing order, vanilla ones first, mods' ones
// placed above/below them by RegisterGuiOverlaysEvent.

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class GuiOverlayManager {
    private static final List<Map.Entry<ResourceLocation, IGuiOverlay>> OVERLAYS = new ArrayList<>();

    static {
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            OVERLAYS.add(Map.entry(overlay.id(), overlay.overlay));
        }
    }

    private GuiOverlayManager() {
    }

    /** Places the overlay just above (drawn after) or below (drawn before) the anchor; a null anchor means all. */
    public static void insert(ResourceLocation anchor, boolean above, ResourceLocation id, IGuiOverlay overlay) {
        int at = above ? OVERLAYS.size() : 0;
        for (int i = 0; anchor != null && i < OVERLAYS.size(); i++) {
            if (OVERLAYS.get(i).getKey().equals(anchor)) {
                at = above ? i + 1 : i;
                break;
            }
        }
        OVERLAYS.add(at, Map.entry(id, overlay));
    }

    /** The overlays by id, in drawing order. */
    public static Map<ResourceLocation, IGuiOverlay> getOverlays() {
        // Forge returns an immutable list of NamedGuiOverlay; here a new map is built each call.
        Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();
        OVERLAYS.forEach(entry -> overlays.put(entry.getKey(), entry.getValue()));
        return overlays;
    }
}
