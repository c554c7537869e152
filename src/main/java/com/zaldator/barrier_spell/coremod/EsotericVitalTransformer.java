/*
 * Uses ASM to rewrite class bytes as a Java agent transformer, in three ways. LivingEntity's
 * health setter gets a static filter call that may replace the incoming value. Requested methods
 * of other classes get a prologue that, when a static check says so, calls the superclass method
 * and returns its result. Requested classes get scanned into per-method profiles of float getters
 * and setters. Callers record requests first (requestRestore, or requestProfile, which triggers
 * retransformClasses itself), and transform consumes those requests when the class passes through
 * it. State lives in concurrent maps and sets, since transform and the request methods can run on
 * different threads.
 */
package com.zaldator.barrier_spell.coremod;

import com.zaldator.barrier_spell.BarrierSpell;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Adds the health-write hook to LivingEntity and super-call restore guards to requested methods;
 * also profiles classes on demand.
 */
final class EsotericVitalTransformer implements ClassFileTransformer {
    /**
     * Internal (slash-separated) names, the form transform receives and ASM uses.
     */
    private static final String LIVING_ENTITY = "net/minecraft/world/entity/LivingEntity";
    private static final String HEALTH_HOOK = "com/zaldator/barrier_spell/coremod/EsotericVitalHooks";
    /**
     * Field type descriptor for entity data accessors; float getters that read a static field of
     * this type are recorded by name.
     */
    private static final String ACCESSOR_DESC = "Lnet/minecraft/network/syncher/EntityDataAccessor;";

    /**
     * One-shot restore requests keyed by internal name; transform removes the entry the next time
     * that class passes through.
     */
    private final ConcurrentHashMap<String, Set<String>> restoreRequests = new ConcurrentHashMap<>();
    /** Restored method signatures per retransformed class, cumulative. */
    private final ConcurrentHashMap<String, Set<String>> appliedRestores = new ConcurrentHashMap<>();
    /** Method profiles per class, discovered via on-demand retransform. */
    private final ConcurrentHashMap<String, ClassProfile> profiles = new ConcurrentHashMap<>();
    /**
     * Classes whose retransform was started by requestProfile; transform profiles a class only if
     * it finds and removes its entry here, so ordinary loads are never profiled.
     */
    private final Set<String> profilePending = ConcurrentHashMap.newKeySet();
    /** Classes whose profile transform was attempted and produced no profile (cache terminally). */
    private final Set<String> profileFailed = ConcurrentHashMap.newKeySet();
    /**
     * Volatile so a write made inside transform is visible to later isHealthHookApplied calls on
     * other threads.
     */
    private volatile boolean healthHookApplied;

    /**
     * Per-class map from method signature (name+desc) to: EntityDataAccessor fields read by
     * zero-argument float getters, float/double fields written by one-argument float setters,
     * numeric fields read by float getters, and methods invoked by float getters.
     */
    static final class ClassProfile {
        final Map<String, Set<String>> methodToAccessors = new ConcurrentHashMap<>();
        final Map<String, Set<String>> methodToFloatFields = new ConcurrentHashMap<>();
        final Map<String, Set<String>> methodToReadFields = new ConcurrentHashMap<>();
        final Map<String, Set<String>> methodToInvokes = new ConcurrentHashMap<>();

        /**
         * methodToInvokes is left out, so a class whose only matches are invoke entries counts as
         * empty and analyzeProfile returns null for it.
         */
        boolean isEmpty() {
            return methodToAccessors.isEmpty() && methodToFloatFields.isEmpty() && methodToReadFields.isEmpty();
        }

        /**
         * Unions other's per-signature sets into this profile's sets; entries are only ever added,
         * and other is left unchanged.
         */
        void mergeFrom(ClassProfile other) {
            other.methodToAccessors.forEach((name, accessors) ->
                    methodToAccessors.computeIfAbsent(name, n -> ConcurrentHashMap.newKeySet()).addAll(accessors));
            other.methodToFloatFields.forEach((name, fields) ->
                    methodToFloatFields.computeIfAbsent(name, n -> ConcurrentHashMap.newKeySet()).addAll(fields));
            other.methodToReadFields.forEach((name, fields) ->
                    methodToReadFields.computeIfAbsent(name, n -> ConcurrentHashMap.newKeySet()).addAll(fields));
            other.methodToInvokes.forEach((name, invokes) ->
                    methodToInvokes.computeIfAbsent(name, n -> ConcurrentHashMap.newKeySet()).addAll(invokes));
        }
    }

    /**
     * Does not retransform anything itself; the caller must trigger a retransform for the guards
     * to appear. A second request for the same class replaces the pending one, but the cumulative
     * record keeps both. For example, requests {a()V} then {b()V} leave {b()V} pending and {a()V,
     * b()V} applied, and transform restores both.
     */
    void requestRestore(String className, Set<String> methodSignatures) {
        String internalName = className.replace('.', '/');
        // Set.copyOf takes an immutable snapshot and throws NullPointerException on a null
        // element.
        Set<String> signatures = Set.copyOf(methodSignatures);
        restoreRequests.put(internalName, signatures);
        // Cumulative record so that every later retransform of the class restores these too.
        appliedRestores.merge(internalName, signatures, (existing, added) -> {
            Set<String> merged = new java.util.HashSet<>(existing);
            merged.addAll(added);
            return Set.copyOf(merged);
        });
    }

    /** Retransforms the class to build its method profile. */
    ClassProfile requestProfile(Class<?> type, Instrumentation inst) {
        String internalName = type.getName().replace('.', '/');
        // A cached profile is returned without retransforming again.
        ClassProfile existing = profiles.get(internalName);
        if (existing != null) {
            return existing;
        }
        // Failures are terminal: a class that once produced no profile is never retried.
        if (profileFailed.contains(internalName)) {
            return null;
        }
        try {
            // Classes the JVM reports as unmodifiable cannot be retransformed at all.
            if (!inst.isModifiableClass(type)) {
                profileFailed.add(internalName);
                return null;
            }
            // The pending mark must be set before retransformClasses, because transform reads it
            // during that call and stores the profile before the call returns.
            profilePending.add(internalName);
            inst.retransformClasses(type);
        } catch (Throwable throwable) {
            // The pending mark is cleared so that a later unrelated transform of this class does
            // not profile it.
            profilePending.remove(internalName);
            profileFailed.add(internalName);
            BarrierSpell.LOGGER.warn("[EsotericASM] Profile retransform FAILED: {} ({})",
                    type.getName(), throwable.toString());
            return null;
        }
        ClassProfile profile = profiles.get(internalName);
        // No profile after the retransform means analysis found no qualifying method; that result
        // is cached as a failure.
        if (profile == null) {
            profileFailed.add(internalName);
        }
        return profile;
    }

    boolean isHealthHookApplied() {
        return healthHookApplied;
    }

    @Override
    public byte[] transform(
            ClassLoader loader,
            String internalName,
            Class<?> classBeingRedefined,
            ProtectionDomain protectionDomain,
            byte[] classFileBuffer
    ) {
        // With no name there is nothing to match, and null leaves the class as given.
        if (internalName == null) {
            return null;
        }
        try {
            // LivingEntity is handled only by the health hook; the restore and profiling steps
            // below are skipped for it.
            if (LIVING_ENTITY.equals(internalName)) {
                return addHealthWriteGuard(classFileBuffer, loader);
            }

            // Both requests are removed here so each is consumed by a single transform.
            boolean wantProfile = profilePending.remove(internalName);
            Set<String> pendingRestores = restoreRequests.remove(internalName);
            // Restores are the union of the pending request and the cumulative record, so a
            // retransform triggered for another reason (such as profiling) keeps earlier guards in
            // place.
            Set<String> restores = appliedRestores.get(internalName);
            if (restores != null) {
                restores = pendingRestores == null ? restores
                        : mergeIntoNew(pendingRestores, restores);
            } else {
                restores = pendingRestores;
            }
            // Null tells the JVM the class bytes are unchanged.
            byte[] result = null;
            if (restores != null && !restores.isEmpty()) {
                byte[] restored = addRestoreGuards(internalName, classFileBuffer, restores, loader);
                if (restored != null) {
                    result = restored;
                }
            }
            if (wantProfile) {
                // Profiling reads the incoming buffer, not the restored bytes, so injected guard
                // calls never show up in the invoke lists.
                ClassProfile profile = analyzeProfile(classFileBuffer);
                if (profile != null) {
                    profiles.put(internalName, profile);
                    BarrierSpell.LOGGER.info("[EsotericASM] Profiled {}: {} accessor getter(s), "
                                    + "{} field setter(s), {} read-field getter(s), {} invoke-getter(s)",
                            internalName.replace('/', '.'), profile.methodToAccessors.size(),
                            profile.methodToFloatFields.size(), profile.methodToReadFields.size(),
                            profile.methodToInvokes.size());
                }
            }
            return result;
        } catch (Throwable throwable) {
            // Any failure is logged and null returned, so the class loads without this
            // transformer's changes.
            BarrierSpell.LOGGER.error("[EsotericASM] Transform {} FAILED", internalName, throwable);
            return null;
        }
    }

    private static ClassProfile analyzeProfile(byte[] classFileBuffer) {
        ClassNode classNode = read(classFileBuffer);
        ClassProfile profile = new ClassProfile();
        for (MethodNode method : classNode.methods) {
            // Abstract and native methods have no code to scan, and static methods are excluded as
            // well.
            int skippedAccess = Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE | Opcodes.ACC_STATIC;
            if ((method.access & skippedAccess) != 0) {
                continue;
            }
            Type[] args = Type.getArgumentTypes(method.desc);
            // Text after ')' is the return descriptor; for example "()F" yields "F".
            String returnDesc = method.desc.substring(method.desc.indexOf(')') + 1);
            // Primitive and boxed Float returns both count as getters.
            boolean zeroArgFloatGetter = args.length == 0 && ("F".equals(returnDesc) || "Ljava/lang/Float;".equals(returnDesc));
            // A setter is any one-argument method taking float or double, primitive or boxed; its
            // return type is not checked.
            boolean oneArgFloatSetter = args.length == 1 && ("F".equals(args[0].getDescriptor())
                    || "D".equals(args[0].getDescriptor())
                    || "Ljava/lang/Float;".equals(args[0].getDescriptor())
                    || "Ljava/lang/Double;".equals(args[0].getDescriptor()));
            if (!zeroArgFloatGetter && !oneArgFloatSetter) {
                continue;
            }
            String signature = method.name + method.desc;
            // A method enters a map only when a matching instruction is found, so qualifying
            // methods without one leave no entry.
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof FieldInsnNode field) {
                    // The branches are tried in order. A getter's GETSTATIC of an accessor records
                    // only the field name. A setter's PUTFIELD of a primitive float or double
                    // records owner/name. A getter's read of any numeric field records owner/name.
                    if (zeroArgFloatGetter && field.getOpcode() == Opcodes.GETSTATIC
                            && ACCESSOR_DESC.equals(field.desc)) {
                        profile.methodToAccessors.computeIfAbsent(signature, k -> ConcurrentHashMap.newKeySet()).add(field.name);
                    } else if (oneArgFloatSetter && field.getOpcode() == Opcodes.PUTFIELD
                            && ("F".equals(field.desc) || "D".equals(field.desc))) {
                        profile.methodToFloatFields.computeIfAbsent(signature, k -> ConcurrentHashMap.newKeySet())
                                .add(field.owner + "/" + field.name);
                    } else if (zeroArgFloatGetter && isNumericFieldDesc(field.desc)
                            && (field.getOpcode() == Opcodes.GETFIELD || field.getOpcode() == Opcodes.GETSTATIC)) {
                        profile.methodToReadFields.computeIfAbsent(signature, k -> ConcurrentHashMap.newKeySet())
                                .add(field.owner + "/" + field.name);
                    }
                } else if (zeroArgFloatGetter && insn instanceof MethodInsnNode invoke) {
                    String kind = invoke.getOpcode() == Opcodes.INVOKESTATIC ? "#S"
                            : invoke.getOpcode() == Opcodes.INVOKEINTERFACE ? "#I" : "#V";
                    profile.methodToInvokes.computeIfAbsent(signature, k -> ConcurrentHashMap.newKeySet())
                            .add(invoke.owner + "." + invoke.name + invoke.desc + kind);
                }
            }
        }
        return profile.isEmpty() ? null : profile;
    }

    /**
     * Accepts float, double, int and long, primitive or boxed; byte, short and char are not
     * counted.
     */
    private static boolean isNumericFieldDesc(String desc) {
        return "F".equals(desc) || "D".equals(desc) || "I".equals(desc) || "J".equals(desc)
                || "Ljava/lang/Float;".equals(desc) || "Ljava/lang/Integer;".equals(desc)
                || "Ljava/lang/Double;".equals(desc) || "Ljava/lang/Long;".equals(desc);
    }

    /**
     * Only the first matching setter is changed. The code inserted at its start loads this and the
     * float argument in slot 1, calls filterHealthWrite, and stores the result back into slot 1,
     * so the rest of the body sees the filtered value. For example, setHealth(5.0f) continues with
     * whatever the hook returns for 5.0f.
     */
    private byte[] addHealthWriteGuard(byte[] classFileBuffer, ClassLoader classLoader) {
        ClassNode classNode = read(classFileBuffer);
        for (MethodNode method : classNode.methods) {
            if (!isSetHealth(method)) {
                continue;
            }
            // A setter that already calls the hook is left alone, so a repeat transform does not
            // insert the call twice.
            if (containsHealthHook(method)) {
                healthHookApplied = true;
                return null;
            }

            InsnList code = new InsnList();
            code.add(new VarInsnNode(Opcodes.ALOAD, 0));
            code.add(new VarInsnNode(Opcodes.FLOAD, 1));
            code.add(new MethodInsnNode(
                    Opcodes.INVOKESTATIC,
                    HEALTH_HOOK,
                    "filterHealthWrite",
                    "(Lnet/minecraft/world/entity/LivingEntity;F)F",
                    false
            ));
            code.add(new VarInsnNode(Opcodes.FSTORE, 1));
            method.instructions.insert(code);

            byte[] transformed = write(classNode, classLoader);
            healthHookApplied = true;
            return transformed;
        }

        // When no setter is found, healthHookApplied stays false.
        BarrierSpell.LOGGER.error("[EsotericASM] LivingEntity.setHealth was not found");
        return null;
    }

    private byte[] addRestoreGuards(
            String internalName,
            byte[] classFileBuffer,
            Set<String> restores,
            ClassLoader classLoader
    ) {
        ClassNode classNode = read(classFileBuffer);
        // Only java/lang/Object has no superclass, and there is no super method to call there.
        if (classNode.superName == null) {
            return null;
        }

        int restoredCount = 0;
        for (MethodNode method : classNode.methods) {
            // Matching uses name plus descriptor, for example "tick()V", so overloads are picked
            // individually.
            if (!restores.contains(method.name + method.desc)) {
                continue;
            }
            addSuperRestoreGuard(method, classNode.superName);
            restoredCount++;
        }

        // Null when no requested method exists in this class, leaving its bytes untouched.
        if (restoredCount == 0) {
            return null;
        }

        BarrierSpell.LOGGER.info("[EsotericASM] Restored {} target method(s) in {}",
                restoredCount, internalName.replace('/', '.'));
        return write(classNode, classLoader);
    }

    private static boolean isSetHealth(MethodNode method) {
        return "(F)V".equals(method.desc)
                && ("setHealth".equals(method.name) || "m_21153_".equals(method.name));
    }

    private static boolean containsHealthHook(MethodNode method) {
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode invoke && HEALTH_HOOK.equals(invoke.owner)
                    && "filterHealthWrite".equals(invoke.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The prologue passes this to shouldRestore. If that returns false, IFEQ jumps past the guard
     * into the original body. Otherwise it reloads this and every argument, calls the superclass
     * method non-virtually, and returns its result.
     */
    private static void addSuperRestoreGuard(MethodNode method, String superName) {
        LabelNode skipRestore = new LabelNode();
        InsnList code = new InsnList();
        code.add(new VarInsnNode(Opcodes.ALOAD, 0));
        code.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                "com/zaldator/barrier_spell/coremod/EsotericMethodHooks",
                "shouldRestore",
                "(Ljava/lang/Object;)Z",
                false
        ));
        code.add(new JumpInsnNode(Opcodes.IFEQ, skipRestore));

        code.add(new VarInsnNode(Opcodes.ALOAD, 0));
        // Argument slots start at 1 after this, and long and double take two slots. For example,
        // (IJLjava/lang/Object;)V loads slots 1, 2 and 4, and slot ends at 5.
        int slot = 1;
        for (Type argument : Type.getArgumentTypes(method.desc)) {
            // getOpcode maps ILOAD to the type-specific load, such as FLOAD, LLOAD or ALOAD.
            code.add(new VarInsnNode(argument.getOpcode(Opcodes.ILOAD), slot));
            slot += argument.getSize();
        }
        code.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, superName, method.name, method.desc, false));
        // The return opcode follows the return type, and void yields a plain RETURN.
        code.add(new InsnNode(Type.getReturnType(method.desc).getOpcode(Opcodes.IRETURN)));

        code.add(skipRestore);
        code.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
        method.instructions.insert(code);
        method.maxLocals = Math.max(method.maxLocals, slot);
    }

    private static ClassNode read(byte[] classFileBuffer) {
        ClassNode classNode = new ClassNode(Opcodes.ASM9);
        // Flags 0 keep debug information and existing stack map frames while reading.
        new ClassReader(classFileBuffer).accept(classNode, 0);
        return classNode;
    }

    private static Set<String> mergeIntoNew(Set<String> first, Set<String> second) {
        Set<String> merged = new java.util.HashSet<>(first);
        merged.addAll(second);
        return merged;
    }

    private static byte[] write(ClassNode classNode, ClassLoader classLoader) {
        // COMPUTE_FRAMES needs common supertypes when merging frames; this override resolves them
        // through the target class loader without initializing classes.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS) {
            @Override
            protected String getCommonSuperClass(String left, String right) {
                try {
                    Class<?> leftClass = Class.forName(left.replace('/', '.'), false, classLoader);
                    Class<?> rightClass = Class.forName(right.replace('/', '.'), false, classLoader);
                    if (leftClass.isAssignableFrom(rightClass)) {
                        return left;
                    }
                    if (rightClass.isAssignableFrom(leftClass)) {
                        return right;
                    }
                    if (leftClass.isInterface() || rightClass.isInterface()) {
                        return "java/lang/Object";
                    }
                    // Climbs left's superclasses until one is assignable from right; for example,
                    // ArrayList and LinkedList meet at AbstractList.
                    do {
                        leftClass = leftClass.getSuperclass();
                    } while (leftClass != null && !leftClass.isAssignableFrom(rightClass));
                    return leftClass == null ? "java/lang/Object" : leftClass.getName().replace('.', '/');
                } catch (Throwable ignored) {
                    // If either class cannot be loaded, Object is used as the common supertype.
                    return "java/lang/Object";
                }
            }
        };
        classNode.accept(writer);
        return writer.toByteArray();
    }
}
