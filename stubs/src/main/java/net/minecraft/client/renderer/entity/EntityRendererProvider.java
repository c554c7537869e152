package net.minecraft.client.renderer.entity;
// Stand-in for Minecraft 1.20.1's EntityRendererProvider: only the members this mod calls.

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create */
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private final EntityModelSet modelSet;
        private final ModelManager modelManager = new ModelManager();
        private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

        public Context(EntityModelSet modelSet) {
            this.modelSet = modelSet;
        }

        public Context() {
            this(Minecraft.m_91087_().m_167973_());
        }

        /** bakeLayer */
        public ModelPart m_174023_(ModelLayerLocation location) {
            return modelSet.m_171103_(location);
        }

        /** getEntityRenderDispatcher */
        public EntityRenderDispatcher m_174022_() {
            // Looked up on the Minecraft instance at each call, where Minecraft's Context returns
            // the dispatcher it was built with.
            return Minecraft.m_91087_().getEntityRenderDispatcher();
        }

        /** getModelSet */
        public EntityModelSet m_174027_() {
            return modelSet;
        }

        /** getModelManager */
        public ModelManager m_266367_() {
            return modelManager;
        }

        /** getItemInHandRenderer */
        public ItemInHandRenderer m_234598_() {
            return itemInHandRenderer;
        }
    }
}
