/*
 * Each level ticks with a hasTime supplier that is always true, where the real server passes one
 * based on the time left in the current tick.
 */
package net.minecraft.server;
// Stand-in for Minecraft 1.20.1's MinecraftServer: its levels (overworld first), one game time, the tick count,
// tasks told to it, the player list and the commands. tickServer() runs one server tick as the host does:
// ServerTickEvent START, each level's tick, due tasks, ServerTickEvent END. Only the members this mod calls.

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

public class MinecraftServer {
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final List<Runnable> tasks = new ArrayList<>();
    private int tickCount;
    private long gameTime;

    /** Creates the overworld and then a level for each other dimension given. */
    @SafeVarargs
    public MinecraftServer(ResourceKey<Level>... dimensions) {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        for (ResourceKey<Level> dimension : dimensions) {
            levels.putIfAbsent(dimension, new ServerLevel(this, dimension));
        }
    }

    /** registryAccess */
    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel: null for a dimension the server does not have. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    public long gameTime() {
        return gameTime;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** tell: a TickTask runs once the tick count reaches its tick, other tasks on the next tick. */
    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    /** One server tick. */
    public void tickServer() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        gameTime++;
        for (ServerLevel level : levels.values()) {
            level.m_8793_(() -> true);
        }
        runDueTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Stops the server: LevelEvent.Unload for each level. */
    public void stopServer() {
        // Stopping here only posts these events; the real server also saves the levels and removes
        // the players.
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
    }

    private void runDueTasks() {
        List<Runnable> due = new ArrayList<>();
        for (Iterator<Runnable> it = tasks.iterator(); it.hasNext(); ) {
            Runnable task = it.next();
            if (!(task instanceof TickTask tickTask) || tickTask.m_136254_() <= tickCount) {
                due.add(task);
                it.remove();
            }
        }
        due.forEach(Runnable::run);
    }
}
