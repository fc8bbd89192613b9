/*
 * Reads a length and a list of indices from the stack, checks each index, then hands both to
 * OpTwiddling, which runs on the stack with those two arguments removed. The list is walked
 * through car and cdr, and each index is collected into an array in list order.
 */
package io.welbera.hexflow.actions

import at.petrak.hexcasting.api.casting.castables.Action
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.eval.OperationResult
import at.petrak.hexcasting.api.casting.eval.vm.CastingImage
import at.petrak.hexcasting.api.casting.eval.vm.SpellContinuation
import at.petrak.hexcasting.api.casting.getList
import at.petrak.hexcasting.api.casting.getPositiveInt
import at.petrak.hexcasting.api.casting.iota.DoubleIota
import at.petrak.hexcasting.api.casting.mishaps.MishapInvalidIota
import at.petrak.hexcasting.api.casting.mishaps.MishapNotEnoughArgs
import at.petrak.hexcasting.common.casting.actions.stack.OpTwiddling
import kotlin.math.roundToInt

object OpMassRotate : Action{
    override fun operate(env: CastingEnvironment, image: CastingImage, continuation: SpellContinuation): OperationResult {
        val stack = image.stack.toMutableList()
        if (stack.size < 2) {
            throw MishapNotEnoughArgs(2, stack.size)
        }
        val swizzleLength = stack.getPositiveInt(stack.lastIndex - 1, stack.size)
        val swizzleOrders = stack.getList(stack.lastIndex, stack.size)
        // Both arguments are popped only after both reads succeed, and the image passed on carries
        // this shortened stack.
        repeat(2) { stack.removeLastOrNull() }

        var orders = IntArray(0)
        var swizzlePtr = swizzleOrders
        var idx = 0
        while (swizzlePtr.nonEmpty) {
            val swizzlePtrCar = swizzlePtr.car
            if (swizzlePtrCar !is DoubleIota) {
                throw MishapInvalidIota.of(swizzlePtrCar, idx, "int")
            }

            // Indices are rounded, so 1.6 becomes 2. With length 3 only 0, 1 and 2 pass, and idx
            // in the mishap is the position within the list.
            val order = swizzlePtrCar.double.roundToInt()
            if (order < 0 || order >= swizzleLength)
                throw MishapInvalidIota.of(swizzlePtrCar, idx, "int.between", 0, swizzleLength)

            orders += order
            swizzlePtr = swizzlePtr.cdr
            idx++
        }
        return OpTwiddling(swizzleLength, orders).operate(env, image.copy(stack = stack), continuation)
    }
}
