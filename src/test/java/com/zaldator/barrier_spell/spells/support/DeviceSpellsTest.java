/*
 * Drives device spells through Console. auto_device summons three devices around its owner, and
 * the other device spells act as commands for them, which are refused when no device exists.
 * withDevices places a zombie a set number of blocks along z, casts auto_device at level 3 and
 * waits 30 ticks before the test's own lines, so every command test starts with the devices ready.
 * The checks read mana, entity positions, zombie health and chat replies from the output.
 */
package com.zaldator.barrier_spell.spells.support;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import org.junit.jupiter.api.Test;

/** Device spells through the start: the devices around the owner, their command modes, and the refusal without them. */
class DeviceSpellsTest {
    /** A zombie the given blocks ahead, three devices, then the given lines. */
    private static String withDevices(int zombieAt, String... lines) {
        // Three slots hold the fixed setup, and the test's lines are copied in after it in order.
        String[] all = new String[lines.length + 3];
        all[0] = "/summon minecraft:zombie ~ ~ ~" + zombieAt;
        all[1] = "/cast esoteric_spell:auto_device 3";
        all[2] = "/tick 30";
        System.arraycopy(lines, 0, all, 3, lines.length);
        return Console.run(all);
    }

    @Test
    void autoDeviceSummonsDevicesThatOrbitTheOwner() {
        String out = Console.run("/cast esoteric_spell:auto_device 3", "/tick 30", "/status", "/tp 10.5 64 0.5", "/tick 20", "/status");
        String status = Console.after(out, "/status");
        // The owner's effect has 1429 ticks left. Each device's data carries its own index, 0 to
        // 2, then the level 3 and 1430.
        assertTrue(status.contains("effect esoteric_spell:auto_device amplifier 2 duration 1429"), out);
        for (int index = 0; index < 3; index++) {
            assertTrue(status.contains(", " + index + ", 3, 1430, 0,"), out);
        }
        // After the owner moves to 10.5 64 0.5, all three devices must be found near it: x from 10
        // to under 12, y from 65 to under 67, and z at -0.40.
        long near = Console.after(out, "/status", 1).lines()
                .filter(line -> line.matches("entity \\d+ esoteric_spell:auto_device at 1[01]\\.\\d+ 6[56]\\.\\d+ -0\\.40")).count();
        assertTrue(near == 3, out);
    }

    @Test
    void aSneakCastRecallsTheDevices() {
        String out = Console.run("/cast esoteric_spell:auto_device 3", "/tick 30", "/sneak on", "/cast esoteric_spell:auto_device 3",
                "/tick 30", "/status");
        // The second cast, made while sneaking, replies with the recall message; index 1 picks
        // that second occurrence of the cast line.
        assertTrue(Console.after(out, "/cast esoteric_spell:auto_device 3", 1).contains("Recalling auto devices."), out);
        assertFalse(Console.after(out, "/status").contains("auto_device"), out);
    }

    @Test
    void deviceSpellsAreRefusedWithoutADevice() {
        String[] spells = {"missile_device", "chase_device", "counter_device", "array_device", "vulcan_device", "suppress_device"};
        String[] lines = new String[spells.length];
        for (int i = 0; i < spells.length; i++) {
            lines[i] = "/cast esoteric_spell:" + spells[i] + " 1";
        }
        String out = Console.run(lines);
        for (String line : lines) {
            // Each cast line is distinct, so its first occurrence finds its own reply.
            assertTrue(Console.after(out, line).contains("You have no auto device."), line + "\n" + out);
        }
    }

    @Test
    void missileDevicesFireAtAHostileInRangePayingManaPerShot() {
        String far = withDevices(8, "/cast esoteric_spell:missile_device 1", "/tick 40", "/status");
        // A zombie 8 blocks off is out of the missiles' reach and stays at full health.
        assertTrue(Console.after(far, "/status").contains("minecraft:zombie at 0.50 64.00 8.50 health 20.0/20.0"), far);
        String out = withDevices(5, "/cast esoteric_spell:missile_device 1", "/tick 40", "/status");
        String status = Console.after(out, "/status");
        assertTrue(status.contains("mana 77.0"), out);
        // At 5 blocks the zombie loses 9, and mana drops to 77 as the shots are paid for.
        assertTrue(status.contains("minecraft:zombie at 0.50 64.00 5.50 health 11.0/20.0"), out);
    }

    @Test
    void chaseDevicesFollowTheOwnersEsotericHit() {
        String out = withDevices(4, "/cast esoteric_spell:chase_device 2", "/tick 25",
                "/cast esoteric_spell:impact_magic 1", "/tick 15", "/status");
        // Worked total: 20 - 5 - 3 x 3.25 = 5.25, and the zombie has moved from 4.50 to 7.00.
        String status = Console.after(out, "/status");
        assertTrue(status.contains("esoteric_spell:device_chase_beam at"), out);
        assertTrue(status.contains("mana 64.0"), out);
        // The impact's 5 (half through the hurt event, half off health), then three beams of 3.25.
        assertTrue(status.contains("minecraft:zombie at 0.50 64.00 7.00 health 5.25/20.0"), out);
    }

    @Test
    void counterDevicesShootTheAttackerOfTheOwnerWithoutMana() {
        String out = withDevices(4, "/cast esoteric_spell:counter_device 1", "/tick 30",
                "/damage @s 2 generic", "/tick 20", "/status", "/damage @s 2 generic by minecraft:zombie", "/tick 20", "/status");
        // A hit with no attacker draws no counter fire, so the zombie is untouched.
        assertTrue(Console.after(out, "/status").contains("minecraft:zombie at 0.50 64.00 4.50 health 20.0/20.0"), out);
        String status = Console.after(out, "/status", 1);
        assertTrue(status.contains("mana 100.0"), out);
        // Once the zombie is named as the attacker, it loses 12 while mana stays at 100.
        assertTrue(status.contains("minecraft:zombie at 0.50 64.00 4.50 health 8.0/20.0"), out);
    }

    @Test
    void arrayDevicesDeployOnTheNearestHostileAndFireUntilItDies() {
        String out = withDevices(8, "/cast esoteric_spell:array_device 1", "/tick 60", "/status");
        String status = Console.after(out, "/status");
        // After 60 ticks mana is down to 30, and the zombie, 8 blocks off, is gone.
        assertTrue(status.contains("mana 30.0"), out);
        assertFalse(status.contains("minecraft:zombie"), out);
    }

    @Test
    void vulcanSelectsTheLookedAtTargetsThenBombards() {
        String out = withDevices(6, "/cast esoteric_spell:vulcan_device 1", "/tick 2", "/cast esoteric_spell:vulcan_device 1",
                "/tick 120", "/status", "/kill minecraft:zombie", "/cast esoteric_spell:vulcan_device 1");
        // The first cast selects the zombie being looked at, and the second cast, 2 ticks later,
        // starts the bombardment.
        assertTrue(Console.after(out, "/cast esoteric_spell:vulcan_device 1").contains("Zombie 被 Vulcan Device 选定"), out);
        String status = Console.after(out, "/status");
        assertTrue(status.contains("esoteric_spell:device_vulcan_beam at"), out);
        // After 120 ticks a vulcan beam exists, and the zombie at 6 blocks has lost 6.
        assertTrue(status.contains("minecraft:zombie at 0.50 64.00 6.50 health 14.0/20.0"), out);
        // With the zombie killed, the third cast finds no valid target.
        assertTrue(Console.after(out, "/cast esoteric_spell:vulcan_device 1", 2).contains("No valid target."), out);
    }

    @Test
    void suppressFiresAVolleyAtTheLookedAtTarget() {
        String out = withDevices(8, "/cast esoteric_spell:suppress_device 1", "/tick 60", "/status");
        // The cast selects the zombie 8 blocks ahead, and within 60 ticks the volley takes 12 from
        // it.
        assertTrue(Console.after(out, "/cast esoteric_spell:suppress_device 1").contains("Zombie 被 Suppress Device 选定"), out);
        assertTrue(Console.after(out, "/status").contains("minecraft:zombie at 0.50 64.00 8.50 health 8.0/20.0"), out);
    }
}
