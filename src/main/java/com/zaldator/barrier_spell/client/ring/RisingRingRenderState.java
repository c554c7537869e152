/*
 * Keeps the client-side state for one entity's rising spell ring and hands a GeckoLib renderer its
 * clock, ring angles, tints and rune-particle counts. update stores the entity, partial tick and
 * settings that the getters read. It then advances the mana-scaled rune rotation, reads the
 * entity's MagicData and calls beginCast when it sees a new cast. beginCast picks the silver
 * and/or gold ring by spell rarity, takes the school tint, starts the spin states and fixes the
 * particle budget. Every derived value is measured by time() against castStartTick. Mana ratios
 * arrive through a static map shared by every instance.
 */
package com.zaldator.barrier_spell.client.ring;

import com.zaldator.barrier_spell.config.RisingRingRenderConfig;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class RisingRingRenderState implements GeoAnimatable {
	/**
	 * Last mana ratio per entity UUID, static so every instance sees values put by
	 * setSyncedManaRatio; readManaRatio keeps the previous ratio when an entity has no entry.
	 */
	private static final Map<UUID, Float> SYNCED_MANA_RATIOS = new HashMap<>();
	// RGB tint per spell school; schools not listed fall back to the school's targeting color
	private static final Map<ResourceLocation, Integer> SCHOOL_COLORS = Map.ofEntries(
			Map.entry(new ResourceLocation("irons_spellbooks", "fire"), 0xFFB701), Map.entry(new ResourceLocation("irons_spellbooks", "ice"), 0x50CBFF),
			Map.entry(new ResourceLocation("irons_spellbooks", "lightning"), 0xE9AEFC), Map.entry(new ResourceLocation("irons_spellbooks", "holy"), 0xFFE744),
			Map.entry(new ResourceLocation("irons_spellbooks", "blood"), 0xDD1111), Map.entry(new ResourceLocation("irons_spellbooks", "ender"), 0xC700EF),
			Map.entry(new ResourceLocation("irons_spellbooks", "evocation"), 0x3AFF33), Map.entry(new ResourceLocation("irons_spellbooks", "nature"), 0x80FF00),
			Map.entry(new ResourceLocation("irons_spellbooks", "eldritch"), 0x039B9B), Map.entry(new ResourceLocation("familiarslib", "sound"), 0x77FFD2),
			Map.entry(new ResourceLocation("traveloptics", "aqua"), 0x00A2FF), Map.entry(new ResourceLocation("gtbcs_geomancy_plus", "geo"), 0xA56042),
			Map.entry(new ResourceLocation("cataclysm_spellbooks", "abyssal"), 0x3C00FF), Map.entry(new ResourceLocation("cataclysm_spellbooks", "technomancy"), 0xA5907C),
			Map.entry(new ResourceLocation("wind_spellbooks", "wind"), 0xE5E5E5), Map.entry(new ResourceLocation("jujutsu_spelling", "jujutsu"), 0x2ADEBA),
			Map.entry(new ResourceLocation("esoteric_spell", "esoteric"), 0xFFFF00));
	/**
	 * Layer the renderer is currently drawing; this class only stores it through setPass and pass.
	 */
	public enum Pass { GOLD, SILVER, RUNE_ORIGINAL, RUNE_TINT, CORE, SIMPLE }
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * castStartTick and castEndTick start at Long.MIN_VALUE, so before any cast colorEnvelope sees
	 * an enormous age and returns 0, and the first idle update clears activeSpellId.
	 */
	private LivingEntity entity; private RisingRingRenderSettings.Settings settings; private Pass pass = Pass.GOLD; private String activeSpellId = ""; private long castStartTick = Long.MIN_VALUE;
	/**
	 * One spin per ring; coreSpin restarts on every cast, silverSpin and goldSpin only when the
	 * rarity selects them.
	 */
	private long castEndTick = Long.MIN_VALUE; private int spellCastTicks; private final SpinState coreSpin = new SpinState(); private final SpinState silverSpin = new SpinState(); private final SpinState goldSpin = new SpinState();
	/**
	 * wasCasting, observedSpellId and previousCastRemaining remember the last casting frame so
	 * update can tell a new cast from a continuing one; runeAngle is kept within -PI..PI.
	 */
	private boolean wasCasting; private String observedSpellId = ""; private int previousCastRemaining; private final Vector3f schoolColor = new Vector3f(1.0F, 1.0F, 1.0F); private float partialTick; private double runeAngle;
	/**
	 * previousRuneTick at Long.MIN_VALUE means rune rotation has no reference tick yet;
	 * particleTargetCount and emittedParticles budget the rune particles of the current cast.
	 */
	private long previousRuneTick = Long.MIN_VALUE; private float currentManaRatio = 1.0F; private int particleTargetCount; private int emittedParticles; private RisingRingRenderConfig.SimpleSettings simpleSettings; private float externalOpacityMultiplier = 1.0F;

	public void update(LivingEntity entity, float partialTick) { update(entity, partialTick, RisingRingRenderSettings.forEntity(entity)); }
	/**
	 * Rune rotation advances before the MagicData check, so it runs even with no magic data and no
	 * cast.
	 */
	public void update(LivingEntity entity, float partialTick, RisingRingRenderSettings.Settings settings) { this.entity = entity; this.partialTick = partialTick; this.settings = settings; updateRuneRotation(); MagicData magic = MagicData.getPlayerMagicData(entity); if (magic == null) return;
		// When idle, the edge memory resets so the next cast counts as new, while activeSpellId is
		// kept until time() reaches castEndTick.
		if (!magic.isCasting()) { wasCasting = false; previousCastRemaining = 0; if (time() >= castEndTick) activeSpellId = ""; return; }
		String spellId = magic.getCastingSpellId(); if (spellId == null || spellId.isEmpty()) return;
		// A cast counts as new when casting just started, the spell id changed, or the remaining
		// duration grew, e.g. 20 last frame and 40 now.
		boolean latchedEdge = !wasCasting || !spellId.equals(observedSpellId) || magic.getCastDurationRemaining() > previousCastRemaining;
		// Memory is refreshed on every casting frame, edge or not, so a steady countdown 40, 39,
		// 38 never calls beginCast twice.
		wasCasting = true; observedSpellId = spellId; previousCastRemaining = magic.getCastDurationRemaining();
		if (!latchedEdge) return; beginCast(entity, spellId, magic.getCastingSpellLevel()); }
	/**
	 * Stores only the inputs; unlike update it neither reads MagicData nor turns the rune ring.
	 */
	public void updateSimple(LivingEntity entity, float partialTick, RisingRingRenderConfig.SimpleSettings simpleSettings, RisingRingRenderSettings.Settings settings) {
		this.entity = entity;
		this.partialTick = partialTick;
		this.simpleSettings = simpleSettings;
		this.settings = settings;
	}

	/**
	 * Settings fall back to the entity's own when beginCast runs before any update.
	 */
	public void beginCast(LivingEntity entity, String spellId, int spellLevel) { this.entity = entity; if (settings == null) settings = RisingRingRenderSettings.forEntity(entity);
		// Unknown or none spells are ignored, as is a repeat of the active spell in the tick it
		// started, so two calls in one tick start the spins once.
		AbstractSpell spell = SpellRegistry.getSpell(spellId); if (spell == null || spell == SpellRegistry.none() || (spellId.equals(activeSpellId) && castStartTick == entity.f_19797_)) return;
		// Level is floored at 1. COMMON and UNCOMMON use only the silver ring, RARE and EPIC only
		// the gold ring, and any other rarity turns on both.
		spellLevel = Math.max(1, spellLevel); SpellRarity rarity = spell.getRarity(spellLevel); boolean silver = rarity == SpellRarity.COMMON || rarity == SpellRarity.UNCOMMON; boolean gold = rarity == SpellRarity.RARE || rarity == SpellRarity.EPIC; if (!silver && !gold) { silver = gold = true; }
		Vector3f spellColor = getSchoolColor(spell);
		schoolColor.set(spellColor.x(), spellColor.y(), spellColor.z());
		// Cast time is clamped at 0 and feeds the spin return time, the particle duration and the
		// chant-covering color hold.
		activeSpellId = spellId; castStartTick = entity.f_19797_; spellCastTicks = Math.max(0, spell.getCastTime(spellLevel)); double now = time();
		coreSpin.begin(now, settings.coreCast(), settings.core().direction(), spellCastTicks);
		// A ring not chosen keeps its previous SpinState, which may still be easing from an
		// earlier cast.
		if (silver) silverSpin.begin(now, settings.silverCast(), settings.silver().direction(), spellCastTicks); if (gold) goldSpin.begin(now, settings.goldCast(), settings.gold().direction(), spellCastTicks);
		int particleMinimum = Math.max(0, settings.runeParticleMinimumCount());
		// Maximum is raised to the minimum so the count range is never negative.
		int particleMaximum = Math.max(particleMinimum, settings.runeParticleMaximumCount());
		// longer chants and costlier spells push the particle count toward the maximum
		double chantSaturation = 1.0 - Math.exp(-spellCastTicks / 60.0);
		// Each saturation tends to 1: 60 cast ticks give 1 - e^-1, about 0.63, and 200 mana
		// likewise about 0.63; their average is clamped to 0..1.
		double manaSaturation = 1.0 - Math.exp(-Math.max(0, spell.getManaCost(spellLevel)) / 200.0);
		double intensity = Math.max(0.0, Math.min(1.0, (chantSaturation + manaSaturation) * 0.5));
		// Example: minimum 4, maximum 20, intensity 0.63 gives 4 + round(16 * 0.63) = 4 + 10 = 14
		// particles.
		particleTargetCount = particleMinimum + (int) Math.round((particleMaximum - particleMinimum) * intensity);
		emittedParticles = 0;
		// The cast ends when the latest spin finishes its stop, rounded up to a whole tick; the
		// max also counts rings this cast did not restart.
		castEndTick = (long) Math.ceil(Math.max(coreSpin.endTick(), Math.max(silverSpin.endTick(), goldSpin.endTick()))); }

	private static Vector3f getSchoolColor(AbstractSpell spell) {
		Integer projectileColor = SCHOOL_COLORS.get(spell.getSchoolType().getId());
		// Schools missing from SCHOOL_COLORS use their own targeting color.
		if (projectileColor == null) return spell.getSchoolType().getTargetingColor();
		// Unpacks 0xRRGGBB into 0..1 channels; e.g. 0xDD1111 becomes about (0.867, 0.067, 0.067).
		return new Vector3f(((projectileColor >> 16) & 0xFF) / 255.0F, ((projectileColor >> 8) & 0xFF) / 255.0F, (projectileColor & 0xFF) / 255.0F);
	}

	/**
	 * time() is the clock behind every envelope and spin: f_19797_ plus partialTick, or 0 with no
	 * entity. The opacity multiplier is clamped to 0..1.
	 */
	public double time() { return entity == null ? 0.0 : entity.f_19797_ + partialTick; } public LivingEntity entity() { return entity; } public RisingRingRenderSettings.Settings settings() { return settings; } public RisingRingRenderConfig.SimpleSettings simpleSettings() { return simpleSettings; } public float externalOpacityMultiplier() { return externalOpacityMultiplier; } public void setExternalOpacityMultiplier(float externalOpacityMultiplier) { this.externalOpacityMultiplier = Math.max(0f, Math.min(1f, externalOpacityMultiplier)); }
	/**
	 * Cast angles are sampled from the spin states at time(), so they move smoothly between ticks.
	 */
	public Pass pass() { return pass; } public void setPass(Pass pass) { this.pass = pass; } public float coreCastAngle() { return (float) coreSpin.angle(time()); } public float silverCastAngle() { return (float) silverSpin.angle(time()); } public float goldCastAngle() { return (float) goldSpin.angle(time()); }
	/**
	 * Blends white toward the school color: mix 0 gives (1,1,1), mix 1 the school color, 0.5 their
	 * average. Without settings colorEnvelope returns 0, so the core stays white.
	 */
	public Vector3f currentCoreColor() { float mix = colorEnvelope(settings == null ? 1 : settings.colorFadeInTicks(), settings == null ? 1 : settings.colorHoldTicks(), settings == null ? 1 : settings.colorFadeOutTicks(), false); return new Vector3f(1f + (schoolColor.x() - 1f) * mix, 1f + (schoolColor.y() - 1f) * mix, 1f + (schoolColor.z() - 1f) * mix); }
	public Vector3f currentRuneTintColor() { return new Vector3f(schoolColor); }
	/**
	 * Zero unless school-colored runes are enabled; otherwise the rune envelope without chant
	 * extension.
	 */
	public float runeTintAmount() { return settings != null && settings.runeSchoolColorEnabled() ? runeColorEnvelope(false) : 0f; }
	/**
	 * Particles run while enabled, below the budget, and while the chant-covering rune envelope is
	 * above 0.
	 */
	public boolean isParticleActive() { return settings != null && settings.runeParticlesEnabled() && emittedParticles < particleTargetCount && runeColorEnvelope(true) > 0f; }
	public int takeParticlesForCurrentTick() {
		if (!isParticleActive()) return 0;
		int duration = particleDurationTicks();
		// The +1 lets the first tick of a cast already emit its share.
		double elapsed = Math.max(0.0, time() - castStartTick + 1.0);
		// Particles are spread linearly over particleDurationTicks; e.g. target 14, duration 80,
		// elapsed 41 gives floor(14 * 41 / 80) = 7, and with 5 emitted this call returns 2. The
		// total never exceeds the target.
		int expected = Math.min(particleTargetCount, (int) Math.floor(particleTargetCount * Math.min(1.0, elapsed / duration)));
		int toEmit = Math.max(0, expected - emittedParticles);
		emittedParticles += toEmit;
		return toEmit;
	}
	public Vector3f currentParticleColor() {
		// Particles blend from a light grey (0.898 per channel) toward the school color by the
		// chant-covering envelope.
		float base = 0.8980392F; float mix = runeColorEnvelope(true);
		return new Vector3f(base + (schoolColor.x() - base) * mix, base + (schoolColor.y() - base) * mix, base + (schoolColor.z() - base) * mix);
	}
	public float particleAlpha() { return runeColorEnvelope(true); }
	/**
	 * coverChant stretches the hold so it lasts through the cast time.
	 */
	private float runeColorEnvelope(boolean coverChant) { if (settings == null) return 0f; return colorEnvelope(settings.runeColorFadeInTicks(), settings.runeColorHoldTicks(), settings.runeColorFadeOutTicks(), coverChant); }
	/**
	 * Spread over the longer of the configured rune envelope and cast time plus fade-out, at least
	 * 1 tick so the division in takeParticlesForCurrentTick never divides by zero.
	 */
	private int particleDurationTicks() { if (settings == null) return 1; int configured = settings.runeColorFadeInTicks() + settings.runeColorHoldTicks() + settings.runeColorFadeOutTicks(); return Math.max(1, Math.max(configured, spellCastTicks + settings.runeColorFadeOutTicks())); }
	/**
	 * Piecewise-linear envelope from castStartTick: up over fadeIn, 1 during hold, down over
	 * fadeOut, each at least 1 tick. tailLocked lengthens the hold to cover the cast; e.g. fadeIn
	 * 10, hold 5, fadeOut 20, cast 60 gives hold 50, so age 30 returns 1 and age 70 returns 1 -
	 * 10/20 = 0.5.
	 */
	private float colorEnvelope(int fadeIn, int hold, int fadeOut, boolean tailLocked) { if (settings == null || time() < castStartTick) return 0f; double age = time() - castStartTick; double in = Math.max(1, fadeIn); double stable = Math.max(1, hold); if (tailLocked) stable = Math.max(stable, Math.max(0.0, spellCastTicks - in)); double out = Math.max(1, fadeOut);
		if (age < in) return (float) (age / in); if (age < in + stable) return 1f; if (age < in + stable + out) return (float) (1.0 - (age - in - stable) / out); return 0f; }
	public float manaRatio() { return currentManaRatio; }

	/**
	 * Clamped to 0..1 before storing; a later value for the same UUID replaces the earlier one.
	 */
	public static void setSyncedManaRatio(UUID entityId, float ratio) { SYNCED_MANA_RATIOS.put(entityId, Math.max(0f, Math.min(1f, ratio))); }
	/**
	 * Adds the partialTick share of one tick's step to the stored angle without saving it; when
	 * m_91104_ is true the stored angle is returned as is. Speed scales with missing mana: ratio 1
	 * gives 1x, ratio 0 gives zeroManaSpeedMultiplier, and multiplier 3 at ratio 0.5 gives 2x.
	 */
	public double runeAngle() { if (settings == null || Minecraft.m_91087_().m_91104_()) return runeAngle; double emptySpeed = Math.max(0.0, settings.zeroManaSpeedMultiplier()); double manaSpeed = 1.0 + (1.0 - currentManaRatio) * (emptySpeed - 1.0); double target = runeAngle + partialTick * settings.rune().speed() * 0.1 * settings.rune().direction() * manaSpeed; return normalizeAngle(target); }
	private void updateRuneRotation() { currentManaRatio = readManaRatio();
		// A first call or a tick counter that went backwards only resets the reference tick,
		// adding no rotation.
		long tick = entity.f_19797_; if (previousRuneTick == Long.MIN_VALUE || tick < previousRuneTick) { previousRuneTick = tick; return; }
		// Gaps over 2 ticks add no rotation, so the ring does not leap after missed updates;
		// otherwise the angle advances speed * 0.1 per tick in the configured direction, scaled by
		// mana.
		long delta = tick - previousRuneTick; previousRuneTick = tick; if (delta <= 0L || delta > 2L) return; double emptySpeed = Math.max(0.0, settings.zeroManaSpeedMultiplier()); double manaSpeed = 1.0 + (1.0 - currentManaRatio) * (emptySpeed - 1.0); runeAngle += delta * settings.rune().speed() * 0.1 * settings.rune().direction() * manaSpeed; runeAngle = normalizeAngle(runeAngle); }
	/**
	 * m_20148_ keys the synced map; with no entry, entity or settings, the previous ratio stays.
	 */
	private float readManaRatio() { if (entity == null || settings == null) return currentManaRatio; return SYNCED_MANA_RATIOS.getOrDefault(entity.m_20148_(), currentManaRatio); }

	// next multiple of PI in the direction of rotation, so the ring stops in a symmetric pose
	private static double nextSymmetricStop(double angle, double speed) { double k = Math.PI; double units = angle / k; double target = speed > 0 ? Math.ceil(units - 1.0e-6) * k : Math.floor(units + 1.0e-6) * k; return Math.abs(target - angle) < 1.0e-5 ? angle : target; }
	/**
	 * 2 * distance / |speed| starts the ease-out at the spin's own speed, since 1 - (1 - p)^2 has
	 * initial slope 2. E.g. distance PI/2 at speed 0.2 takes about 15.7 ticks; a stop already
	 * reached lasts 1 tick.
	 */
	private static double stoppingDuration(double angle, double target, double speed) { double distance = Math.abs(target - angle); return distance < 1.0e-5 ? 1.0 : Math.max(1.0, 2.0 * distance / Math.abs(speed)); }

	/**
	 * Drives one ring through spin from startTick with an optional quadratic ramp-up, an eased
	 * stop from returnStartTick, and rest at 0 or PI after endTick.
	 */
	private static final class SpinState {
		private double startTick = Double.NEGATIVE_INFINITY; private double startAngle; private double returnStartTick = Double.NEGATIVE_INFINITY; private double endTick = Double.NEGATIVE_INFINITY; private double speed; private double accelerationTicks; private boolean accelerating;
		private double stopStartAngle; private double stopTargetAngle; private double stopDuration = 1.0;
		/**
		 * A cast landing while the ring is active continues from its current angle without
		 * re-accelerating and never brings the return forward; from rest it accelerates over at
		 * least 1 tick. The spin lasts at least acceleration plus rotation ticks, and at least the
		 * cast time.
		 */
		private void begin(double now, RisingRingRenderSettings.CastSettings cast, double direction, int spellCastTicks) { boolean wasActive = isActive(now); double currentAngle = angle(now); double previousReturn = returnStartTick; startTick = now; startAngle = currentAngle; speed = cast.speed() * direction; accelerating = !wasActive; accelerationTicks = accelerating ? Math.max(1.0, cast.accelerationTicks()) : 0.0; double requestedReturn = now + Math.max(accelerationTicks + cast.rotationTicks(), spellCastTicks); returnStartTick = wasActive ? Math.max(previousReturn, requestedReturn) : requestedReturn; configureStop(); }
		/**
		 * The stop begins where the moving curve stands at returnStartTick; with near-zero speed
		 * the ring settles on 0 or PI in 1 tick.
		 */
		private void configureStop() { double returnAge = Math.max(0.0, returnStartTick - startTick); stopStartAngle = movingAngle(returnAge); if (Math.abs(speed) < 1.0e-6) { stopTargetAngle = canonicalStop(stopStartAngle); stopDuration = 1.0; } else { stopTargetAngle = RisingRingRenderState.nextSymmetricStop(stopStartAngle, speed); stopDuration = RisingRingRenderState.stoppingDuration(stopStartAngle, stopTargetAngle, speed); } endTick = returnStartTick + stopDuration; }
		/**
		 * Before start and after end the angle is folded to 0 or PI; in between it eases from
		 * stopStartAngle to stopTargetAngle.
		 */
		private double angle(double now) { if (now < startTick) return canonicalStop(startAngle); if (now <= returnStartTick) return movingAngle(now - startTick); if (now < endTick) { double progress = Math.min(1.0, (now - returnStartTick) / stopDuration); double eased = 1.0 - (1.0 - progress) * (1.0 - progress); return stopStartAngle + (stopTargetAngle - stopStartAngle) * eased; } return canonicalStop(stopTargetAngle); }
		/**
		 * The ramp raises speed linearly from 0, so the angle grows with progress squared and
		 * reaches speed * T / 2 at the ramp's end, matching the constant branch. E.g. T 10, speed
		 * 0.2: age 5 gives 0.25, age 10 gives 1.0, age 15 gives 2.0.
		 */
		private double movingAngle(double age) { if (!accelerating || accelerationTicks <= 0.0) return startAngle + speed * age; if (age <= accelerationTicks) { double progress = age / accelerationTicks; return startAngle + speed * accelerationTicks * 0.5 * progress * progress; } return startAngle + speed * accelerationTicks * 0.5 + speed * (age - accelerationTicks); }
		private boolean isActive(double now) { return now >= startTick && now < endTick; }
		/**
		 * Rounds to the nearest multiple of PI and keeps its parity: even gives 0, odd gives PI;
		 * e.g. 5.0 is about 1.59 PI, rounds to 2 and gives 0.
		 */
		private double endTick() { return endTick; } private static double canonicalStop(double angle) { double units = Math.rint(angle / Math.PI); return Math.floorMod((long) units, 2L) == 0L ? 0.0 : Math.PI; }
	}

	/**
	 * Wraps into -PI..PI; e.g. 7.0 becomes about 0.717, and -4.0 becomes about 2.283.
	 */
	private static double normalizeAngle(double angle) { double result = angle % (Math.PI * 2); if (result > Math.PI) result -= Math.PI * 2; if (result < -Math.PI) result += Math.PI * 2; return result; }
	/**
	 * No controllers are registered; the instance only supplies a cache and a clock to GeckoLib.
	 */
	@Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }
	@Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
	/**
	 * GeckoLib's animation tick follows time(), the same clock the rings use.
	 */
	@Override public double getTick(Object object) { return time(); }
}
