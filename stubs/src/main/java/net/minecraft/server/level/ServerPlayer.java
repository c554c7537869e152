package net.minecraft.server.level;
// Stand-in for Minecraft 1.20.1's ServerPlayer: only the members this mod calls, plain behaviour.

public class ServerPlayer {
}
