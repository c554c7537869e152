package yesman.epicfight.api.client.forgeevent;
// Stand-in for Epic Fight's PatchedRenderersEvent: posted on the mod event bus when the patched renderers are made.

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;

public class PatchedRenderersEvent extends Event {
    protected final Map<EntityType<?>, PatchedEntityRenderer> renderers;

    public PatchedRenderersEvent(Map<EntityType<?>, PatchedEntityRenderer> renderers) {
        this.renderers = renderers;
    }

    /** Lets listeners reach (and change) the renderers already made. */
    public static class Modify extends PatchedRenderersEvent {
        public Modify(Map<EntityType<?>, PatchedEntityRenderer> renderers) {
            super(renderers);
        }

        public PatchedEntityRenderer get(EntityType<?> entityType) {
            return renderers.get(entityType);
        }
    }
}
