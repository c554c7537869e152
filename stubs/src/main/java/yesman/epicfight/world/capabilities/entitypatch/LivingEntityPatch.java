package yesman.epicfight.world.capabilities.entitypatch;
// Stand-in for Epic Fight's LivingEntityPatch: the entity it belongs to and its armature.

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.model.Armature;

public class LivingEntityPatch<T extends LivingEntity> {
    protected final T original;
    /**
     * Always a one-joint armature here, where Epic Fight gives each patch the armature of its
     * model.
     */
    private final Armature armature = new Armature(1);

    public LivingEntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return original;
    }

    public Armature getArmature() {
        return armature;
    }
}
