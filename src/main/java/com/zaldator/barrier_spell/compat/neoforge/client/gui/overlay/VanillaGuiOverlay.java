/*
 * Gives two constants resource locations that are built once from each constant's path when the
 * enum loads.
 */
package com.zaldator.barrier_spell.compat.neoforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
	EXPERIENCE_BAR("experience_bar"),
	ARMOR_LEVEL("armor_level");

	private final ResourceLocation id;

	VanillaGuiOverlay(String path) {
		// The default namespace is minecraft, so EXPERIENCE_BAR gets the id
		// minecraft:experience_bar.
		this.id = ResourceLocation.withDefaultNamespace(path);
	}

	public ResourceLocation id() {
		return id;
	}
}
