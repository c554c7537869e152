package io.redspace.ironsspellbooks.network.casting;
// Stand-in for Iron's Spells 'n Spellbooks' SyncTargetingDataPacket: tells the client which entity a spell targets.

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.capabilities.magic.ClientSpellTargetingData;
import io.redspace.ironsspellbooks.player.ClientMagicData;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;

public class SyncTargetingDataPacket {
    private final String spellId;
    private final UUID targetUUID;

    public SyncTargetingDataPacket(LivingEntity target, AbstractSpell spell) {
        this(spell.getSpellId(), target.m_20148_());
    }

    private SyncTargetingDataPacket(String spellId, UUID targetUUID) {
        this.spellId = spellId;
        this.targetUUID = targetUUID;
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130070_(spellId);
        buf.m_130077_(targetUUID);
    }

    public static SyncTargetingDataPacket fromBytes(FriendlyByteBuf buf) {
        return new SyncTargetingDataPacket(buf.m_130277_(), buf.m_130259_());
    }

    /** Client side. */
    public void handle() {
        ClientMagicData.setTargetingData(new ClientSpellTargetingData(spellId, List.of(targetUUID)));
    }
}
