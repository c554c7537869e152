package com.zaldator.barrier_spell.event;

import com.zaldator.barrier_spell.common.spells.barrier.ResurrectionSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.network.BSNetwork;
import com.zaldator.barrier_spell.registries.BSAttributeRegistry;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class BarrierEventHandler {

    private static final UUID RISING_FOLLOWER_MAX_HEALTH_FLAT_UUID = UUID.fromString("a8d4f26d-9a6d-46b6-8fc8-e16df7f9c701");
    private static final UUID RISING_FOLLOWER_MAX_HEALTH_PERCENT_UUID = UUID.fromString("be056a49-9687-4d39-9e65-5aa98162ec0d");
    private static final UUID RISING_FOLLOWER_ARMOR_FLAT_UUID = UUID.fromString("ec12e00c-daf4-4d46-832e-a8ce3c5f83f6");
    private static final UUID RISING_FOLLOWER_ARMOR_PERCENT_UUID = UUID.fromString("32ea7582-03d9-4994-84f0-dcc3f66408a8");
    private static final UUID RISING_FOLLOWER_TOUGHNESS_FLAT_UUID = UUID.fromString("f46f1f9d-667b-4c55-9bc5-52f2ac5bb851");
    private static final UUID RISING_FOLLOWER_TOUGHNESS_PERCENT_UUID = UUID.fromString("4c0e7f54-0e58-41a6-8b67-a64f72b96f2c");
    private static final UUID RISING_FOLLOWER_SPEED_UUID = UUID.fromString("76e4fe03-b5e2-43a5-b38d-ac0d616347c2");
    private static final UUID RISING_FOLLOWER_KNOCKBACK_UUID = UUID.fromString("55b330d5-bc60-49ee-b5a5-2a3d4196b52b");
    private static final UUID RISING_FOLLOWER_MAX_MANA_FLAT_UUID = UUID.fromString("7d166ca3-011a-46a1-bd05-a68a88672fc7");
    private static final UUID RISING_FOLLOWER_MAX_MANA_PERCENT_UUID = UUID.fromString("6ef2838e-0ea6-4e23-9a84-a516aef4d27a");
    private static final UUID RISING_FOLLOWER_MANA_REGEN_UUID = UUID.fromString("16d23e1b-5364-4040-892a-d8612ab44b11");
    private static final UUID RISING_FOLLOWER_CAST_TIME_UUID = UUID.fromString("d3cd97a5-4200-447f-aa9f-fdca76d1c908");
    private static final UUID RISING_FOLLOWER_COOLDOWN_UUID = UUID.fromString("4651bcc6-18d6-4d06-8045-36698a3d176b");
    private static final UUID RISING_FOLLOWER_SPELL_POWER_UUID = UUID.fromString("92a035d1-2698-48e6-b0aa-5755c63af5fc");
    private static final UUID RISING_FOLLOWER_ESOTERIC_POWER_UUID = UUID.fromString("e9f4245b-4139-4faf-b8f7-af80fb37bf00");
    private static final UUID RISING_FOLLOWER_SPELL_RESIST_UUID = UUID.fromString("12203c95-1e8b-48be-a6c0-e22dc74ac58c");
    private static final UUID RISING_FOLLOWER_ESOTERIC_RESIST_UUID = UUID.fromString("5a5c44da-f4a1-45ec-897d-4ca8f6e3624e");

    /**
     * Runs before the ring handler at HIGH priority. If the resurrection cancels the death, the
     * ring handler sees a canceled event and returns, so one death is saved at most once.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onResurrectionDeathSave(LivingDeathEvent event) {
        if (event.isCanceled()) return;

        ResurrectionSpell.tryTrigger(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRisingRingDeathSave(LivingDeathEvent event) {
        if (event.isCanceled()) return;

        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) return;

        Optional<ItemStack> ringOptional = RisingInoliaRingHelper.findEquippedRing(target);
        if (ringOptional.isEmpty()) return;

        ItemStack ring = ringOptional.get();
        boolean zeroingMode = RisingInoliaRingHelper.isZeroingMode(ring);
        long now = target.m_9236_().m_46467_();
        CompoundTag persistentData = target.getPersistentData();

        long normalDeathSaveReadyTick = persistentData.m_128454_("esoteric_spell:rising_death_save_next");
        if (now >= normalDeathSaveReadyTick) {
            triggerRisingDeathSave(event, target, ring, zeroingMode, now, true);
            return;
        }

        // Outside zeroing mode, only the normal save exists, and it is still cooling down here.
        if (!zeroingMode) return;

        // Zeroing mode: extra saves with a chance that drops for each save inside the current window
        long windowEnd = persistentData.m_128454_("esoteric_spell:rising_zeroing_death_window");
        // Once the window has ended, the stored count is ignored and the streak restarts at zero
        // saves.
        int previousSaves = now <= windowEnd ? persistentData.m_128451_("esoteric_spell:rising_zeroing_death_count") : 0;
        // Extra-save chance falls linearly with saves already made in the window. With a chance of
        // 0.5 and a decay of 0.15, saves 0 to 3 roll at 0.5, 0.35, 0.2 and 0.05; the fifth attempt
        // is at -0.1 and never succeeds.
        double chance = BSCommonConfig.RISING_RING_ZEROING_DEATH_SAVE_CHANCE.get()
                - previousSaves * BSCommonConfig.RISING_RING_ZEROING_DEATH_SAVE_CHANCE_DECAY.get();
        if (chance > 0.0D && target.m_217043_().m_188500_() < chance) {
            // Each successful extra save pushes the window to 1800 ticks (90 seconds at 20 ticks
            // per second) past now. A streak keeps its count until that long passes without
            // another extra save.
            persistentData.m_128356_("esoteric_spell:rising_zeroing_death_window", now + 1800L);
            persistentData.m_128405_("esoteric_spell:rising_zeroing_death_count", previousSaves + 1);
            // Passes false so an extra save leaves the normal ready tick alone and does not push
            // the normal cooldown further out.
            triggerRisingDeathSave(event, target, ring, true, now, false);
        }
    }

    /**
     * Saves the target from this death by restoring health, setting f_20919_ and f_19802_,
     * refilling a player's mana and canceling the event. The normal cooldown is only written when
     * consumeNormalDeathSave is true.
     */
    private static void triggerRisingDeathSave(LivingDeathEvent event, LivingEntity target, ItemStack ring, boolean zeroingMode,
                                               long now, boolean consumeNormalDeathSave) {
        int cooldown = BSCommonConfig.RISING_RING_DEATH_SAVE_COOLDOWN_TICKS.get();
        if (zeroingMode) {
            // Clamped at zero so a reduction larger than the cooldown never puts the ready tick
            // before now. For example, 6000 minus 2000 gives 4000 ticks, and 1000 minus 2000 gives
            // 0.
            cooldown = Math.max(0, cooldown - BSCommonConfig.RISING_RING_ZEROING_DEATH_SAVE_COOLDOWN_REDUCTION_TICKS.get());
        }
        if (consumeNormalDeathSave) {
            target.getPersistentData().m_128356_("esoteric_spell:rising_death_save_next", now + cooldown);
        }

        // The 1.0 floor keeps the restored health positive even when the configured ratio is 0.
        // The min on the next line caps it at the same base, so a ratio above 1 cannot overshoot.
        // For example, a base of 20 with a ratio of 0.3 gives 6.
        float restoredHealth = (float) Math.max(1.0D, target.m_21233_()
                * BSCommonConfig.RISING_RING_DEATH_SAVE_HEALTH_RATIO.get());
        target.m_21153_(Math.min(target.m_21233_(), restoredHealth));
        target.f_20919_ = -2;
        target.f_19802_ = BSCommonConfig.RISING_RING_DEATH_SAVE_INVULNERABLE_TICKS.get();

        if (target instanceof Player player) {
            MagicData magicData = MagicData.getPlayerMagicData(player);
            if (magicData != null) {
                // A negative attribute value is treated as zero. Mana is then refilled to 90
                // percent of it, so 200 max mana becomes 180.
                float maxMana = (float) Math.max(0.0D, player.m_21133_(AttributeRegistry.MAX_MANA.get()));
                magicData.setMana(maxMana * 0.9F);
            }
        }

        BSNetwork.sendRisingRingDeathSave(target, ring);
        // Canceling stops the death. Later handlers that do not receive canceled events are then
        // skipped.
        event.setCanceled(true);
    }

    private static void applyRisingFollowerAttributes(LivingEntity follower, ItemStack ring) {
        boolean zeroingMode = RisingInoliaRingHelper.isZeroingMode(ring);
        double ratio = BSCommonConfig.RISING_RING_FOLLOWER_ATTRIBUTE_RATIO.get();
        if (zeroingMode) {
            ratio += BSCommonConfig.RISING_RING_ZEROING_FOLLOWER_ATTRIBUTE_EXTRA.get();
        }

        // A zero or negative ratio strips every follower modifier instead of applying scaled-down
        // or inverted ones.
        if (ratio <= 0.0D) {
            removeRisingFollowerAttributes(follower);
            return;
        }

        // Each stat has its own fixed UUID, so flat and percent modifiers on the same attribute
        // coexist and are replaced independently.
        addRisingFollowerAttribute(follower, Attributes.f_22276_, RISING_FOLLOWER_MAX_HEALTH_FLAT_UUID,
                "rising_inolia_ring_follower_max_health", risingBaseValue(BSCommonConfig.RISING_RING_BASE_FLAT_MAX_HEALTH.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.ADDITION);
        addRisingFollowerAttribute(follower, Attributes.f_22276_, RISING_FOLLOWER_MAX_HEALTH_PERCENT_UUID,
                "rising_inolia_ring_follower_max_health_percent", risingBaseValue(BSCommonConfig.RISING_RING_BASE_PERCENT_MAX_HEALTH.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        addRisingFollowerAttribute(follower, Attributes.f_22284_, RISING_FOLLOWER_ARMOR_FLAT_UUID,
                "rising_inolia_ring_follower_armor", risingBaseValue(BSCommonConfig.RISING_RING_BASE_FLAT_ARMOR.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.ADDITION);
        addRisingFollowerAttribute(follower, Attributes.f_22284_, RISING_FOLLOWER_ARMOR_PERCENT_UUID,
                "rising_inolia_ring_follower_armor_percent", risingBaseValue(BSCommonConfig.RISING_RING_BASE_PERCENT_ARMOR.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        addRisingFollowerAttribute(follower, Attributes.f_22285_, RISING_FOLLOWER_TOUGHNESS_FLAT_UUID,
                "rising_inolia_ring_follower_toughness", risingBaseValue(BSCommonConfig.RISING_RING_BASE_FLAT_ARMOR_TOUGHNESS.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.ADDITION);
        addRisingFollowerAttribute(follower, Attributes.f_22285_, RISING_FOLLOWER_TOUGHNESS_PERCENT_UUID,
                "rising_inolia_ring_follower_toughness_percent", risingBaseValue(BSCommonConfig.RISING_RING_BASE_PERCENT_ARMOR_TOUGHNESS.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        addRisingFollowerAttribute(follower, Attributes.f_22279_, RISING_FOLLOWER_SPEED_UUID,
                "rising_inolia_ring_follower_speed", risingBaseValue(BSCommonConfig.RISING_RING_BASE_MOVEMENT_SPEED.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, Attributes.f_22278_, RISING_FOLLOWER_KNOCKBACK_UUID,
                "rising_inolia_ring_follower_knockback", risingBaseValue(BSCommonConfig.RISING_RING_BASE_KNOCKBACK_RESISTANCE.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.ADDITION);
        addRisingFollowerAttribute(follower, AttributeRegistry.MAX_MANA, RISING_FOLLOWER_MAX_MANA_FLAT_UUID,
                "rising_inolia_ring_follower_max_mana", risingBaseValue(BSCommonConfig.RISING_RING_BASE_FLAT_MAX_MANA.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.ADDITION);
        addRisingFollowerAttribute(follower, AttributeRegistry.MAX_MANA, RISING_FOLLOWER_MAX_MANA_PERCENT_UUID,
                "rising_inolia_ring_follower_max_mana_percent", risingBaseValue(BSCommonConfig.RISING_RING_BASE_PERCENT_MAX_MANA.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, AttributeRegistry.MANA_REGEN, RISING_FOLLOWER_MANA_REGEN_UUID,
                "rising_inolia_ring_follower_mana_regen", risingManaRegenValue(zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, AttributeRegistry.CAST_TIME_REDUCTION, RISING_FOLLOWER_CAST_TIME_UUID,
                "rising_inolia_ring_follower_cast_time", risingBaseValue(BSCommonConfig.RISING_RING_BASE_CAST_TIME_REDUCTION.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, AttributeRegistry.COOLDOWN_REDUCTION, RISING_FOLLOWER_COOLDOWN_UUID,
                "rising_inolia_ring_follower_cooldown", risingBaseValue(BSCommonConfig.RISING_RING_BASE_COOLDOWN_REDUCTION.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, AttributeRegistry.SPELL_POWER, RISING_FOLLOWER_SPELL_POWER_UUID,
                "rising_inolia_ring_follower_spell_power", risingBaseValue(BSCommonConfig.RISING_RING_BASE_SPELL_POWER.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, BSAttributeRegistry.BARRIER_SPELL_POWER, RISING_FOLLOWER_ESOTERIC_POWER_UUID,
                "rising_inolia_ring_follower_esoteric_power", risingBaseValue(BSCommonConfig.RISING_RING_BASE_ESOTERIC_SPELL_POWER.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, AttributeRegistry.SPELL_RESIST, RISING_FOLLOWER_SPELL_RESIST_UUID,
                "rising_inolia_ring_follower_spell_resist", risingBaseValue(BSCommonConfig.RISING_RING_BASE_SPELL_RESIST.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        addRisingFollowerAttribute(follower, BSAttributeRegistry.BARRIER_MAGIC_RESIST, RISING_FOLLOWER_ESOTERIC_RESIST_UUID,
                "rising_inolia_ring_follower_esoteric_resist", risingBaseValue(BSCommonConfig.RISING_RING_BASE_ESOTERIC_MAGIC_RESIST.get(), zeroingMode) * ratio,
                AttributeModifier.Operation.MULTIPLY_BASE);
        // Configured base extras use a base value of 1.0, so the amount passed is the zeroing
        // multiplier times the ratio in zeroing mode, or the ratio alone otherwise.
        for (String entry : (List<String>) (List) BSCommonConfig.RISING_RING_BASE_EXTRA_ATTRIBUTES.get()) {
            addConfiguredRisingFollowerAttribute(follower, entry, risingBaseValue(1.0D, zeroingMode) * ratio, "base");
        }

        if (zeroingMode) {
            for (String entry : (List<String>) (List) BSCommonConfig.RISING_RING_ZEROING_EXTRA_ATTRIBUTES.get()) {
                // Zeroing extras use the multiplier times the ratio directly, with no separate
                // base value.
                addConfiguredRisingFollowerAttribute(follower, entry, BSCommonConfig.RISING_RING_ZEROING_BASE_VALUE_MULTIPLIER.get() * ratio, "zeroing");
            }
        }
    }

    private static void removeRisingFollowerAttributes(LivingEntity follower) {
        removeRisingFollowerAttribute(follower, Attributes.f_22276_, RISING_FOLLOWER_MAX_HEALTH_FLAT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22276_, RISING_FOLLOWER_MAX_HEALTH_PERCENT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22284_, RISING_FOLLOWER_ARMOR_FLAT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22284_, RISING_FOLLOWER_ARMOR_PERCENT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22285_, RISING_FOLLOWER_TOUGHNESS_FLAT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22285_, RISING_FOLLOWER_TOUGHNESS_PERCENT_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22279_, RISING_FOLLOWER_SPEED_UUID);
        removeRisingFollowerAttribute(follower, Attributes.f_22278_, RISING_FOLLOWER_KNOCKBACK_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.MAX_MANA, RISING_FOLLOWER_MAX_MANA_FLAT_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.MAX_MANA, RISING_FOLLOWER_MAX_MANA_PERCENT_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.MANA_REGEN, RISING_FOLLOWER_MANA_REGEN_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.CAST_TIME_REDUCTION, RISING_FOLLOWER_CAST_TIME_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.COOLDOWN_REDUCTION, RISING_FOLLOWER_COOLDOWN_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.SPELL_POWER, RISING_FOLLOWER_SPELL_POWER_UUID);
        removeRisingFollowerAttribute(follower, BSAttributeRegistry.BARRIER_SPELL_POWER, RISING_FOLLOWER_ESOTERIC_POWER_UUID);
        removeRisingFollowerAttribute(follower, AttributeRegistry.SPELL_RESIST, RISING_FOLLOWER_SPELL_RESIST_UUID);
        removeRisingFollowerAttribute(follower, BSAttributeRegistry.BARRIER_MAGIC_RESIST, RISING_FOLLOWER_ESOTERIC_RESIST_UUID);
        // Configured entries are matched against the lists as they stand when this runs.
        for (String entry : (List<String>) (List) BSCommonConfig.RISING_RING_BASE_EXTRA_ATTRIBUTES.get()) {
            removeConfiguredRisingFollowerAttribute(follower, entry, "base");
        }
        // Zeroing extras are removed regardless of the current mode, since the follower may still
        // carry them from an earlier zeroing application.
        for (String entry : (List<String>) (List) BSCommonConfig.RISING_RING_ZEROING_EXTRA_ATTRIBUTES.get()) {
            removeConfiguredRisingFollowerAttribute(follower, entry, "zeroing");
        }
    }

    /**
     * Zeroing mode scales every base value. With a multiplier of 2, a base of 0.1 becomes 0.2.
     */
    private static double risingBaseValue(double baseValue, boolean zeroingMode) {
        return zeroingMode ? baseValue * BSCommonConfig.RISING_RING_ZEROING_BASE_VALUE_MULTIPLIER.get() : baseValue;
    }

    /**
     * The zeroing bonus is added after scaling. With a base of 0.1, a multiplier of 2 and an extra
     * of 0.05, the result is 0.25.
     */
    private static double risingManaRegenValue(boolean zeroingMode) {
        double value = risingBaseValue(BSCommonConfig.RISING_RING_BASE_MANA_REGEN.get(), zeroingMode);
        if (zeroingMode) {
            value += BSCommonConfig.RISING_RING_ZEROING_MANA_REGEN_EXTRA.get();
        }
        return value;
    }

    private static void addRisingFollowerAttribute(LivingEntity follower, Attribute baseAttribute, UUID modifierUuid,
                                                   String modifierName, double amount, AttributeModifier.Operation operation) {
        // A zero amount returns before the removal below, so a modifier already stored under this
        // UUID stays as it was.
        if (amount == 0.0D || !follower.m_21204_().m_22171_(baseAttribute)) return;

        AttributeInstance instance = follower.m_21051_(baseAttribute);
        if (instance == null) return;

        // Removing by UUID first keeps one modifier per UUID on the instance, so calling this
        // again replaces the value instead of stacking a second copy.
        instance.m_22120_(modifierUuid);
        instance.m_22118_(new AttributeModifier(modifierUuid, modifierName, amount, operation));
    }

    /**
     * Overload for registry suppliers. The attribute is resolved each time this is called.
     */
    private static void addRisingFollowerAttribute(LivingEntity follower, Supplier<? extends Attribute> attributeSupplier,
                                                   UUID modifierUuid, String modifierName, double amount,
                                                   AttributeModifier.Operation operation) {
        addRisingFollowerAttribute(follower, attributeSupplier.get(), modifierUuid, modifierName, amount, operation);
    }

}
