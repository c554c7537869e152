package com.zaldator.barrier_spell.coremod;

import com.sun.tools.attach.VirtualMachine;

/**
 * Main class of the one-class attacher jar, run in a child JVM by
 * EsotericInstrumentationBootstrap.attachAgent with the game's pid and the agent jar path. Only
 * this class's bytes are copied into that jar, so it uses no other project class and no nested or
 * anonymous class.
 */
public final class EsotericAttacher {
    private EsotericAttacher() {
    }

    /**
     * Prints ATTACHER_OK and exits 0 once the agent is loaded; any failure is printed and exits 1.
     * The parent merges stderr into the output it reads.
     */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: EsotericAttacher <pid> <agentJar>");
            System.exit(2);
        }
        try {
            VirtualMachine vm = VirtualMachine.attach(args[0]);
            try {
                vm.loadAgent(args[1]);
            } finally {
                vm.detach();
            }
        } catch (Throwable throwable) {
            System.err.println("ATTACHER_FAILED " + throwable);
            throwable.printStackTrace();
            System.exit(1);
        }
        System.out.println("ATTACHER_OK");
        System.exit(0);
    }
}
