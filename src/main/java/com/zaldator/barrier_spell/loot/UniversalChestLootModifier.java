/*
 * Adds one Esoteric Echo stack to the loot generated for chest loot tables, gated first by a
 * common-config switch and then by a random roll bounded by a configurable empty weight. The
 * memoized codec rebuilds the modifier from its conditions and a loot_table string, and codec()
 * returns that same codec instance for serialization.
 */
package com.zaldator.barrier_spell.loot;

import com.google.common.base.Suppliers;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.registries.BSItemRegistry;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Global loot modifier that injects Esoteric Echo into all LootTable contexts whose ID starts with "chests/".
 */
public class UniversalChestLootModifier extends LootModifier {

    /**
     * Suppliers.memoize builds the codec on the first get() and returns that instance afterwards;
     * codecStart supplies the conditions array, the loot_table string is read next, and both go to
     * the constructor.
     */
    public static final Supplier<Codec<UniversalChestLootModifier>> CODEC = Suppliers.memoize(() -> RecordCodecBuilder.create(i -> codecStart(i).and(
            Codec.STRING.fieldOf("loot_table").forGetter(m -> m.lootTable)).apply(i, UniversalChestLootModifier::new)));

    private final String lootTable;

    protected UniversalChestLootModifier(LootItemCondition[] conditions, String lootTable) {
        super(conditions);
        this.lootTable = lootTable;
    }

	@Override
	protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The config switch is checked before anything else, so turning it off leaves every
        // table's loot exactly as generated.
        if (!BSCommonConfig.ESOTERIC_ECHO_CHEST_LOOT_ENABLED.get()) {
			return generatedLoot;
		}

		ResourceLocation lootTableId = context.getQueriedLootTableId();
		if (lootTableId == null
				|| !lootTableId.m_135815_().startsWith("chests/")) {
			return generatedLoot;
		}

        // Only a roll of 0 adds a single Echo; the bound passed is one more than the empty weight,
        // so a weight of 4 passes 5.
        int emptyWeight = BSCommonConfig.ESOTERIC_ECHO_CHEST_EMPTY_WEIGHT.get();
        int roll = context.m_230907_().m_188503_(1 + emptyWeight);
        if (roll == 0) {
            generatedLoot.add(new ItemStack(BSItemRegistry.ESOTERIC_ECHO.get()));
        }
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
