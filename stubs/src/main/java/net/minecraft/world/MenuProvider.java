package net.minecraft.world;
// Stand-in for Minecraft 1.20.1's MenuProvider: a title and a menu factory.

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component m_5446_();
}
