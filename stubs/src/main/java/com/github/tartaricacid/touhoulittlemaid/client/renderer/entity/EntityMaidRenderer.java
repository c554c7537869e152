package com.github.tartaricacid.touhoulittlemaid.client.renderer.entity;
// Stand-in for Touhou Little Maid's EntityMaidRenderer (the non-GeckoLib maid renderer): lets each extension add its layers.

import com.github.tartaricacid.touhoulittlemaid.TouhouLittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class EntityMaidRenderer {
    public EntityMaidRenderer(EntityRendererProvider.Context context) {
        for (ILittleMaid extension : TouhouLittleMaid.getExtensions()) {
            extension.addAdditionMaidLayer(this, context);
        }
    }
}
