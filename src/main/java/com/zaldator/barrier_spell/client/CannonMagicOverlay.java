/*
 * Draws the cannon magic progress bar on the HUD while CannonMagicClientState is active. It is
 * placed either by this mod's own client config or, in opposite mode, by mirroring Iron's mana bar
 * settings into the other Hunger/XP slot. render resolves the display mode, anchor and offsets
 * through the static config helpers. It then picks one of five textures by how many full 100%
 * steps the progress has passed, and draws an empty bar plus a partial fill taken from the texture
 * row below it. The Hunger anchor reserves 10 pixels of the GUI's shared right-side height, so
 * overlays rendered later on that side stack above it.
 */
package com.zaldator.barrier_spell.client;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.config.BSClientConfig;

import io.redspace.ironsspellbooks.config.ClientConfigs;
import io.redspace.ironsspellbooks.gui.overlays.ManaBarOverlay;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class CannonMagicOverlay implements IGuiOverlay {
    public static final CannonMagicOverlay INSTANCE = new CannonMagicOverlay();

    private static final ResourceLocation[] TEXTURES = {
            BarrierSpell.prefix("textures/gui/cannon_magic_0.png"),
            BarrierSpell.prefix("textures/gui/cannon_magic_1.png"),
            BarrierSpell.prefix("textures/gui/cannon_magic_2.png"),
            BarrierSpell.prefix("textures/gui/cannon_magic_3.png"),
            BarrierSpell.prefix("textures/gui/cannon_magic_4.png")
    };
    /**
     * Bar widths in pixels: the Hunger-sized width is also used for the Center and corner anchors,
     * and the wider one only for XP.
     */
    private static final int HUNGER_IMAGE_WIDTH = 98;
    private static final int XP_IMAGE_WIDTH = 188;
    private static final int IMAGE_HEIGHT = 21;
    private static final int TEXTURE_SIZE = 256;
    private static final int TEXT_COLOR = ChatFormatting.AQUA.m_126665_();

    private CannonMagicOverlay() {
    }

    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Returns early on the listed client conditions, when there is no local player, or when
        // the cannon state is inactive.
        if (minecraft.f_91066_.f_92062_ || player == null || player.m_5833_() || !CannonMagicClientState.isActive()) {
            return;
        }

        ManaBarOverlay.Display display = getDisplay();
        // Only Never stops drawing here; Always and Contextual both draw the bar whenever the
        // state is active.
        if (display == ManaBarOverlay.Display.Never) {
            return;
        }

        ManaBarOverlay.Anchor anchor = getAnchor();
        int xOffset = getBarXOffset();
        int yOffset = getBarYOffset();
        // Config offsets are added to x but subtracted from y, so a positive Y offset moves the
        // bar up.
        int x = getBarX(anchor, screenWidth) + xOffset;
        int y = getBarY(anchor, screenHeight, gui) - yOffset;
        int width = anchor == ManaBarOverlay.Anchor.XP ? XP_IMAGE_WIDTH : HUNGER_IMAGE_WIDTH;
        // The XP bar samples a different region of the texture sheet, starting at (68, 40) instead
        // of the origin.
        int u = anchor == ManaBarOverlay.Anchor.XP ? 68 : 0;
        int v = anchor == ManaBarOverlay.Anchor.XP ? 40 : 0;
        float progress = CannonMagicClientState.getProgress();
        // For example, progress 150 gives band 1 at half fill, while progress 100 stays in band 0
        // at full fill.
        int band = getBand(progress);
        float bandProgress = getBandProgress(progress);
        ResourceLocation texture = TEXTURES[band];

        guiGraphics.m_280163_(texture, x, y, u, v, width, IMAGE_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
        // The fill is the band fraction of the bar width, truncated and clamped; for example, 98 *
        // 0.5 gives 49 px on the Hunger bar.
        int fillWidth = Mth.m_14045_((int) (width * bandProgress), 0, width);
        if (fillWidth > 0) {
            // The fill image comes from the row directly below the empty bar in the same texture.
            guiGraphics.m_280218_(texture, x, y, u, v + IMAGE_HEIGHT, fillWidth, IMAGE_HEIGHT);
        }

        if (getTextVisible()) {
            // The label shows the whole cumulative progress, so 250 reads "250%" even though the
            // bar shows half of band 2.
            String text = Math.round(progress) + "%";
            // Centers the label by subtracting half the text width from the bar midpoint, then
            // applies the configured offset.
            int textX = x + width / 2 - minecraft.f_91062_.m_92895_(text) / 2 + getTextXOffset();
            int textY = y + (anchor == ManaBarOverlay.Anchor.XP ? 3 : 11) + getTextYOffset();
            guiGraphics.m_280488_(minecraft.f_91062_, text, textX, textY, TEXT_COLOR);
        }
    }

    private static ManaBarOverlay.Display getDisplay() {
        if (BSClientConfig.CANNON_MAGIC_BAR_OPPOSITE_IRON_MANA_BAR.get()) {
            return ClientConfigs.MANA_BAR_DISPLAY.get();
        }

        return switch (BSClientConfig.CANNON_MAGIC_BAR_DISPLAY.get()) {
            case Never -> ManaBarOverlay.Display.Never;
            case Always -> ManaBarOverlay.Display.Always;
            case Contextual -> ManaBarOverlay.Display.Contextual;
        };
    }

    // When placed opposite the Iron's mana bar, take the other of the Hunger/XP slots.
    private static ManaBarOverlay.Anchor getAnchor() {
        if (!BSClientConfig.CANNON_MAGIC_BAR_OPPOSITE_IRON_MANA_BAR.get()) {
            return toIronAnchor(BSClientConfig.CANNON_MAGIC_BAR_ANCHOR.get());
        }

        ManaBarOverlay.Anchor ironAnchor = ClientConfigs.MANA_BAR_ANCHOR.get();
        if (ironAnchor == ManaBarOverlay.Anchor.Hunger) {
            return ManaBarOverlay.Anchor.XP;
        }
        if (ironAnchor == ManaBarOverlay.Anchor.XP) {
            return ManaBarOverlay.Anchor.Hunger;
        }

        // Any Iron anchor other than Hunger or XP falls back to XP.
        return ManaBarOverlay.Anchor.XP;
    }

    /**
     * Maps this mod's anchor enum one-to-one onto Iron's, so the placement code handles a single
     * type.
     */
    private static ManaBarOverlay.Anchor toIronAnchor(BSClientConfig.Anchor anchor) {
        return switch (anchor) {
            case Hunger -> ManaBarOverlay.Anchor.Hunger;
            case XP -> ManaBarOverlay.Anchor.XP;
            case Center -> ManaBarOverlay.Anchor.Center;
            case TopLeft -> ManaBarOverlay.Anchor.TopLeft;
            case TopRight -> ManaBarOverlay.Anchor.TopRight;
            case BottomLeft -> ManaBarOverlay.Anchor.BottomLeft;
            case BottomRight -> ManaBarOverlay.Anchor.BottomRight;
        };
    }

    /**
     * In opposite mode, this offset and the other text and offset helpers read Iron's mana bar
     * config, so both bars move together; otherwise they read this mod's own settings.
     */
    private static int getBarXOffset() {
        return BSClientConfig.CANNON_MAGIC_BAR_OPPOSITE_IRON_MANA_BAR.get() ? ClientConfigs.MANA_BAR_X_OFFSET.get() : BSClientConfig.CANNON_MAGIC_BAR_X_OFFSET.get();
    }

    private static int getBarYOffset() {
        return BSClientConfig.CANNON_MAGIC_BAR_OPPOSITE_IRON_MANA_BAR.get() ? ClientConfigs.MANA_BAR_Y_OFFSET.get() : BSClientConfig.CANNON_MAGIC_BAR_Y_OFFSET.get();
    }

    private static int getTextXOffset() {
        return BSClientConfig.CANNON_MAGIC_BAR_OPPOSITE_IRON_MANA_BAR.get() ? ClientConfigs.MANA_TEXT_X_OFFSET.get() : BSClientConfig.CANNON_MAGIC_TEXT_X_OFFSET.get();
    }

    private static int getTextYOffset() {
        return BSClientConfig.CANNON_MAGIC_BAR_OPPOSITE_IRON_MANA_BAR.get() ? ClientConfigs.MANA_TEXT_Y_OFFSET.get() : BSClientConfig.CANNON_MAGIC_TEXT_Y_OFFSET.get();
    }

    private static boolean getTextVisible() {
        return BSClientConfig.CANNON_MAGIC_BAR_OPPOSITE_IRON_MANA_BAR.get() ? ClientConfigs.MANA_BAR_TEXT_VISIBLE.get() : BSClientConfig.CANNON_MAGIC_BAR_TEXT_VISIBLE.get();
    }

    // Each full 100% of progress switches to the next texture, cycling through them.
    private static int getBand(float progress) {
        if (progress <= 0) {
            return 0;
        }

        // Subtracting 0.001 keeps exact multiples of 100 in the lower band: 200 gives
        // floor(1.99999) = 1, not 2. The modulo wraps after five bands, so 600 shows band 0 full.
        return Math.max(0, (int) Math.floor((progress - 0.001f) / 100f)) % TEXTURES.length;
    }

    private static float getBandProgress(float progress) {
        if (progress <= 0) {
            return 0;
        }

        float inBand = progress % 100f;
        // An exact multiple of 100 shows a full bar rather than an empty one, matching getBand
        // keeping it in the lower band.
        if (inBand == 0f) {
            inBand = 100f;
        }
        return Mth.m_14036_(inBand / 100f, 0f, 1f);
    }

    private static int getBarX(ManaBarOverlay.Anchor anchor, int screenWidth) {
        if (anchor == ManaBarOverlay.Anchor.XP) {
            // On a 320-wide screen: XP at 66, Hunger at 161, Center at 111 and the right corners
            // at 202.
            return screenWidth / 2 - 91 - 3;
        } else if (anchor == ManaBarOverlay.Anchor.Hunger || anchor == ManaBarOverlay.Anchor.Center) {
            return (screenWidth / 2 - 49) + (anchor == ManaBarOverlay.Anchor.Center ? 0 : 50);
        } else if (anchor == ManaBarOverlay.Anchor.TopLeft || anchor == ManaBarOverlay.Anchor.BottomLeft) {
            return 20;
        } else {
            return screenWidth - 20 - HUNGER_IMAGE_WIDTH;
        }
    }

    private static int getBarY(ManaBarOverlay.Anchor anchor, int screenHeight, ForgeGui gui) {
        if (anchor == ManaBarOverlay.Anchor.XP) {
            // XP sits at screenHeight - 36, for example 204 on a 240-tall screen; the bottom
            // corners sit at screenHeight - 41.
            return screenHeight - 32 + 3 - 7;
        } else if (anchor == ManaBarOverlay.Anchor.Hunger) {
            // This reads and then bumps the shared right height, so it has a side effect on every
            // render call. Center only reads the taller of the two sides and reserves nothing.
            return screenHeight - getAndIncrementRightHeight(gui) - 2 - 10;
        } else if (anchor == ManaBarOverlay.Anchor.Center) {
            return screenHeight - 25 - 27 - 10 - Math.max(gui.rightHeight, gui.leftHeight) - 49;
        } else if (anchor == ManaBarOverlay.Anchor.TopLeft || anchor == ManaBarOverlay.Anchor.TopRight) {
            return 20;
        } else {
            return screenHeight - 20 - IMAGE_HEIGHT;
        }
    }

    /**
     * Returns the height before adding 10, the space this bar claims.
     */
    private static int getAndIncrementRightHeight(ForgeGui gui) {
        int height = gui.rightHeight;
        gui.rightHeight += 10;
        return height;
    }
}
