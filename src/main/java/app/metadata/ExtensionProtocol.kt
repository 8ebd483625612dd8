package app.metadata

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite
import kotlin.reflect.jvm.internal.impl.protobuf.e_2

/**
 * Holds the extension registry and the extension descriptors for reading annotations from each
 * kind of protobuf metadata element. Each descriptor is typed by the message it extends and the
 * value it yields. It is open, so a subclass can pass in its own set.
 */
open class ExtensionProtocol constructor(
    extensionRegistry: e_2,
    packageAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Package, Int>,
    constructorAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Constructor, MutableList<ProtoBuf.Annotation>>,
    classAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Class, MutableList<ProtoBuf.Annotation>>,
    functionAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Function, MutableList<ProtoBuf.Annotation>>,
    propertyAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>,
    propertyGetterAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>,
    propertySetterAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>,
    enumEntryAnnotation: GeneratedMessageLite.e_2<ProtoBuf.EnumEntry, MutableList<ProtoBuf.Annotation>>,
    compileTimeValue: GeneratedMessageLite.e_2<ProtoBuf.Property, ProtoBuf.Annotation.Argument.Value>,
    parameterAnnotation: GeneratedMessageLite.e_2<ProtoBuf.ValueParameter, MutableList<ProtoBuf.Annotation>>,
    typeAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Type, MutableList<ProtoBuf.Annotation>>,
    typeParameterAnnotation: GeneratedMessageLite.e_2<ProtoBuf.TypeParameter, MutableList<ProtoBuf.Annotation>>,
) {

    val extensionRegistry: e_2
    val constructorAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Constructor, MutableList<ProtoBuf.Annotation>>
    val classAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Class, MutableList<ProtoBuf.Annotation>>
    val functionAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Function, MutableList<ProtoBuf.Annotation>>
    val propertyAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>
    /**
     * Property annotations come from three separate extensions: the property itself, its getter
     * and its setter. This keeps accessor annotations apart from the property's own.
     */
    val propertyGetterAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>
    val propertySetterAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Property, MutableList<ProtoBuf.Annotation>>
    val enumEntryAnnotation: GeneratedMessageLite.e_2<ProtoBuf.EnumEntry, MutableList<ProtoBuf.Annotation>>
    /**
     * Unlike the annotation extensions, this yields a single Value rather than a list. It is
     * filled from the compileTimeValue argument.
     */
    val propertyCompileTimeValue: GeneratedMessageLite.e_2<ProtoBuf.Property, ProtoBuf.Annotation.Argument.Value>
    val parameterAnnotation: GeneratedMessageLite.e_2<ProtoBuf.ValueParameter, MutableList<ProtoBuf.Annotation>>
    val typeAnnotation: GeneratedMessageLite.e_2<ProtoBuf.Type, MutableList<ProtoBuf.Annotation>>
    val typeParameterAnnotation: GeneratedMessageLite.e_2<ProtoBuf.TypeParameter, MutableList<ProtoBuf.Annotation>>

    /**
     * Each argument is stored unchanged, with no checks.
     */
    init {
        this.extensionRegistry = extensionRegistry
        this.constructorAnnotation = constructorAnnotation
        this.classAnnotation = classAnnotation
        this.functionAnnotation = functionAnnotation
        this.propertyAnnotation = propertyAnnotation
        this.propertyGetterAnnotation = propertyGetterAnnotation
        this.propertySetterAnnotation = propertySetterAnnotation
        this.enumEntryAnnotation = enumEntryAnnotation
        this.propertyCompileTimeValue = compileTimeValue
        this.parameterAnnotation = parameterAnnotation
        this.typeAnnotation = typeAnnotation
        this.typeParameterAnnotation = typeParameterAnnotation
    }
}
