package net.minecraft.world.item;
// Stand-in for Minecraft 1.20.1's SpawnEggItem: using it spawns its entity type where the player stands.

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = type;
    }

    /** getType */
    public EntityType<?> m_43228_(CompoundTag tag) {
        // The tag is ignored, while the game first looks for an entity id under EntityTag.
        return defaultType;
    }

    /** useOn: spawns its entity type (finalizeSpawn as SPAWN_EGG) on the clicked block. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!(context.m_43725_() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.m_43722_();
        Entity entity = m_43228_(stack.m_41783_()).m_20615_(level);
        if (entity == null) {
            return InteractionResult.PASS;
        }
        // This always spawns above the block, whatever the face, while the game uses the cell on
        // the clicked face.
        BlockPos at = context.m_8083_().m_7494_();
        entity.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, context.m_43723_().m_146908_(), 0.0F);
        if (entity instanceof Mob mob) {
            mob.m_6518_(level, new DifficultyInstance(), MobSpawnType.SPAWN_EGG, null, null);
        }
        level.m_7967_(entity);
        if (!context.m_43723_().m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The game spawns only on a targeted water source, while this spawns at the player.
        ItemStack stack = player.m_21120_(hand);
        if (!(level instanceof ServerLevel)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        Entity entity = m_43228_(stack.m_41783_()).m_20615_(level);
        if (entity == null) {
            return InteractionResultHolder.m_19098_(stack);
        }
        entity.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        level.m_7967_(entity);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19096_(stack);
    }
}
