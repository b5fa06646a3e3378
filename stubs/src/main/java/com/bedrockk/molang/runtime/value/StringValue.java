// Stand-in for the MoLang library's StringValue (bundled with Cobblemon), not served here: only what the mod reaches by reflection.
package com.bedrockk.molang.runtime.value;

public class StringValue implements MoValue {
    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public String asString() {
        return this.value;
    }
}
