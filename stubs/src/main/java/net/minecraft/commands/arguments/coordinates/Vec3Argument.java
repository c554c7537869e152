package net.minecraft.commands.arguments.coordinates;
// Stand-in for Minecraft 1.20.1's Vec3Argument: parses "x y z", each a number or "~"/"~n" relative to the source;
// a whole number for x or z means the block centre (+0.5), as in Minecraft.

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    /** vec3 */
    public static Vec3Argument m_120841_() {
        return new Vec3Argument();
    }

    /** getVec3 */
    public static Vec3 m_120844_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).m_6955_(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader.getString(), reader.getCursor());
                }
                reader.skip();
            }
            int start = reader.getCursor();
            // A "^" local coordinate fails here with "Expected double", unlike Minecraft, which
            // accepts "^ ^ ^" relative to the source's facing.
            String word = reader.readUnquotedString();
            relative[i] = word.startsWith("~");
            String number = relative[i] ? word.substring(1) : word;
            try {
                values[i] = number.isEmpty() ? 0.0D : Double.parseDouble(number);
            } catch (NumberFormatException e) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Expected double", reader.getString(), start);
            }
            if (!relative[i] && i != 1 && !number.contains(".")) {
                values[i] += 0.5D;
            }
        }
        return source -> {
            Vec3 base = source.m_81371_();
            return new Vec3(relative[0] ? base.f_82479_ + values[0] : values[0], relative[1] ? base.f_82480_ + values[1] : values[1],
                    relative[2] ? base.f_82481_ + values[2] : values[2]);
        };
    }
}
