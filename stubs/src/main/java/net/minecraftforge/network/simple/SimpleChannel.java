package net.minecraftforge.network.simple;
// Stand-in for Forge 1.20.1's SimpleChannel, in process: a message is encoded into a FriendlyByteBuf, decoded again
// and handled on the other side. Client-bound messages reach the client when they go to NetworkHooks.getClientPlayer();
// server-bound ones arrive with that player as sender.

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer client = NetworkHooks.getClientPlayer();
        if (client != null && target.getPlayers().contains(client)) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    public <M> void sendToServer(M message) {
        ServerPlayer client = NetworkHooks.getClientPlayer();
        if (client != null) {
            net.minecraft.client.Minecraft.onSide(false, () -> deliver(message, NetworkDirection.PLAY_TO_SERVER, client));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        MessageBuilder<M> entry = (MessageBuilder<M>) messages.get(message.getClass());
        if (entry == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        }
        if (entry.direction != null && entry.direction != direction) {
            throw new IllegalStateException("Message " + entry.type.getSimpleName() + " may not be sent " + direction);
        }
        // Forge writes the message id as a leading byte before the encoder's output, but this
        // buffer holds only the encoder's bytes, and the id is used just for the duplicate check
        // in add.
        FriendlyByteBuf buf = new FriendlyByteBuf();
        entry.encoder.accept(message, buf);
        M received = entry.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        entry.consumer.accept(received, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            // Forge wraps the handler so that it runs through enqueueWork and then marks the
            // packet handled, but here it is stored as is and runs inside deliver on the calling
            // thread.
            this.consumer = handler;
            return this;
        }

        public void add() {
            if (channel.byId.putIfAbsent(id, this) != null || channel.messages.putIfAbsent(type, this) != null) {
                throw new IllegalStateException("Duplicate message id " + id + " or type " + type.getName() + " on channel " + channel.name);
            }
        }
    }
}
