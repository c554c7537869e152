package net.minecraft.client;
// Stand-in for Minecraft 1.20.1's Options: only the members this mod calls.

public class Options {
    /** hideGui */
    public boolean f_92062_;
}
