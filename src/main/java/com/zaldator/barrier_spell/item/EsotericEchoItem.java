/*
 * The first use of a stack rolls one enabled spell of the barrier school, with chances weighted by
 * its rarity at minimum level, and writes it into a one-slot spell container on the stack. That
 * use costs experience unless player.m_150110_().f_35937_ is set. A boolean tag then marks the
 * stack, so every later use is refused and the tooltip switches to the assigned text. As a curio
 * it adds a configured multiply-base bonus to barrier spell power.
 */
package com.zaldator.barrier_spell.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.registries.BSAttributeRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class EsotericEchoItem extends Item implements ICurioItem {
    private static final String SPELL_ASSIGNED = "spellAssigned";
    /**
     * Compared against player.f_36079_ and passed negated to m_6756_ when the spell is assigned.
     */
    private static final int EXPERIENCE_COST = 180;

    public EsotericEchoItem(Properties properties) {
        super(properties.m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The tag is checked before the experience cost, so an assigned stack never costs anything
        // and never rerolls.
        if (stack.m_41784_().m_128441_(SPELL_ASSIGNED)) {
            player.m_5661_(Component.m_237115_("item.esoteric_spell.esoteric_echo.already_assigned")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19098_(stack);
        }
        if (player.f_36079_ < EXPERIENCE_COST && !player.m_150110_().f_35937_) {
            player.m_5661_(Component.m_237115_("item.esoteric_spell.esoteric_echo.not_enough_xp")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        AbstractSpell spell = selectWeightedRandomSpell(level);
        // When no barrier spell qualifies, nothing is spent and the stack stays unassigned.
        if (spell == null) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // Takes the spell's minimum level, capped at its maximum and raised to at least 1; for
        // example min 3 and max 10 gives 3, and min 0 gives 1.
        int levelForSpell = Math.max(1, Math.min(spell.getMaxLevel(), spell.getMinLevel()));
        // The container is built immutable, copied to a mutable form to place the spell at index
        // 0, then frozen again before being stored on the stack.
        ISpellContainerMutable container = ISpellContainer.create(1, true, true).mutableCopy();
        container.addSpellAtIndex(spell, levelForSpell, 0, true);
        ISpellContainer.set(stack, container.toImmutable());
        stack.m_41784_().m_128379_(SPELL_ASSIGNED, true);
        if (!player.m_150110_().f_35937_) {
            player.m_6756_(-EXPERIENCE_COST);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, player.m_5720_(), 1.0f, 1.0f);
        // The status message is sent only when level.f_46443_ is false, while the sound call above
        // runs either way.
        if (!level.f_46443_) {
            player.m_5661_(Component.m_237110_("item.esoteric_spell.esoteric_echo.success",
                    spell.getDisplayName(player)).m_130940_(ChatFormatting.GREEN), true);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (stack.m_41784_().m_128441_(SPELL_ASSIGNED)) {
            tooltip.add(Component.m_237115_("item.esoteric_spell.esoteric_echo.assigned.tooltip")
                    .m_130940_(ChatFormatting.DARK_GREEN));
        } else {
            tooltip.add(Component.m_237115_("item.esoteric_spell.esoteric_echo.unassigned.tooltip"));
            tooltip.add(Component.m_237115_("item.esoteric_spell.esoteric_echo.xp_required.tooltip")
                    .m_130940_(ChatFormatting.AQUA));
        }
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        return ImmutableMultimap.of(BSAttributeRegistry.BARRIER_SPELL_POWER.get(),
                new AttributeModifier(uuid, "esoteric_echo_spell_power",
                        BSCommonConfig.ESOTERIC_ECHO_SPELL_POWER.get(),
                        AttributeModifier.Operation.MULTIPLY_BASE));
    }

    /**
     * The roll is reduced by each weight in list order, and the first spell that takes it below
     * zero wins; with weights 30, 40, 20 and a roll of 35, the first step leaves 5 and the second
     * leaves -35, so the second spell is chosen.
     */
    private @Nullable AbstractSpell selectWeightedRandomSpell(Level level) {
        List<WeightedSpell> spells = new ArrayList<>();
        int totalWeight = 0;
        for (AbstractSpell spell : SpellRegistry.getEnabledSpells()) {
            if (spell == null || !spell.isEnabled() || spell.getSchoolType() != BSSchoolRegistry.BARRIER.get()) {
                continue;
            }
            // Rarity is taken at level max(1, min level), the same floor the assignment uses.
            int weight = getWeight(spell.getRarity(Math.max(1, spell.getMinLevel())));
            if (weight <= 0) {
                continue;
            }
            spells.add(new WeightedSpell(spell, weight));
            totalWeight += weight;
        }
        if (totalWeight <= 0 || spells.isEmpty()) {
            return null;
        }
        int roll = level.f_46441_.m_188503_(totalWeight);
        for (WeightedSpell weightedSpell : spells) {
            roll -= weightedSpell.weight();
            if (roll < 0) {
                return weightedSpell.spell();
            }
        }
        // Returns the last spell if a roll somehow survives every subtraction.
        return spells.get(spells.size() - 1).spell();
    }

    private static int getWeight(SpellRarity rarity) {
        // Every case gives a positive weight, so in a list holding one spell of each rarity, which
        // totals 100, a common spell is picked 30 times in 100.
        return switch (rarity) {
            case COMMON -> 30;
            case UNCOMMON -> 40;
            case RARE -> 20;
            case EPIC -> 9;
            case LEGENDARY -> 1;
        };
    }

    private record WeightedSpell(AbstractSpell spell, int weight) {
    }
}
