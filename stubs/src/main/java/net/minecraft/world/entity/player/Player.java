package net.minecraft.world.entity.player;
// Stand-in for Minecraft 1.20.1's Player: inventory, hands, armour, experience, abilities, messages printed to the
// console, the vanilla melee order in attack (AttackEntityEvent, hurt, then the weapon's hurtEnemy) and the sleep timer.

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    /** Forge: the key under getPersistentData whose content survives death. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final String name;
    private int menuCounter;
    private int sleepCounter;
    public AbstractContainerMenu f_36096_;
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_);
    }

    /** findRespawnPositionAndUseSpawnBlock: no beds or anchors here, so only a forced spawn point is used. */
    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean keepAnchor) {
        return forced ? Optional.of(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5)) : Optional.empty();
    }

    @Override
    public SoundSource m_5720_() {
        return SoundSource.PLAYERS;
    }

    /** isInvulnerableTo: abilities.invulnerable (creative, spectator) keeps off all but /kill and the void. */
    @Override
    public boolean m_6673_(DamageSource source) {
        // Vanilla also lets the drowning, fall, fire and freeze damage game rules make the player
        // immune, and none of those are read here.
        return super.m_6673_(source) || abilities.f_35934_ && !source.m_276093_(DamageTypes.f_286979_) && !source.m_276093_(DamageTypes.f_268724_);
    }

    /** tick: the sleep timer counts up to 100 while asleep and is 0 when awake. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // The counter drops to 0 on the tick the player wakes, while vanilla keeps counting up to
        // 110 before resetting it.
        sleepCounter = m_5803_() ? Math.min(100, sleepCounter + 1) : 0;
    }

    /** isSleepingLongEnough: asleep for 100 ticks. */
    public boolean m_36317_() {
        return m_5803_() && sleepCounter >= 100;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public String m_6302_() {
        return name;
    }

    /**
     * This is always false here, while in vanilla the game mode decides, so creative and spectator
     * branches in callers never run.
     */
    public boolean m_7500_() {
        return false;
    }

    @Override
    public boolean m_5833_() {
        return false;
    }

    public void m_6885_() {
    }

    /** displayClientMessage: printed to the console, action-bar text marked as such. */
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[Action bar] " : "") + message.getString());
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        System.out.println(message.getString());
        List<String> clicks = new java.util.ArrayList<>();
        collectClicks(message, clicks);
        if (!clicks.isEmpty()) {
            CLICKS.clear();
            CLICKS.addAll(clicks);
        }
    }

    /** The run-command click events of the last chat message that had any, in text order (the host's /click). */
    public static final List<String> CLICKS = new java.util.ArrayList<>();

    private static void collectClicks(Component component, List<String> clicks) {
        net.minecraft.network.chat.ClickEvent click = component.m_7383_().m_131182_();
        if (click != null && click.m_130622_() == net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND) {
            clicks.add(click.m_130623_());
        }
        component.m_7360_().forEach(sibling -> collectClicks(sibling, clicks));
    }

    // --- items

    @Override
    public Iterable<ItemStack> m_6168_() {
        return inventory.f_35975_;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    @Override
    public HumanoidArm m_5737_() {
        // This is always right, while vanilla reads the player's main-arm setting.
        return HumanoidArm.RIGHT;
    }

    /** addItem */
    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    /** drop: the stack lands as an item entity at the player's eyes. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        // includeThrowerName is ignored, and the item gets no throw motion or pickup delay as it
        // does in vanilla.
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20188_() - 0.3, this.m_20189_(), stack);
        this.m_9236_().m_7967_(item);
        return item;
    }

    /** openMenu: the menu becomes the player's open one. */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        // Ids run from 1 to 99 and then 0 (100 % 100 is 0), while vanilla counts 1 to 100 and
        // closes the open menu first, which is replaced here without its removed call.
        int id = ++menuCounter % 100;
        AbstractContainerMenu menu = provider.m_7208_(id, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.f_36096_ = menu;
        return OptionalInt.of(id);
    }

    /** closeContainer */
    public void m_6915_() {
        if (this.f_36096_ != null) {
            this.f_36096_.m_6877_(this);
            // No menu is left open (null), while vanilla falls back to the player's inventory
            // menu.
            this.f_36096_ = null;
        }
    }

    // --- experience

    /** giveExperiencePoints: progress fills toward the next level as vanilla counts it. */
    public void m_6756_(int points) {
        this.f_36080_ += (float) points / m_36323_();
        this.f_36079_ = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) this.f_36079_ + points));
        while (this.f_36080_ < 0.0F) {
            float part = this.f_36080_ * m_36323_();
            if (this.f_36078_ > 0) {
                this.f_36078_--;
                this.f_36080_ = 1.0F + part / m_36323_();
            } else {
                this.f_36078_ = 0;
                this.f_36080_ = 0.0F;
            }
        }
        while (this.f_36080_ >= 1.0F) {
            this.f_36080_ = (this.f_36080_ - 1.0F) * m_36323_();
            this.f_36078_++;
            this.f_36080_ /= m_36323_();
        }
    }

    /** getXpNeededForNextLevel */
    public int m_36323_() {
        return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    // --- combat

    /** attack: AttackEntityEvent (cancel stops it), hurt with the attack damage, then the weapon's hurtEnemy. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target)) || !target.m_6097_()) {
            return;
        }
        // Only the base attack damage is dealt, while vanilla also scales it by attack cooldown
        // and adds enchantment damage, crits, knockback and sweeps.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (damage <= 0.0F) {
            return;
        }
        DamageSource source = this.m_269291_().m_269075_(this);
        if (target.m_6469_(source, damage)) {
            m_21335_(target);
            EnchantmentHelper.m_44896_(this, target);
            ItemStack weapon = m_21205_();
            if (!weapon.m_41619_() && target instanceof LivingEntity living) {
                weapon.m_41640_(living, this);
                if (weapon.m_41619_()) {
                    m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
                }
            }
        }
    }
}
