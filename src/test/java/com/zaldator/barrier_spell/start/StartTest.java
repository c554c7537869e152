package com.zaldator.barrier_spell.start;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.barrier_spell.Console;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void castBarrierShowsNextToThePlayerAndAWrongCommandPrintsTheGamesError() {
        String out = Console.run(
                "/cast esoteric_spell:aegis_barrier 3",
                "/tick 65",
                "/status",
                "/cast esoteric_spell:aegis_barrier 3",
                "/frobnicate");
        assertTrue(out.contains("Server started"), out);
        assertTrue(Console.after(out, "/status").contains("esoteric_spell:barrier at 0.50 64.00 0.50"), out);
        assertTrue(Console.after(out, "/cast esoteric_spell:aegis_barrier 3", 1).contains("Aegis Barrier is on cooldown"), out);
        assertTrue(Console.after(out, "/frobnicate").contains("Unknown or incomplete command"), out);
    }
}
