// Stand-in for Hex Casting's own actions that the mod uses (the host): twiddling and halt.
package at.petrak.hexcasting.common.casting.actions.stack

import at.petrak.hexcasting.api.casting.castables.*
import at.petrak.hexcasting.api.casting.eval.*
import at.petrak.hexcasting.api.casting.eval.vm.*
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.common.lib.hex.HexEvalSounds

/** Replaces the top argc iotas by the ones lookup picks from them. */
class OpTwiddling(override val argc: Int, val lookup: IntArray) : ConstMediaAction {
    override fun execute(args: List<Iota>, env: CastingEnvironment) = lookup.map { args[it] }
}

/** Pops frames until one's breakDownwards says stop; the cast goes on beneath it. */
object OpHalt : Action {
    override fun operate(env: CastingEnvironment, image: CastingImage, continuation: SpellContinuation): OperationResult {
        var stack = image.stack
        var rest = continuation
        var stop = false
        while (!stop && rest is SpellContinuation.NotDone) {
            val (done, newStack) = rest.frame.breakDownwards(stack)
            stop = done
            stack = newStack
            rest = rest.next
        }
        return OperationResult(image.copy(stack = stack), listOf(), rest, HexEvalSounds.NORMAL_EXECUTE)
    }
}
