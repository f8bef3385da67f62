package type.token;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Represents a generic type {@code T}. Forces clients to create a subclass of this class which enables retrieval of the type information even at
 * runtime.
 *
 * <p>
 * For example, to create a type literal for {@code List<String>}, you can create an empty anonymous inner class: {@code TypeToken<List<String>> list = new TypeToken<List<String>>() {};}
 */
public class TypeToken<T>
{
    /**
     * The raw class for this type.
     */
    private final Class<? super T> rawType;

    /**
     * The represented type, in canonical form.
     */
    private final Type type;

    /**
     * Precomputed hash code
     */
    private final int hash;

    /**
     * Constructs a new type literal. Derives represented class from type parameter.
     *
     * <p>
     * Clients create an empty anonymous subclass. Doing so embeds the type parameter in the anonymous class's type hierarchy so we can reconstitute it at runtime despite erasure.
     */
    @SuppressWarnings("unchecked")
    protected TypeToken()
    {
        // The type comes from the anonymous subclass's generic superclass, so it is already
        // canonical here. Only the private constructor canonicalizes a caller's Type.
        type = captureSuperclassType();
        rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        // Computed once, because the stored type never changes after construction.
        hash = type.hashCode();
    }

    /**
     * Constructs a type literal manually.
     */
    @SuppressWarnings("unchecked")
    private TypeToken(Type type)
    {
        // A null type fails here with NullPointerException, before canonicalize or getRawType see
        // it.
        Objects.requireNonNull(type);
        // Stored canonical, matching what the protected constructor captures, so hashing is based
        // on the same form on both paths.
        this.type = $Gson$Types.canonicalize(type);
        rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        hash = this.type.hashCode();
    }

    /**
     * Returns type token for the given {@code cls}.
     */
    public static <T> TypeToken<T> fromClass(Class<T> cls)
    {
        return new TypeToken<>(cls);
    }

    /**
     * Returns type token for the given {@code type}.
     */
    public static TypeToken<?> fromType(Type type)
    {
        return new TypeToken<>(type);
    }

    // 获取子类声明的类型参数
    private Type captureSuperclassType()
    {
        // getClass() is the runtime subclass. Its generic superclass carries the type argument
        // only when that subclass extends TypeToken directly.
        Type superclass = getClass().getGenericSuperclass();
        // 如果超类是 ParameterizedType 且该类型为 TypeToken<T>
        if (superclass instanceof ParameterizedType)
        {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // A parameterized superclass other than TypeToken, such as a subclass of a subclass,
            // falls through to the final throw.
            if (parameterized.getRawType() == TypeToken.class)
            {
                // 获取其类型参数数组的第一个类型
                return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
            }
        }
        else if (superclass == TypeToken.class)
        {
            // The superclass is the raw TypeToken, so no type argument exists to read.
            throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
        }
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    /**
     * Returns the raw (non-generic) type for this type.
     */
    public final Class<? super T> getRawType()
    {
        return rawType;
    }

    /**
     * Gets underlying {@code Type} instance.
     */
    public final Type getType()
    {
        return type;
    }

    @Override
    public final boolean equals(Object o)
    {
        // Only the represented type is compared, so an anonymous-subclass token equals a fromType
        // token for the same type.
        return o instanceof TypeToken && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode()
    {
        return hash;
    }

    @Override
    public final String toString()
    {
        return $Gson$Types.typeToString(type);
    }
}
