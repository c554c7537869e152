package com.zaldator.barrier_spell.world;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.saveddata.SavedData;

public final class EsotericTrialGroundManager {
    private static final String DATA_NAME = "esoteric_spell_trial_ground";
    private static final int STRUCTURE_VERSION = 2;

    private EsotericTrialGroundManager() {
    }

    public static void initialize(ServerLevel level) {
        if (!level.dimension().equals(OriginRealmManager.ESOTERIC_TRIAL_GROUND)) {
            return;
        }
        Data data = level.getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Data::new, Data::load, null), DATA_NAME);
        // Placement runs once per STRUCTURE_VERSION, so raising the constant re-places the arena
        // and walls in worlds that already have them. New data starts at 0, so a fresh world
        // always builds.
        if (data.structureVersion >= STRUCTURE_VERSION) {
            return;
        }
        BlockPos origin = new BlockPos(
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_STRUCTURE_X.get(),
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_STRUCTURE_Y.get(),
                BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_STRUCTURE_Z.get()
        );
        // Loads the origin chunk before the template is placed into it.
        level.getChunk(origin);
        StructureTemplate template = level.getStructureManager()
                .get(BarrierSpell.prefix("battlefield"))
                .orElseThrow(() -> new IllegalStateException("Missing battlefield.nbt structure"));
        // The random source is seeded from the world seed, so any template randomness repeats for
        // the same world.
        template.placeInWorld(
                level,
                origin,
                origin,
                new StructurePlaceSettings().setIgnoreEntities(true),
                RandomSource.create(level.getSeed() ^ 0x45534F5445524943L),
                2
        );
        // Enclose the arena with barrier walls on all four sides
        int radius = BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_BARRIER_RADIUS.get();
        int height = BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_BARRIER_HEIGHT.get();
        // These rows are the walls at z = ±radius; the next loop adds x = ±radius, and the corners
        // get set twice. With radius 3, each wall spans 7 blocks; a height of 0 places nothing.
        for (int x = -radius; x <= radius; x++) {
            for (int y = 0; y < height; y++) {
                level.setBlock(new BlockPos(origin.getX() + x, origin.getY() + y, origin.getZ() - radius), Blocks.BARRIER.defaultBlockState(), 3);
                level.setBlock(new BlockPos(origin.getX() + x, origin.getY() + y, origin.getZ() + radius), Blocks.BARRIER.defaultBlockState(), 3);
            }
        }
        for (int z = -radius; z <= radius; z++) {
            for (int y = 0; y < height; y++) {
                level.setBlock(new BlockPos(origin.getX() - radius, origin.getY() + y, origin.getZ() + z), Blocks.BARRIER.defaultBlockState(), 3);
                level.setBlock(new BlockPos(origin.getX() + radius, origin.getY() + y, origin.getZ() + z), Blocks.BARRIER.defaultBlockState(), 3);
            }
        }
        // The version is recorded only after placement, so a missing template throws first and the
        // build is retried on the next call.
        data.structureVersion = STRUCTURE_VERSION;
        data.setDirty();
    }

    public static BlockPos playerSpawn() {
        int x = BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_PLAYER_X.get();
        int y = BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_PLAYER_Y.get();
        int z = BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_PLAYER_Z.get();
        // An all-zero config counts as unset, so the exact origin can never be chosen as the
        // spawn.
        if (x == 0 && y == 0 && z == 0) {
            return new BlockPos(58, 3, 78);
        }
        return new BlockPos(x, y, z);
    }

    public static BlockPos findSafeSpawn(ServerLevel level, BlockPos configured) {
        // Starting at min build + 1 keeps the block below the feet inside the world, and max - 2
        // keeps the head block inside it too.
        int minY = Math.max(level.getMinBuildHeight() + 1, configured.getY());
        int maxY = level.getMaxBuildHeight() - 2;
        // Radius 0 checks the configured column first. The search stops at a 17x17 square and
        // throws if nothing fits.
        for (int radius = 0; radius <= 8; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only check the outer ring of the current search square
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    for (int y = minY; y <= maxY; y++) {
                        BlockPos feet = new BlockPos(configured.getX() + dx, y, configured.getZ() + dz);
                        BlockState support = level.getBlockState(feet.below());
                        if (support.isAir() || support.liquid()) {
                            continue;
                        }
                        if (level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir()) {
                            return feet;
                        }
                    }
                }
            }
        }
        throw new IllegalStateException("No safe trial spawn near " + configured);
    }

    public static final class Data extends SavedData {
        private int structureVersion;

        private static Data load(CompoundTag tag, HolderLookup.Provider provider) {
            Data data = new Data();
            data.structureVersion = tag.getInt("StructureVersion");
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            tag.putInt("StructureVersion", this.structureVersion);
            return tag;
        }
    }
}
