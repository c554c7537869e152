package yesman.epicfight.world.capabilities.entitypatch.player;
// Stand-in for Epic Fight's PlayerPatch: a player's patch with its mode (vanilla or battle); the test or start switches it.

import net.minecraft.world.entity.player.Player;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    private boolean epicFightMode;

    public PlayerPatch(T original) {
        super(original);
    }

    public boolean isEpicFightMode() {
        return epicFightMode;
    }

    public void setEpicFightMode(boolean epicFightMode) {
        this.epicFightMode = epicFightMode;
    }
}
