/*
 * Registers seven actions into the action registry under the hexflow namespace, each with a
 * pattern built from its angle string starting east. It then registers the three continuation
 * frame types, so their frames can be saved and synced by id. The VM looks actions up by pattern
 * angles in this registry, so onInitialize has to run before any hexflow pattern is cast.
 */
package io.welbera.hexflow

import at.petrak.hexcasting.api.casting.ActionRegistryEntry
import at.petrak.hexcasting.api.casting.math.HexDir
import at.petrak.hexcasting.api.casting.math.HexPattern
import at.petrak.hexcasting.xplat.IXplatAbstractions
import io.welbera.hexflow.actions.*
import io.welbera.hexflow.vm.*
import net.fabricmc.api.ModInitializer
import net.minecraft.class_2378
import net.minecraft.class_2960

/**
 * The mod's start: registers its actions, each with a pattern of its own, and its frame types.
 */
class HexFlow : ModInitializer {
    override fun onInitialize() {
        // Each triple gives the id path, the angle string and the action object. Each angle string
        // must differ from the others and from the host's, because the VM runs the first registry
        // entry whose angles match.
        for ((name, angles, action) in listOf(
            Triple("weak_escape", "qqqaw", OpWeakEscape),
            Triple("mass_rotate", "aawdde", OpMassRotate),
            Triple("build_nested", "qaeaqwded", OpBuildNested),
            Triple("call_stack", "deaqqd", OpCallStack),
            Triple("infinite_loop", "qwaeawqaw", OpInfiniteLoop),
            Triple("nested_modify", "wdeaqqdq", OpNestedModify),
            Triple("fsm", "eweeewedq", OpFSM),
        )) {
            class_2378.method_10230(IXplatAbstractions.actionRegistry, id(name),
                ActionRegistryEntry(HexPattern.fromAngles(angles, HexDir.EAST), action))
        }
        // The frame types are registered in this order: FSM, infinite loop, then recover stack.
        // The start test expects exactly this order.
        for ((name, type) in listOf("fsm" to FrameFSM.TYPE, "infinite_loop" to FrameInfiniteLoop.TYPE,
                "recover_stack" to FrameRecoverStack.TYPE)) {
            class_2378.method_10230(IXplatAbstractions.continuationTypeRegistry, id(name), type)
        }
    }

    /**
     * For example, id("fsm") gives hexflow:fsm.
     */
    private fun id(name: String) = class_2960.method_60655("hexflow", name)
}
