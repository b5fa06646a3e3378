// Stand-in for Cobblemon's ShowdownActionResponse, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

public abstract class ShowdownActionResponse {
}
