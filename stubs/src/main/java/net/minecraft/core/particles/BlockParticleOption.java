package net.minecraft.core.particles;
// Stand-in for Minecraft 1.20.1's BlockParticleOption: a particle showing a block.

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;

    /**
     * The state is dropped; Minecraft keeps it.
     */
    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
    }

    @Override
    public ParticleType<BlockParticleOption> m_6012_() {
        return type;
    }
}
