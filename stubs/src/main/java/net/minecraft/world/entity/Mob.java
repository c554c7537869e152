package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's Mob: goals run each server tick, a target, hand and armour items.

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    private final List<ItemStack> handItems = Arrays.asList(ItemStack.f_41583_, ItemStack.f_41583_);
    private final List<ItemStack> armorItems = Arrays.asList(ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
    private final float[] dropChances = new float[6];
    private final LookControl lookControl;
    private final PathNavigation navigation;
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = new PathNavigation(this);
        if (level != null && !level.f_46443_) {
            this.m_8099_();
        }
    }

    protected void m_8099_() {
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    /** aiStep: on the server the target goals, then the goals, then customServerAiStep run first. */
    @Override
    public void m_8107_() {
        // In this stub, navigation, move control and jump control are never ticked, and both
        // selectors do a full tick on every call. Minecraft's serverAiStep ticks those controls
        // too, and it does the full selector update only every other tick.
        if (!this.m_9236_().f_46443_ && m_6084_()) {
            f_21346_.m_25373_();
            f_21345_.m_25373_();
            m_8024_();
            lookControl.m_8128_();
        }
        super.m_8107_();
    }

    protected void m_8024_() {
    }

    /** doHurtTarget: hits with the ATTACK_DAMAGE attribute. */
    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        // Unlike Minecraft, this stub adds no enchantment damage, knockback or fire aspect.
        boolean hurt = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        if (hurt) {
            m_21335_(target);
        }
        return hurt;
    }

    @Override
    public final InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Leash and name-tag handling is skipped here. Minecraft checks those before it calls
        // mobInteract.
        return m_6084_() ? m_6071_(player, hand) : InteractionResult.PASS;
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        return data;
    }

    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
    }

    public boolean m_6785_(double distanceToPlayer) {
        return true;
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public void m_21553_(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances[slot.m_20743_() == EquipmentSlot.Type.HAND ? slot.m_20749_() : 2 + slot.m_20749_()] = chance;
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return armorItems;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return (slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems : armorItems).get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        (slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems : armorItems).set(slot.m_20749_(), stack);
    }

    @Override
    public HumanoidArm m_5737_() {
        // This stub always returns right, where Minecraft returns left for a left-handed mob.
        return HumanoidArm.RIGHT;
    }
}
