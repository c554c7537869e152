/*
 * A holder that cannot be instantiated, for the Context type given to packet handlers.
 */
package com.zaldator.barrier_spell.compat.network;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
	private NetworkEvent() {
	}

	public static class Context {
		public void enqueueWork(Runnable runnable) {
			// Runs the work at once on the calling thread, before this method returns.
			runnable.run();
		}

		public void setPacketHandled(boolean handled) {
		}

		public ServerPlayer getSender() {
			// Always returns null, so handlers must not dereference the sender.
			return null;
		}
	}
}
