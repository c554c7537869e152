package net.minecraft.network.chat.contents;
// Stand-in for Minecraft 1.20.1's LiteralContents: plain text.

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
}
