// The example: plays the host (Fabric starts the mod; a world, an environment and a VM) and casts a hex.
package example

import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.eval.vm.*
import at.petrak.hexcasting.api.casting.iota.*
import at.petrak.hexcasting.api.casting.mishaps.Mishap
import at.petrak.hexcasting.xplat.IXplatAbstractions
import net.fabricmc.api.ModInitializer
import net.minecraft.*

private val actions = IXplatAbstractions.actionRegistry

/** Fabric's part: starts the main entrypoint that fabric.mod.json names, once. */
private val started by lazy {
    val json = CastingVM::class.java.getResource("/fabric.mod.json")!!.readText()
    val main = Regex(""""main"\s*:\s*\[\s*"([^"]+)"""").find(json)!!.groupValues[1]
    (Class.forName(main).getDeclaredConstructor().newInstance() as ModInitializer).onInitialize()
}

/** Numbers and [lists] become iotas; any other word is the id of an action, drawn as its pattern. */
private fun parse(words: Iterator<String>): List<Iota> {
    val iotas = mutableListOf<Iota>()
    while (words.hasNext()) {
        val word = words.next()
        iotas += when {
            word == "]" -> break
            word == "[" -> ListIota(parse(words))
            word.toDoubleOrNull() != null -> DoubleIota(word.toDouble())
            else -> PatternIota(actions.method_10223(class_2960.method_60655(word.substringBefore(':'), word.substringAfter(':')))
                ?.prototype ?: error("no action $word"))
        }
    }
    return iotas
}

fun show(iota: Iota): String = when (iota) {
    is DoubleIota -> iota.double.toString().removeSuffix(".0")
    is ListIota -> iota.list.joinToString(" ", "[", "]", transform = ::show)
    is PatternIota -> actions.method_10221(actions.first { it.prototype == iota.pattern }).toString()
    else -> "null"
}

/** A VM in a new world. */
fun newVm() = CastingVM(CastingImage(), CastingEnvironment(class_3218(class_5455())))

/** Pushes what is typed, casts each pattern, and gives the final stack and the mishap, if any. */
fun cast(hex: String, vm: CastingVM = newVm()): String {
    started
    var mishap: Mishap? = null
    for (iota in parse(Regex("""[\[\]]|[^\s\[\]]+""").findAll(hex).map { it.value }.iterator())) {
        if (iota is PatternIota) mishap = vm.queueExecuteAndWrapIotas(listOf(iota), vm.env.world)
        else vm.image = vm.image.copy(stack = vm.image.stack + iota)
        if (mishap != null) break
    }
    return vm.image.stack.joinToString(" ", transform = ::show) +
        (mishap?.let { "\nmishap: ${it.javaClass.simpleName}: ${it.message}" } ?: "")
}

fun main(args: Array<String>) = println(cast(args.joinToString(" ")))
