/*
 * Draws the two trial boss bars, which are matched by the translation key of the boss event's
 * name, with the mod's own textures in place of the default bar. It cancels the default drawing,
 * then draws an empty strip, a partial fill strip, the frame and the centred name. Last it sets
 * the increment, so the next bar starts below the taller frame.
 */
package com.zaldator.barrier_spell.client.trial;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "esoteric_spell", value = Dist.CLIENT)
public final class EsotericTrialBossBarOverlay {
    private static final ResourceLocation FILL = BarrierSpell.prefix("textures/gui/esoteric_trial_bar.png");
    private static final ResourceLocation FRAME = BarrierSpell.prefix("textures/gui/esoteric_trial_bar_frame.png");

    private EsotericTrialBossBarOverlay() {
    }

    @SubscribeEvent
    public static void render(CustomizeGuiOverlayEvent.BossEventProgress event) {
        if (!(event.getBossEvent().m_18861_().m_214077_() instanceof TranslatableContents text)) {
            return;
        }

        boolean origin = text.m_237508_().equals("boss.esoteric_spell.origin_trial");
        if (!origin && !text.m_237508_().equals("boss.esoteric_spell.trial")) {
            return;
        }

        event.setCanceled(true);

        int height = origin ? 54 : 27;
        int fillY = origin ? 19 : 8;
        int x = event.getX() - 5;
        int y = event.getY();
        GuiGraphics graphics = event.getGuiGraphics();
        // The fill width is m_142717_ times 184 pixels, clamped to 0..184; a value of 0.5 gives
        // 92.
        int width = Mth.m_14045_(Math.round(184.0F * event.getBossEvent().m_142717_()), 0, 184);

        RenderSystem.enableBlend();
        // The fill texture holds the empty strip at v 0 and the filled strip at v 7, each 7 pixels
        // tall, and the filled strip is drawn on top.
        graphics.m_280163_(FILL, x + 4, y + fillY, 0.0F, 0.0F, 184, 7, 256, 256);
        if (width > 0) {
            graphics.m_280163_(FILL, x + 4, y + fillY, 0.0F, 7.0F, width, 7, 256, 256);
        }
        // The origin frame is 54 tall, starts 8 above y and puts the fill at y+19; the plain frame
        // is 27 tall, is read from v 68 and puts the fill at y+8.
        int frameY = origin ? y - 8 : y;
        graphics.m_280163_(FRAME, x, frameY, 0.0F, origin ? 0.0F : 68.0F, 192, height, 256, 256);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, event.getBossEvent().m_18861_(), x + 96, y - 6, 0xFFFFFFFF);
        RenderSystem.disableBlend();

        // The spacing is frame height plus 14: 68 for the origin bar and 41 for the plain one.
        event.setIncrement(height + 14);
    }
}
