/*
 * A static factory for channels, with a private constructor so it is never instantiated.
 */
package com.zaldator.barrier_spell.compat.network;

import com.zaldator.barrier_spell.compat.network.simple.SimpleChannel;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class NetworkRegistry {
	private NetworkRegistry() {
	}

	/**
	 * Ignores the id, the version supplier and both predicates, and returns a new SimpleChannel on
	 * each call, so two calls with the same id give distinct channels.
	 */
	public static SimpleChannel newSimpleChannel(ResourceLocation id, Supplier<String> version, Predicate<String> client, Predicate<String> server) {
		return new SimpleChannel();
	}
}
