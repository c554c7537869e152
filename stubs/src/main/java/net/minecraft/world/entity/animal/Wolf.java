package net.minecraft.world.entity.animal;
// Stand-in for Minecraft 1.20.1's Wolf: a tamable mob to summon; a bone tames it one time in three (the one who fed
// it becomes its owner) and a tamed wolf sits.

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_30425_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3F).m_22268_(Attributes.f_22276_, 8.0).m_22268_(Attributes.f_22281_, 2.0);
    }

    /** mobInteract: feeding an untamed wolf a bone. */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // An owned wolf passes on every item here, while vanilla heals it with meat, dyes its
        // collar or toggles sitting for the owner.
        if (m_21805_() != null || !stack.m_150930_(Items.f_42500_)) {
            return InteractionResult.PASS;
        }
        // The bone is always spent, while vanilla keeps it for a player with instabuild.
        stack.m_41774_(1);
        if (m_217043_().m_188503_(3) == 0) {
            m_21816_(player.m_20148_());
            m_21839_(true);
        }
        return InteractionResult.SUCCESS;
    }
}
