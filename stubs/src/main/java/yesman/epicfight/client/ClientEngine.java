package yesman.epicfight.client;
// Stand-in for Epic Fight's ClientEngine: the client's render engine with the patched renderers; a player in battle mode
// is drawn through its patched renderer instead of the vanilla one.

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class ClientEngine {
    private static final ClientEngine INSTANCE = new ClientEngine();
    public final RenderEngine renderEngine = new RenderEngine();

    public static ClientEngine getInstance() {
        return INSTANCE;
    }

    public static class RenderEngine {
        private final Map<EntityType<?>, PatchedEntityRenderer> renderers = new HashMap<>();

        RenderEngine() {
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RenderLivingEvent.Pre.class, this::renderPatched);
        }

        /** A player in battle mode: the vanilla render is cancelled and its patched renderer draws it. */
        private void renderPatched(RenderLivingEvent.Pre<?, ?> event) {
            PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(event.getEntity(), PlayerPatch.class);
            if (patch != null && patch.isEpicFightMode() && renderers.get(event.getEntity().m_6095_()) instanceof PatchedLivingEntityRenderer renderer) {
                event.setCanceled(true);
                renderer.render(event.getEntity(), patch, event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), event.getPartialTick());
            }
        }

        public PatchedEntityRenderer getEntityRenderer(EntityType<?> type) {
            return renderers.get(type);
        }

        /** The host's part (Epic Fight does it on resource reload): makes the player renderer, then posts Modify on the mod bus. */
        public void registerRenderers() {
            // Only the player type gets a patched renderer in this stub, while Epic Fight makes
            // them for many entity types, so getEntityRenderer gives null for every other type
            // here.
            renderers.put(EntityType.f_20532_, new PatchedLivingEntityRenderer());
            FMLJavaModLoadingContext.get().getModEventBus().post(new PatchedRenderersEvent.Modify(renderers));
        }
    }
}
