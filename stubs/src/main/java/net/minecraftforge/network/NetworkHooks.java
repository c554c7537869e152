package net.minecraftforge.network;
// Stand-in for Forge 1.20.1's NetworkHooks: opening a menu with its client screen, and the entity spawn packet.
// In process, the host registers the player whose client runs here and what that client does (setClient).

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import java.util.function.Consumer;

public class NetworkHooks {
    private static ServerPlayer clientPlayer;
    private static ClientHooks clientHooks;
    private static int windowId;

    /** The host's part: what the stand-in client does for the server. */
    public interface ClientHooks {
        /** Builds the client menu from the extra data (type.create) and shows its screen. */
        void openScreen(MenuType<?> type, int windowId, Component title, FriendlyByteBuf extraData);

        /** Adds the client copy of an entity the server spawned. */
        void spawnEntity(Entity entity);
    }

    /** The host's part: the player whose client runs in this process (null: none), and that client. */
    public static void setClient(ServerPlayer player, ClientHooks hooks) {
        clientPlayer = player;
        clientHooks = hooks;
    }

    public static ServerPlayer getClientPlayer() {
        return clientPlayer;
    }

    /** Opens the menu on the server; the player's client gets the window id, title and the extra data written here. */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().m_5776_()) {
            return;
        }
        // One counter is shared by all players and steps 1 to 100, then back to 1 (100 gives 1),
        // whereas Forge uses each player's own counter in the same range.
        windowId = windowId % 100 + 1;
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = containerSupplier.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        // Unlike Forge, this stub does not close the player's previous menu first, does not call
        // initMenu and posts no PlayerContainerEvent.Open.
        player.f_36096_ = menu;
        if (player == clientPlayer && clientHooks != null) {
            clientHooks.openScreen(menu.m_6772_(), windowId, containerSupplier.m_5446_(), extraData);
        }
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new PlayMessages.SpawnEntity(entity);
    }

    /** Called by PlayMessages.SpawnEntity when the client handles it. */
    static void spawnOnClient(Entity entity) {
        if (clientHooks != null) {
            clientHooks.spawnEntity(entity);
        }
    }
}
