// Stand-in for Hex Casting's spell lists, action registry entries and argument readers (the host).
package at.petrak.hexcasting.api.casting

import at.petrak.hexcasting.api.casting.castables.Action
import at.petrak.hexcasting.api.casting.iota.*
import at.petrak.hexcasting.api.casting.math.HexPattern
import at.petrak.hexcasting.api.casting.mishaps.MishapInvalidIota
import at.petrak.hexcasting.api.utils.TreeList
import io.welbera.hexflow.mixin_interface.MutableSpellList
import kotlin.math.*

abstract class SpellList(items: List<Iota>) : TreeList<Iota>(items) {
    val nonEmpty get() = isNotEmpty()
    val car get() = get(0)
    val cdr: SpellList get() = LList(drop(1))
    fun getAt(index: Int) = get(index)
    fun size() = size

    /**
     * As Fabric leaves it once the mod's mixin config (hexflow.mixins.json) is applied: SpellListMixin
     * makes it a MutableSpellList.
     */
    class LList(private val list: List<Iota>) : SpellList(list), MutableSpellList {
        override fun set(index: Int, newIota: Iota) {
            (list as MutableList<Iota>)[index] = newIota
        }
    }
}

data class ActionRegistryEntry(val prototype: HexPattern, val action: Action)

/** Mishap index: counted from the top when argc is given. */
private fun List<Iota>.reverseIdx(idx: Int, argc: Int) = if (argc == 0) idx else argc - (idx + 1)

fun List<Iota>.getList(idx: Int, argc: Int = 0) =
    (this[idx] as? ListIota)?.list ?: throw MishapInvalidIota.ofType(this[idx], reverseIdx(idx, argc), "list")

/** A number within 1e-4 of a whole one that passes the check, else the mishap with name and args. */
private fun List<Iota>.getIntIf(idx: Int, argc: Int, name: String, vararg args: Any, check: (Int) -> Boolean): Int {
    val x = (this[idx] as? DoubleIota)?.double
    val n = x?.roundToInt()
    if (n == null || abs(x - n) > 1e-4 || !check(n)) throw MishapInvalidIota.of(this[idx], reverseIdx(idx, argc), name, *args)
    return n
}

fun List<Iota>.getInt(idx: Int, argc: Int = 0) = getIntIf(idx, argc, "int") { true }
fun List<Iota>.getPositiveInt(idx: Int, argc: Int = 0) = getIntIf(idx, argc, "int.positive") { it >= 0 }
fun List<Iota>.getIntBetween(idx: Int, min: Int, max: Int, argc: Int = 0) =
    getIntIf(idx, argc, "int.between", min, max) { it in min..max }
