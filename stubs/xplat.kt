// Stand-in for Hex Casting's platform registries (the host), with the host's own halt action registered.
package at.petrak.hexcasting.xplat

import at.petrak.hexcasting.api.casting.ActionRegistryEntry
import at.petrak.hexcasting.api.casting.eval.vm.ContinuationFrame
import at.petrak.hexcasting.api.casting.math.*
import at.petrak.hexcasting.common.casting.actions.stack.OpHalt
import net.minecraft.*

object IXplatAbstractions {
    val actionRegistry = class_2378<ActionRegistryEntry>()
    val continuationTypeRegistry = class_2378<ContinuationFrame.Type<*>>()

    init {
        class_2378.method_10230(actionRegistry, class_2960.method_60655("hexcasting", "halt"),
            ActionRegistryEntry(HexPattern.fromAngles("aqdee", HexDir.SOUTH_WEST), OpHalt))
    }
}
