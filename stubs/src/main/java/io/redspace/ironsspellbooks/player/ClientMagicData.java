package io.redspace.ironsspellbooks.player;
// Stand-in for Iron's Spells 'n Spellbooks' ClientMagicData: the client's copy of the local player's targeting data.

import io.redspace.ironsspellbooks.capabilities.magic.ClientSpellTargetingData;

public class ClientMagicData {
    private static ClientSpellTargetingData targetingData = new ClientSpellTargetingData();

    public static ClientSpellTargetingData getTargetingData() {
        return targetingData;
    }

    public static void setTargetingData(ClientSpellTargetingData data) {
        targetingData = data;
    }

    public static void resetTargetingData() {
        targetingData = new ClientSpellTargetingData();
    }
}
