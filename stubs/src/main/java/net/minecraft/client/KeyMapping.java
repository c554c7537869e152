package net.minecraft.client;
// Stand-in for Minecraft 1.20.1's KeyMapping: only the members this mod calls; press() is the stand-in keyboard.

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyMapping {
    /** The mappings registered through RegisterKeyMappingsEvent, by name. */
    public static final Map<String, KeyMapping> REGISTERED = new LinkedHashMap<>();
    private final String name;
    private final int keyCode;
    private int clickCount;

    /**
     * Drops the category and files itself nowhere, unlike Minecraft, which keeps the category and
     * adds the mapping to its static table.
     */
    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
    }

    /** A press and release of the registered mapping with this name (or its key code as text); false if there is none. */
    public static boolean press(String nameOrKey) {
        for (KeyMapping key : REGISTERED.values()) {
            if (key.name.equals(nameOrKey) || key.name.endsWith("." + nameOrKey) || String.valueOf(key.keyCode).equals(nameOrKey)) {
                key.clickCount++;
                return true;
            }
        }
        return false;
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** getName */
    public String m_90860_() {
        return name;
    }
}
