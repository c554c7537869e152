/*
 * A NeoForge bus event with two methods for placing an overlay below or above an anchor overlay
 * id; both bodies are empty, so their arguments are not kept.
 */
package com.zaldator.barrier_spell.compat.neoforge.client.event;

import com.zaldator.barrier_spell.compat.neoforge.client.gui.overlay.IGuiOverlay;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
	public void registerBelow(ResourceLocation anchor, ResourceLocation id, IGuiOverlay overlay) {
	}

	public void registerAbove(ResourceLocation anchor, ResourceLocation id, IGuiOverlay overlay) {
	}
}
