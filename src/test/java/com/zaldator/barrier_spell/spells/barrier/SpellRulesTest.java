/*
 * Checks the shared rules that barrier and aura casts go through. These cover mana cost and
 * refusal on a ring used as a spell book, device command cancelling, cannon charge fed by barrier
 * casts, the configured radius cap, counterspell handling and the zeroing ring's multiplied casts.
 * ring builds the ring sessions by putting the inscription steps in front of the test's own lines.
 * The config variants run through Console.runWithConfig with one setting line.
 */
package com.zaldator.barrier_spell.spells.barrier;

import static com.zaldator.barrier_spell.spells.barrier.BarrierSpellsTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules the barrier and aura spells rest on: mana, cannon charge, the radius cap, counterspell, the zeroing ring. */
class SpellRulesTest {
    /** A scroll (the creative tab's n-th item) inscribed into a ring kept in the hidden slot, so the spell wheel casts its
     * spell as a spell book: mana, cooldown. */
    private static String[] ring(int scroll, String... then) {
        // The steps take the scroll from the creative tab, use it, move and click through the menu
        // and close it. They then toggle the hidden ring and tick once before the test's lines
        // run.
        return BarrierSpellsTest.with(new String[] {"/give esoteric_spell:rising_inolia_ring", "/creative esoteric_spell:esoteric " + scroll,
                "/use", "/menu move 28", "/menu click 0", "/menu click -2", "/menu close", "/key toggle_hidden_ring", "/tick 1"}, then);
    }

    /** Qadal doubles a level 5 protection barrier's cost past the ring's 220 mana: meltdown, and 44 mana after the ring's refund. */
    private static final String[] DRAIN = {"/effect give @s esoteric_spell:qadal 30 0", "/cast esoteric_spell:protection_barrier 5", "/tick 80"};

    @Test
    void aBarrierCastCostsHalfAsMuchManaAgainAndIsRefusedWithoutIt() {
        String out = Console.run(ring(102, "/spellwheel 0", "/tick 54", "/status"));
        // 80 mana at level 1, times 1.5.
        assertTrue(Console.after(out, "/status").contains("mana 100.0\n"), out);
        // After DRAIN the ring holds 44, less than the 120 the cast needs, so the wheel cast is
        // refused and nothing is casting.
        String poor = Console.run(ring(102, BarrierSpellsTest.with(DRAIN, "/spellwheel 0", "/status")));
        assertTrue(Console.after(poor, "/spellwheel 0").contains("Not enough mana"), poor);
        assertFalse(Console.after(poor, "/status").contains("casting"), poor);
    }

    @Test
    void aSneakCastCancellingADeviceCommandIgnoresItsCooldownAndCostsNoMana() {
        // Scroll 338 is cast from the wheel after the devices are up, which puts missile_device on
        // the caster. After DRAIN the second wheel use hits the cooldown, and the third, made
        // while sneaking, cancels the command.
        String out = Console.run(ring(338, BarrierSpellsTest.with(new String[] {"/cast esoteric_spell:auto_device 3", "/tick 30",
                "/spellwheel 0", "/tick 25"}, BarrierSpellsTest.with(DRAIN, "/status", "/spellwheel 0", "/sneak on", "/spellwheel 0",
                "/tick 25", "/status"))));
        assertTrue(Console.after(out, "/status", 0).contains("mana 44.0\n") && out.contains("effect esoteric_spell:missile_device"), out);
        assertTrue(Console.after(out, "/spellwheel 0", 1).contains("Missile Device is on cooldown"), out);
        String cancelled = Console.after(out, "/status", 1);
        // Mana stays at 44 through the cancelling cast, and the missile_device effect is gone.
        assertTrue(cancelled.contains("mana 44.0\n") && !cancelled.contains("missile_device"), out);
    }

    @Test
    void eachBarrierCastFeedsAnOpenCannonCharge() {
        String out = Console.run("/cast esoteric_spell:cannon_magic 3", "/tick 21", "/cast esoteric_spell:aegis_barrier 3", "/tick 65",
                "/render");
        // Both runs spend 86 ticks after the cannon cast, so the 20-point gap from 4% to 24% comes
        // from the one barrier cast.
        assertTrue(Console.after(out, "/render").contains("text \"24%\""), out);
        String idle = Console.run("/cast esoteric_spell:cannon_magic 3", "/tick 86", "/render");
        assertTrue(Console.after(idle, "/render").contains("text \"4%\""), idle);
    }

    @Test
    void barrierRadiusIsCappedByTheConfig() throws Exception {
        // Guardian level 8 would reach 10 + 7 x 2 = 24 blocks.
        String out = Console.runWithConfig(List.of("barrierRadiusCap = 20.0"), "/cast esoteric_spell:guardian_barrier 8", "/tick 41",
                "/status");
        // The data list starts with the capped radius, 20.0 rather than 24.
        assertTrue(Console.after(out, "/status").contains("data [20.0, 2777252, "), out);
    }

    @Test
    void theOwnersCounterspellEndsItsBarrierAndAuraWhenTheConfigLetsItThrough() throws Exception {
        String[] lines = {"/cast esoteric_spell:aegis_barrier 3", "/tick 61", "/cast esoteric_spell:brave_aura 3", "/tick 101",
                "/summon minecraft:zombie ~ ~ ~3", "/cast irons_spellbooks:counterspell", "/tick 1", "/status"};
        // With the default config, the counterspell leaves both the barrier and the aura standing.
        String ignored = Console.after(Console.run(lines), "/status");
        assertTrue(ignored.contains("esoteric_spell:barrier") && ignored.contains("esoteric_spell:aura"), ignored);
        // The same script with the setting turned off ends both.
        String countered = Console.after(Console.runWithConfig(List.of("esotericSpellsIgnoreCounterspell = false"), lines), "/status");
        assertFalse(countered.contains("esoteric_spell:barrier") || countered.contains("esoteric_spell:aura"), countered);
    }

    @Test
    void anotherPlayersCounterspellShortensTheBarrierByAFifth() throws Exception {
        // The ally joins 3 blocks from the caster, inside the barrier. One more tick passes after
        // the cut, so 999 - 200 - 1 = 798.
        String out = Console.runWithConfig(List.of("esotericSpellsIgnoreCounterspell = false"), "/cast esoteric_spell:aegis_barrier 3",
                "/tick 61", "/join Ally 0.5 64 -3", "/execute as minecraft:player run cast irons_spellbooks:counterspell", "/tick 1", "/status");
        // 999 ticks were left; a fifth of the 1000-tick duration is cut.
        assertTrue(Console.after(out, "/status").contains("data [8.0, 8356853, 798, "), out);
    }

    @Test
    void withTheZeroingRingOneBarrierCastRaisesEveryBarrierAndOneAuraCastEveryAura() {
        String out = Console.run("/curios equip esoteric_spell:rising_zeroing_ring", "/cast esoteric_spell:aegis_barrier 3", "/tick 70",
                "/status", "/cast esoteric_spell:brave_aura 3", "/tick 110", "/status");
        // With the zeroing ring, one level 3 aegis cast yields 10 barriers, and one brave aura
        // cast yields 6 auras.
        assertEquals(10, count(Console.after(out, "/status", 0), "esoteric_spell:barrier"), out);
        assertEquals(6, count(Console.after(out, "/status", 1), "esoteric_spell:aura"), out);
        String plain = Console.run("/curios equip esoteric_spell:rising_inolia_ring", "/cast esoteric_spell:aegis_barrier 3", "/tick 70", "/status");
        // An inolia ring in the same slot gives the single barrier of a normal cast.
        assertEquals(1, count(Console.after(plain, "/status"), "esoteric_spell:barrier"), plain);
    }
}
