// Stand-in for the RCT trainer API's Text, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.util;

/** A trainer's display text. */
public class Text {
    private final String text;

    private Text(String text) {
        this.text = text;
    }

    public static Text literal(String text) {
        return new Text(text);
    }

    @Override
    public String toString() {
        return this.text;
    }
}
