package io.redspace.ironsspellbooks.api.events;
// Stand-in for Iron's Spells 'n Spellbooks' CounterSpellEvent: posted when a counterspell hits a target; cancellable.

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class CounterSpellEvent extends Event {
    public final Entity caster;
    public final Entity target;

    public CounterSpellEvent(Entity caster, Entity target) {
        this.caster = caster;
        this.target = target;
    }
}
