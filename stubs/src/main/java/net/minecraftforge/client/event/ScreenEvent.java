package net.minecraftforge.client.event;
// Stand-in for Forge 1.20.1's ScreenEvent: only the members this mod calls.

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class MouseScrolled extends ScreenEvent {
        private final double mouseX;
        private final double mouseY;
        private final double scrollDelta;

        protected MouseScrolled(Screen screen, double mouseX, double mouseY, double scrollDelta) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.scrollDelta = scrollDelta;
        }

        public double getMouseX() {
            return mouseX;
        }

        public double getMouseY() {
            return mouseY;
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
