/*
 * Sets a value at a path of indices into nested lists, working on a copy made by deepCopy and
 * returning that copy. Each index except the last descends into a sublist, and the last one writes
 * the value through MutableSpellList.
 */
package io.welbera.hexflow.actions

import at.petrak.hexcasting.api.casting.SpellList
import at.petrak.hexcasting.api.casting.castables.ConstMediaAction
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.getList
import at.petrak.hexcasting.api.casting.iota.DoubleIota
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.iota.ListIota
import at.petrak.hexcasting.api.casting.mishaps.Mishap
import at.petrak.hexcasting.api.casting.mishaps.MishapInvalidIota
import io.welbera.hexflow.helpers.deepCopy
import io.welbera.hexflow.mixin_interface.MutableSpellList

object OpNestedModify : ConstMediaAction {
    override val argc = 3

    override fun execute(args: List<Iota>, env: CastingEnvironment): List<Iota> {
        // ensures the first argument is a list
        args.getList(0)
        val orig = args[0] as ListIota
        val listCopy = orig.deepCopy(env.world.method_30349()) as ListIota
        val idxList = args.getList(1)
        val n = idxList.size()
        var setter: SpellList = listCopy.list
        try{
            for (i in 0 until n){
                val idxIota = idxList.getAt(i)
                if (idxIota !is DoubleIota) throw  MishapInvalidIota.ofType(idxIota, i, "double")
                // Indices are rounded, and negatives count from the end of the current level. For
                // example, path [0, -1] on [[a, b], c] with value v gives [[a, v], c].
                var idx = Math.round(idxIota.double).toInt()
                val size = setter.size()
                if (idx < 0) idx += setter.size()
                if (idx >= size) return listOf(args[0])
                if (i == n-1){
                    (setter as MutableSpellList)[idx] = args[2]
                }
                else{
                    setter = (setter.getAt(idx) as ListIota).list
                }
            }
        }
        catch(e: Mishap){
            throw e
        }
        catch(t: Throwable){
            return listOf(args[0])
        }
        // With an empty path the loop is skipped and the unmodified copy is returned.
        return listOf(listCopy)
    }
}
