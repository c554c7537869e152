package net.minecraft.client.renderer.entity;
// Stand-in for Minecraft 1.20.1's EntityRenderDispatcher: one renderer per entity type from the registered providers
// (living entities without one get a plain humanoid renderer); Curios' layer is added to each living renderer.

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import top.theillusivec4.curios.client.render.CuriosLayer;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<Class<?>, EntityRenderer<?>> plainRenderers = new HashMap<>();

    /** The renderer for the entity, or null when it has none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        EntityType<?> type = entity.m_6095_();
        EntityRenderer<?> renderer = renderers.get(type);
        if (renderer == null && EntityRenderers.PROVIDERS.containsKey(type)) {
            renderer = EntityRenderers.PROVIDERS.get(type).m_174009_(new EntityRendererProvider.Context());
            withCuriosLayer(renderer);
            renderers.put(type, renderer);
        }
        if (renderer == null && entity instanceof LivingEntity) {
            renderer = plainRenderers.computeIfAbsent(entity.getClass(), c -> withCuriosLayer(new PlainLivingRenderer(new EntityRendererProvider.Context())));
        }
        return (EntityRenderer<? super T>) renderer;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static EntityRenderer<?> withCuriosLayer(EntityRenderer<?> renderer) {
        if (renderer instanceof LivingEntityRenderer living) {
            living.m_115326_(new CuriosLayer<>(living));
        }
        return renderer;
    }

    /** cameraOrientation: the rotation facing the local player's view (yaw, then pitch) */
    public Quaternionf m_253208_() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return new Quaternionf();
        }
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-player.m_146908_()), (float) Math.toRadians(player.m_146909_()), 0.0F);
    }

    /** Draws the entity relative to the camera; the renderer's class name, or null when it has no renderer or is culled. */
    public <T extends Entity> String render(T entity, double camX, double camY, double camZ, float partialTick,
                                            PoseStack poseStack, MultiBufferSource buffer, Frustum frustum) {
        EntityRenderer<? super T> renderer = m_114382_(entity);
        if (renderer == null || !renderer.m_5523_(entity, frustum, camX, camY, camZ)) {
            return null;
        }
        poseStack.m_85836_();
        poseStack.m_85837_(entity.m_20185_() - camX, entity.m_20186_() - camY, entity.m_20189_() - camZ);
        // Light is fixed at full brightness here, while Minecraft's dispatcher is handed the
        // packed light; no shadow, fire or hitbox is drawn either.
        renderer.m_7392_(entity, entity.m_146908_(), partialTick, poseStack, buffer, 0x00F000F0);
        poseStack.m_85849_();
        return renderer.getClass().getSimpleName().isEmpty() ? renderer.getClass().getName() : renderer.getClass().getSimpleName();
    }

    /** A living entity with no registered renderer: a plain humanoid model (players: steve) with its held items. */
    static class PlainLivingRenderer extends LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>> {
        PlainLivingRenderer(EntityRendererProvider.Context context) {
            super(context, new HumanoidModel<>(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171166_)), 0.5F);
            m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        }

        @Override
        public ResourceLocation m_5478_(LivingEntity entity) {
            if (entity instanceof Player) {
                return new ResourceLocation("textures/entity/player/wide/steve.png");
            }
            return new ResourceLocation("textures/entity/" + entity.getClass().getSimpleName().toLowerCase(Locale.ROOT) + ".png");
        }
    }
}
