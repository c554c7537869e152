/*
 * Reads render and scale data for a LivingEntity through another mod's capability and render
 * types. It returns null, false or Scale.DEFAULT when the expected object or capability is absent.
 */
package com.zaldator.barrier_spell.compat.yesstevemodel;

import com.elfmcys.yesstevemodel.O0o00oO0O0ooOOOo0oo0Oo00;
import com.elfmcys.yesstevemodel.o0000OoOooO0oo0o0oooo0Oo;
import com.elfmcys.yesstevemodel.oOOOOOO0oo0O0O0o0OoOoOOO;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class RisingRingYsmCompat {

    private RisingRingYsmCompat() {
    }

    public static LivingEntity getRenderedEntity(Object renderData) {
        // A renderData of any other type, or a non-living entity, yields null.
        if (renderData instanceof o0000OoOooO0oo0o0oooo0Oo<?> data) {
            Entity entity = data.OO00OOOOo0Ooo0oo0o0Oo0OO();
            return entity instanceof LivingEntity living ? living : null;
        }
        return null;
    }

    public static boolean hasActiveModel(LivingEntity entity) {
        return entity.getCapability(O0o00oO0O0ooOOOo0oo0Oo00.Oo0Oo0o00O00Oo0OOoOOoooo)
                .resolve()
                .map(oOOOOOO0oo0O0O0o0OoOoOOO::oOOo0Ooo0oOoo0O0OOOOo0oo)
                .orElse(false);
    }

    /**
     * Each value is clamped to the range 0.1 to 10, so 25 becomes 10 and 0.05 becomes 0.1. The
     * first value becomes height and the second becomes width, and a missing capability gives 1.0
     * for both.
     */
    public static Scale readScale(LivingEntity entity) {
        return entity.getCapability(O0o00oO0O0ooOOOo0oo0Oo00.Oo0Oo0o00O00Oo0OOoOOoooo)
                .resolve()
                .map(data -> new Scale(
                        Mth.m_14036_(data.c_(), 0.1F, 10.0F),
                        Mth.m_14036_(data.e_(), 0.1F, 10.0F)
                ))
                .orElse(Scale.DEFAULT);
    }

    public record Scale(double height, double width) {
        public static final Scale DEFAULT = new Scale(1.0D, 1.0D);
    }
}
