package net.minecraftforge.common.loot;
// Stand-in for Forge 1.20.1's LootModifier: a global loot modifier that applies only when all its conditions hold.

import com.google.gson.JsonElement;
import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    /** The "conditions" array of a modifier's JSON; the stand-in knows no condition types, so it must be empty. */
    public static final Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = json -> {
        for (JsonElement condition : json.getAsJsonArray()) {
            throw new IllegalArgumentException("Unsupported loot condition " + condition);
        }
        return new LootItemCondition[0];
    };

    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditionsIn) {
        this.conditions = conditionsIn;
    }

    protected static <T extends LootModifier> Products.P1<RecordCodecBuilder.Mu<T>, LootItemCondition[]> codecStart(RecordCodecBuilder.Instance<T> instance) {
        return instance.group(LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(lm -> lm.conditions));
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) {
                return generatedLoot;
            }
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
