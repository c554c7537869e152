/*
 * Adds a cast pose to the player model: m_6973_ lets the parent pose the model first, then
 * overrides the angles of f_102811_ and f_102812_ whenever the entity reports isShowingCastPose,
 * and otherwise keeps the parent's pose.
 */
package com.zaldator.barrier_spell.client.entity;

import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class EsotericSorcererModel extends PlayerModel<EsotericSorcererEntity> {
    public EsotericSorcererModel(ModelPart root, boolean slim) {
        super(root, slim);
    }

    @Override
    public void m_6973_(EsotericSorcererEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        if (!entity.isShowingCastPose()) {
            return;
        }

        // The offset is added for one part and subtracted for the other, so their first angle
        // stays mirrored around -1.25 as it changes with ageInTicks.
        float wave = Mth.m_14031_(ageInTicks * 0.35F) * 0.08F;
        this.f_102811_.f_104203_ = -1.25F + wave;
        this.f_102812_.f_104203_ = -1.25F - wave;
        this.f_102811_.f_104204_ = -0.3F;
        this.f_102812_.f_104204_ = 0.3F;
        this.f_102811_.f_104205_ = 0.05F;
        this.f_102812_.f_104205_ = -0.05F;
        // These run after the overrides so f_103375_ and f_103374_ are set from the cast-pose
        // angles, not the parent's.
        this.f_103375_.m_104315_(this.f_102811_);
        this.f_103374_.m_104315_(this.f_102812_);
    }
}
