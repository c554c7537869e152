/*
 * Keeps one float only as encoded words, so the plain value never sits in a field. Each write
 * advances the nonce, rekeys the key ring from the old keys, reshuffles which of the fifteen lane
 * slots hold the four byte fragments, and overwrites every other slot and the mirror tail with
 * decoys. It then computes both seals last, so they cover the final state. A read trusts the
 * primary slots only while sealA still matches, falls back to the mirror (re-encoding everything
 * from it), and otherwise hands back the caller's fallback with the alert raised. snapshot and
 * restore move the full state as one flat int array in a fixed word order.
 */
package com.zaldator.barrier_spell.entity.mobs;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Encoded storage for a single non-negative float value.
 *
 * <p>The value is split into byte fragments, each fragment is masked with the
 * key ring and substitution boxes, and the fragments are stored in shuffled
 * slots among decoy words. A mirror lane keeps a second encoding, and each
 * copy is guarded by a digest seal. If the primary slots fail their seal, the
 * value is recovered from the mirror and re-encoded; if both fail, the caller's
 * fallback is returned. A packed carrier (body and tagged mark) can be decoded
 * independently through {@link #open(int, int, float)}.
 */
final class EsotericVitalVault {

    private static final int SHARDS = 4;
    private static final int LANES = 3;
    private static final int LANE_WORDS = 5;
    /**
     * Fifteen slots are addressed as one index space: slot s lives in lane s / 5 at word s % 5, so
     * 0..4 is laneCore, 5..9 laneVeil and 10..14 laneEcho.
     */
    private static final int SLOTS = LANES * LANE_WORDS;
    private static final int KEY_WORDS = 8;
    /**
     * The count is 3 + 4 + 8 + 15 + 5 = 35 words: nonce and both seals, the fragment slot indexes,
     * the key ring, the three slot lanes, then the mirror lane, in the order snapshot writes them.
     */
    private static final int BLOB_WORDS = 3 + SHARDS + KEY_WORDS + LANES * LANE_WORDS + LANE_WORDS;

    private final int[] laneCore = new int[LANE_WORDS];
    private final int[] laneVeil = new int[LANE_WORDS];
    private final int[] laneEcho = new int[LANE_WORDS];
    private final int[] laneMirror = new int[LANE_WORDS];
    private final int[] keyRing = new int[KEY_WORDS];
    private final int[] permRing = new int[SHARDS];
    /**
     * Scratch array used only inside shufflePerm; it holds no state between writes.
     */
    private final int[] slotPool = new int[SLOTS];

    /**
     * The tables are built once per class load from a fixed-seed Random, so every instance and
     * every run share the same permutation, and SBOX_INV[SBOX[x]] == x for all x in 0..255.
     */
    private static final int[] SBOX = new int[256];
    private static final int[] SBOX_INV = new int[256];
    private static final int[] ROUND = new int[8];

    private int nonce;
    /**
     * Counts writes on this instance; its value feeds each nonce step, so rewriting the same value
     * still produces a different nonce.
     */
    private int writes;
    private int sealA;
    private int sealB;
    private int carrierBody;
    private int carrierMark;
    /**
     * Set by read whenever the primary seal fails, and cleared only by takeAlert or restore.
     */
    private boolean alert;

    static {
        // Fisher-Yates over 0..255; java.util.Random is deterministic for a given seed, which
        // keeps the tables stable across runs.
        Random rng = new Random(6840152526226758945L);
        for (int i = 0; i < 256; i++) {
            SBOX[i] = i;
        }
        for (int i = 255; i > 0; i--) {
            int j = rng.nextInt(i + 1);
            int tmp = SBOX[i];
            SBOX[i] = SBOX[j];
            SBOX[j] = tmp;
        }
        for (int i = 0; i < 256; i++) {
            SBOX_INV[SBOX[i]] = i;
        }
        for (int i = 0; i < ROUND.length; i++) {
            ROUND[i] = mix(0x9E3779B9 * (i + 1) ^ 0xC2B2AE35);
        }
    }

    EsotericVitalVault(float initialValue) {
        // A fresh per-instance seed means two vaults holding the same value store unrelated words.
        int seed = ThreadLocalRandom.current().nextInt();
        for (int i = 0; i < KEY_WORDS; i++) {
            keyRing[i] = mix(seed ^ 0x9E3779B9 * i ^ ROUND[i & 7]);
        }
        // Identity placeholder; the write below replaces it through shufflePerm before any read
        // can use it.
        for (int i = 0; i < SHARDS; i++) {
            permRing[i] = i;
        }
        nonce = mix(seed ^ 0x5BF03635);
        write(initialValue);
    }

    void write(float value) {
        int bits = sanitize(value);
        // The nonce must advance before rekeying, because each key word is mixed from its previous
        // value and the new nonce.
        nonce = mix(nonce ^ 0x9E3779B9 * ++writes ^ ROUND[0]);
        for (int i = 0; i < KEY_WORDS; i++) {
            keyRing[i] = mix(keyRing[i] ^ nonce ^ ROUND[i & 7] ^ 0x85EBCA6B * i);
        }
        // Must run after the rekey and before any store, since the slot choice depends on the new
        // nonce and keys.
        shufflePerm();
        for (int shard = 0; shard < SHARDS; shard++) {
            // Shard n takes bits 8n..8n+7; for example 1.0f (0x3F800000) splits into fragments
            // 0x00, 0x00, 0x80, 0x3F.
            int fragment = (bits >>> (shard << 3)) & 0xff;
            store(permRing[shard], sealFragment(shard, fragment, 0));
        }
        // Every non-fragment slot is overwritten, so fragments from the previous write never
        // survive in other slots.
        for (int slot = 0; slot < SLOTS; slot++) {
            if (!isFragmentSlot(slot)) {
                store(slot, decoy(slot));
            }
        }
        for (int shard = 0; shard < SHARDS; shard++) {
            int fragment = (bits >>> (shard << 3)) & 0xff;
            // The mirror seals with keyShift 4, so it uses different key bytes and round constants
            // than the primary copy of the same fragment.
            laneMirror[shard] = sealFragment(shard, fragment, 4);
        }
        // With five lane words and four shards, only word 4 is a decoy here, built from index 19,
        // past the primary slot range.
        for (int i = SHARDS; i < LANE_WORDS; i++) {
            laneMirror[i] = decoy(SLOTS + i);
        }
        // Seals are taken after lanes, slots, keys and nonce are final; changing any of them
        // afterwards makes read reject that copy.
        sealA = digestPrimary();
        sealB = digestMirror();

        // The carrier uses only the low 16 bits of the nonce; the mark keeps them in its high half
        // and the 16-bit tag in its low half, which is the layout open splits apart.
        int carrierNonce = nonce & 0xFFFF;
        carrierBody = bits ^ stream(carrierNonce);
        carrierMark = (carrierNonce << 16) | (tag16(carrierBody, carrierNonce) & 0xFFFF);
    }

    float read(float fallback) {
        // The primary seal covers all three slot lanes, the fragment slot indexes, the key ring
        // and the nonce.
        if (digestPrimary() == sealA) {
            return decodePrimary();
        }
        if (digestMirror() == sealB) {
            float recovered = decodeMirror();
            // Rewriting from the mirror re-encodes both copies under a new nonce and fresh seals,
            // so the next read passes the primary check again.
            write(recovered);
            alert = true;
            return recovered;
        }
        // Nothing is rewritten here, so later reads keep returning their fallback until write or
        // restore replaces the state.
        alert = true;
        return fallback;
    }

    boolean takeAlert() {
        // Read-and-clear: each raised alert is reported to exactly one caller.
        boolean fired = alert;
        alert = false;
        return fired;
    }

    int carrierBody() {
        return carrierBody;
    }

    int carrierMark() {
        return carrierMark;
    }

    int[] snapshot() {
        int[] blob = new int[BLOB_WORDS];
        int p = 0;
        blob[p++] = nonce;
        blob[p++] = sealA;
        blob[p++] = sealB;
        for (int i = 0; i < SHARDS; i++) {
            blob[p++] = permRing[i];
        }
        for (int i = 0; i < KEY_WORDS; i++) {
            blob[p++] = keyRing[i];
        }
        for (int i = 0; i < LANE_WORDS; i++) {
            blob[p++] = laneCore[i];
        }
        for (int i = 0; i < LANE_WORDS; i++) {
            blob[p++] = laneVeil[i];
        }
        for (int i = 0; i < LANE_WORDS; i++) {
            blob[p++] = laneEcho[i];
        }
        for (int i = 0; i < LANE_WORDS; i++) {
            blob[p++] = laneMirror[i];
        }
        return blob;
    }

    /**
     * Only the length and the range 0..14 of each stored slot index are checked, which keeps load
     * inside the lanes; every other word is taken as is and judged by the seals on the next read.
     */
    boolean restore(int[] blob) {
        if (blob == null || blob.length != BLOB_WORDS) {
            return false;
        }
        for (int i = 0; i < SHARDS; i++) {
            int slot = blob[3 + i];
            if (slot < 0 || slot >= SLOTS) {
                return false;
            }
        }
        int p = 0;
        nonce = blob[p++];
        sealA = blob[p++];
        sealB = blob[p++];
        for (int i = 0; i < SHARDS; i++) {
            permRing[i] = blob[p++];
        }
        for (int i = 0; i < KEY_WORDS; i++) {
            keyRing[i] = blob[p++];
        }
        for (int i = 0; i < LANE_WORDS; i++) {
            laneCore[i] = blob[p++];
        }
        for (int i = 0; i < LANE_WORDS; i++) {
            laneVeil[i] = blob[p++];
        }
        for (int i = 0; i < LANE_WORDS; i++) {
            laneEcho[i] = blob[p++];
        }
        for (int i = 0; i < LANE_WORDS; i++) {
            laneMirror[i] = blob[p++];
        }
        alert = false;
        return true;
    }

    static float open(int body, int mark, float fallback) {
        // The nonce is recovered from the mark's high half; the value is accepted only if the tag
        // recomputed from body and nonce matches the low half.
        int carrierNonce = (mark >>> 16) & 0xFFFF;
        if ((mark & 0xFFFF) != (tag16(body, carrierNonce) & 0xFFFF)) {
            return fallback;
        }
        float value = Float.intBitsToFloat(body ^ stream(carrierNonce));
        // NaN fails the >= comparison, so NaN, negatives and positive infinity all give the
        // fallback; for example a decoded -2.0f returns fallback.
        return value >= 0.0f && value != Float.POSITIVE_INFINITY ? value : fallback;
    }

    /**
     * Two substitution rounds, each adding one key byte mod 256, mapping through SBOX and XORing
     * another; keyShift 0 takes the low byte of k0 and k2, keyShift 4 takes bits 4..11, and it
     * also offsets the round constant.
     */
    private int sealFragment(int shard, int fragment, int keyShift) {
        int k0 = keyRing[shard & 7] >>> keyShift & 0xff;
        int k1 = keyRing[(shard + 2) & 7] >>> 8 & 0xff;
        int k2 = keyRing[(shard + 5) & 7] >>> keyShift & 0xff;
        int k3 = keyRing[(shard + 6) & 7] >>> 16 & 0xff;
        int encoded = (SBOX[(fragment + k0) & 0xff] ^ k1) & 0xff;
        encoded = (SBOX[(encoded + k2) & 0xff] ^ k3 ^ ROUND[(shard + keyShift) & 7]) & 0xff;
        return encoded;
    }

    /**
     * Undoes sealFragment step by step in reverse order, using the same four key bytes, with
     * subtraction masked to 0..255; both methods must change together or stored values decode
     * wrongly.
     */
    private int openFragment(int shard, int encoded, int keyShift) {
        int k0 = keyRing[shard & 7] >>> keyShift & 0xff;
        int k1 = keyRing[(shard + 2) & 7] >>> 8 & 0xff;
        int k2 = keyRing[(shard + 5) & 7] >>> keyShift & 0xff;
        int k3 = keyRing[(shard + 6) & 7] >>> 16 & 0xff;
        int value = SBOX_INV[(encoded ^ k3 ^ ROUND[(shard + keyShift) & 7]) & 0xff];
        value = (value - k2) & 0xff;
        value = SBOX_INV[(value ^ k1) & 0xff];
        value = (value - k0) & 0xff;
        return value;
    }

    private float decodePrimary() {
        int bits = 0;
        for (int shard = 0; shard < SHARDS; shard++) {
            // Each fragment is read from the slot recorded for its shard and shifted back to bits
            // 8·shard.
            bits |= openFragment(shard, load(permRing[shard]), 0) << (shard << 3);
        }
        return Float.intBitsToFloat(bits);
    }

    private float decodeMirror() {
        int bits = 0;
        for (int shard = 0; shard < SHARDS; shard++) {
            bits |= openFragment(shard, laneMirror[shard], 4) << (shard << 3);
        }
        return Float.intBitsToFloat(bits);
    }

    private void store(int slot, int value) {
        // Any slot of 10 or more falls into laneEcho, so callers must keep slots below 15 to stay
        // inside the arrays.
        int lane = slot / LANE_WORDS;
        int word = slot % LANE_WORDS;
        if (lane == 0) {
            laneCore[word] = value;
        } else if (lane == 1) {
            laneVeil[word] = value;
        } else {
            laneEcho[word] = value;
        }
    }

    private int load(int slot) {
        int lane = slot / LANE_WORDS;
        int word = slot % LANE_WORDS;
        if (lane == 0) {
            return laneCore[word];
        }
        if (lane == 1) {
            return laneVeil[word];
        }
        return laneEcho[word];
    }

    private boolean isFragmentSlot(int slot) {
        for (int i = 0; i < SHARDS; i++) {
            if (permRing[i] == slot) {
                return true;
            }
        }
        return false;
    }

    private void shufflePerm() {
        for (int i = 0; i < SLOTS; i++) {
            slotPool[i] = i;
        }
        for (int i = SLOTS - 1; i > 0; i--) {
            // The >>> 1 clears the sign bit so the remainder is never negative, giving pick in
            // 0..i; the first four pool entries are therefore four distinct slots.
            int pick = (mix(nonce ^ keyRing[i & 7] ^ i) >>> 1) % (i + 1);
            int tmp = slotPool[i];
            slotPool[i] = slotPool[pick];
            slotPool[pick] = tmp;
        }
        for (int i = 0; i < SHARDS; i++) {
            permRing[i] = slotPool[i];
        }
    }

    private int decoy(int index) {
        // Decoys are recomputed from nonce, keys and index, so they change on every write just
        // like the real fragments.
        return mix(nonce ^ keyRing[index & 7] ^ 0x27D4EB2F * index ^ ROUND[(index + 2) & 7]);
    }

    private int digestPrimary() {
        // Every word is chained through mix in a fixed order, so swapping two words, altering a
        // slot index or a key word changes the result.
        int h = mix(nonce ^ 0x5BF03635);
        for (int i = 0; i < LANE_WORDS; i++) {
            h = mix(h ^ laneCore[i] ^ ROUND[0]);
            h = mix(h ^ laneVeil[i] ^ ROUND[2]);
            h = mix(h ^ laneEcho[i] ^ ROUND[5]);
        }
        for (int i = 0; i < SHARDS; i++) {
            h = mix(h ^ permRing[i] ^ ROUND[i & 7]);
        }
        for (int i = 0; i < KEY_WORDS; i++) {
            h = mix(h ^ keyRing[i]);
        }
        return h;
    }

    private int digestMirror() {
        int h = mix(nonce ^ 0x27D4EB2F);
        for (int i = 0; i < LANE_WORDS; i++) {
            h = mix(h ^ laneMirror[i] ^ ROUND[(i + 4) & 7]);
        }
        for (int i = 0; i < KEY_WORDS; i++) {
            h = mix(h ^ keyRing[i] ^ 0x165667B1 * i);
        }
        return h;
    }

    private static int stream(int carrierNonce) {
        // Depends only on the carrier nonce and the static constants, which lets the static open
        // rebuild the same mask without an instance.
        return mix(carrierNonce ^ ROUND[1]) ^ mix(carrierNonce + ROUND[4]) ^ ROUND[7];
    }

    private static int tag16(int body, int carrierNonce) {
        int h = mix(body ^ carrierNonce * 0x9E3779B9 ^ ROUND[3]);
        // Folds the high half into the low half so all 32 bits of the mixed word affect the 16-bit
        // tag.
        return (h ^ h >>> 16) & 0xFFFF;
    }

    private static int mix(int value) {
        int x = value;
        // Alternating xor-shifts and multiplications by odd constants make this a bijection on
        // 32-bit ints, so distinct inputs never collide; mix(0) is 0.
        x ^= x >>> 16;
        x *= 0x7FEB352D;
        x ^= x >>> 15;
        x *= 0x846CA68B;
        x ^= x >>> 16;
        return x;
    }

    private static int sanitize(float value) {
        // The negated comparison also catches NaN; zero, -0.0f and negatives all store as the bits
        // of +0.0f, for example -3.5f becomes 0.
        if (!(value > 0.0f)) {
            return 0;
        }
        if (value == Float.POSITIVE_INFINITY) {
            return Float.floatToRawIntBits(Float.MAX_VALUE);
        }
        return Float.floatToRawIntBits(value);
    }
}
