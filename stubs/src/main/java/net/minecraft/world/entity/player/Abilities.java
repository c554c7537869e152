package net.minecraft.world.entity.player;
// Stand-in for Minecraft 1.20.1's Abilities: the player's flight and creative flags.

public class Abilities {
    public boolean f_35934_;
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
}
