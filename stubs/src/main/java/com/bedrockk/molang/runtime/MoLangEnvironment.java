// Stand-in for the MoLang library's MoLangEnvironment (bundled with Cobblemon), not served here: only what the mod reaches by reflection.
package com.bedrockk.molang.runtime;

import com.bedrockk.molang.runtime.value.MoValue;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import standin.host.HostOutput;

/** The variables a model's MoLang scripts read; the host prints each change. */
public class MoLangEnvironment {
    private final String owner;
    private final Map<String, String> variables = new HashMap<>();

    MoLangEnvironment(String owner) {
        this.owner = owner;
    }

    /** Sets the variable; a changed value prints {@code [client] OWNER NAME = VALUE}. */
    public void setSimpleVariable(String name, MoValue value) {
        String text = value == null ? null : value.asString();
        if (!Objects.equals(this.variables.put(name, text), text)) {
            HostOutput.line("[client] " + this.owner + " " + name + " = " + text);
        }
    }
}
