package com.github.tartaricacid.touhoulittlemaid.api.entity;
// Stand-in for Touhou Little Maid's IMaid: only the members this mod calls.

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.entity.Mob;

public interface IMaid {
    /** The mob as a maid, or null when it is none. */
    static EntityMaid convertToMaid(Mob mob) {
        return mob instanceof EntityMaid maid ? maid : null;
    }
}
