/*
 * Pops a list of states and pushes a FrameFSM holding them onto the continuation, so the machine
 * runs only after this action returns. Each element must itself be a list. The first one that is
 * not raises MishapInvalidIota, and the stack and continuation stay as they were. This action
 * leaves the iota beneath the list alone.
 */
package io.welbera.hexflow.actions

import at.petrak.hexcasting.api.casting.castables.Action
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.eval.OperationResult
import at.petrak.hexcasting.api.casting.eval.vm.CastingImage
import at.petrak.hexcasting.api.casting.eval.vm.SpellContinuation
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.iota.ListIota
import at.petrak.hexcasting.api.casting.mishaps.MishapInvalidIota
import at.petrak.hexcasting.api.casting.mishaps.MishapNotEnoughArgs
import at.petrak.hexcasting.api.utils.TreeList
import at.petrak.hexcasting.common.lib.hex.HexEvalSounds

import io.welbera.hexflow.vm.FrameFSM

// Starts a state machine on the list of states on top; the index beneath it picks the first state.
object OpFSM : Action {
    override fun operate(env: CastingEnvironment, image: CastingImage, continuation: SpellContinuation): OperationResult {
        val stack = image.stack.toMutableList()
        // If the stack is empty, this raises MishapNotEnoughArgs(1, 0): one iota expected, none
        // found.
        val topIota = stack.removeLastOrNull() ?: throw MishapNotEnoughArgs(1, 0)
        if (topIota !is ListIota) throw MishapInvalidIota.ofType(topIota, 0, "list")
        val states = mutableListOf<TreeList<Iota>>()
        for (state in topIota.list) {
            // This reports index 0, the top of the stack, even though the bad iota is a state
            // inside the list.
            if (state !is ListIota) throw MishapInvalidIota.ofType(state, 0, "list")
            // Only each state's inner list is kept, not its ListIota wrapper, so the frame holds a
            // list of iota lists.
            states.add(state.list)
        }
        // The list is gone from the new stack. The frame goes on top of the continuation that was
        // passed in, so it is evaluated next, and the THOTH sound is reported.
        return OperationResult(
            image.copy(stack = TreeList.from(stack)), emptyList(),
            continuation.pushFrame(FrameFSM(TreeList.from(states))), HexEvalSounds.THOTH.get(),
        )
    }
}
