package descriptors

/**
 * A variable that a [scope.MemberScope] holds under a name.
 */
interface Presenter
