package io.redspace.ironsspellbooks.capabilities.magic;
// Stand-in for Iron's Spells 'n Spellbooks' MagicManager: the server-side cast flow for players, cooldowns, and the
// per-tick upkeep of every entity's MagicData (mana regen, cooldowns, recasts, cast time), on Forge's LivingTickEvent.
//
// Player cast: castSpell -> canBeCastedBy -> SpellPreCastEvent -> checkPreCastConditions -> onServerPreCast ->
// (LONG/CONTINUOUS: cast time ticks down) -> SpellOnCastEvent -> mana taken -> onCast -> cooldown
// (SpellCooldownAddedEvent.Pre) -> onServerCastComplete. Damage interrupts a cast the spell allows to be interrupted.

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.MagicHelper;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.NeutralWizard;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public class MagicManager {
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class, MagicManager::onLivingTick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingHurtEvent.class, MagicManager::onLivingHurt);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, false, LivingHurtEvent.class, io.redspace.ironsspellbooks.damage.DamageSources::resist);
    }

    /** Loads this class, which hooks the tick and hurt listeners to the game bus. */
    public static void init() {
    }

    /**
     * The entry a player cast goes through (the /cast command, a spell book, a scroll): checks, starts the cast, and for
     * an INSTANT cast (or no cast time) finishes it at once; longer casts finish on the player's tick.
     */
    public static CastResult castSpell(ServerPlayer player, AbstractSpell spell, int spellLevel, CastSource castSource) {
        MagicData magicData = MagicData.getPlayerMagicData(player);
        if (magicData.isCasting()) {
            return fail(player, Component.m_237115_("ui.irons_spellbooks.cast_error_casting"));
        }
        CastResult result = spell.canBeCastedBy(spellLevel, castSource, magicData, player);
        if (!result.isSuccess()) {
            if (result.message != null) {
                player.m_5661_(result.message, true);
            }
            return result;
        }
        if (MinecraftForge.EVENT_BUS.post(new SpellPreCastEvent(player, spell.getSpellId(), spellLevel, castSource))) {
            return new CastResult(CastResult.Type.FAILURE);
        }
        if (!spell.checkPreCastConditions(player.m_9236_(), spellLevel, player, magicData)) {
            magicData.resetAdditionalCastData();
            return new CastResult(CastResult.Type.FAILURE);
        }
        int castTime = spell.getCastType() == CastType.INSTANT ? 0 : spell.getEffectiveCastTime(spellLevel, player);
        magicData.initiateCast(spell, spellLevel, castTime, castSource);
        spell.onServerPreCast(player.m_9236_(), spellLevel, player, magicData);
        if (castTime <= 0) {
            finishCast(player, spell, magicData);
        }
        return new CastResult(CastResult.Type.SUCCESS);
    }

    private static CastResult fail(Player player, Component message) {
        player.m_5661_(message, true);
        return new CastResult(CastResult.Type.FAILURE, message);
    }

    /** SpellOnCastEvent, mana, onCast, recast or cooldown, onServerCastComplete. */
    private static void finishCast(ServerPlayer player, AbstractSpell spell, MagicData magicData) {
        int spellLevel = magicData.getCastingSpellLevel();
        CastSource castSource = magicData.getCastSource();
        SpellOnCastEvent event = new SpellOnCastEvent(player, spell.getSpellId(), spellLevel, spell.getManaCost(spellLevel), castSource);
        MinecraftForge.EVENT_BUS.post(event);
        if (castSource.consumesMana()) {
            magicData.setMana(magicData.getMana() - event.getManaCost());
        }
        boolean wasRecast = magicData.getPlayerRecasts().hasRecastForSpell(spell.getSpellId());
        spell.onCast(player.m_9236_(), spellLevel, player, castSource, magicData);
        if (wasRecast) {
            magicData.getPlayerRecasts().decrementRecastCount(spell.getSpellId());
        }
        if (!magicData.getPlayerRecasts().hasRecastForSpell(spell.getSpellId())) {
            MagicHelper.MAGIC_MANAGER.addCooldown(player, spell, castSource);
        }
        endCast(player, spell, magicData, false);
    }

    private static void endCast(LivingEntity entity, AbstractSpell spell, MagicData magicData, boolean cancelled) {
        spell.onServerCastComplete(entity.m_9236_(), magicData.getCastingSpellLevel(), entity, magicData, cancelled);
        magicData.resetCastingState();
    }

    /** Stops the player's running cast without casting it. */
    public static void cancelCast(ServerPlayer player) {
        MagicData magicData = MagicData.getPlayerMagicData(player);
        if (magicData.isCasting()) {
            endCast(player, SpellRegistry.getSpell(magicData.getCastingSpellId()), magicData, true);
        }
    }

    /** Puts the spell on cooldown for a spell book, sword or command cast, after SpellCooldownAddedEvent.Pre. */
    public void addCooldown(ServerPlayer player, AbstractSpell spell, CastSource castSource) {
        if (castSource != CastSource.SPELLBOOK && castSource != CastSource.SWORD && castSource != CastSource.COMMAND) {
            return;
        }
        double reduction = MagicData.attribute(player, AttributeRegistry.COOLDOWN_REDUCTION.get(), 1);
        int ticks = (int) Math.round(spell.getSpellCooldown() * (2 - Utils.softCapFormula(reduction)));
        SpellCooldownAddedEvent.Pre event = new SpellCooldownAddedEvent.Pre(player, spell, ticks, castSource);
        MinecraftForge.EVENT_BUS.post(event);
        MagicData.getPlayerMagicData(player).getPlayerCooldowns().addCooldown(spell, event.getEffectiveCooldown());
    }

    private static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || entity instanceof NeutralWizard) {
            return;
        }
        if (entity instanceof Player player) {
            // A new spell book (or other preset container) a player carries gets its spell container.
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                if (player.m_150109_().m_8020_(i).m_41720_() instanceof io.redspace.ironsspellbooks.api.spells.IPresetSpellContainer preset) {
                    preset.initializeSpellContainer(player.m_150109_().m_8020_(i));
                }
            }
        }
        MagicData magicData = MagicData.getExisting(entity);
        if (magicData == null) {
            return;
        }
        magicData.tick(entity);
        if (magicData.isCasting() && entity instanceof ServerPlayer player) {
            magicData.handleCastDuration();
            if (magicData.getCastDurationRemaining() <= 0) {
                finishCast(player, SpellRegistry.getSpell(magicData.getCastingSpellId()), magicData);
            }
        }
    }

    private static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MagicData magicData = MagicData.getExisting(player);
            if (magicData != null && magicData.isCasting()
                    && SpellRegistry.getSpell(magicData.getCastingSpellId()).canBeInterrupted(player)) {
                cancelCast(player);
            }
        }
    }
}
