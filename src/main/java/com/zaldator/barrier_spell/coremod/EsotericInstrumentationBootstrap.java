/*
 * Gets a live Instrumentation handle for this JVM and uses it to retransform entity classes. init
 * writes two single-class jars to a temp directory and runs a child java process that attaches the
 * agent jar to this process. It then polls until EsotericAgent delivers the handle through
 * acceptInstrumentation, registers EsotericVitalTransformer and retransforms LivingEntity. The
 * handle and transformer are shared volatiles, and the restore and profile entry points return
 * early until init has set both. Profile building and optional method restore run on one daemon
 * thread, and their results are kept per class.
 */
package com.zaldator.barrier_spell.coremod;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import net.minecraft.world.entity.LivingEntity;

import org.objectweb.asm.Type;

/**
 * Self-attaches a small agent at runtime, retains the Instrumentation handle,
 * and restores LivingEntity methods on demand.
 */
public final class EsotericInstrumentationBootstrap {
    /**
     * Classes already handled for restore. A class with nothing to restore stays here so it is not
     * rescanned, while a failed class is removed so a later call retries it.
     */
    private static final Set<Class<?>> RESTORED_CLASSES = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Merged hierarchy profile per entry class. Empty profiles are stored too, so such a class
     * reports null without being warmed again.
     */
    private static final ConcurrentHashMap<Class<?>, EsotericVitalTransformer.ClassProfile> PROFILE_CACHE = new ConcurrentHashMap<>();
    /**
     * Entry classes with a warm task queued or running, so each class has at most one pending
     * task.
     */
    private static final Set<Class<?>> PROFILE_WARMING = ConcurrentHashMap.newKeySet();
    /**
     * Single daemon thread: queued tasks run one at a time and do not keep the JVM alive at
     * shutdown.
     */
    private static final ExecutorService WARM_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "esoteric-vital-warm");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile Instrumentation instrumentation;
    private static volatile EsotericVitalTransformer transformer;
    /**
     * Read and written only inside the synchronized init, so it needs no volatile.
     */
    private static boolean initialized;

    private EsotericInstrumentationBootstrap() {
    }

    /**
     * Runs once per JVM. The flag is set before any step, so a failed attach is not retried. Every
     * Throwable is caught and logged, so the caller continues with no transformer.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        BarrierSpell.LOGGER.info("[EsotericASM] Bootstrap starting; java.home={}", System.getProperty("java.home"));
        try {
            boolean attachVisible = ModuleLayer.boot().findModule("jdk.attach").isPresent();
            BarrierSpell.LOGGER.info("[EsotericASM] jdk.attach module visible={}", attachVisible);
            attachAgent();
            Instrumentation current = waitForInstrumentation();
            if (current == null) {
                BarrierSpell.LOGGER.error("[EsotericASM] Instrumentation handoff FAILED; ASM protection disabled");
                return;
            }
            EsotericVitalTransformer registered = new EsotericVitalTransformer();
            // Passing true requests retransform support, which works only because writeJar puts
            // Can-Retransform-Classes in the agent manifest.
            current.addTransformer(registered, true);
            transformer = registered;
            BarrierSpell.LOGGER.info("[EsotericASM] Transformer registered");
            // LivingEntity is already loaded, so the transformer sees it only through this
            // explicit retransform. The flag checked next tells whether the health guard was
            // actually inserted.
            current.retransformClasses(LivingEntity.class);
            if (registered.isHealthHookApplied()) {
                BarrierSpell.LOGGER.info("[EsotericASM] LivingEntity health guard retransform OK");
            } else {
                BarrierSpell.LOGGER.error("[EsotericASM] LivingEntity retransform completed without health guard");
            }
        } catch (Throwable throwable) {
            BarrierSpell.LOGGER.error("[EsotericASM] Bootstrap FAILED; normal event protection remains active", throwable);
        }
    }

    public static void acceptInstrumentation(Instrumentation acquired) {
        // Called on the attach thread; this volatile write is what waitForInstrumentation polls
        // for.
        instrumentation = acquired;
        BarrierSpell.LOGGER.info("[EsotericASM] Instrumentation received OK");
    }

    public static boolean isHealthHookApplied() {
        EsotericVitalTransformer current = transformer;
        return current != null && current.isHealthHookApplied();
    }

    /**
     * Walks from the entity's runtime class up to, but not including, LivingEntity. For each class
     * not yet handled, it asks the transformer to restore that class's concrete overrides and then
     * retransforms the class. It returns true only if this call retransformed something, so a
     * second call for the same entity type returns false because its whole chain is already
     * recorded.
     */
    public static boolean restoreTargetMethods(LivingEntity targetEntity) {
        Instrumentation current = instrumentation;
        EsotericVitalTransformer activeTransformer = transformer;
        if (current == null || activeTransformer == null || targetEntity == null) {
            return false;
        }
        boolean restoredAny = false;
        Class<?> type = targetEntity.getClass();
        while (type != null && type != LivingEntity.class && LivingEntity.class.isAssignableFrom(type)) {
            if (RESTORED_CLASSES.add(type)) {
                try {
                    if (!current.isModifiableClass(type)) {
                        BarrierSpell.LOGGER.warn("[EsotericASM] Target class is not modifiable: {}", type.getName());
                    } else {
                        Set<String> signatures = overridableMethods(type);
                        if (signatures.isEmpty()) {
                            // Advances here and skips the shared advance at the loop end, so the
                            // parent is not jumped over.
                            type = type.getSuperclass();
                            continue;
                        }
                        activeTransformer.requestRestore(type.getName(), signatures);
                        current.retransformClasses(type);
                        restoredAny = true;
                        BarrierSpell.LOGGER.info("[EsotericASM] Target method restore OK: {}", type.getName());
                    }
                } catch (Throwable throwable) {
                    RESTORED_CLASSES.remove(type);
                    BarrierSpell.LOGGER.warn("[EsotericASM] Target method restore FAILED: {} ({})",
                            type.getName(), throwable.toString());
                }
            }
            type = type.getSuperclass();
        }
        return restoredAny;
    }

    /**
     * Returns a scope for try-with-resources: it restores classes, then marks the entity active on
     * the current thread, and close unmarks it. Only the thread that opened the scope sees the
     * mark. A null entity gets a no-op scope, so callers need no null check.
     */
    public static AutoCloseable openTargetMethodRestore(LivingEntity targetEntity) {
        if (targetEntity == null) {
            return () -> {
            };
        }
        restoreTargetMethods(targetEntity);
        EsotericMethodHooks.enter(targetEntity);
        return () -> EsotericMethodHooks.leave(targetEntity);
    }

    /**
     * Never blocks. It returns the cached merged profile, or null when the profile is empty,
     * disabled by config, not yet built, or init has not finished. A miss queues a warm task, so
     * the first call for a class returns null and a later call returns the stored result.
     */
    public static EsotericVitalTransformer.ClassProfile requestClassProfile(Class<?> entryClass) {
        if (entryClass == null) {
            return null;
        }
        EsotericVitalTransformer.ClassProfile cached = PROFILE_CACHE.get(entryClass);
        if (cached != null) {
            return cached.isEmpty() ? null : cached;
        }
        if (!BSCommonConfig.ESOTERIC_BYTECODE_PROFILE.get()) {
            return null;
        }
        Instrumentation current = instrumentation;
        EsotericVitalTransformer activeTransformer = transformer;
        if (current == null || activeTransformer == null) {
            return null;
        }
        // add is false while a warm for this class is pending, which blocks duplicate tasks. The
        // finally clears the mark even if the task throws.
        if (PROFILE_WARMING.add(entryClass)) {
            WARM_EXECUTOR.execute(() -> {
                try {
                    warmProfileHierarchy(entryClass, current, activeTransformer);
                } finally {
                    PROFILE_WARMING.remove(entryClass);
                }
            });
        }
        return null;
    }

    /**
     * Merges the per-class profiles from entryClass up to LivingEntity, excluding LivingEntity. A
     * class whose profile throws is logged and skipped, so the result is partial rather than
     * missing.
     */
    private static void warmProfileHierarchy(Class<?> entryClass,
                                              Instrumentation current,
                                              EsotericVitalTransformer activeTransformer) {
        EsotericVitalTransformer.ClassProfile merged = new EsotericVitalTransformer.ClassProfile();
        Class<?> type = entryClass;
        while (type != null && type != Object.class && type != LivingEntity.class
                && LivingEntity.class.isAssignableFrom(type)) {
            try {
                EsotericVitalTransformer.ClassProfile part =
                        activeTransformer.requestProfile(type, current);
                if (part != null) {
                    merged.mergeFrom(part);
                }
            } catch (Throwable throwable) {
                BarrierSpell.LOGGER.warn("[EsotericASM] Profile warm FAILED: {} ({})",
                        type.getName(), throwable.toString());
            }
            type = type.getSuperclass();
        }
        // The profile is stored even when empty, so later requests stop queueing work.
        PROFILE_CACHE.putIfAbsent(entryClass, merged);
        BarrierSpell.LOGGER.info("[EsotericASM] Profile warm done: {} -> {}",
                entryClass.getName(), merged.isEmpty() ? "empty" : "profiled");
    }

    /**
     * Queues background profile warming for the target's class and, when enabled
     * by config, background method restoration.
     */
    public static void prewarmEntity(LivingEntity target) {
        if (target == null) {
            return;
        }
        requestClassProfile(target.getClass());
        if (BSCommonConfig.ESOTERIC_SORCERER_STRONG_ORIGIN.get()
                || BSCommonConfig.RISING_RING_ORIGIN_EXTRA_RESTORATION.get()) {
            // Queued on the same single thread, behind the profile warm requested above.
            WARM_EXECUTOR.execute(() -> restoreTargetMethods(target));
        }
    }

    /**
     * Collects name plus JVM descriptor for each concrete public or protected instance method
     * declared in type that overrides a concrete ancestor method. For example, int foo(String)
     * gives "foo(Ljava/lang/String;)I". Package-private methods are excluded.
     */
    private static Set<String> overridableMethods(Class<?> type) {
        Set<String> result = new HashSet<>();
        Class<?> parent = type.getSuperclass();
        for (Method method : type.getDeclaredMethods()) {
            int modifiers = method.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isPrivate(modifiers)
                    || Modifier.isFinal(modifiers) || Modifier.isAbstract(modifiers)
                    || Modifier.isNative(modifiers) || !(Modifier.isPublic(modifiers)
                    || Modifier.isProtected(modifiers))) {
                continue;
            }
            if (hasConcreteParentMethod(parent, method)) {
                result.add(method.getName() + Type.getMethodDescriptor(method));
            }
        }
        return result;
    }

    /**
     * Judges only the nearest ancestor that declares the same name and parameter types. If that
     * ancestor's method is abstract, the answer is false even when a higher class has a concrete
     * one. Object is never checked, and a covariant return type fails the identity test.
     */
    private static boolean hasConcreteParentMethod(Class<?> parent, Method child) {
        Class<?> current = parent;
        while (current != null && current != Object.class) {
            try {
                Method parentMethod = current.getDeclaredMethod(child.getName(), child.getParameterTypes());
                int modifiers = parentMethod.getModifiers();
                return !Modifier.isStatic(modifiers) && !Modifier.isPrivate(modifiers)
                        && !Modifier.isAbstract(modifiers)
                        && parentMethod.getReturnType() == child.getReturnType();
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        return false;
    }

    private static void attachAgent() throws Exception {
        // The directory and both jars are marked deleteOnExit, so they stay until the JVM exits.
        Path temp = Files.createTempDirectory("esoteric-agent-");
        temp.toFile().deleteOnExit();
        Path agentJar = temp.resolve("esoteric-agent.jar");
        Path attacherJar = temp.resolve("esoteric-attacher.jar");
        writeJar(agentJar, "Agent-Class", EsotericAgent.class, true);
        writeJar(attacherJar, "Main-Class", EsotericAttacher.class, false);
        agentJar.toFile().deleteOnExit();
        attacherJar.toFile().deleteOnExit();

        // Takes the part of the runtime name before the first "@" as the pid.
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@", 2)[0];
        Path java = Path.of(System.getProperty("java.home"), "bin",
                System.getProperty("os.name", "").toLowerCase().contains("win") ? "java.exe" : "java");
        // Attaching from a child JVM, given this process's pid and the agent jar path, avoids
        // attaching the JVM to itself. The child must exit with 0 and print ATTACHER_OK.
        Process process = new ProcessBuilder(java.toString(), "--add-modules=jdk.attach", "-jar",
                attacherJar.toString(), pid, agentJar.toString()).redirectErrorStream(true).start();
        // Waits at most 20 s; a hung attacher is killed and init fails.
        boolean finished = process.waitFor(20L, TimeUnit.SECONDS);
        if (!finished) {
            process.destroyForcibly();
            throw new IllegalStateException("Attacher process timed out");
        }
        // Output is read only after exit, with stderr merged in, so attacher errors appear in the
        // exception message.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (process.exitValue() != 0 || !output.contains("ATTACHER_OK")) {
            throw new IllegalStateException("Attacher exit=" + process.exitValue() + ", output=" + output);
        }
        BarrierSpell.LOGGER.info("[EsotericASM] External Attacher process OK");
    }

    private static Instrumentation waitForInstrumentation() throws InterruptedException {
        // Polls up to 100 times at 25 ms, about 2.5 s in all, and returns null if no handoff
        // arrives.
        for (int i = 0; i < 100 && instrumentation == null; i++) {
            Thread.sleep(25L);
        }
        return instrumentation;
    }

    /**
     * Writes a jar holding only the manifest and entryClass's bytes, read through that class's own
     * loader. The agent variant also declares the retransform and redefine capabilities.
     */
    private static void writeJar(Path output, String entryAttribute, Class<?> entryClass, boolean agent) throws IOException {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.putValue("Manifest-Version", "1.0");
        attributes.putValue(entryAttribute, entryClass.getName());
        if (agent) {
            attributes.putValue("Can-Retransform-Classes", "true");
            attributes.putValue("Can-Redefine-Classes", "true");
        }
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(output,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING), manifest)) {
            String resource = entryClass.getName().replace('.', '/') + ".class";
            jar.putNextEntry(new ZipEntry(resource));
            ClassLoader loader = entryClass.getClassLoader();
            try (InputStream input = loader.getResourceAsStream(resource)) {
                if (input == null) {
                    throw new IOException("Missing class resource " + resource);
                }
                input.transferTo(jar);
            }
            jar.closeEntry();
        }
    }
}
