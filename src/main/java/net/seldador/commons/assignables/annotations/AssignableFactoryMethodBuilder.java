package net.seldador.commons.assignables.annotations;

import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;

/**
 * Base of the factory method builders; T is the builder itself, so its steps can return it.
 */
abstract class AssignableFactoryMethodBuilder<T extends AssignableFactoryMethodBuilder<T>> {

    final TypeName itemTypeName;

    AssignableFactoryMethodBuilder(String methodName,
                                   ClassName parentClassName,
                                   TypeName itemTypeName) {

        this.itemTypeName = itemTypeName;
    }

    abstract MethodSpec buildMethod();

    abstract MethodSpec buildMethodWithNestedFields();
}
