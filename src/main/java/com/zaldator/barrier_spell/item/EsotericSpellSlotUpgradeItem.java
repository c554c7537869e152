/*
 * Spell slot upgrade item that passes 20 to SpellSlotUpgradeItem as its slot cap.
 */
package com.zaldator.barrier_spell.item;

import io.redspace.ironsspellbooks.item.SpellSlotUpgradeItem;

/**
 * 秘法法术槽升级：用于法术书时增加一个法术槽，最多到 20 槽。
 */
public class EsotericSpellSlotUpgradeItem extends SpellSlotUpgradeItem {
    public EsotericSpellSlotUpgradeItem() {
        super(20);
    }
}
