package com.zaldator.barrier_spell.client.armor;

import com.zaldator.barrier_spell.BarrierSpell;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * The legs piece: the humanoid parts inflated like inner armour, with a skirt hanging from the
 * waist of the body, which the legs slot shows along with both legs.
 */
public class EsotericMageSkirtModel<T extends LivingEntity> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(BarrierSpell.prefix("esoteric_mage_skirt"), "main");

    public EsotericMageSkirtModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F);
        mesh.m_171576_().m_171597_("body").m_171599_("skirt", CubeListBuilder.m_171558_()
                .m_171514_(0, 32)
                .m_171481_(-5.0F, 10.0F, -3.0F, 10.0F, 10.0F, 6.0F), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}
