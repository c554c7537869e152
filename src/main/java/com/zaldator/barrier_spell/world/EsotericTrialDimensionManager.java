/*
 * Builds and upgrades a special trial dimension once, tracked by a version number saved with that
 * level. Both tick and the public initialize read the saved data and call the private initialize
 * while the stored version is below STRUCTURE_VERSION. At version 0 it places the battlefield
 * template, and at version 1 it only sweeps the old wall perimeter. Either way it then stores
 * STRUCTURE_VERSION and marks the data for saving, so later calls do nothing.
 */
package com.zaldator.barrier_spell.world;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.saveddata.SavedData;

public final class EsotericTrialDimensionManager {
    public static final ResourceKey<Level> TRIAL_GROUND =
            ResourceKey.m_135785_(Registries.f_256858_, BarrierSpell.prefix("esoteric_trial_ground"));

    /**
     * Key for the saved data. Changing it orphans existing progress, so every level would run the
     * full setup again.
     */
    private static final String DATA_NAME = "esoteric_spell_trial_ground";
    /**
     * Raising this reruns initialize on every existing ground. The private initialize only knows
     * how to handle stored versions 0 and 1.
     */
    private static final int STRUCTURE_VERSION = 2;

    private EsotericTrialDimensionManager() {
    }

    public static boolean isTrialGround(ServerLevel level) {
        return level != null && level.m_46472_().equals(TRIAL_GROUND);
    }

    public static BlockPos playerPos() {
        return new BlockPos(
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_PLAYER_X.get(),
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_PLAYER_Y.get(),
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_PLAYER_Z.get());
    }

    public static BlockPos sorcererPos() {
        return new BlockPos(
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_SORCERER_X.get(),
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_SORCERER_Y.get(),
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_SORCERER_Z.get());
    }

    public static BlockPos structurePos() {
        return new BlockPos(
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_STRUCTURE_X.get(),
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_STRUCTURE_Y.get(),
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_STRUCTURE_Z.get());
    }

    /**
     * Exclusive top of the wall column, which buildBarrier also uses. For example, player Y 64
     * plus height 5 gives 69, covering Y 64 to 68.
     */
    public static int barrierTopY() {
        return playerPos().m_123342_() + BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_BARRIER_HEIGHT.get();
    }

    /**
     * Unlike the public initialize, this also requires the dimension to be enabled in config.
     */
    public static void tick(ServerLevel level) {
        if (!isTrialGround(level) || !BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_ENABLED.get()) {
            return;
        }

        Data data = data(level);
        if (data.structureVersion < STRUCTURE_VERSION) {
            initialize(level, data);
        }
    }

    public static void initialize(ServerLevel level) {
        if (!isTrialGround(level)) {
            return;
        }

        Data data = data(level);
        if (data.structureVersion < STRUCTURE_VERSION) {
            initialize(level, data);
        }
    }

    private static void initialize(ServerLevel level, Data data) {
        // Version 1 grounds only need their old barrier wall removed
        if (data.structureVersion == 1) {
            buildBarrier(level);
            data.structureVersion = STRUCTURE_VERSION;
            data.m_77762_();
            return;
        }

        // Stored version 0, from freshly created data or a missing tag, takes the full placement
        // path.
        BlockPos origin = structurePos();
        StructureTemplate template = level.m_215082_().m_230407_(BarrierSpell.prefix("battlefield")).orElse(null);
        if (template != null) {
            // The random source is seeded from the level seed XOR a fixed constant, so placement
            // is repeatable per world. If the template is absent, the version is still recorded
            // and placement is not retried.
            template.m_230328_(
                    level,
                    origin,
                    origin,
                    new StructurePlaceSettings().m_74392_(true),
                    RandomSource.m_216335_(level.m_7328_() ^ 0x45534f5445524943L),
                    2);
        }
        data.structureVersion = STRUCTURE_VERSION;
        data.m_77762_();
    }

    /**
     * Walks only the square ring around playerPos at each Y. It never touches the interior.
     */
    private static void buildBarrier(ServerLevel level) {
        BlockPos center = playerPos();
        int radius = BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_BARRIER_RADIUS.get();
        int height = BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_BARRIER_HEIGHT.get();
        int minX = center.m_123341_() - radius;
        int maxX = center.m_123341_() + radius;
        int minZ = center.m_123343_() - radius;
        int maxZ = center.m_123343_() + radius;

        // With radius 3 and center X/Z 0, the X loop covers -3..3 on both Z edges. The Z loop then
        // covers -2..2, so corners are not visited twice.
        for (int y = center.m_123342_(); y < center.m_123342_() + height; y++) {
            for (int x = minX; x <= maxX; x++) {
                clearLegacyBarrier(level, new BlockPos(x, y, minZ));
                clearLegacyBarrier(level, new BlockPos(x, y, maxZ));
            }
            for (int z = minZ + 1; z < maxZ; z++) {
                clearLegacyBarrier(level, new BlockPos(minX, y, z));
                clearLegacyBarrier(level, new BlockPos(maxX, y, z));
            }
        }
    }

    /**
     * Only blocks of the one checked type are replaced, so other blocks on the ring are left as
     * they are.
     */
    private static void clearLegacyBarrier(ServerLevel level, BlockPos pos) {
        if (level.m_8055_(pos).m_60713_(Blocks.f_50375_)) {
            level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        }
    }

    /**
     * Loads the data if it was saved before, otherwise creates a new Data whose version defaults
     * to 0.
     */
    private static Data data(ServerLevel level) {
        return level.m_8895_().m_164861_(Data::load, Data::new, DATA_NAME);
    }

    /**
     * Persists only the structure version, under the key "StructureVersion".
     */
    private static final class Data extends SavedData {
        private int structureVersion;

        private Data() {
        }

        private static Data load(CompoundTag tag) {
            Data data = new Data();
            // A missing key reads as 0, which triggers full placement.
            data.structureVersion = tag.m_128451_("StructureVersion");
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("StructureVersion", structureVersion);
            return tag;
        }
    }
}
