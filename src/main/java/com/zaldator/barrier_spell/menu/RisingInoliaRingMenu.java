/*
 * Inscription menu that moves spells between scrolls and a ring held in the hand that opened it.
 * The ring is re-read from a fixed player inventory index (the selected hotbar slot or offhand
 * slot 40) on every access, and that slot is locked for the menu's lifetime. Button ids pick a
 * spell index (-1 clears) or, with -2, inscribe the slotted scroll's spell into the empty selected
 * index. Every selection or scroll change rebuilds a preview scroll in the result slot, and taking
 * that preview strips the selected spell from the ring. Ring edits go through a mutable copy
 * written back onto the stack.
 */
package com.zaldator.barrier_spell.menu;

import com.zaldator.barrier_spell.item.RisingInoliaRingItem;
import com.zaldator.barrier_spell.registries.BSMenuRegistry;

import io.redspace.ironsspellbooks.api.events.InscribeSpellEvent;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.function.Predicate;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;

public class RisingInoliaRingMenu extends AbstractContainerMenu {
    /**
     * Kept outside the -1..14 range that m_6366_ treats as spell index selections, so the inscribe
     * action never collides with a selection.
     */
    public static final int ACTION_BUTTON_ID = -2;

    /**
     * Used whenever the ring has no spell container, so reads and edits still see a 15-slot
     * container instead of null.
     */
    private static final ISpellContainer FALLBACK_CONTAINER = ISpellContainer.create(15, true, true);
    /**
     * Slot indices follow the order of slot creation in the constructor: 0-35 player slots, then
     * the scroll slot, then the result slot; quick-move depends on this layout.
     */
    private static final int PLAYER_SLOT_COUNT = 36;
    private static final int SCROLL_SLOT_INDEX = 36;
    private static final int RESULT_SLOT_INDEX = 37;

    private final Player player;
    /**
     * Inventory index of the ring: the selected hotbar index for the main hand, 40 for the
     * offhand.
     */
    private final int boundInventoryIndex;
    private final Slot scrollSlot;
    private final Slot resultSlot;
    /**
     * -1 means no selection; only m_6366_ changes this value.
     */
    private int selectedSpellIndex = -1;
    protected final ResultContainer resultContainer = new ResultContainer();
    /**
     * Each change to the scroll container is forwarded to the menu's m_6199_, which rebuilds the
     * result preview, so inserting or removing a scroll refreshes it.
     */
    protected final Container scrollContainer = new SimpleContainer(1) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            RisingInoliaRingMenu.this.m_6199_(this);
        }
    };

    public RisingInoliaRingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, InteractionHand.MAIN_HAND);
    }

    public RisingInoliaRingMenu(int containerId, Inventory inventory, InteractionHand hand) {
        super(BSMenuRegistry.RISING_INOLIA_RING_INSCRIPTION.get(), containerId);
        this.player = inventory.f_35978_;
        // 40 is the offhand slot of the player inventory
        this.boundInventoryIndex = hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : 40;

        // Player slots must be added before the scroll and result slots to occupy indices 0-35;
        // setupResultSlot runs last because it reads the ring through the player.
        addPlayerInventory(inventory);
        addPlayerHotbar(inventory);

        this.scrollSlot = m_38897_(new Slot(scrollContainer, 0, 17, 53) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(ItemRegistry.SCROLL.get());
            }
        });
        // Nothing can be placed here; on take, removeSelectedSpell runs before super, so the spell
        // is stripped from the ring while the preview scroll leaves.
        this.resultSlot = m_38897_(new Slot(resultContainer, 1, 208, 136) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public void m_142406_(Player player, ItemStack stack) {
                removeSelectedSpell();
                super.m_142406_(player, stack);
            }
        });

        setupResultSlot();
    }

    /**
     * Initializes the ring's spell container on every call before reading it, and falls back when
     * the bound slot holds no ring or no container exists.
     */
    public ISpellContainer getSpellContainer() {
        var ring = getBoundRing();
        if (ring.m_41720_() instanceof RisingInoliaRingItem ringItem) {
            ringItem.initializeSpellContainer(ring);
            ISpellContainer container = ISpellContainer.get(ring);
            return container == null ? FALLBACK_CONTAINER : container;
        }
        return FALLBACK_CONTAINER;
    }

    public ItemStack getRingStack() {
        var ring = getBoundRing();
        return ring.m_41619_() ? ItemStack.f_41583_ : ring;
    }

    /**
     * Reading the slot each time means a ring changed or swapped out is seen immediately; anything
     * that is not a RisingInoliaRingItem reads as empty.
     */
    private ItemStack getBoundRing() {
        var stack = player.m_150109_().m_8020_(boundInventoryIndex);
        if (stack.m_41720_() instanceof RisingInoliaRingItem) {
            return stack;
        }
        return ItemStack.f_41583_;
    }

    public Slot getScrollSlot() {
        return scrollSlot;
    }

    public Slot getResultSlot() {
        return resultSlot;
    }

    public int getSelectedSpellIndex() {
        return selectedSpellIndex;
    }

    public boolean hasScrollSlotted() {
        return scrollSlot.m_6657_() && scrollSlot.m_7993_().m_150930_(ItemRegistry.SCROLL.get());
    }

    @Override
    public void m_6199_(Container container) {
        super.m_6199_(container);
        setupResultSlot();
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (id == ACTION_BUTTON_ID) {
            if (selectedSpellIndex >= 0 && hasScrollSlotted()) {
                doInscription();
            }
            setupResultSlot();
            return true;
        }

        if (id >= -1 && id < 15) {
            selectedSpellIndex = id;
            setupResultSlot();
            return true;
        }

        return false;
    }

    /**
     * Player slots send stacks only toward the scroll slot; the scroll and result slots send them
     * back to the player range. Calling m_142406_ on the source slot means shift-clicking the
     * result also removes the spell from the ring.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();

        if (index < PLAYER_SLOT_COUNT) {
            if (!m_38903_(stack, SCROLL_SLOT_INDEX, RESULT_SLOT_INDEX, false)) {
                return ItemStack.f_41583_;
            }
        } else if (index == SCROLL_SLOT_INDEX || index == RESULT_SLOT_INDEX) {
            if (!m_38903_(stack, 0, PLAYER_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        } else {
            return ItemStack.f_41583_;
        }

        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        slot.m_142406_(player, stack);

        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only while the bound slot still holds a ring.
        return getBoundRing().m_41720_() instanceof RisingInoliaRingItem;
    }

    @Override
    public void m_6877_(Player player) {
        // The scroll container's stack goes through m_150411_, while result slot 1 only holds a
        // preview rebuilt from the ring and goes through m_8016_.
        super.m_6877_(player);
        this.m_150411_(player, scrollContainer);
        resultContainer.m_8016_(1);
    }

    /**
     * Inscribes only into an empty index, from a scroll whose container has a spell at index 0,
     * and only when no InscribeSpellEvent listener cancels; one scroll is consumed only if the
     * ring actually changed.
     */
    private void doInscription() {
        if (!isValidSelectedIndex()) {
            return;
        }

        if (getSpellContainer().getSpellAtIndex(selectedSpellIndex) != SpellData.EMPTY) {
            return;
        }

        var scroll = scrollSlot.m_7993_();
        var scrollContainer = ISpellContainer.get(scroll);
        if (scrollContainer == null) {
            return;
        }

        var spellData = scrollContainer.getSpellAtIndex(0);
        if (spellData == null || spellData == SpellData.EMPTY) {
            return;
        }

        // A true result from the Forge event bus means the event was cancelled, so nothing is
        // inscribed.
        if (MinecraftForge.EVENT_BUS.post(new InscribeSpellEvent(player, spellData))) {
            return;
        }

        boolean changed = editSpellContainer(mutable -> mutable.addSpellAtIndex(
                spellData.getSpell(),
                spellData.getLevel(),
                selectedSpellIndex,
                false));

        if (changed) {
            scrollSlot.m_6201_(1);
            m_38946_();
        }
    }

    private void removeSelectedSpell() {
        if (!hasRemovableSelectedSpell()) {
            return;
        }

        editSpellContainer(mutable -> mutable.removeSpellAtIndex(selectedSpellIndex));
        setupResultSlot();
        m_38946_();
    }

    /**
     * The editor mutates a copy and reports whether it changed anything; only then is the copy
     * written to the ring and the inventory marked changed. For the offhand index 40, a
     * ServerPlayer also gets an explicit set-slot packet carrying the ring.
     */
    private boolean editSpellContainer(Predicate<ISpellContainerMutable> editor) {
        var ring = getBoundRing();
        if (!(ring.m_41720_() instanceof RisingInoliaRingItem)) {
            return false;
        }

        ISpellContainer container = ISpellContainer.get(ring);
        if (container == null) {
            container = FALLBACK_CONTAINER;
        }

        var mutable = container.mutableCopy();
        boolean changed = editor.test(mutable);
        if (changed) {
            ISpellContainer.set(ring, mutable.toImmutable());
            player.m_150109_().m_6596_();
            if (boundInventoryIndex == 40 && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(-2, 0, boundInventoryIndex, ring));
            }
        }
        return changed;
    }

    /**
     * Builds a fresh scroll carrying the selected spell and its level when that spell is
     * removable, otherwise an empty stack, and always writes it to result slot 1.
     */
    private void setupResultSlot() {
        ItemStack result = ItemStack.f_41583_;
        if (hasRemovableSelectedSpell()) {
            var spellData = getSpellContainer().getSpellAtIndex(selectedSpellIndex);
            result = new ItemStack(ItemRegistry.SCROLL.get());
            ISpellContainer.createScrollContainer(spellData.getSpell(), spellData.getLevel(), result);
        }
        resultContainer.m_6836_(1, result);
    }

    private boolean hasRemovableSelectedSpell() {
        if (!isValidSelectedIndex()) {
            return false;
        }

        var spellData = getSpellContainer().getSpellAtIndex(selectedSpellIndex);
        return spellData != null && spellData != SpellData.EMPTY && spellData.canRemove();
    }

    /**
     * The upper bound comes from the ring's own container, so a button id up to 14 can still be
     * out of range for a smaller ring.
     */
    private boolean isValidSelectedIndex() {
        return selectedSpellIndex >= 0 && selectedSpellIndex < getSpellContainer().getMaxSpellCount();
    }

    /**
     * Fills inventory indices 9-35 in three rows of nine; for example, row 1, column 2 gives index
     * 20 at x 44, y 102.
     */
    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                int inventoryIndex = column + row * 9 + 9;
                m_38897_(createPlayerSlot(inventory, inventoryIndex, 8 + column * 18, 84 + row * 18));
            }
        }
    }

    /**
     * Hotbar indices 0-8 sit in one row at y 142, after the 27 main slots, so they take menu
     * indices 27-35.
     */
    private void addPlayerHotbar(Inventory inventory) {
        for (int column = 0; column < 9; column++) {
            m_38897_(createPlayerSlot(inventory, column, 8 + column * 18, 142));
        }
    }

    /**
     * The slot matching the ring's index refuses both pickup and placement, so the ring cannot be
     * moved while the menu edits it.
     */
    private Slot createPlayerSlot(Inventory inventory, int inventoryIndex, int x, int y) {
        return new Slot(inventory, inventoryIndex, x, y) {
            @Override
            public boolean m_8010_(Player player) {
                return inventoryIndex != boundInventoryIndex && super.m_8010_(player);
            }

            @Override
            public boolean m_5857_(ItemStack stack) {
                return inventoryIndex != boundInventoryIndex && super.m_5857_(stack);
            }
        };
    }

}
