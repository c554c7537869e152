/*
 * Provides two target constants and a static send method, with a private constructor.
 */
package com.zaldator.barrier_spell.compat.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
	public static final Target PLAYER = new Target();
	public static final Target TRACKING_ENTITY_AND_SELF = new Target();

	private PacketDistributor() {
	}

	public static final class Target {
		/**
		 * Calls the supplier once and returns its value unchanged, so with(() -> player) yields
		 * that player.
		 */
		public <T> T with(Supplier<T> value) {
			return value.get();
		}
	}

	public static <T> void sendToPlayer(ServerPlayer player, T packet) {
	}
}
