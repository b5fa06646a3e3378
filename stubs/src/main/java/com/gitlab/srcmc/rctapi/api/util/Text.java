// Stand-in for the RCT trainer API's Text, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.util;

public class Text {
    public static Text literal(String a0) { return null; }
}
