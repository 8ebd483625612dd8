/*
 * Defines name-based lookup of functions, variables and classifiers over Kotlin reflection's
 * internal descriptor types. Callers can list the names of each kind, then fetch what a name
 * contributes: functions come back as a collection, while a variable or classifier lookup gives a
 * single result or null. EmptyMemberScope answers every query with an empty set, empty list or
 * null.
 */
package scope

import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name

interface MemberScope {
    object EmptyMemberScope : MemberScope {
        override fun getContributedFunctions(name: Name): Collection<FunctionDescriptor> = emptyList()
        override fun getFunctionNames(): Set<Name> = emptySet()
        override fun getVariableNames(): Set<Name> = emptySet()
        override fun getClassifierNames(): Set<Name> = emptySet()
        override fun getContributedVariable(name: Name): PropertyDescriptor? = null
        override fun getContributedClassifier(name: Name): ClassifierDescriptor? = null

    }
    fun getContributedFunctions(name: Name): Collection<FunctionDescriptor>

    fun getFunctionNames(): Set<Name>

    fun getVariableNames(): Set<Name>

    fun getClassifierNames(): Set<Name>

    fun getContributedVariable(name: Name): PropertyDescriptor?

    fun getContributedClassifier(name: Name): ClassifierDescriptor?

}
