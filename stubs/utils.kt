// Stand-in for Hex Casting's TreeList (the host): a list with its codecs.
package at.petrak.hexcasting.api.utils

import com.mojang.serialization.Codec
import net.minecraft.*

open class TreeList<T>(private val items: List<T>) : Iterable<T> {
    val size get() = items.size
    operator fun get(index: Int) = items[index]
    fun isEmpty() = items.isEmpty()
    fun isNotEmpty() = items.isNotEmpty()
    fun init() = from(items.dropLast(1))
    override fun iterator() = items.iterator()
    override fun equals(other: Any?) = other is TreeList<*> && items == other.items
    override fun hashCode() = items.hashCode()

    companion object {
        fun <T> from(items: List<T>) = TreeList(items)
        fun <T> empty() = TreeList<T>(listOf())

        fun <T> codecOf(codec: Codec<T>) = object : Codec<TreeList<T>> {
            override fun encode(value: TreeList<T>) = value.map(codec::encode)
            override fun decode(plain: Any?) = from((plain as List<*>).map(codec::decode))
        }

        /** Turns an element stream codec into a list one: the count, then each element. */
        fun <T> streamCodecOp() = class_9139.class_9140<class_9129, T, TreeList<T>> { codec ->
            object : class_9139<class_9129, TreeList<T>> {
                override fun encode(buf: class_9129, value: TreeList<T>) {
                    buf.source.writeInt(value.size)
                    value.forEach { codec.encode(buf, it) }
                }
                override fun decode(buf: class_9129) = from(List(buf.source.readInt()) { codec.decode(buf) })
            }
        }
    }
}
