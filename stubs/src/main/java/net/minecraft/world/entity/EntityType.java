package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's EntityType: size, category, factory and registry id (the vanilla types here are
// registered under their minecraft ids); only the members this mod calls.

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F));
    public static final EntityType<LightningBolt> f_20465_ = register("lightning_bolt", Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
    public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<Zombie> f_20501_ = register("zombie", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    public static final EntityType<Wolf> f_20499_ = register("wolf", Builder.<Wolf>m_20704_(Wolf::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String name) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.name = name;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(name);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** getKey: the registry id, or minecraft:name for a type the registry does not hold. */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // An unregistered type gives minecraft:<its name> here, whereas vanilla's entity registry
        // is defaulted and would give minecraft:pig.
        return key != null ? key : new ResourceLocation("minecraft", type.name);
    }

    /** is(tag) */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tag.contains(m_20613_(this));
    }

    /** create */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    public EntityDimensions m_20680_() {
        return dimensions;
    }

    public MobCategory m_20674_() {
        return category;
    }

    public Component m_20676_() {
        ResourceLocation key = m_20613_(this);
        return Component.m_237115_("entity." + key.m_135827_() + "." + key.m_135815_());
    }

    @Override
    public String toString() {
        return name;
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20398_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20398_(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) {
            // The tracking range and update interval are dropped here, whereas vanilla stores both
            // on the built type for entity tracking.
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, dimensions, name);
        }
    }
}
