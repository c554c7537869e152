/*
 * Casts each attack spell at a zombie and reads the results from /status and /render: health,
 * effects, attributes and the spell's own entities with their synced data. Two helpers cut the
 * repetition: status picks the output after the nth /status, and has asserts that each listed part
 * is present. Scripts add /tick waits long enough for casts, volleys or cooldowns before they read
 * the state.
 */
package com.zaldator.barrier_spell.spells.attack;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import org.junit.jupiter.api.Test;

/** The attack spells cast from the start at a zombie 4 blocks ahead (the player looks along +z). */
class AttackSpellsTest {
    /**
     * The zombie appears at z 4.50, in the path of a caster who looks along +z.
     */
    private static final String ZOMBIE = "/summon minecraft:zombie ~ ~ ~4";

    /**
     * Counts /status commands from 0, so n = 1 is the second status in the script.
     */
    private static String status(String out, int n) {
        return Console.after(out, "/status", n);
    }

    /**
     * Checks every part in turn; the failure message names the part that is missing and prints the
     * whole text.
     */
    private static void has(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), "expected '" + part + "' in:\n" + text);
        }
    }

    @Test
    void impactMagicSpawnsItsRingAndHitsAndPushesTheZombie() {
        String out = Console.run(ZOMBIE, "/cast esoteric_spell:impact_magic 3", "/tick 1", "/status");
        // The zombie is pushed from z 4.50 to 5.90 and loses 7, while the ring stays at the
        // caster's feet with 7.0 first in its data.
        has(status(out, 0), "minecraft:zombie at 0.50 64.00 5.90 health 13.0/20.0", "esoteric_spell:impact_ring at 0.50 64.00 0.50\n  data [7.0,");
    }

    @Test
    void blastMagicLocksTheZombieAndBlastsItAfterItsCastTime() {
        String out = Console.run(ZOMBIE, "/cast esoteric_spell:blast_magic 3", "/tick 1", "/status", "/tick 40", "/status");
        // The lock-on message is printed as soon as the cast begins.
        has(Console.after(out, "/cast esoteric_spell:blast_magic 3"), "Zombie 被 Blast Magic 选定");
        // One tick in, 39 remains, so the blast takes 40 ticks to cast and the target area marks
        // the zombie's spot.
        has(status(out, 0), "casting esoteric_spell:blast_magic 39", "irons_spellbooks:target_area at 0.50 64.00 4.50");
        // Forty ticks later the blast lands: 20 - 12 = 8.
        has(status(out, 1), "health 8.0/20.0");
    }

    @Test
    void cannonMagicOpensAChargeWindowThenFiresTheChargedBeamAndCoolsDown() {
        // The zombie sits at ~6, and the impact cast and 100 ticks fall while the first cannon
        // window is open.
        String out = Console.run("/curios equip esoteric_spell:rising_inolia_ring", "/summon minecraft:zombie ~ ~ ~6",
                "/cast esoteric_spell:cannon_magic 3", "/tick 21", "/status",
                "/cast esoteric_spell:impact_magic 3", "/tick 100", "/render",
                "/cast esoteric_spell:cannon_magic 3", "/tick 21", "/status", "/cast esoteric_spell:cannon_magic 3");
        // Twenty-one ticks after the first cast, the charge window is marked by the cannon_magic
        // effect, with 220 mana left.
        has(status(out, 0), "effect esoteric_spell:cannon_magic amplifier 2", "mana 220.0");
        // The render shows the charge bar overlay and its percentage text while the window is
        // open.
        has(Console.after(out, "/render"), "overlay esoteric_spell:cannon_magic_bar:", "text \"12%\"");
        String fired = status(out, 1);
        // Firing takes mana down to 35.36 and the zombie to 7.3622956, and the beam entity appears
        // at the caster's x and z.
        has(fired, "mana 35.36", "health 7.3622956/20.0", "esoteric_spell:cannon_magic at 0.50 64.78 0.50");
        // The window effect is gone once the beam fires.
        assertFalse(fired.contains("effect esoteric_spell:cannon_magic"), fired);
        // A third cast right after firing is blocked by the cooldown.
        has(Console.after(out, "/cast esoteric_spell:cannon_magic 3", 2), "Cannon Magic is on cooldown");
    }

    @Test
    void laserMagicRecastsEachHitUntilTheRecastsRunOut() {
        String laser = "/cast esoteric_spell:laser_magic 1";
        // Seven casts in all: two with a status after each, then five more with no wait.
        String out = Console.run(ZOMBIE, laser, "/tick 1", "/status", laser, "/tick 1", "/status", laser, laser, laser, laser, laser);
        // The first cast takes 7 from the zombie and leaves a laser entity whose data reads 60.0.
        has(status(out, 0), "health 13.0/20.0", "esoteric_spell:laser_magic at 0.50 64.78 0.50\n  data [60.0]");
        // The second cast takes another 7: 13 - 7 = 6.
        has(status(out, 1), "health 6.0/20.0");
        // Index 5, the sixth cast, still goes out.
        assertFalse(Console.after(out, laser, 5).contains("cooldown"), out);
        // The seventh cast meets the cooldown, so the recasts run out after six.
        has(Console.after(out, laser, 6), "Laser Magic is on cooldown");
    }

    @Test
    void stormMagicPullsAndDamagesWhatStandsInIt() {
        String out = Console.run(ZOMBIE, "/summon minecraft:zombie ~2 ~ ~4", "/cast esoteric_spell:storm_magic 3",
                "/tick 41", "/status", "/tick 20", "/status");
        // The storm settles on the first zombie's spot, and the second zombie at x 2.50 is still
        // unhurt.
        has(status(out, 0), "esoteric_spell:storm_aoe at 0.50 64.00 4.50\n  data [3.0, 319, 4.0, 0.111999996,",
                "entity 4 minecraft:zombie at 2.50 64.00 4.50 health 20.0/20.0");
        // Twenty ticks later both have lost 4, and the second has been drawn from x 2.50 to 0.62.
        has(status(out, 1), "entity 3 minecraft:zombie at 0.50 64.00 4.50 health 16.0/20.0",
                "entity 4 minecraft:zombie at 0.62 64.00 4.50 health 16.0/20.0");
    }

    @Test
    void crashMagicDropsMeteorsThatLandOnTheZombie() {
        String out = Console.run(ZOMBIE, "/cast esoteric_spell:crash_magic 3", "/tick 61", "/status", "/tick 20", "/status",
                "/tick 60", "/status");
        // At 61 ticks the meteor hangs 13 blocks up over the zombie, which is still whole.
        has(status(out, 0), "esoteric_spell:familia_meteor at 0.50 77.06 4.50\n  data [5.0, 12.0, 0,", "health 20.0/20.0");
        // The landing costs 12, 20 - 12 = 8, and leaves rend at amplifier 5.
        has(status(out, 1), "health 8.0/20.0", "effect irons_spellbooks:rend amplifier 5");
        // Sixty more ticks and the zombie is dead.
        assertFalse(status(out, 2).contains("minecraft:zombie"), out);
        // Level 4's eighth meteor waits 77 ticks before it falls and still lands on a zombie there.
        String late = Console.run(ZOMBIE, "/cast esoteric_spell:crash_magic 4", "/tick 142",
                "/summon minecraft:zombie 2 64 6", "/tick 10", "/status");
        // A zombie placed at 2 64 6 after 142 ticks still takes 14, 20 - 6.
        has(status(late, 0), "minecraft:zombie at 2.00 64.00 6.00 health 6.0/20.0");
    }

    @Test
    void finaleMagicCallsThreeDelayedBeamsOnTheZombie() {
        String out = Console.run(ZOMBIE, "/cast esoteric_spell:finale_magic 3", "/tick 121", "/status", "/tick 10", "/status");
        // At 121 ticks the three data lines are present while the zombie is unhurt, and 10 ticks
        // later it is dead.
        has(status(out, 0), "health 20.0/20.0", "data [2.5, 35.0, 7,", "data [5.0, 17.5, 13,", "data [10.0, 8.75, 19,");
        assertFalse(status(out, 1).contains("minecraft:zombie"), out);
    }

    @Test
    void elementSlashFliesIntoTheZombie() {
        String out = Console.run(ZOMBIE, "/cast esoteric_spell:element_slash 3", "/tick 1", "/status");
        // The slash takes 20 - 14.549999, about 5.45, from the zombie and is read in flight at y
        // 65.53.
        has(status(out, 0), "health 14.549999/20.0", "esoteric_spell:element_slash at 0.50 65.53 1.75");
    }

    @Test
    void echantedBurstHitsTheLockedZombieAndUnionSwordSpendsItsEnhancement() {
        String union = "/cast esoteric_spell:union_sword 3";
        String out = Console.run("/summon minecraft:zombie ~ ~ ~3", union, "/cast esoteric_spell:echanted_burst 3", "/tick 41",
                "/status", "/summon minecraft:zombie ~ ~ ~3", union, "/tick 1", "/status", "/tick 40", "/status");
        // The first union_sword fails, as no enhancement has been granted yet.
        has(Console.after(out, union, 0), "Needs magic blade enhancement.");
        // echanted_burst grants the enhancement with 798 ticks left at the first status and takes
        // the zombie to 3.
        has(status(out, 0), "effect esoteric_spell:magic_blade_enhancement amplifier 2 duration 798", "health 3.0/20.0");
        // A tick after the second union_sword, 197 ticks remain: 798 - 1 - 197 = 600 ticks spent
        // by the sword.
        has(status(out, 1), "magic_blade_enhancement amplifier 2 duration 197", "esoteric_spell:union_sword at", "esoteric_spell:reunion_sword at");
        // Entity 4 is the second zombie; 40 ticks later it is gone.
        assertFalse(status(out, 2).contains("entity 4 minecraft:zombie"), out);
    }

    @Test
    void esotericMissileGrantsItsTechniqueAndHitsTheZombie() {
        String out = Console.run(ZOMBIE, "/cast esoteric_spell:esoteric_missile 3", "/tick 1", "/status", "/tick 40", "/status");
        // The missile grants the technique effect at amplifier 2, and cast_time_reduction reads
        // 2.2 while it lasts.
        has(status(out, 0), "effect esoteric_spell:esoteric_technique amplifier 2", "attribute irons_spellbooks:cast_time_reduction 2.2",
                "esoteric_spell:esoteric_missile at");
        // The missile's hit takes 4 within the 40 ticks: 20 - 4 = 16.
        has(status(out, 1), "health 16.0/20.0");
    }

    @Test
    void magicBladeEnchantSlashHitsOnlyWhatIsInFront() {
        String out = Console.run("/summon minecraft:zombie ~ ~ ~3", "/summon minecraft:zombie ~ ~ ~-3",
                "/cast esoteric_spell:magic_blade_enchant_slash 3", "/tick 11", "/status");
        // The front zombie loses 20 - 12.400001, about 7.6, while the one behind stays whole.
        has(status(out, 0), "entity 3 minecraft:zombie at 0.50 64.00 3.50 health 12.400001/20.0",
                "entity 4 minecraft:zombie at 0.50 64.00 -2.50 health 20.0/20.0", "esoteric_spell:magic_blade_slash at");
    }

    @Test
    void esotericShackleChainsPinTheZombieLetTheCastersArrowsThroughAndASneakCastClearsThem() {
        String shackle = "/cast esoteric_spell:esoteric_shackle 6";
        // The auto_arrow circle is cast first, and the shackle is cast at level 6 so its arrows
        // fly while the chains hold.
        String out = Console.run("/curios equip esoteric_spell:rising_inolia_ring", ZOMBIE, "/summon minecraft:zombie ~ ~ ~-6",
                "/cast esoteric_spell:auto_arrow_magic 1", "/tick 41", shackle, "/tick 21", "/cast esoteric_spell:impact_magic 3", "/tick 3",
                "/execute as 3 run tp 10 64 10", "/execute as 4 run tp -10 64 -10", "/status", "/tick 810", "/sneak on", shackle, "/tick 21", "/status", shackle);
        String pinned = status(out, 0);
        // /tp moves the command's source: the chains refuse the pinned zombie's teleport, the free one moves.
        has(pinned, "Player (id 1) in minecraft:overworld at 0.50 64.00 0.50", "entity 3 minecraft:zombie at 0.50 64.00 4.50",
                "entity 4 minecraft:zombie at -10.00 64.00 -10.00", "esoteric_spell:esoteric_shackle_circle at");
        // Splitting on the chain name gives one more piece than there are chains, so seven pieces
        // means six chains.
        assertTrue(pinned.split("esoteric_spell:esoteric_shackle at").length == 7, pinned);
        // The caster's arrows pass its chains and kill the pinned zombie (the impact alone leaves it at 11.1).
        assertFalse(status(out, 1).contains("entity 3 ") || status(out, 1).contains("esoteric_spell:esoteric_shackle"), out);
        // Index 2 is the third shackle cast, straight after the sneak cast, which puts it on
        // cooldown.
        has(Console.after(out, shackle, 2), "Esoteric Shackle is on cooldown");
    }

    @Test
    void esotericStepTeleportsTheCasterAlongItsLook() {
        String step = "/cast esoteric_spell:esoteric_step 3";
        String out = Console.run(step, "/tick 41", "/status", "/tp 0.5 64 0.5 90 0", "/tick 1000", step, "/tick 41", "/status");
        // Looking along +z, the step moves the caster 25 blocks, from z 0.50 to 25.50.
        has(status(out, 0), "at 0.50 64.00 25.50");
        // After /tp sets yaw 90 the caster faces -x, so the step goes from x 0.50 to -24.50.
        has(status(out, 1), "at -24.50 64.00 0.50");
    }

    @Test
    void autoArrowMagicCircleFiresAtTheLockedZombie() {
        String out = Console.run(ZOMBIE, "/cast esoteric_spell:auto_arrow_magic 3", "/tick 41", "/status", "/tick 60", "/status");
        // The circle floats above the caster at y 66.30 with 5 as the second value in its data.
        has(status(out, 0), "esoteric_spell:auto_arrow_magic_circle at 0.50 66.30 0.50\n  data [13434879, 5,");
        // Sixty ticks later the zombie has lost 9, and that value has dropped from 5 to 2.
        has(status(out, 1), "health 11.0/20.0", "data [13434879, 2,");
    }

    @Test
    void autoJavelinMagicCircleFiresRendingJavelins() {
        String out = Console.run(ZOMBIE, "/cast esoteric_spell:auto_javelin_magic 3", "/tick 41", "/status", "/tick 60", "/status");
        has(status(out, 0), "esoteric_spell:auto_javelin_magic_circle at 0.50 66.30 0.50\n  data [11691775, 5,");
        // The javelins take 6.5, 20 - 13.5, and leave rend at amplifier 2, with the value going
        // from 5 to 3.
        has(status(out, 1), "health 13.5/20.0", "effect irons_spellbooks:rend amplifier 2", "data [11691775, 3,");
    }

    @Test
    void autoLancesMagicCircleFiresSlowingLances() {
        String out = Console.run(ZOMBIE, "/cast esoteric_spell:auto_lances_magic 3", "/tick 41", "/status", "/tick 60", "/status");
        has(status(out, 0), "esoteric_spell:auto_lances_magic_circle at 0.50 66.30 0.50\n  data [6750207, 5,");
        // The lances take 11, 20 - 9, and leave slowed at amplifier 2, with the value going from 5
        // to 4.
        has(status(out, 1), "health 9.0/20.0", "effect irons_spellbooks:slowed amplifier 2", "data [6750207, 4,");
    }

    @Test
    void chronosShiftRecastsTheLastRecordedSpell() {
        String chronos = "/cast esoteric_spell:chronos_shift_magic 3";
        String out = Console.run(ZOMBIE, chronos, "/cast esoteric_spell:blast_magic 3", "/tick 41", "/status", chronos, "/tick 61", "/status");
        // The first chronos cast comes before any spell has been recorded and is refused.
        has(Console.after(out, chronos, 0), "No spell recorded yet.");
        // The blast cast between the two chronos casts takes the zombie to 8.
        has(status(out, 0), "health 8.0/20.0");
        // The second chronos recasts the blast, and a further 12 against the 8 left kills the
        // zombie.
        assertFalse(status(out, 1).contains("minecraft:zombie"), out);
    }
}
