package software.bernie.geckolib.core.object;
// Stand-in for GeckoLib 4's Color (1.20.1): an ARGB colour.

public record Color(int argbInt) {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    public static Color ofRGBA(float red, float green, float blue, float alpha) {
        return ofRGBA((int) (red * 255 + 0.5F), (int) (green * 255 + 0.5F), (int) (blue * 255 + 0.5F), (int) (alpha * 255 + 0.5F));
    }

    public static Color ofRGBA(int red, int green, int blue, int alpha) {
        return new Color((clamp(alpha) << 24) | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue));
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }

    public int getAlpha() {
        return argbInt >>> 24;
    }

    public int getRed() {
        return (argbInt >> 16) & 0xFF;
    }

    public int getGreen() {
        return (argbInt >> 8) & 0xFF;
    }

    public int getBlue() {
        return argbInt & 0xFF;
    }

    public float getAlphaFloat() {
        return getAlpha() / 255F;
    }

    public float getRedFloat() {
        return getRed() / 255F;
    }

    public float getGreenFloat() {
        return getGreen() / 255F;
    }

    public float getBlueFloat() {
        return getBlue() / 255F;
    }

    @Override
    public String toString() {
        return String.format("#%08X", argbInt);
    }
}
