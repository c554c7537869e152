package net.minecraftforge.client.event;
// Stand-in for Forge 1.20.1's ScreenEvent: only the members this mod calls.

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    /**
     * Here the screen, and MouseScrolled's mouse position, are dropped; Forge keeps them and
     * returns them from getScreen, getMouseX and getMouseY.
     */
    protected ScreenEvent(Screen screen) {
    }

    public abstract static class MouseScrolled extends ScreenEvent {
        private final double scrollDelta;

        protected MouseScrolled(Screen screen, double mouseX, double mouseY, double scrollDelta) {
            super(screen);
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta() {
            return scrollDelta;
        }

        /** Posted before the screen handles the scroll; cancelling stops the screen from handling it. */
        @Cancelable
        public static class Pre extends MouseScrolled {
            public Pre(Screen screen, double mouseX, double mouseY, double scrollDelta) {
                super(screen, mouseX, mouseY, scrollDelta);
            }
        }
    }
}
