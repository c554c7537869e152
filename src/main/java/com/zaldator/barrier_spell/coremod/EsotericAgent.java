/*
 * Runs inside this JVM after an external attach and hands the Instrumentation handle to the
 * bootstrap class, which it finds by scanning the loaded classes for its name. It then calls that
 * class's static acceptInstrumentation reflectively. It throws if the class is not loaded or the
 * call fails, so the handoff never counts as done without a receiver.
 */
package com.zaldator.barrier_spell.coremod;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;

/**
 * Agent entry point loaded by the attacher process; hands the Instrumentation
 * instance to the already loaded bootstrap class.
 */
public final class EsotericAgent {
    private static final String BOOTSTRAP = "com.zaldator.barrier_spell.coremod.EsotericInstrumentationBootstrap";

    private EsotericAgent() {
    }

    /**
     * Scanning getAllLoadedClasses reaches the copy the mod already loaded, whose static field the
     * bootstrap polls. The agent jar holds only this class, so it could not load the bootstrap
     * class itself.
     */
    public static void agentmain(String arguments, Instrumentation instrumentation) {
        for (Class<?> type : instrumentation.getAllLoadedClasses()) {
            if (!BOOTSTRAP.equals(type.getName())) {
                continue;
            }
            try {
                Method method = type.getMethod("acceptInstrumentation", Instrumentation.class);
                // The receiver is null because acceptInstrumentation is static.
                method.invoke(null, instrumentation);
                System.out.println("[EsotericAgent] Instrumentation handoff OK");
                return;
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Esoteric Agent handoff failed", exception);
            }
        }
        throw new IllegalStateException("Esoteric bootstrap class is not loaded");
    }
}
