package net.minecraft.world.inventory;
// Stand-in for Minecraft 1.20.1's AbstractContainerMenu: a menu's slots, button clicks and closing.

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int f_38840_;
    public final List<Slot> f_38839_ = new ArrayList<>();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() {
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** clickMenuButton */
    public boolean m_6366_(Player player, int id) {
        return false;
    }

    /** quickMoveStack */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** slotsChanged */
    public void m_6199_(Container container) {
        m_38946_();
    }

    /** broadcastChanges: nothing to send to a client in process. */
    public void m_38946_() {
    }

    /** removed */
    public void m_6877_(Player player) {
    }

    /** clearContainer: what is left goes back to the player. */
    protected void m_150411_(Player player, Container container) {
        // Vanilla drops everything when the player is removed, and here each stack is added and
        // only what does not fit is dropped.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8016_(i);
            if (!stack.m_41619_() && !player.m_36356_(stack)) {
                player.m_36176_(stack, false);
            }
        }
    }

    /** moveItemStackTo: merges into matching stacks in [start, end) (backwards if asked), then empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack in = slot.m_7993_();
                if (pass == 0 && !in.m_41619_() && ItemStack.m_150942_(stack, in)) {
                    int max = Math.min(slot.m_6641_(), stack.m_41741_());
                    int add = Math.min(stack.m_41613_(), max - in.m_41613_());
                    if (add > 0) {
                        in.m_41769_(add);
                        stack.m_41774_(add);
                        slot.m_6654_();
                        moved = true;
                    }
                } else if (pass == 1 && in.m_41619_() && slot.m_5857_(stack)) {
                    int add = Math.min(stack.m_41613_(), Math.min(slot.m_6641_(), stack.m_41741_()));
                    slot.m_5852_(stack.m_41620_(add));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
