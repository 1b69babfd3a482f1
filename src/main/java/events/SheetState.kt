/*
 * Each state is a single object holding its JS name. eventName() exposes that name while the field
 * itself stays private.
 */
package events

/**
 * The sheet's state, under the name JS knows it by.
 */
sealed class SheetState(private val name: String) {
    object IdleState : SheetState("idle")

    object ExpandingState : SheetState("expanding")

    object ExpandedState : SheetState("expanded")

    object HalfExpandedState : SheetState("halfExpanded")

    fun eventName(): String = name
}
