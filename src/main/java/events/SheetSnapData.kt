package events

/**
 * Where the sheet came to rest: its side and the heights that JS lays the screen out with.
 */
data class SheetSnapData(
    val side: String,
    val halfExpandedHeight: Float,
    val sheetHeight: Int,
    val unit: String,
)
