package net.minecraftforge.client.gui.overlay;
// Stand-in for Forge 1.20.1's VanillaGuiOverlay: the vanilla HUD parts in drawing order; health, armour (if any) and
// food claim their 10 px of the left/right HUD stack, the boss bar posts CustomizeGuiOverlayEvent.BossEventProgress.

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;

public enum VanillaGuiOverlay {
    /**
     * Hotbar and experience bar draw nothing here, unlike Forge's.
     */
    HOTBAR("hotbar", (gui, graphics, partialTick, width, height) -> { }),
    BOSS_EVENT_PROGRESS("boss_event_progress", (gui, graphics, partialTick, width, height) -> gui.getMinecraft().renderBossBars(graphics, partialTick, width)),
    /**
     * Forge adds more than 10 when hearts take several rows; this always adds 10.
     */
    PLAYER_HEALTH("player_health", (gui, graphics, partialTick, width, height) -> gui.leftHeight += 10),
    ARMOR_LEVEL("armor_level", (gui, graphics, partialTick, width, height) -> {
        if (gui.getMinecraft().serverPlayer != null && gui.getMinecraft().serverPlayer.m_21133_(Attributes.f_22284_) > 0) {
            gui.leftHeight += 10;
        }
    }),
    FOOD_LEVEL("food_level", (gui, graphics, partialTick, width, height) -> gui.rightHeight += 10),
    EXPERIENCE_BAR("experience_bar", (gui, graphics, partialTick, width, height) -> { });

    private final ResourceLocation id;
    final IGuiOverlay overlay;

    VanillaGuiOverlay(String id, IGuiOverlay overlay) {
        this.id = new ResourceLocation("minecraft", id);
        this.overlay = overlay;
    }

    public ResourceLocation id() {
        return id;
    }

    public IGuiOverlay type() {
        return overlay;
    }
}
