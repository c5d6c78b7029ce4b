/*
 * Generates, for each class marked @Assignables, a public final companion class in the same
 * package, built with JavaPoet. It holds one method that makes the whole object from its fields,
 * plus methods for each instance field. For each field, addFieldMethods chooses how a value is
 * stored: by adding to a collection, through a setter, or by reflection. That choice rests on the
 * field type and on which non-private accessors the class declares. A field whose type is itself
 * annotated also gets a method that builds that value from its own fields. The generated file
 * statically imports Assignable.item.
 */
package net.seldador.commons.assignables.annotations;

import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Types;

import net.seldador.commons.assignables.Assignable;

/**
 * Writes a class of assignable factory methods for each class marked @Assignables.
 */
@SupportedAnnotationTypes("net.seldador.commons.assignables.annotations.Assignables")
public class AssignablesProcessor extends AbstractProcessor {

    @Override
    public SourceVersion getSupportedSourceVersion() {

        // Claims the newest source version the running compiler supports, so the processor is not
        // limited to one fixed release.
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {

        // typesIn keeps only type elements, so annotated elements that are not types are skipped.
        for (TypeElement type
                : ElementFilter.typesIn(roundEnv.getElementsAnnotatedWith(Assignables.class))) {
            ClassName parent = ClassName.get(type);
            String name = parent.simpleName();
            // Example: a class Person yields PersonAssignables in Person's package.
            ClassName assignablesName = ClassName.get(parent.packageName(), name + "Assignables");
            TypeSpec.Builder assignables = TypeSpec.classBuilder(assignablesName)
                    .addModifiers(Modifier.PUBLIC, Modifier.FINAL);

            // The whole object, made from its fields and assigned to nothing.
            assignables.addMethod(new ItemAssignableFactoryMethodBuilder(
                    Character.toLowerCase(name.charAt(0)) + name.substring(1), parent, parent)
                    .itemFromCode(CodeBlock.of("new $T()", parent))
                    .unassignable()
                    .buildMethodWithNestedFields());

            // fieldsIn covers only fields declared directly in this type, so inherited fields get
            // no methods, and static fields are skipped.
            for (VariableElement field : ElementFilter.fieldsIn(type.getEnclosedElements())) {
                if (!field.getModifiers().contains(Modifier.STATIC)) {
                    addFieldMethods(assignables, type, parent, field);
                }
            }

            try {
                JavaFile.builder(parent.packageName(), assignables.build())
                        .addStaticImport(Assignable.class, "item")
                        .build()
                        .writeTo(processingEnv.getFiler());
            } catch (IOException e) {
                // A failed write stops processing, with the generated class name carried in the
                // message.
                throw new AssignableProcessingException("Cannot write " + assignablesName, e);
            }
        }

        // Returning true claims the annotation, so no other processor is asked to handle it.
        return true;
    }

    private void addFieldMethods(TypeSpec.Builder assignables,
                                 TypeElement type,
                                 ClassName parent,
                                 VariableElement field) {

        Types types = processingEnv.getTypeUtils();
        String name = field.getSimpleName().toString();
        // Example: field "tags" gives suffix "Tags", which is looked up as getTags or isTags with
        // no parameters and as setTags with one.
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // Each accessor name is null when no matching method exists; a method named age() with no
        // getAge or setAge leaves both null.
        String getter = accessorName(type, 0, "get" + suffix, "is" + suffix);
        String setter = accessorName(type, 1, "set" + suffix);
        TypeMirror fieldType = field.asType();
        TypeMirror itemType = fieldType;
        UnaryOperator<ItemAssignableFactoryMethodBuilder> target;

        // Comparing erasures lets a parameterized type such as List<String> match the raw
        // Collection type.
        if (types.isAssignable(types.erasure(fieldType), erasure(Collection.class))) {
            // A collection takes its elements as items; a raw one takes Objects.
            List<? extends TypeMirror> typeArguments =
                    ((DeclaredType) fieldType).getTypeArguments();
            // The first type argument is taken as the element type; a raw collection falls back to
            // Object.
            itemType = typeArguments.isEmpty() ? erasure(Object.class) : typeArguments.get(0);
            // The first of ArrayList and HashSet that fits the declared type is used to create the
            // collection: List gives ArrayList and Set gives HashSet. If neither fits, the
            // declared type itself is used.
            ClassName collection = Stream.of(ArrayList.class, HashSet.class)
                    .filter(candidate ->
                            types.isAssignable(erasure(candidate), types.erasure(fieldType)))
                    .findFirst()
                    .map(ClassName::get)
                    .orElse(ClassName.get((TypeElement) types.asElement(fieldType)));
            // Keeping the storing step as a function lets the same choice apply to both methods
            // built below.
            target = builder -> builder.assignableToCollection(name, getter, setter, collection);
        } else if (getter == null && setter == null) {
            target = builder -> builder.reflectivelyAssignableToField(name);
        } else {
            target = builder -> builder.assignableToField(name, getter, setter);
        }

        // For collections this is the element type, so generated methods take one element, not the
        // whole collection.
        TypeName itemTypeName = TypeName.get(itemType);
        assignables.addMethod(target.apply(
                new ItemAssignableFactoryMethodBuilder(name, parent, itemTypeName)
                        .itemFromParam())
                .buildMethod());

        // An @Assignables item can also be made in place from its own fields.
        Element itemElement = types.asElement(itemType);
        // Primitive types have no element, so asElement returns null. Example: Person.address,
        // typed as the annotated Address, gets a second method that builds an Address from its own
        // fields.
        if (itemElement != null && itemElement.getAnnotation(Assignables.class) != null) {
            assignables.addMethod(target.apply(
                    new ItemAssignableFactoryMethodBuilder(name, parent, itemTypeName)
                            .itemFromCode(CodeBlock.of("new $T()", itemTypeName)))
                    .buildMethodWithNestedFields());
        }
    }

    /**
     * Returns the first method, in declaration order, whose name is one of the candidates, whose
     * parameter count matches and which is not private. Parameter and return types are not
     * checked.
     */
    private String accessorName(TypeElement type, int parameterCount, String... names) {

        for (ExecutableElement method : ElementFilter.methodsIn(type.getEnclosedElements())) {
            String name = method.getSimpleName().toString();
            if (List.of(names).contains(name)
                    && method.getParameters().size() == parameterCount
                    && !method.getModifiers().contains(Modifier.PRIVATE)) {
                // A name returned here becomes the getter or setter used for this field.
                return name;
            }
        }

        return null;
    }

    private TypeMirror erasure(Class<?> type) {

        // The class is resolved through the compiler's element utilities, and its type is erased
        // to a raw type for the isAssignable checks above.
        return processingEnv.getTypeUtils().erasure(
                processingEnv.getElementUtils().getTypeElement(type.getName()).asType());
    }
}
