package net.minecraftforge.common;
// Stand-in for Forge 1.20.1's ForgeSpawnEggItem: a spawn egg whose entity type is a supplier (a RegistryObject).
// It is a SpawnEggItem (using it spawns that type).

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.SpawnEggItem;

import java.util.function.Supplier;

public class ForgeSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Properties props) {
        super(null, backgroundColor, highlightColor, props);
        this.typeSupplier = type;
    }

    public EntityType<?> getType() {
        return typeSupplier.get();
    }

    /** getType(tag): the supplied type. */
    @Override
    public EntityType<?> m_43228_(CompoundTag tag) {
        // Ignores the tag; Forge first takes an entity id stored in it.
        return getType();
    }
}
