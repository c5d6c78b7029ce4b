/*
 * Builds the JavaPoet spec for a generated public static factory method that returns an Assignable
 * typed by the parent class and the boxed item type. Callers first choose how the item is
 * produced, with itemFromParam or itemFromCode. They then choose how it is assigned, through one
 * of the four target methods. Finally they call buildMethod or buildMethodWithNestedFields. Each
 * choice stores a CodeBlock, and the build step splices the two into one chained return statement.
 */
package net.seldador.commons.assignables.annotations;

import com.squareup.javapoet.ArrayTypeName;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.WildcardTypeName;

import java.util.Objects;

import javax.lang.model.element.Modifier;

import net.seldador.commons.assignables.Assignable;

class ItemAssignableFactoryMethodBuilder
        extends AssignableFactoryMethodBuilder<ItemAssignableFactoryMethodBuilder> {

    /**
     * Shared type name used for both the return type and the nested-field parameter type.
     */
    private static final ClassName ASSIGNABLE_CLASS_NAME = ClassName.get(Assignable.class);
    private final ClassName parentClassName;
    private final MethodSpec.Builder spec;
    /**
     * Item expression chosen by itemFromParam or itemFromCode, later emitted first in the return
     * statement.
     */
    private CodeBlock createItemCode;
    /**
     * Chained call chosen by one of the target methods, emitted after a dot following the item
     * expression.
     */
    private CodeBlock assignableFromItemMethodCall;

    ItemAssignableFactoryMethodBuilder(String methodName,
                                       ClassName parentClassName,
                                       TypeName itemTypeName) {

        super(methodName, parentClassName, itemTypeName);

        this.parentClassName = parentClassName;
        // The item type is boxed because generic arguments cannot be primitive, so int becomes
        // Integer. The Javadoc for parent Foo, item int and method bar reads " Foo # (int) bar".
        this.spec = MethodSpec.methodBuilder(methodName)
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(ParameterizedTypeName.get(ASSIGNABLE_CLASS_NAME,
                        parentClassName,
                        itemTypeName.box()))
                .addJavadoc(" $1L # ($2L) $3L\n",
                        parentClassName.simpleName(),
                        itemTypeName,
                        methodName);
    }

    ItemAssignableFactoryMethodBuilder itemFromParam() {

        // The parameter name must match the val used in the generated item(val) expression.
        spec.addParameter(itemTypeName, "val");

        this.createItemCode = CodeBlock.of("item(val)");
        return this;
    }

    ItemAssignableFactoryMethodBuilder itemFromCode(CodeBlock createInstanceCode) {

        // For example, supplied code new Bar() yields item(new Bar()).
        this.createItemCode = CodeBlock.builder()
                .add("item(")
                .add(createInstanceCode)
                .add(")")
                .build();

        return this;
    }

    ItemAssignableFactoryMethodBuilder reflectivelyAssignableToField(String fieldName) {

        this.assignableFromItemMethodCall =
                CodeBlock.of("reflectivelyAssignableToField($1S)", fieldName);

        return this;
    }

    ItemAssignableFactoryMethodBuilder unassignable() {

        this.assignableFromItemMethodCall = CodeBlock.of("unassignable()");
        return this;
    }

    ItemAssignableFactoryMethodBuilder assignableToField(String fieldName,
                                                         String getterName,
                                                         String setterName) {

        // For example, this yields assignableToField("name", Foo::getName, Foo::setName), with
        // each accessor reference on its own indented line.
        this.assignableFromItemMethodCall = CodeBlock.builder()
                .add("assignableToField($1S,", fieldName)
                .indent()
                .add("\n$1L,", methodRef(parentClassName, getterName))
                .add("\n$1L)", methodRef(parentClassName, setterName))
                .unindent()
                .build();

        return this;
    }

    ItemAssignableFactoryMethodBuilder assignableToCollection(
            String collectionFieldName,
            String collectionGetterName,
            String collectionSetterName,
            ClassName collectionClassName) {

        this.assignableFromItemMethodCall = CodeBlock.builder()
                .add("assignableToCollection($1S,", collectionFieldName)
                .indent()
                .add("\n$1L,", methodRef(parentClassName, collectionGetterName))
                .add("\n$1L,", methodRef(parentClassName, collectionSetterName))
                .add("\n$1L)", String.format("%s::new", collectionClassName))
                .unindent()
                .build();

        return this;
    }

    private static String methodRef(ClassName className, String methodName) {

        // A null accessor name emits the literal null as the argument in the generated call.
        if (Objects.isNull(methodName)) {
            return "null";
        }

        return String.format("%s::%s", className, methodName);
    }

    @Override
    MethodSpec buildMethod() {

        // Generates, for example, return item(val) followed by a line .unassignable(); indented
        // twice. addStatement supplies the closing semicolon.
        return spec
                .addCode("return ")
                .addStatement(CodeBlock.builder()
                        .add(createItemCode)
                        .add("\n")
                        .indent()
                        .indent()
                        .add(".")
                        .add(assignableFromItemMethodCall)
                        .unindent()
                        .unindent()
                        .build())
                .build();
    }

    @Override
    MethodSpec buildMethodWithNestedFields() {

        // The varargs parameter has a generic element type, and SafeVarargs on this static method
        // suppresses the resulting unchecked warnings.
        spec.addAnnotation(SafeVarargs.class);
        // varargs() marks the last added parameter as variable arity, so the array parameter must
        // be added before calling it.
        spec.addParameter(
                ArrayTypeName.of(ParameterizedTypeName.get(ASSIGNABLE_CLASS_NAME,
                        itemTypeName.box(),
                        WildcardTypeName.subtypeOf(TypeName.OBJECT))),
                "fields")
                .varargs();

        // Same chain as buildMethod, with a further .withFields(fields) call that forwards the
        // nested assignables.
        return spec
                .addCode("return ")
                .addStatement(CodeBlock.builder()
                        .add(createItemCode)
                        .add("\n")
                        .indent()
                        .indent()
                        .add(".")
                        .add(assignableFromItemMethodCall)
                        .add("\n")
                        .add(".withFields(fields)")
                        .unindent()
                        .unindent()
                        .build())
                .build();
    }
}
