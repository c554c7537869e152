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
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * The mage robe for every slot but the legs: the humanoid parts inflated like outer armour, with
 * a wide-brimmed pointed hat on the head.
 */
public class EsotericMageArmorModel<T extends LivingEntity> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(BarrierSpell.prefix("esoteric_mage_armor"), "main");

    public EsotericMageArmorModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F);
        PartDefinition head = mesh.m_171576_().m_171597_("head");
        head.m_171599_("hat_brim", CubeListBuilder.m_171558_()
                .m_171514_(0, 32)
                .m_171481_(-8.0F, -10.0F, -8.0F, 16.0F, 1.0F, 16.0F), PartPose.f_171404_);
        head.m_171599_("hat_top", CubeListBuilder.m_171558_()
                .m_171514_(0, 49)
                .m_171481_(-3.0F, -16.0F, -3.0F, 6.0F, 6.0F, 6.0F), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}
