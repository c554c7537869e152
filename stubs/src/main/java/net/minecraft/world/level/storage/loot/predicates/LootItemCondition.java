package net.minecraft.world.level.storage.loot.predicates;
// Stand-in for Minecraft 1.20.1's LootItemCondition: a test on a loot context.

import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
}
