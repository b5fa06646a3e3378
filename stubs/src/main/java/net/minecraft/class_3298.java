// Stand-in for Minecraft 1.21.1's Resource (intermediary class_3298), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class class_3298 {
    private final URL location;

    /** Host: the resource at this URL (a file or a jar entry). */
    public class_3298(URL location) {
        this.location = location;
    }

    /** getInputStream */
    public InputStream method_14482() throws IOException {
        return this.location.openStream();
    }
}
