package types

/**
 * A type worked out for a class, which a [classifiers.TypeRefiner] may adjust.
 */
interface ComputedType
