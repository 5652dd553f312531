package oms.mmc.codec;

import java.io.IOException;

/**
 * Decoder of the strings the code keeps hidden. The project does not restore them (see RULES):
 * decode always fails with IOException, and callers fall back to the values the app sets itself
 * (the guide runs on the JSON that MyApplication sets).
 */
public class Decoder {

    /**
     * No input, null included, ever returns a value.
     */
    public static byte[] decode(String encoded) throws IOException {
        throw new IOException("hidden string not decoded");
    }
}
