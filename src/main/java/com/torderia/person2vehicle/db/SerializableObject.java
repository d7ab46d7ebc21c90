package com.torderia.person2vehicle.db;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reflection helpers of the ORM in Database: which class the elements of a Vector belong to, the
 * primary key of a stored class, which field types are plain columns and how a column value is
 * turned into a field's type.
 */
public abstract class SerializableObject {

    /**
     * Vector class name -> class of its elements. Filled as classes are first resolved.
     */
    private static final HashMap<String, Class> mapeosClases = new HashMap<String, Class>();

    public static HashMap<String, Class> getMapeosClases() {
        return mapeosClases;
    }

    /**
     * Element class of a Vector class, looked up by the class name. A class not yet in the table
     * is resolved from its declaration, e.g. class Chats extends Vector&lt;Chat&gt; gives Chat. A
     * plain Vector names no element class and gives null.
     */
    public static Class getClassMappingByName(HashMap<String, Class> mapeos, Class clase) {
        Class elementos = mapeos.get(clase.getName());
        if (elementos == null) {
            for (Class c = clase; c != null && c != Vector.class; c = c.getSuperclass()) {
                Type padre = c.getGenericSuperclass();
                if (padre instanceof ParameterizedType
                        && ((ParameterizedType) padre).getRawType() == Vector.class) {
                    Type argumento = ((ParameterizedType) padre).getActualTypeArguments()[0];
                    if (argumento instanceof Class) {
                        elementos = (Class) argumento;
                        mapeos.put(clase.getName(), elementos);
                    }
                    break;
                }
            }
        }
        return elementos;
    }

    /**
     * Names of the fields that make up the primary key of a stored class: the ones its static
     * String[] PRIMARY_KEY lists, or "id" when it declares none.
     */
    public static String[] getPrimaryKeyByClass(Class clase) {
        try {
            Field pk = clase.getField("PRIMARY_KEY");
            return (String[]) pk.get(null);
        } catch (NoSuchFieldException e) {
            return new String[]{"id"};
        } catch (IllegalAccessException e) {
            return new String[]{"id"};
        }
    }

    /**
     * True for the types stored as a value in a column of their own: String, the primitives and
     * their wrappers, and enums.
     */
    public static boolean isPrimitiveType(Class clase) {
        return clase.isPrimitive()
                || clase.isEnum()
                || clase.equals(String.class)
                || clase.equals(Integer.class)
                || clase.equals(Long.class)
                || clase.equals(Double.class)
                || clase.equals(Float.class)
                || clase.equals(Short.class)
                || clase.equals(Byte.class)
                || clase.equals(Boolean.class)
                || clase.equals(Character.class);
    }

    /**
     * Value of the given type read from the text of a column: the constant of that name for an
     * enum, the text itself otherwise. Null text gives null.
     */
    public static Object objectCastingPrimitive(Type tipo, String valor) {
        if (valor == null) {
            return null;
        }
        Class clase = (Class) tipo;
        if (clase.isEnum()) {
            return Enum.valueOf(clase, valor);
        }
        return valor;
    }

    /**
     * The number as a value of the given numeric type, e.g. 0 as a Double gives 0.0.
     */
    public static Object objectCastingPrimitive(Type tipo, int valor) {
        if (tipo.equals(Long.class)) {
            return Long.valueOf(valor);
        } else if (tipo.equals(Double.class)) {
            return Double.valueOf(valor);
        } else if (tipo.equals(Float.class)) {
            return Float.valueOf(valor);
        }
        return Integer.valueOf(valor);
    }
}
