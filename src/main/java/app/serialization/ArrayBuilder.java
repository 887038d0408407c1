package app.serialization;

public abstract class ArrayBuilder<Array> {
    /**
     * Count of collected elements.
     */
    public abstract int size();

    public abstract void setCapacity(int requiredCapacity);

    public abstract Array build();

    /**
     * Calls {@link #setCapacity} with {@code size() + 1} when bit 0 of {@code positionMask} is set,
     * otherwise with {@code requiredCapacity}.
     */
    public static void ensureCapacity(ArrayBuilder builder, int requiredCapacity, int positionMask, Object ignored) {
        // Any non-null fourth argument is rejected before the capacity changes.
        if (ignored != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        }

        // Example: size 4 with mask 1 gives capacity 5; with mask 0, requiredCapacity is used.
        builder.setCapacity((positionMask & 1) != 0 ? builder.size() + 1 : requiredCapacity);
    }
}
