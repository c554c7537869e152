package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's RelativeMovement (teleport flags).

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}
