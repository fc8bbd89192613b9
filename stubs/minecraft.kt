// Stand-in for the Minecraft classes the mod touches (intermediary names); the game is not rebuilt.
// Members that the mod never names keep plain names.
package net.minecraft

import io.netty.buffer.ByteBuf

/** Resource location. */
data class class_2960(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"

    companion object {
        fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
    }
}

/** Registry: values by id, in the order they came. */
class class_2378<T> : Iterable<T> {
    private val byId = LinkedHashMap<class_2960, T>()

    fun method_10223(id: class_2960): T? = byId[id]
    fun method_10221(value: T): class_2960? = byId.entries.firstOrNull { it.value == value }?.key
    override fun iterator() = byId.values.iterator()

    companion object {
        fun <T> method_10230(registry: class_2378<T>, id: class_2960, value: T): T {
            registry.byId[id] = value
            return value
        }
    }
}

/** Registry access. */
class class_5455

/** Server level. */
class class_3218(private val registryAccess: class_5455) {
    fun method_30349() = registryAccess
}

/** Registry-aware byte buffer over a netty buffer. */
class class_9129(val source: ByteBuf, val registryAccess: class_5455)

/** Stream codec. */
interface class_9139<B, V> {
    fun encode(buf: B, value: V)
    fun decode(buf: B): V
    fun <S> method_56433(op: class_9140<B, V, S>): class_9139<B, S> = op.apply(this)

    /** Turns one stream codec into another. */
    fun interface class_9140<B, S, T> {
        fun apply(codec: class_9139<B, S>): class_9139<B, T>
    }

    companion object {
        /** A codec of one field. */
        fun <B, C, T1> method_56434(codec: class_9139<B, T1>, getter: (C) -> T1, factory: (T1) -> C) =
            object : class_9139<B, C> {
                override fun encode(buf: B, value: C) = codec.encode(buf, getter(value))
                override fun decode(buf: B) = factory(codec.decode(buf))
            }
    }
}
