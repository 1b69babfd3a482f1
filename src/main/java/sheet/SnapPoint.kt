/*
 * The cases are singletons, so a when over SnapPoint can cover all three without an else.
 */
package sheet

/**
 * Where a sheet rests when it is presented: half-expanded, expanded, or nowhere in particular.
 */
sealed class SnapPoint {
    object NoSnap : SnapPoint()

    object HalfExpandedSnap : SnapPoint()

    object ExpandedSnap : SnapPoint()
}
