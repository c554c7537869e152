package com.github.tartaricacid.touhoulittlemaid.entity.passive;
// Stand-in for Touhou Little Maid's EntityMaid: a mob with bauble slots and a Yes Steve Model flag.

import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class EntityMaid extends PathfinderMob {
    public static final EntityType<EntityMaid> TYPE = EntityType.Builder.<EntityMaid>m_20704_(EntityMaid::new, MobCategory.CREATURE)
            .m_20699_(0.6F, 1.35F).m_20712_("maid");
    private final BaubleItemHandler maidBauble = new BaubleItemHandler(9);
    private boolean ysmModel;

    public EntityMaid(EntityType<? extends EntityMaid> type, Level level) {
        super(type, level);
    }

    public BaubleItemHandler getMaidBauble() {
        return maidBauble;
    }

    public boolean isYsmModel() {
        return ysmModel;
    }

    public void setYsmModel(boolean ysmModel) {
        this.ysmModel = ysmModel;
    }
}
