package net.minecraft.client;
// Stand-in for Minecraft 1.20.1's Minecraft (the client): only the members this mod calls, plus the stand-in client's
// entry points for the start: join(...) sets up the client level and local player, m_91398_() runs a client tick, and
// renderFrame(...) runs one frame (entities near the player through their renderers, the HUD overlays, the screen)
// and returns what was drawn, one line per draw.

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;

public class Minecraft {
    /**
     * A fixed GUI size, unlike Minecraft, where the scaled width and height follow the window size
     * and the GUI scale option.
     */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    /** How far from the local player the frame draws entities. */
    public static final double RENDER_DISTANCE = 64.0D;
    private static Minecraft instance;
    private static final List<String> DRAWN = new ArrayList<>();
    private static final List<String> SOUNDS = new ArrayList<>();
    /** Whether the code running now is on the client side (the client ticking or drawing a frame). */
    private static boolean clientSide;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** particleEngine */
    public final ParticleEngine f_91061_ = new ParticleEngine();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** gameMode */
    public MultiPlayerGameMode f_91072_;
    /** screen */
    public Screen f_91080_;
    /** The server player the local player stands for (in process). */
    public ServerPlayer serverPlayer;
    public boolean paused;
    /** The mouse pointer's position on the screen (-1 -1: off the screen). */
    public int mouseX = -1, mouseY = -1;
    private boolean followsRespawns;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    /** getInstance */
    public static Minecraft m_91087_() {
        // Built on the first call, unlike Minecraft, whose constructor sets the one instance when
        // the game starts.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * The level an entity answers with: on the client side the client level, when it views the entity's level (as a
     * client entity lives in the client level), else the entity's own.
     */
    public static net.minecraft.world.level.Level sideLevel(net.minecraft.world.level.Level level) {
        return clientSide && instance != null && instance.f_91073_ != null && instance.f_91073_.viewed() == level ? instance.f_91073_ : level;
    }

    /** Runs the action on the client side, or (client false) on the server side, as a packet sent to the server is. */
    public static void onSide(boolean client, Runnable action) {
        boolean was = clientSide;
        clientSide = client;
        try {
            action.run();
        } finally {
            clientSide = was;
        }
    }

    /** Records one drawn thing in the current frame. */
    public static void drawn(String line) {
        DRAWN.add(line);
    }

    /** Records a sound played or stopped (printed with the next frame). */
    public static void sound(String line) {
        SOUNDS.add(line);
    }

    /** isPaused */
    public boolean m_91104_() {
        return paused;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getMusicManager */
    public MusicManager m_91397_() {
        return musicManager;
    }

    /** getEntityModels */
    public EntityModelSet m_167973_() {
        return entityModels;
    }

    /** The stand-in's entity render dispatcher (renderers created from the registered providers). */
    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** setScreen: closes nothing, shows the new screen (null for none) after initialising it */
    public void m_91152_(Screen screen) {
        // Unlike Minecraft, the old screen's removed() is not called, no Forge ScreenEvent.Opening
        // or Closing is posted, and null stays null rather than becoming the title or death
        // screen.
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /**
     * Posts the client registration events on the mod bus, as the client does while loading: key mappings, entity
     * layer definitions, entity renderers, then the GUI overlays (ids namespaced with modId).
     */
    public static void registerClient(IEventBus modBus, String modId) {
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterGuiOverlaysEvent(modId));
    }

    /**
     * Joins the client to the server player: a client level viewing the player's level and a local player mirroring
     * it; a respawned player (PlayerEvent.Clone) is followed the same way.
     */
    public void join(ServerPlayer player) {
        if (!followsRespawns) {
            followsRespawns = true;
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.Clone.class, event -> {
                if (event.getOriginal() == serverPlayer && event.getEntity() instanceof ServerPlayer fresh) {
                    follow(fresh);
                }
            });
        }
        follow(player);
        f_91072_ = new MultiPlayerGameMode(this);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
    }

    /** Points the client at the server player: a new local player, and a new client level if it is in another level. */
    private void follow(ServerPlayer player) {
        serverPlayer = player;
        if (f_91073_ == null || f_91073_.viewed() != player.m_9236_()) {
            if (f_91073_ != null) {
                MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
            }
            f_91073_ = new ClientLevel(player.m_9236_());
        }
        f_91074_ = new LocalPlayer(f_91073_, player);
        NetworkHooks.setClient(player, new NetworkHooks.ClientHooks() {
            @Override
            public void openScreen(MenuType<?> type, int windowId, Component title, FriendlyByteBuf extraData) {
                openMenuScreen(type, windowId, title, extraData);
            }

            @Override
            public void spawnEntity(Entity entity) {
            }
        });
    }

    /**
     * A menu the server opened for the player: its registered screen is shown. In process the screen shows the
     * server's menu object itself (what slot syncing keeps the client copy equal to), else one built from the data.
     */
    public void openMenuScreen(MenuType<?> type, int windowId, Component title, FriendlyByteBuf extraData) {
        AbstractContainerMenu menu = serverPlayer.f_36096_ != null && serverPlayer.f_36096_.f_38840_ == windowId
                ? serverPlayer.f_36096_ : type.create(windowId, serverPlayer.m_150109_(), extraData);
        MenuScreens.open(type, menu, serverPlayer.m_150109_(), title);
    }

    /** Leaves: posts LoggingOut and the client level's LevelEvent.Unload, then drops the client level and player. */
    public void leave() {
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        }
        if (f_91073_ != null) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        }
        NetworkHooks.setClient(null, null);
        f_91073_ = null;
        f_91074_ = null;
        f_91080_ = null;
        serverPlayer = null;
    }

    /** tick: one client tick (ClientTickEvent START/END around following the player, sounds and particles) */
    public void m_91398_() {
        if (serverPlayer != null && serverPlayer.m_9236_() != f_91073_.viewed()) {
            follow(serverPlayer);
        }
        // Unlike Minecraft's tick, the level, its entities, the HUD and the screen are not ticked
        // and key bindings are not handled here; only ClientTickEvent, the player mirror,
        // particles, the game renderer and sounds run.
        onSide(true, () -> {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            if (f_91074_ != null) {
                f_91074_.follow();
            }
            if (!paused) {
                f_91061_.m_107388_();
                f_91063_.m_109148_();
            }
            soundManager.m_120389_(paused);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        });
    }

    /** A mouse scroll over the open screen: ScreenEvent.MouseScrolled.Pre, then the screen unless cancelled. */
    public boolean scroll(double mouseX, double mouseY, double delta) {
        if (f_91080_ == null) {
            return false;
        }
        boolean[] handled = new boolean[1];
        // No MouseScrolled.Post follows when the screen declines the scroll, unlike Forge's mouse
        // handling, which posts it then.
        onSide(true, () -> handled[0] = MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(f_91080_, mouseX, mouseY, delta))
                || f_91080_.m_6050_(mouseX, mouseY, delta));
        return handled[0];
    }

    /** A left click on the open screen (on the client side); whether the screen took it. */
    public boolean click(double mouseX, double mouseY) {
        boolean[] handled = new boolean[1];
        // No ScreenEvent.MouseButtonPressed Pre or Post is posted around the screen's click,
        // unlike Forge's mouse handling.
        onSide(true, () -> handled[0] = f_91080_ != null && f_91080_.m_6375_(mouseX, mouseY, 0));
        return handled[0];
    }

    /**
     * One frame: each entity within RENDER_DISTANCE of the local player through its renderer (living ones post
     * RenderLivingEvent), the HUD overlays in order, then the open screen. Returns what was drawn, one line each;
     * a renderer or overlay that throws is reported as failed and the frame goes on.
     */
    public List<String> renderFrame() {
        return renderFrame(0.0F, mouseX, mouseY);
    }

    /** One frame at the given partial tick and mouse position (over the open screen). */
    public List<String> renderFrame(float partialTick, int mouseX, int mouseY) {
        List<String> frame = new ArrayList<>();
        onSide(true, () -> drawFrame(frame, partialTick, mouseX, mouseY));
        return frame;
    }

    private void drawFrame(List<String> frame, float partialTick, int mouseX, int mouseY) {
        SOUNDS.forEach(line -> frame.add("sound " + line));
        SOUNDS.clear();
        soundManager.describe().forEach(line -> frame.add("sound playing " + line));
        DRAWN.forEach(frame::add);
        DRAWN.clear();
        if (f_91063_.itemActivationItem != null) {
            frame.add("item activation " + f_91063_.itemActivationItem + " (" + f_91063_.itemActivationTicks + " ticks left)");
        }
        if (f_91073_ != null && f_91074_ != null) {
            Frustum frustum = new Frustum();
            double camX = f_91074_.m_20185_(), camY = f_91074_.m_20188_(), camZ = f_91074_.m_20189_();
            for (Entity entity : f_91073_.m_104735_()) {
                // A fixed sphere around the player's eyes, unlike Minecraft, which asks each
                // entity's own distance check (scaled by its size and the entity distance option)
                // and the view frustum.
                if (entity.m_20275_(camX, camY, camZ) > RENDER_DISTANCE * RENDER_DISTANCE) {
                    continue;
                }
                MultiBufferSource.Recorder buffers = new MultiBufferSource.Recorder();
                PoseStack poseStack = new PoseStack();
                String renderer;
                try {
                    renderer = entityRenderDispatcher.render(entity, camX, camY, camZ, partialTick, poseStack, buffers, frustum);
                } catch (RuntimeException e) {
                    renderer = "failed: " + e;
                }
                if (renderer == null) {
                    continue;
                }
                frame.add("entity " + entity + " (" + renderer + ")" + (DRAWN.isEmpty() && buffers.lines().isEmpty() ? ": nothing drawn" : ":"));
                buffers.lines().forEach(line -> frame.add("  " + line));
                DRAWN.forEach(line -> frame.add("  " + line));
                DRAWN.clear();
            }
            f_91061_.counts().forEach((type, count) -> frame.add("particles " + type + " x" + count));
            if (!f_91066_.f_92062_) {
                GuiGraphics graphics = new GuiGraphics();
                ForgeGui gui = new ForgeGui(this);
                for (Map.Entry<ResourceLocation, IGuiOverlay> overlay : GuiOverlayManager.getOverlays().entrySet()) {
                    try {
                        overlay.getValue().render(gui, graphics, partialTick, GUI_WIDTH, GUI_HEIGHT);
                    } catch (RuntimeException e) {
                        DRAWN.add("failed: " + e);
                    }
                    if (!DRAWN.isEmpty()) {
                        frame.add("overlay " + overlay.getKey() + ":");
                        DRAWN.forEach(line -> frame.add("  " + line));
                        DRAWN.clear();
                    }
                }
            }
        }
        if (f_91080_ != null) {
            // Called directly, so no ScreenEvent.Render.Pre or Post is posted around it, unlike
            // Forge's client.
            f_91080_.m_88315_(new GuiGraphics(), mouseX, mouseY, partialTick);
            frame.add("screen " + f_91080_.getClass().getSimpleName() + ":");
            DRAWN.forEach(line -> frame.add("  " + line));
            DRAWN.clear();
        }
    }

    /** The boss bar overlay: BossEventProgress per shown bar, the default bar unless cancelled, 12 px from the top. */
    public void renderBossBars(GuiGraphics graphics, float partialTick, int screenWidth) {
        int y = 12;
        for (BossEvent bar : ServerBossEvent.shown()) {
            int x = screenWidth / 2 - 91;
            CustomizeGuiOverlayEvent.BossEventProgress event =
                    new CustomizeGuiOverlayEvent.BossEventProgress(graphics, partialTick, bar, x, y, 10 + f_91062_.f_92710_);
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                // Always rows 0 and 5 of bars.png with no notch overlay, unlike Minecraft, which
                // picks both rows by the bar's colour and draws the overlay for notched bars.
                graphics.m_280163_(new ResourceLocation("textures/gui/bars.png"), x, y, 0, 0, 182, 5, 256, 256);
                graphics.m_280163_(new ResourceLocation("textures/gui/bars.png"), x, y, 0, 5, (int) (bar.m_142717_() * 183.0F), 5, 256, 256);
                graphics.m_280653_(f_91062_, bar.m_18861_(), screenWidth / 2, y - 9, 0xFFFFFF);
            }
            y += event.getIncrement();
            if (y >= GUI_HEIGHT / 3) {
                break;
            }
        }
    }
}
