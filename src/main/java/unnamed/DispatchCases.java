package unnamed;

public final class DispatchCases {
    // Operation i (from 1) is case MAP[i - 1]
    public static final int[] MAP = {1, 2, 3, 4, 5, 6, 7};
}
