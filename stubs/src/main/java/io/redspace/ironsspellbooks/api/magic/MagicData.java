package io.redspace.ironsspellbooks.api.magic;
// Stand-in for Iron's Spells 'n Spellbooks' MagicData: a living entity's mana, cooldowns, recasts, cast state and the
// additional cast data kept from pre-cast to cast. One per entity (a NeutralWizard keeps its own); ticked by MagicManager.

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.NeutralWizard;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public class MagicData {
    private static final Map<LivingEntity, MagicData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    private float mana;
    private final PlayerCooldowns playerCooldowns = new PlayerCooldowns();
    private final PlayerRecasts playerRecasts = new PlayerRecasts();
    private boolean isCasting;
    private String castingSpellId = "";
    private int castingSpellLevel;
    private int castDurationRemaining;
    private CastSource castSource = CastSource.NONE;
    private ICastData additionalCastData;

    public MagicData() {
    }

    /** The magic data of any living entity, made on first use with full mana. */
    public static MagicData getPlayerMagicData(LivingEntity entity) {
        if (entity instanceof NeutralWizard wizard) {
            return wizard.getMagicData();
        }
        synchronized (DATA) {
            MagicData data = DATA.get(entity);
            if (data == null) {
                data = new MagicData();
                data.mana = getMaxMana(entity);
                DATA.put(entity, data);
            }
            return data;
        }
    }

    /** The data already made for the entity, or null. */
    public static MagicData getExisting(LivingEntity entity) {
        return entity instanceof NeutralWizard wizard ? wizard.getMagicData() : DATA.get(entity);
    }

    public static float getMaxMana(LivingEntity entity) {
        return (float) attribute(entity, AttributeRegistry.MAX_MANA.get(), 100);
    }

    /** The entity's value of the attribute, or the fallback when it does not have it. */
    public static double attribute(LivingEntity entity, Attribute attribute, double fallback) {
        AttributeInstance instance = entity.m_21051_(attribute);
        return instance == null ? fallback : instance.m_22135_();
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        this.mana = Math.max(0, mana);
    }

    public void addMana(float mana) {
        setMana(this.mana + mana);
    }

    public PlayerCooldowns getPlayerCooldowns() {
        return playerCooldowns;
    }

    public PlayerRecasts getPlayerRecasts() {
        return playerRecasts;
    }

    public boolean isCasting() {
        return isCasting;
    }

    public String getCastingSpellId() {
        return castingSpellId;
    }

    public int getCastingSpellLevel() {
        return castingSpellLevel;
    }

    public int getCastDurationRemaining() {
        return castDurationRemaining;
    }

    public CastSource getCastSource() {
        return castSource;
    }

    public void initiateCast(AbstractSpell spell, int spellLevel, int castDuration, CastSource castSource) {
        this.isCasting = true;
        this.castingSpellId = spell.getSpellId();
        this.castingSpellLevel = spellLevel;
        this.castDurationRemaining = castDuration;
        this.castSource = castSource;
    }

    public void handleCastDuration() {
        castDurationRemaining = Math.max(0, castDurationRemaining - 1);
    }

    /** Ends the cast state and drops the additional cast data. */
    public void resetCastingState() {
        isCasting = false;
        castingSpellId = "";
        castingSpellLevel = 0;
        castDurationRemaining = 0;
        castSource = CastSource.NONE;
        resetAdditionalCastData();
    }

    public ICastData getAdditionalCastData() {
        return additionalCastData;
    }

    /** Replaces the cast data; the old one is reset first. */
    public void setAdditionalCastData(ICastData data) {
        if (additionalCastData != null && additionalCastData != data) {
            additionalCastData.reset();
        }
        additionalCastData = data;
    }

    public void resetAdditionalCastData() {
        if (additionalCastData != null) {
            additionalCastData.reset();
            additionalCastData = null;
        }
    }

    /** One tick: cooldowns and recasts count down; every second mana regains MANA_REGEN % of max mana, up to the max. */
    public void tick(LivingEntity entity) {
        playerCooldowns.tick(1);
        playerRecasts.tick(entity, this);
        if (entity.f_19797_ % 20 == 0) {
            float max = getMaxMana(entity);
            if (mana < max) {
                mana = Math.min(max, mana + max * 0.01F * (float) attribute(entity, AttributeRegistry.MANA_REGEN.get(), 1));
            }
        }
    }
}
