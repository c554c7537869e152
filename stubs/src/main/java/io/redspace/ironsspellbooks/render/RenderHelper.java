package io.redspace.ironsspellbooks.render;
// Stand-in for Iron's Spells 'n Spellbooks' RenderHelper: its render types.

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class RenderHelper {
    public static class CustomerRenderType extends RenderType {
        public CustomerRenderType(String name, ResourceLocation texture) {
            super(name, texture);
        }

        /** Additive, full-bright "magic" render type for a texture. */
        public static RenderType magic(ResourceLocation texture) {
            return new CustomerRenderType("irons_spellbooks:magic", texture);
        }
    }
}
