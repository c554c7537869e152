package io.redspace.ironsspellbooks.capabilities.magic;
// Stand-in for Iron's Spells 'n Spellbooks' ClientSpellTargetingData: the spell whose targets the client highlights.

import java.util.List;
import java.util.UUID;

public class ClientSpellTargetingData {
    public final String spellId;
    public final List<UUID> targetUUIDs;

    public ClientSpellTargetingData() {
        this("", List.of());
    }

    public ClientSpellTargetingData(String spellId, List<UUID> targetUUIDs) {
        this.spellId = spellId;
        this.targetUUIDs = List.copyOf(targetUUIDs);
    }

    public boolean isTargeted(UUID uuid) {
        return targetUUIDs.contains(uuid);
    }
}
