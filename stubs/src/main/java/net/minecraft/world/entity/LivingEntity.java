package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's LivingEntity (with Forge's event hooks): only the members this mod calls, plain behaviour.

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    public static final EntityDataAccessor<Float> f_20961_ = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    private net.minecraft.core.BlockPos sleepingPos;
    protected float f_20898_;
    protected boolean f_20890_;
    public int f_20916_;
    public int f_20917_;
    public int f_20919_;
    public boolean f_20911_;
    public InteractionHand f_20912_;
    public float f_20883_, f_20884_, f_20885_, f_20886_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.m_21153_(this.m_21233_());
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(f_20961_, 1.0F);
    }

    public static AttributeSupplier.Builder m_21183_() {
        // Forge's added attributes, such as swim speed, name-tag distance, entity gravity and step
        // height, are not included here.
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // --- health

    public float m_21223_() {
        return this.f_19804_.m_135370_(f_20961_);
    }

    /** setHealth: kept between 0 and max health. */
    public void m_21153_(float health) {
        this.f_19804_.m_135381_(f_20961_, Math.max(0.0F, Math.min(m_21233_(), health)));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    /** heal: Forge's LivingHealEvent can change or cancel the amount. */
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        // A zero or negative amount from the event is still applied here, lowering health, whereas
        // vanilla returns early when the amount is at most zero.
        amount = event.getAmount();
        float health = m_21223_();
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    /** hurt: LivingAttackEvent, invulnerability frames, actuallyHurt, then death at 0 health. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (m_6673_(source) || this.m_9236_().f_46443_ || m_21224_()) {
            return false;
        }
        boolean full = true;
        // Shield blocking, knockback, the totem of undying and cooldown-bypassing damage types are
        // not handled here, unlike in vanilla.
        if (this.f_19802_ > 10) {
            if (amount <= this.f_20898_) {
                return false;
            }
            m_6475_(source, amount - this.f_20898_);
            this.f_20898_ = amount;
            full = false;
        } else {
            this.f_20898_ = amount;
            this.f_19802_ = 20;
            m_6475_(source, amount);
            this.f_20917_ = 10;
            this.f_20916_ = this.f_20917_;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
        }
        if (full) {
            this.f_19864_ = true;
        }
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    /** actuallyHurt: LivingHurtEvent, the resistance effect (20% a level), LivingDamageEvent, then health drops. */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
            return;
        }
        amount = hurt.getAmount();
        // Armour, protection enchantments and absorption hearts don't reduce damage here as they
        // do in vanilla, so only resistance applies. For example, amplifier 1 turns 10 into 10 ×
        // 15 / 25 = 6.
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.m_276093_(DamageTypes.f_286979_) && !source.m_276093_(DamageTypes.f_268724_)) {
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        amount = damage.getAmount();
        if (amount != 0.0F) {
            m_21153_(m_21223_() - amount);
        }
    }

    /** die: a cancelled LivingDeathEvent leaves the entity alive. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (m_213877_() || this.f_20890_) {
            return;
        }
        this.f_20890_ = true;
        if (!this.m_9236_().f_46443_) {
            m_6668_(source);
        }
    }

    /** dropAllDeathLoot: nothing to drop here. */
    protected void m_6668_(DamageSource source) {
    }

    /** kill */
    @Override
    public void m_6074_() {
        m_6469_(this.m_9236_().m_269111_().m_287172_(), Float.MAX_VALUE);
    }

    /** tickDeath: removed 20 ticks after dying. */
    protected void m_6153_() {
        this.f_20919_++;
        if (this.f_20919_ >= 20 && !m_213877_()) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public void m_6703_(LivingEntity attacker) {
        this.lastHurtByMob = attacker;
    }

    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    public void m_21335_(Entity target) {
        this.lastHurtMob = target instanceof LivingEntity living ? living : null;
    }

    // --- tick

    /** tick: Forge's LivingTickEvent first (cancel skips), then effects, motion and death. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        if (this.f_20916_ > 0) {
            this.f_20916_--;
        }
        if (m_21224_()) {
            m_6153_();
        }
        if (!this.m_9236_().f_46443_) {
            tickEffects();
            detectEquipmentUpdates();
        }
        m_8107_();
    }

    /** aiStep: the entity moves by its motion, which then fades. */
    public void m_8107_() {
        Vec3 motion = m_20184_();
        // Gravity and block friction are not applied here, unlike in vanilla. Motion only shrinks
        // by 0.6 a tick, so a push of 1 along x carries about 2.5 blocks in all, and a still
        // entity never falls.
        if (motion.m_82556_() > 1.0E-7) {
            m_6478_(MoverType.SELF, motion);
            m_20256_(motion.m_82490_(0.6));
        }
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next();
            // Expired effects are dropped here without Forge's MobEffectEvent.Expired, which in
            // the real game can cancel the removal.
            if (!instance.m_19552_(this, () -> { })) {
                it.remove();
                instance.m_19544_().m_6386_(this, attributes, instance.m_19564_());
            }
        }
    }

    /** The attribute modifiers of what is worn or held follow the equipment, as each tick finds it. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            // Forge's LivingEquipmentChangeEvent is not posted here when equipment changes, unlike
            // in the real game.
            if (old.m_41720_() == now.m_41720_() && old.m_41613_() == now.m_41613_() && Objects.equals(old.m_41783_(), now.m_41783_())) {
                continue;
            }
            if (!old.m_41619_()) {
                old.m_41638_(slot).forEach((attribute, modifier) -> {
                    AttributeInstance instance = attributes.m_22146_(attribute);
                    if (instance != null) {
                        instance.m_22130_(modifier);
                    }
                });
            }
            if (!now.m_41619_()) {
                now.m_41638_(slot).forEach((attribute, modifier) -> {
                    AttributeInstance instance = attributes.m_22146_(attribute);
                    if (instance != null) {
                        instance.m_22130_(modifier);
                        instance.m_22118_(modifier);
                    }
                });
            }
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    // --- effects

    public boolean m_7292_(MobEffectInstance instance) {
        return m_147207_(instance, null);
    }

    /** addEffect: a new effect applies its attribute modifiers; an existing one is updated. */
    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        // There is no canBeAffected check and no Forge Applicable or Added event here, so any
        // entity takes any effect.
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        if (old == null) {
            activeEffects.put(instance.m_19544_(), instance);
            instance.m_19544_().m_6385_(this, attributes, instance.m_19564_());
            return true;
        }
        if (old.m_19558_(instance)) {
            old.m_19544_().m_6386_(this, attributes, old.m_19564_());
            old.m_19544_().m_6385_(this, attributes, old.m_19564_());
            return true;
        }
        return false;
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        // No Forge MobEffectEvent.Remove is posted here, so the removal can't be cancelled.
        MobEffectInstance instance = activeEffects.remove(effect);
        if (instance == null) {
            return false;
        }
        effect.m_6386_(this, attributes, instance.m_19564_());
        return true;
    }

    public boolean m_21219_() {
        boolean any = false;
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            any |= m_21195_(effect);
        }
        return any;
    }

    public Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    public Map<MobEffect, MobEffectInstance> m_21221_() {
        return activeEffects;
    }

    // --- attributes

    public AttributeMap m_21204_() {
        return attributes;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.m_22146_(attribute);
    }

    public double m_21133_(Attribute attribute) {
        return attributes.m_22181_(attribute);
    }

    // --- equipment

    public abstract Iterable<ItemStack> m_6168_();

    public abstract ItemStack m_6844_(EquipmentSlot slot);

    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm m_5737_();

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public void m_6674_(InteractionHand hand) {
        this.f_20911_ = true;
        this.f_20912_ = hand;
    }

    // --- misc

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    public boolean m_6162_() {
        return false;
    }

    /** startSleeping: lies down at the position. */
    public void m_5802_(net.minecraft.core.BlockPos pos) {
        // Only the bed position is stored here, whereas vanilla also sets the sleeping pose and
        // moves the entity onto the bed.
        sleepingPos = pos;
    }

    /** stopSleeping */
    public void m_5796_() {
        sleepingPos = null;
    }

    /** isSleeping */
    public boolean m_5803_() {
        return sleepingPos != null;
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    @Override
    public boolean m_6094_() {
        return m_6084_() && !m_5833_();
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    /** restoreFrom: besides the saved data, the copy keeps the effects and attribute values (in process, not as NBT). */
    @Override
    public void m_20361_(Entity from) {
        super.m_20361_(from);
        if (from instanceof LivingEntity living) {
            for (Attribute attribute : DefaultAttributes.m_22297_(living.type()).attributes()) {
                AttributeInstance old = living.attributes.m_22146_(attribute);
                AttributeInstance instance = attributes.m_22146_(attribute);
                if (old != null && instance != null) {
                    instance.m_22100_(old.m_22115_());
                    for (AttributeModifier modifier : old.m_22122_()) {
                        instance.m_22130_(modifier);
                        instance.m_22118_(modifier);
                    }
                }
            }
            for (MobEffectInstance effect : living.activeEffects.values()) {
                m_7292_(new MobEffectInstance(effect));
            }
            m_21153_(living.m_21223_());
        }
    }

    @SuppressWarnings("unchecked")
    private EntityType<? extends LivingEntity> type() {
        return (EntityType<? extends LivingEntity>) m_6095_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only Health is written here, whereas vanilla also saves effects, attributes, absorption,
        // and the death and hurt timers, so a reload here restores none of them.
        tag.m_128350_("Health", m_21223_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
    }
}
