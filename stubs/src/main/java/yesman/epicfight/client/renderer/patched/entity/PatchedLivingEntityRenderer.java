package yesman.epicfight.client.renderer.patched.entity;
// Stand-in for Epic Fight's PatchedLivingEntityRenderer: keeps the custom layers and draws them with the armature's poses.

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PatchedLivingEntityRenderer extends PatchedEntityRenderer {
    private final List<PatchedLayer<?, ?, ?, ?>> customLayers = new ArrayList<>();

    public void addCustomLayer(PatchedLayer<?, ?, ?, ?> layer) {
        customLayers.add(layer);
    }

    /** Draws the custom layers; every joint stands in its rest pose (identity). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(LivingEntity entity, LivingEntityPatch<?> patch, PoseStack poseStack, MultiBufferSource buffer, int light,
                       float partialTicks) {
        // Every pose stays the identity matrix in this stub, whereas Epic Fight fills the poses
        // from the entity's current animation.
        OpenMatrix4f[] poses = new OpenMatrix4f[patch.getArmature().getJointNumber()];
        for (int i = 0; i < poses.length; i++) {
            poses[i] = new OpenMatrix4f();
        }
        Minecraft.drawn("patched renderer, " + customLayers.size() + " custom layers");
        for (PatchedLayer layer : customLayers) {
            layer.render(patch, entity, null, poseStack, buffer, light, poses, partialTicks);
        }
    }
}
