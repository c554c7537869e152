package net.minecraft.network.chat;
// Stand-in for Minecraft 1.20.1's ComponentContents: what a component shows before its siblings.

public interface ComponentContents {
    /** The text as printed (translations resolved). */
    String text();
}
