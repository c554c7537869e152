package io.redspace.ironsspellbooks.item;
// Stand-in for Iron's Spells 'n Spellbooks' Scroll: a one-spell scroll; using it casts its spell (CastSource.SCROLL,
// no mana) and uses it up.

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Scroll extends Item {
    public Scroll() {
        super(new Item.Properties());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        SpellData data = ISpellContainer.isSpellContainer(stack) ? ISpellContainer.get(stack).getSpellAtIndex(0) : SpellData.EMPTY;
        if (data == SpellData.EMPTY || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (MagicManager.castSpell(serverPlayer, data.getSpell(), data.getLevel(), CastSource.SCROLL).isSuccess() && !player.m_7500_()) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19090_(stack);
    }
}
