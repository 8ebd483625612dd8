package ext

import java.util.Locale

/**
 * A byte count in the largest unit that keeps it at 1 or more, e.g. 1536 gives "1.50 KB".
 */
fun formatFlow(bytes: Long): String {
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    var value = bytes.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return if (unit == 0) "$bytes B" else String.format(Locale.US, "%.2f %s", value, units[unit])
}
