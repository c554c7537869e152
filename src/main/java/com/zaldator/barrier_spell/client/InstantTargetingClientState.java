/*
 * Keeps one spell-targeting highlight alive on the client for a fixed number of tick calls. show
 * records the target, the spell and a count of at least 1, and each tick re-applies that target to
 * ClientMagicData until the count runs out.
 */
package com.zaldator.barrier_spell.client;

import io.redspace.ironsspellbooks.capabilities.magic.ClientSpellTargetingData;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.util.List;

public final class InstantTargetingClientState {
    private static java.util.UUID targetId;
    private static String spellId;
    private static int remainingTicks;

    private InstantTargetingClientState() {
    }

    public static void show(java.util.UUID target, String spell, int durationTicks) {
        targetId = target;
        spellId = spell;
        remainingTicks = Math.max(1, durationTicks);
    }

    public static void tick() {
        if (targetId == null || spellId == null) {
            return;
        }

        // The check runs before the decrement, so a duration of 3 applies targeting on three calls
        // and clears on the fourth. Shared targeting is reset only if it still matches this spell
        // and target.
        if (remainingTicks-- <= 0) {
            var current = ClientMagicData.getTargetingData();
            if (spellId.equals(current.spellId) && current.isTargeted(targetId)) {
                ClientMagicData.resetTargetingData();
            }
            targetId = null;
            spellId = null;
            return;
        }

        ClientMagicData.setTargetingData(new ClientSpellTargetingData(spellId, List.of(targetId)));
    }
}
