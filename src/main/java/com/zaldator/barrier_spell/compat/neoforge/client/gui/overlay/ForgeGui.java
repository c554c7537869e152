/*
 * Holds two public integer heights, left and right, which callers read and write directly.
 */
package com.zaldator.barrier_spell.compat.neoforge.client.gui.overlay;

public class ForgeGui {
	public int leftHeight;
	public int rightHeight;
}
