package io.welbera.hexflow.helpers

import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.iota.IotaType
import io.netty.buffer.Unpooled
import net.minecraft.class_5455
import net.minecraft.class_9129

/**
 * An independent copy of the iota, nested lists included: written with the typed stream codec and
 * read back.
 */
fun Iota.deepCopy(registryAccess: class_5455): Iota {
    val buf = class_9129(Unpooled.buffer(), registryAccess)
    IotaType.TYPED_STREAM_CODEC.encode(buf, this)
    return IotaType.TYPED_STREAM_CODEC.decode(buf)
}
