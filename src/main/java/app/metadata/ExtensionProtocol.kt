/*
 * Holds an ExtensionRegistryLite together with twelve protobuf extension descriptors, one per kind
 * of declaration in the ProtoBuf metadata model: package, constructor, class, function, property
 * with its getter and setter, enum entry, compile-time value, value parameter, type and type
 * parameter. Each descriptor's first type argument is the message it attaches to and the second is
 * the value it yields, so callers read that data from a parsed message through the matching field.
 * All state is fixed at construction and never changes.
 */
package app.metadata

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite

/**
 * Every argument is required and non-null, with no defaults; the class is open, so subclasses can
 * pass their own set.
 */
open class ExtensionProtocol constructor(
    extensionRegistry: ExtensionRegistryLite,
    packageAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Package, Int>,
    constructorAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Constructor, MutableList<ProtoBuf.Annotation>>,
    classAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Class, MutableList<ProtoBuf.Annotation>>,
    functionAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Function, MutableList<ProtoBuf.Annotation>>,
    propertyAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>,
    propertyGetterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>,
    propertySetterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>,
    enumEntryAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.EnumEntry, MutableList<ProtoBuf.Annotation>>,
    compileTimeValue: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, ProtoBuf.Annotation.Argument.Value>,
    parameterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.ValueParameter, MutableList<ProtoBuf.Annotation>>,
    typeAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Type, MutableList<ProtoBuf.Annotation>>,
    typeParameterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.TypeParameter, MutableList<ProtoBuf.Annotation>>,
) {

    /**
     * Only stored here; nothing in this class adds the extensions below to it, so what the
     * registry holds depends on the code that built it.
     */
    val extensionRegistry: ExtensionRegistryLite
    /**
     * The only extension whose value is an Int rather than a list of ProtoBuf.Annotation.
     */
    val packageAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Package, Int>
    val constructorAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Constructor, MutableList<ProtoBuf.Annotation>>
    val classAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Class, MutableList<ProtoBuf.Annotation>>
    val functionAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Function, MutableList<ProtoBuf.Annotation>>
    /**
     * This field, the getter and setter ones and propertyCompileTimeValue all attach to
     * ProtoBuf.Property, so reading the wrong one returns a different part of the property's data.
     */
    val propertyAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>
    val propertyGetterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>
    val propertySetterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>
    val enumEntryAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.EnumEntry, MutableList<ProtoBuf.Annotation>>
    /**
     * Yields one ProtoBuf.Annotation.Argument.Value, not a list.
     */
    val propertyCompileTimeValue: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, ProtoBuf.Annotation.Argument.Value>
    val parameterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.ValueParameter, MutableList<ProtoBuf.Annotation>>
    val typeAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.Type, MutableList<ProtoBuf.Annotation>>
    val typeParameterAnnotation: GeneratedMessageLite.GeneratedExtension<ProtoBuf.TypeParameter, MutableList<ProtoBuf.Annotation>>

    /**
     * Each field is a val with no initializer, so this block is the one place it is set, once per
     * instance.
     */
    init {
        this.extensionRegistry = extensionRegistry
        this.packageAnnotation = packageAnnotation
        this.constructorAnnotation = constructorAnnotation
        this.classAnnotation = classAnnotation
        this.functionAnnotation = functionAnnotation
        this.propertyAnnotation = propertyAnnotation
        this.propertyGetterAnnotation = propertyGetterAnnotation
        this.propertySetterAnnotation = propertySetterAnnotation
        this.enumEntryAnnotation = enumEntryAnnotation
        // Here the field name differs from its parameter, compileTimeValue.
        this.propertyCompileTimeValue = compileTimeValue
        this.parameterAnnotation = parameterAnnotation
        this.typeAnnotation = typeAnnotation
        this.typeParameterAnnotation = typeParameterAnnotation
    }
}
