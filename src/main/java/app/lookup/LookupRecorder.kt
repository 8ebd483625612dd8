/*
 * Declares a sink for lookups, each recorded as file path, Position, optional scope name,
 * ScopeKind and optional name; NullLookupRecorder is a stateless singleton that discards every
 * record call and reports isDoNotTrackCompletely as false.
 */
package app.lookup

import kotlin.reflect.jvm.internal.impl.incremental.components.Position
import kotlin.reflect.jvm.internal.impl.incremental.components.ScopeKind

/**
 * Receives the lookups recorded while resolving symbol references.
 */
interface LookupRecorder {
    val isDoNotTrackCompletely: Boolean

    fun record(
        filePath: String,
        position: Position,
        scopeFqName: String?,
        scopeKind: ScopeKind,
        name: String?
    )

    object NullLookupRecorder : LookupRecorder {
        override val isDoNotTrackCompletely: Boolean
            get() = false

        override fun record(
            filePath: String,
            position: Position,
            scopeFqName: String?,
            scopeKind: ScopeKind,
            name: String?
        ) {
            // Records nothing.
        }
    }
}
