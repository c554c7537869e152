package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's LightningBolt: strikes living entities near it once (5 damage by default, lightning
// type) unless visual only, and is gone after a few ticks.

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;
    private float damage = 5.0F;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    /** Forge: the damage the strike deals. */
    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // The bolt hits once, without fire or Forge's struck-by-lightning event, whereas vanilla
        // calls thunderHit on each tick that life stays non-negative.
        if (life == 2 && !visualOnly) {
            for (Entity e : this.m_9236_().m_6249_(this, this.m_20191_().m_82377_(3.0, 6.0, 3.0), Entity::m_6084_)) {
                e.m_6469_(this.m_269291_().m_269548_(), damage);
            }
        }
        if (--life < 0) {
            this.m_146870_();
        }
    }
}
