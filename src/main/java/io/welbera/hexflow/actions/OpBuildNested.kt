/*
 * Replaces one element of a list with the result of deepCopy on that whole list, taking the list
 * and an index. A negative index counts from the end, and an out-of-range index returns the list
 * unchanged.
 */
package io.welbera.hexflow.actions

import at.petrak.hexcasting.api.casting.castables.ConstMediaAction
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.getInt
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.iota.ListIota
import at.petrak.hexcasting.api.casting.mishaps.MishapInvalidIota
import io.welbera.hexflow.helpers.deepCopy

object OpBuildNested : ConstMediaAction {
    override val argc: Int = 2

    override fun execute(args: List<Iota>, env: CastingEnvironment): List<Iota> {
        val orig = args[0]
        if (orig !is ListIota) {
            throw MishapInvalidIota.ofType(orig, 0, "list")
        }
        var idx = args.getInt(1)
        val n = orig.list.size()
        if (idx < 0) {
            idx += n
        }
        // Example: for a list of size 3, index -1 becomes 2, but -4 becomes -1 and is rejected
        // here. An empty list rejects every index.
        if (idx < 0 || idx >= n) {
            return listOf(orig)
        }
        val toModify = mutableListOf<Iota>()
        for (i in orig.list) {
            toModify.add(i)
        }
        toModify[idx] = orig.deepCopy(env.world.method_30349())
        return listOf(ListIota(toModify))
    }
}
