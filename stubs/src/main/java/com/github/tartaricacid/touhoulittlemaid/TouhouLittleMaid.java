package com.github.tartaricacid.touhoulittlemaid;
// Stand-in for Touhou Little Maid's main class: the maid entity type and the @LittleMaidExtension classes it loads.

import java.util.ArrayList;
import java.util.List;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.GeckoEntityMaidRenderer;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;

public final class TouhouLittleMaid {
    public static final String MOD_ID = "touhou_little_maid";
    private static final List<ILittleMaid> EXTENSIONS = new ArrayList<>();

    private TouhouLittleMaid() {
    }

    /** The host's part (a test or the start also says the mod is loaded, through ModList): registers the maid (touhou_little_maid:maid) with mob attributes and its GeckoLib renderer. */
    public static void register() {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(MOD_ID, "maid"), EntityMaid.TYPE);
        DefaultAttributes.put(EntityMaid.TYPE, Mob.m_21552_().m_22265_());
        EntityRenderers.m_174036_(EntityMaid.TYPE, GeckoEntityMaidRenderer::new);
    }

    /** The host's part: takes the classes marked @LittleMaidExtension, makes one of each and lets it bind its baubles. */
    public static void loadExtensions(Class<?>... candidates) throws ReflectiveOperationException {
        for (Class<?> type : candidates) {
            if (type.isAnnotationPresent(LittleMaidExtension.class) && ILittleMaid.class.isAssignableFrom(type)) {
                ILittleMaid extension = (ILittleMaid) type.getDeclaredConstructor().newInstance();
                EXTENSIONS.add(extension);
                extension.bindMaidBauble(BaubleManager.getInstance());
            }
        }
    }

    public static List<ILittleMaid> getExtensions() {
        return EXTENSIONS;
    }
}
