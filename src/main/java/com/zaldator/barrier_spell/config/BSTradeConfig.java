/*
 * Builds a Forge config spec with one integer setting, the sorcerer restock interval, which
 * defaults to 10800 and is limited to 1 through Integer.MAX_VALUE. The static block defines that
 * value before calling build(), so it becomes part of SPEC.
 */
package com.zaldator.barrier_spell.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 贸易相关配置。
 */
public final class BSTradeConfig {

    public static final ForgeConfigSpec SPEC;
    /** 实体秘法术士补货间隔，单位为游戏刻。 */
    public static final ForgeConfigSpec.IntValue SORCERER_RESTOCK_INTERVAL_TICKS;

    private BSTradeConfig() {
    }

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        SORCERER_RESTOCK_INTERVAL_TICKS = builder
            .comment("实体秘法术士补货间隔，单位为游戏刻。默认 10800（20 TPS 下为 9 分钟）。",
                "达到间隔后，若已有商品被购买且无人正在交易，则恢复现有商品的交易次数。")
            .defineInRange("sorcererRestockIntervalTicks", 10800, 1, Integer.MAX_VALUE);
        SPEC = builder.build();
    }
}
