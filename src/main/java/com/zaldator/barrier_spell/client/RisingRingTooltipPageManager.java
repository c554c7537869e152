/*
 * Keeps one static page index shared by every ring tooltip; it is clamped when read and wraps
 * around when scrolled.
 */
package com.zaldator.barrier_spell.client;

public final class RisingRingTooltipPageManager {
    public static final int LINES_PER_PAGE = 16;

    private static int currentPage;

    private RisingRingTooltipPageManager() {
    }

    public static int getCurrentPage(int totalPages) {
        if (totalPages <= 0) {
            return 0;
        }
        // Clamping on read keeps the page valid after the page count drops: page 5 with 3 pages
        // becomes 2.
        currentPage = Math.min(currentPage, totalPages - 1);
        return currentPage;
    }

    public static void scroll(double delta, int totalPages) {
        if (delta == 0.0 || totalPages <= 1) {
            return;
        }
        // A negative delta moves forward, and floorMod wraps, so scrolling back from page 0 with 4
        // pages gives 3.
        int direction = delta < 0.0 ? 1 : -1;
        currentPage = Math.floorMod(currentPage + direction, totalPages);
    }
}
