package yesman.epicfight.client;
// Stand-in for Epic Fight's ClientEngine: the client's render engine with the patched renderers.

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

public class ClientEngine {
    private static final ClientEngine INSTANCE = new ClientEngine();
    public final RenderEngine renderEngine = new RenderEngine();

    public static ClientEngine getInstance() {
        return INSTANCE;
    }

    public static class RenderEngine {
        private final Map<EntityType<?>, PatchedEntityRenderer> renderers = new HashMap<>();

        public PatchedEntityRenderer getEntityRenderer(EntityType<?> type) {
            return renderers.get(type);
        }

        /** The host's part (Epic Fight does it on resource reload): makes the player renderer, then posts Modify on the mod bus. */
        public void registerRenderers() {
            renderers.put(EntityType.f_20532_, new PatchedLivingEntityRenderer());
            FMLJavaModLoadingContext.get().getModEventBus().post(new PatchedRenderersEvent.Modify(renderers));
        }
    }
}
