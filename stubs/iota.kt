// Stand-in for Hex Casting's iotas (the host): number, list, null and pattern, with the typed codecs.
package at.petrak.hexcasting.api.casting.iota

import at.petrak.hexcasting.api.casting.SpellList
import at.petrak.hexcasting.api.casting.math.*
import at.petrak.hexcasting.api.utils.TreeList
import com.mojang.serialization.Codec
import net.minecraft.*

abstract class Iota {
    open fun executable() = false
}

data class DoubleIota(val double: Double) : Iota()

data class ListIota(val list: SpellList) : Iota() {
    constructor(list: Iterable<Iota>) : this(SpellList.LList(list.toMutableList()))
}

class NullIota : Iota() {
    override fun equals(other: Any?) = other is NullIota
    override fun hashCode() = 0
}

data class PatternIota(val pattern: HexPattern) : Iota() {
    override fun executable() = true
}

object IotaType {
    private val TYPES = listOf("hexcasting:null", "hexcasting:double", "hexcasting:list", "hexcasting:pattern")
    /**
     * This stub writes any other iota, such as Hex Casting's vector or entity iotas, as the null
     * type, so it reads back as null.
     */
    private fun typeOf(iota: Iota) = when (iota) {
        is DoubleIota -> 1
        is ListIota -> 2
        is PatternIota -> 3
        else -> 0
    }

    /** Plain form: the type's id and its data. */
    val TYPED_CODEC: Codec<Iota> = object : Codec<Iota> {
        override fun encode(value: Iota) = mapOf("type" to TYPES[typeOf(value)], "data" to when (value) {
            is DoubleIota -> value.double
            is ListIota -> TreeList.codecOf(this).encode(value.list)
            is PatternIota -> listOf(value.pattern.startDir.name, value.pattern.angles)
            else -> null
        })

        override fun decode(plain: Any?): Iota {
            val data = (plain as Map<*, *>)["data"]
            return when (TYPES.indexOf(plain["type"])) {
                1 -> DoubleIota(data as Double)
                2 -> ListIota(TreeList.codecOf(this).decode(data))
                3 -> (data as List<*>).let { PatternIota(HexPattern(HexDir.valueOf(it[0] as String), it[1] as String)) }
                else -> NullIota()
            }
        }
    }

    /** Bytes: the type's index, then its data. */
    val TYPED_STREAM_CODEC: class_9139<class_9129, Iota> = object : class_9139<class_9129, Iota> {
        override fun encode(buf: class_9129, value: Iota) {
            val out = buf.source.writeByte(typeOf(value))
            when (value) {
                is DoubleIota -> out.writeDouble(value.double)
                is ListIota -> method_56433(TreeList.streamCodecOp()).encode(buf, value.list)
                is PatternIota -> out.writeByte(value.pattern.startDir.ordinal).writeInt(value.pattern.angles.length)
                    .writeCharSequence(value.pattern.angles, Charsets.US_ASCII)
            }
        }

        override fun decode(buf: class_9129): Iota {
            val input = buf.source
            return when (input.readByte().toInt()) {
                1 -> DoubleIota(input.readDouble())
                2 -> ListIota(method_56433(TreeList.streamCodecOp<Iota>()).decode(buf))
                3 -> PatternIota(HexPattern(HexDir.entries[input.readByte().toInt()],
                    input.readCharSequence(input.readInt(), Charsets.US_ASCII).toString()))
                else -> NullIota()
            }
        }
    }
}
