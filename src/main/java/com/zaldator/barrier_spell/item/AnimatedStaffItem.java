/*
 * Base for staff items drawn through GeckoLib. Each item holds one animatable cache. The client
 * extension builds the item renderer through the subclass's createRenderer only on the first
 * getCustomRenderer call and reuses it afterwards. No animation controllers are registered, so the
 * model draws without animations.
 */
package com.zaldator.barrier_spell.item;

import io.redspace.ironsspellbooks.item.weapons.StaffItem;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A staff drawn by a GeckoLib item renderer. The renderer is returned as Object and built only on
 * first use, so the server never loads client classes.
 */
public abstract class AnimatedStaffItem extends StaffItem implements GeoItem {
    /**
     * Created once per item instance; GeckoLib reads it back through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AnimatedStaffItem(Properties properties, double attackDamage, double attackSpeed, Map<Attribute, AttributeModifier> additionalAttributes) {
        super(properties, attackDamage, attackSpeed, additionalAttributes);
    }

    /**
     * Must return a BlockEntityWithoutLevelRenderer; any other type fails with a
     * ClassCastException on first use.
     */
    protected abstract Object createRenderer();

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built lazily and then cached in this extension object, so later calls return the
                // same renderer.
                if (this.renderer == null) {
                    this.renderer = (BlockEntityWithoutLevelRenderer) createRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
