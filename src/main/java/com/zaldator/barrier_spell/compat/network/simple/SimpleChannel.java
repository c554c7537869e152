/*
 * Offers a channel with chained message registration and two send methods: messageBuilder returns
 * a new builder on each call, and the encoder, decoder and handler setters each return that same
 * builder so calls can chain up to add().
 */
package com.zaldator.barrier_spell.compat.network.simple;

import com.zaldator.barrier_spell.compat.network.NetworkDirection;
import com.zaldator.barrier_spell.compat.network.NetworkEvent;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public class SimpleChannel {
	/**
	 * The type, id and direction are not passed into the builder.
	 */
	public <T> MessageBuilder<T> messageBuilder(Class<T> type, int id, NetworkDirection direction) {
		return new MessageBuilder<>();
	}

	public void send(Object target, Object packet) {
	}

	public void sendToServer(Object packet) {
	}

	public static class MessageBuilder<T> {
		/**
		 * Returns this without keeping the encoder, so the chain continues.
		 */
		public MessageBuilder<T> encoder(BiConsumer<T, FriendlyByteBuf> encoder) {
			return this;
		}

		public MessageBuilder<T> decoder(Function<FriendlyByteBuf, T> decoder) {
			return this;
		}

		public MessageBuilder<T> consumerMainThread(BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
			return this;
		}

		/**
		 * Ends the chain and has an empty body.
		 */
		public void add() {
		}
	}
}
