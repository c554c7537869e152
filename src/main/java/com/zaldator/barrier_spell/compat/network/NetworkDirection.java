/*
 * Names the two packet directions that are passed to SimpleChannel.messageBuilder.
 */
package com.zaldator.barrier_spell.compat.network;

public enum NetworkDirection {
	PLAY_TO_CLIENT,
	PLAY_TO_SERVER
}
