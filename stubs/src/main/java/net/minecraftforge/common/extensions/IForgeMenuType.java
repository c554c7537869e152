package net.minecraftforge.common.extensions;
// Stand-in for Forge 1.20.1's IForgeMenuType: makes menu types whose client menu is built from extra data
// (MenuType.create(windowId, inventory, extraData)).

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory);
    }
}
