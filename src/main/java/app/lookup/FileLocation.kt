/*
 * Describes a place in code as an optional file path plus a Position.
 */
package app.lookup

import kotlin.reflect.jvm.internal.impl.incremental.components.Position

interface FileLocation {
    val filePath: String?

    val position: Position
}
