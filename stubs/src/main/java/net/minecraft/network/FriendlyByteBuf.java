package net.minecraft.network;
// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: only the members this mod calls, plain behaviour.

public class FriendlyByteBuf {
}
