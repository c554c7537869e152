/*
 * Wraps one entity, fixed at construction, and returns it to YesSteveModelRenderer.renderModel.
 */
package com.elfmcys.yesstevemodel;
// Stand-in for Yes Steve Model's (obfuscated) render data of one entity: holds the entity being drawn.

import net.minecraft.world.entity.Entity;

public class o0000OoOooO0oo0o0oooo0Oo<T extends Entity> {
    private final T entity;

    public o0000OoOooO0oo0o0oooo0Oo(T entity) {
        this.entity = entity;
    }

    /** The entity being drawn. */
    public T OO00OOOOo0Ooo0oo0o0Oo0OO() {
        return entity;
    }
}
