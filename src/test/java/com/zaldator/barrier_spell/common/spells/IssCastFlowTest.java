package com.zaldator.barrier_spell.common.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Casts brave_aura through the stand-in ISS cast flow, as the /cast command does, and checks it reaches the spell's
 * onCast (an AuraEntity appears) after its cast time, with the events in order. The mod is loaded in a JVM of its
 * own (main below), so its static state (registries, config) does not meet the other tests'.
 */
class IssCastFlowTest {
    @Test
    void castThroughTheFlowReachesOnCast(@TempDir Path runDir) throws Exception {
        Path log = runDir.resolve("cast.log");
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", absoluteClassPath(), IssCastFlowTest.class.getName())
                .directory(runDir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        boolean finished = process.waitFor(120, TimeUnit.SECONDS);
        process.destroyForcibly();
        String output = Files.readString(log, StandardCharsets.UTF_8);
        assertTrue(finished, output);
        assertEquals(0, process.exitValue(), output);
        assertTrue(output.contains("events [pre, onCastEvent, cooldown]"), output);
        assertTrue(output.contains("aura cast by the player"), output);
    }

    private static String absoluteClassPath() {
        List<String> entries = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            entries.add(Paths.get(entry).toAbsolutePath().toString());
        }
        return String.join(File.pathSeparator, entries);
    }

    public static void main(String[] args) {
        try {
            castInLoadedMod();
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    private static void castInLoadedMod() throws Exception {
        ModLoader.loadMods(IssCastFlowTest.class.getClassLoader(), Dist.DEDICATED_SERVER,
                Paths.get(BarrierSpell.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        MinecraftServer server = new MinecraftServer(Level.f_46428_);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, "Caster");
        player.m_6034_(0, 64, 0);
        level.m_7967_(player);
        MagicData magicData = MagicData.getPlayerMagicData(player);
        magicData.setMana(1000);

        List<String> events = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, SpellPreCastEvent.class, e -> events.add("pre"));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, SpellOnCastEvent.class, e -> {
            events.add("onCastEvent");
            e.setManaCost(50);
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, SpellCooldownAddedEvent.Pre.class, e -> events.add("cooldown"));

        AbstractSpell spell = SpellRegistry.getSpell("esoteric_spell:brave_aura");
        assertTrue(MagicManager.castSpell(player, spell, 1, CastSource.SPELLBOOK).isSuccess());
        // A LONG cast: nothing is cast until its cast time has passed on the player's ticks.
        assertTrue(magicData.isCasting());
        assertEquals(spell.getCastTime(1), magicData.getCastDurationRemaining());
        assertTrue(level.entityList().stream().noneMatch(e -> e instanceof AuraEntity));
        for (int i = 0; i < 200 && magicData.isCasting(); i++) {
            server.tickServer();
        }
        assertFalse(magicData.isCasting());
        System.out.println("events " + events);
        assertEquals(950, magicData.getMana(), 0.001);
        assertTrue(magicData.getPlayerCooldowns().isOnCooldown(spell));
        if (level.entityList().stream().anyMatch(e -> e instanceof AuraEntity aura && aura.getOwner() == player)) {
            System.out.println("aura cast by the player");
        }
    }
}
