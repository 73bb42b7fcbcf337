// Stands in for the platform's id service: a stable long for a text id.
package kd.bos.id;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ID {

    public static long toLongId(String id) {
        return UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
    }
}
