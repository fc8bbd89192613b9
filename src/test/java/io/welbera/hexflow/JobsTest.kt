/*
 * Runs each job through the example host's cast, which starts the mod and casts the typed hex.
 * Each test compares the shown final stack, or the mishap's class name. nestedModify shares one VM
 * between casts so it can inspect the list it started from. framesSavedAndSynced round-trips every
 * frame type through both of its codecs.
 */
package io.welbera.hexflow

import at.petrak.hexcasting.api.casting.eval.vm.*
import at.petrak.hexcasting.api.casting.iota.ListIota
import at.petrak.hexcasting.api.utils.TreeList
import at.petrak.hexcasting.xplat.IXplatAbstractions
import example.*
import io.netty.buffer.Unpooled
import io.welbera.hexflow.vm.*
import net.minecraft.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

// Each job cast through the patterns that the mod's start registers.
class JobsTest {
    /**
     * Gives the mishap's simple class name, or none when there is no mishap line. For example,
     * "x\nmishap: MishapEvalTooMuch: too many operations" gives MishapEvalTooMuch.
     */
    private fun mishap(hex: String) = cast(hex).substringAfter("\nmishap: ", "none").substringBefore(':')
    /**
     * A missing resource fails here with a null-pointer exception from !!.
     */
    private fun resource(name: String) = javaClass.getResource("/$name")!!.readText()

    @Test fun start() {
        // Casting nothing still triggers the mod's lazy start, so the registries are filled before
        // they are read.
        cast("")
        val actions = IXplatAbstractions.actionRegistry
        for (name in listOf("weak_escape", "mass_rotate", "build_nested", "call_stack", "infinite_loop", "nested_modify", "fsm")) {
            assertNotNull(actions.method_10223(class_2960.method_60655("hexflow", name)), name)
        }
        // Expects eight distinct angle strings across the whole registry. A clash between two
        // entries would lower the count, and the VM would then only ever run the first match.
        assertEquals(8, actions.map { it.prototype.angles }.toSet().size)
        // The frame types must be the only entries in the continuation registry, in registration
        // order.
        assertEquals(listOf(FrameFSM.TYPE, FrameInfiniteLoop.TYPE, FrameRecoverStack.TYPE),
            IXplatAbstractions.continuationTypeRegistry.toList())
        // The mixin applies only if fabric.mod.json names the mixin config and that config lists
        // SpellListMixin.
        assertTrue("hexflow.mixins.json" in resource("fabric.mod.json") && "SpellListMixin" in resource("hexflow.mixins.json"))
    }

    /**
     * The halt pattern is left on the stack as an iota instead of being run.
     */
    @Test fun weakEscape() = assertEquals("hexcasting:halt", cast("hexflow:weak_escape hexcasting:halt"))

    @Test fun massRotate() {
        // From 1 2 3 with count 3, the order [2 0 1] takes the old items at indices 2, 0 and 1,
        // giving 3 1 2.
        assertEquals("3 1 2", cast("1 2 3 3 [2 0 1] hexflow:mass_rotate"))
        // Index 3 is outside the three items.
        assertEquals("MishapInvalidIota", mishap("1 2 3 3 [2 0 3] hexflow:mass_rotate"))
        assertEquals("MishapInvalidIota", mishap("1 2 3 3 [2 [0] 1] hexflow:mass_rotate"))
    }

    @Test fun buildNested() {
        // A non-negative index replaces that element with the whole list.
        assertEquals("[1 [1 2 3] 3]", cast("[1 2 3] 1 hexflow:build_nested"))
        // A negative index counts from the end, so -1 is the last element.
        assertEquals("[1 2 [1 2 3]]", cast("[1 2 3] -1 hexflow:build_nested"))
        // An index past either end, such as 3 or -4, leaves the list unchanged.
        assertEquals("[1 2 3]", cast("[1 2 3] 3 hexflow:build_nested"))
        assertEquals("[1 2 3]", cast("[1 2 3] -4 hexflow:build_nested"))
    }

    @Test fun callStack() {
        assertEquals("7 8 9 5", cast("7 8 9 [hexflow:weak_escape 5] 2 hexflow:call_stack"))
        assertEquals("7 5", cast("7 [hexflow:weak_escape 5] hexflow:call_stack"))
        // Called on an empty stack, it lacks arguments.
        assertEquals("MishapNotEnoughArgs", mishap("hexflow:call_stack"))
        assertEquals("MishapInvalidIota", mishap("7 [hexflow:weak_escape 5] 2 hexflow:call_stack"))
    }

    @Test fun infiniteLoop() {
        // The halt stops at the loop, and the code after the loop still runs.
        assertEquals("7 5", cast("7 [hexflow:weak_escape [hexcasting:halt] hexflow:infinite_loop hexflow:weak_escape 5] hexflow:call_stack"))
        // A loop that never ends on its own stops with MishapEvalTooMuch rather than hanging.
        assertEquals("MishapEvalTooMuch", mishap("[hexflow:weak_escape [] hexflow:call_stack] hexflow:infinite_loop"))
        assertEquals("MishapEvalTooMuch", mishap("[] hexflow:infinite_loop"))
        // A number is given where the loop's body list is expected.
        assertEquals("MishapInvalidIota", mishap("1 hexflow:infinite_loop"))
    }

    @Test fun nestedModify() {
        val vm = newVm()
        cast("[[1 2] 3]", vm)
        // This keeps the list object the first cast left, so the check further down can see
        // whether it was changed.
        val input = vm.image.stack.last()
        // The path [0 -1] goes into element 0 of the outer list, then the last element of the
        // inner one, so 2 becomes 9.
        assertEquals("[[1 9] 3]", cast("[0 -1] 9 hexflow:nested_modify", vm))
        // The original list still shows 2, so the change was made on a copy.
        assertEquals("[[1 2] 3]", show(input))
        // An index past the end of the inner list leaves everything unchanged instead of raising a
        // mishap.
        assertEquals("[[1 2] 3]", cast("[[1 2] 3] [0 2] 9 hexflow:nested_modify"))
        assertEquals("MishapInvalidIota", mishap("[[1 2] 3] [0 [1]] 9 hexflow:nested_modify"))
    }

    @Test fun fsm() {
        val states = "[[hexflow:weak_escape 1] [hexflow:weak_escape 5]] hexflow:fsm"
        // Index 0 picks the first state, which pushes 1 and so picks the second. That one pushes
        // 5, which names no state, so the machine stops and leaves 5.
        assertEquals("5", cast("0 $states"))
        // The index must be within 1e-4 of a whole number in range, else the machine ends.
        assertEquals("5", cast("0.00005 $states"))
        // 0.5 is too far from a whole number, and 2 is past the last state. In both cases the
        // machine ends at once with the index still on the stack.
        assertEquals("0.5", cast("0.5 $states"))
        assertEquals("2", cast("2 $states"))
        // The number 2 stands where a state list should be, and it is rejected before any state
        // runs.
        assertEquals("MishapInvalidIota", mishap("0 [[hexflow:weak_escape 1] 2] hexflow:fsm"))
    }

    @Test fun framesSavedAndSynced() {
        val vm = newVm()
        // The list is pushed, not cast, so the code holds a pattern, a nested list and another
        // pattern. This covers the pattern and list branches of both codecs.
        cast("[hexflow:weak_escape [1 2] hexcasting:halt]", vm)
        val code = (vm.image.stack.last() as ListIota).list
        roundTrip(FrameInfiniteLoop.TYPE, FrameInfiniteLoop(code))
        roundTrip(FrameRecoverStack.TYPE, FrameRecoverStack(code))
        // The FSM frame holds two states, the code and an empty list, so an empty list is
        // round-tripped too.
        roundTrip(FrameFSM.TYPE, FrameFSM(TreeList.from(listOf(code, TreeList.empty()))))
    }

    private fun <F : ContinuationFrame> roundTrip(type: ContinuationFrame.Type<F>, frame: F) {
        // Encoding and then decoding with the map codec must give an equal frame.
        assertEquals(frame, type.codec().decode(type.codec().encode(frame)))
        // A fresh buffer is written and then read back from its start.
        val buf = class_9129(Unpooled.buffer(), class_5455())
        type.streamCodec().encode(buf, frame)
        assertEquals(frame, type.streamCodec().decode(buf))
    }
}
