package net.minecraft.client.renderer;
// Stand-in for Minecraft 1.20.1's MultiBufferSource: only the members this mod calls; Recorder counts the vertices per render type.

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** The stand-in frame's buffer source: one vertex counter per render type, in first-use order. */
    final class Recorder implements MultiBufferSource {
        private final Map<RenderType, VertexConsumer.Counter> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new VertexConsumer.Counter());
        }

        /** One line per render type used: "type[texture] N vertices". */
        public List<String> lines() {
            List<String> lines = new ArrayList<>();
            buffers.forEach((type, counter) -> lines.add(type + " " + counter.vertices + " vertices"));
            return lines;
        }
    }
}
