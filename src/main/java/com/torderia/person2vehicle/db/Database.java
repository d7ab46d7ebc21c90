package com.torderia.person2vehicle.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Vector;

/**
 * Maps objects to SQLite rows by reflection. A field's name is its column name, and the table name
 * is the upper-cased simple class name, so an instance of Messages goes to table MESSAGES.
 */
public class Database {

    //--------------------------------------------------------------------------------
    //---- Serialización y deserialización manual de objetos.
    //--------------------------------------------------------------------------------

    /**
     * Dado un objeto de tipo clase y un cursor lleno con los datos del objeto, genera una instancia
     * del objeto clase y lo rellena con estos datos procedentes del cursor.
     *
     * @param clase  Clase destino del proceso, Objeto a rellenar
     * @param c      Cursor ya iterado hasta el elemento deseado, con los datos del objeto.
     */
    public static Object getObjectByCursor(SQLiteDatabase db, Class clase, Cursor c) {

        // The class needs an accessible no-arg constructor; otherwise the exception is printed and
        // null is returned. Only the class's own declared fields are read, while insert writes
        // public fields including inherited ones. Columns are matched by name, so field order does
        // not matter.
        try {

            //Creamos una instancia de la clase
            Object objeto = clase.newInstance();

            //Mapeamos los valores de los campos
            for (int i = 0; i < clase.getDeclaredFields().length; i++) {

                //Acceso al campo
                Field field = clase.getDeclaredFields()[i];
                Type tipo = field.getType();
                Class clasePropiedad = (Class) tipo;

                Object valorPropiedad = null;

                //Los vectores no tienen columna propia
                Integer indiceCol = -1;
                // isAssignableFrom is also true for supertypes of Vector such as List or Object.
                // Fields of those types are never looked up in the cursor and keep whatever the
                // constructor gave them.
                if (!clasePropiedad.isAssignableFrom(Vector.class)) {
                    // getColumnIndex gives -1 when the cursor has no column of that name, and such
                    // a field is left untouched.
                    indiceCol = c.getColumnIndex(field.getName());
                }

                //Solo campos con columna en el cursor
                if (indiceCol.intValue() > -1) {

                    //Instanciamos el valor de las propiedades
                    if (tipo.equals(String.class)
                            || tipo.equals(Integer.class)
                            || tipo.equals(Double.class)
                            || tipo.equals(Float.class)
                            || tipo.equals(Boolean.class)
                            || tipo.equals(Long.class)
                            || clasePropiedad.isEnum()) {

                        //Leemos el valor de la columna segun el tipo del campo
                        if (tipo.equals(String.class)) {
                            // A NULL column yields null here, so the field gets its default from
                            // initializeField below, which for a String is the empty string.
                            valorPropiedad = c.getString(indiceCol);
                        } else if (tipo.equals(Integer.class)) {
                            valorPropiedad = c.getInt(indiceCol);
                        } else if (tipo.equals(Double.class)) {
                            valorPropiedad = c.getDouble(indiceCol);
                        } else if (tipo.equals(Float.class)) {
                            valorPropiedad = c.getFloat(indiceCol);
                        } else if (tipo.equals(Boolean.class)) {
                            //Tratamiento especial para el valor booleano
                            valorPropiedad = (c.getInt(indiceCol) == 1);
                        } else if(tipo.equals(Long.class)) {
                            valorPropiedad = c.getLong(indiceCol);
                        }
                        //ENUM
                        else if (clasePropiedad.isEnum()) {
                            // Enum columns are read as text and converted by
                            // SerializableObject.objectCastingPrimitive.
                            valorPropiedad = SerializableObject.objectCastingPrimitive(tipo, c.getString(indiceCol));
                        } else {
                            valorPropiedad = null;
                        }

                        //Soporte a no inicializacion del campo
                        if (valorPropiedad == null) {
                            //Inicializacion
                            initializeField(objeto, field);
                        }
                    } else {

                        //Objetos no primitivos, nueva instancia del tipo del campo
                        try {
                            // The new instance is empty and nothing from the cursor fills it. A
                            // type without an accessible no-arg constructor throws
                            // InstantiationException, which is not caught here, so the whole call
                            // returns null.
                            valorPropiedad = clasePropiedad.newInstance();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A null value is never assigned, so a field defaulted by initializeField keeps
                // that default.
                if (valorPropiedad != null) {
                    //Rellenamos el campo
                    try {
                        // No setAccessible is called, so a private field fails here; the error is
                        // printed and the field keeps its previous value.
                        field.set(objeto, valorPropiedad);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            //Rellenamos el objeto clase
            return clase.cast(objeto);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Salva en la base de datos el objeto o, si es un vector, cada uno de sus elementos.
     *
     * @param db          Base de datos destino.
     * @param objetoDatos Objeto o vector de objetos a salvar.
     * @return false en caso de error, true en otro caso.
     */
    public static Boolean saveData(SQLiteDatabase db, Object objetoDatos) {

        //Resultado de la operacion
        Boolean r = false;

        //Datos recibidos
        if (objetoDatos == null) {
            //Input erroneo
            r = false;
        } else {

            //Clase de mapeo
            Class claseObjeto = objetoDatos.getClass();

            //Query
            String sql = null;

            // With no database nothing is written and the call still returns true, so true does
            // not prove a row exists.
            if (db != null) {

                try {

                    // A single object goes to the table named after its runtime class, for example
                    // HiddenCampaigns goes to HIDDENCAMPAIGNS.
                    if (objetoDatos instanceof Vector == false) {

                        //Nombre de la tabla para el insert de la clase
                        String tableName = claseObjeto.getSimpleName().toUpperCase();

                        //Generamos el insert
                        if (insert(db, tableName, objetoDatos) != -1) {
                            //Salvado correcto
                            r = true;
                        } else {
                            //Error salvando el objeto
                            r = false;
                        }

                    } else {

                        //Clase de deserializacion de los elementos del vector
                        Class claseElementos = SerializableObject.getClassMappingByName(SerializableObject.getMapeosClases(), claseObjeto);

                        //Bandera para abortar la insercion
                        Boolean parada = false;

                        //Recorremos el vector y salvamos los elementos por separado
                        for (int i = 0; i < ((Vector) objetoDatos).size(); i++) {

                            //Elemento del vector
                            Object elemento = claseElementos.cast(((Vector) objetoDatos).get(i));

                            // A null element throws here, and an element of the wrong class throws
                            // at the cast above. Both land in the catch below and make the call
                            // return false.
                            Log.d(claseElementos.getName(), "Procesando: " + elemento.toString());

                            //Generamos el insert para el elemento
                            if (insert(db, claseElementos.getSimpleName().toUpperCase(), elemento) == -1) {
                                //Error salvando el objeto, cambiamos la bandera y cortamos la insercion
                                parada = true;
                            }

                            // There is no transaction, so rows inserted before the first failure
                            // stay in the database even though false is returned.
                            if (parada) {
                                //Parada en el recorrido del vector, cortamos la insercion
                                break;
                            }
                        }

                        //Al final si se paro es mal.
                        r = ((parada == true) ? false : true);
                    }


                } catch (Exception e) {

                    e.printStackTrace();
                    Log.e(SerializableObject.class.getName(), "Fallo en el insert: " + sql);
                    r = false;
                }

            } else {

                //Base de datos sin definir , correcto
                r = true;
            }
        }

        return r;
    }

    /**
     * Proceso que introduce los datos del objeto en un insert de la DB.
     *
     * @param db        Base de datos que almacena la informacion de la coneccion.
     * @param tableName Nombre de la tabla en la que se insertara la fila.
     * @param obj       Objeto con los datos que insertaremos en la row.
     * @return -1 en caso de error, otro en caso de insercion correcta.
     */
    public static int insert(SQLiteDatabase db, String tableName, Object obj) {

        //Resultado de la operacion
        int result = 0;

        //Campos y parametros
        String strCampos = "";
        String strValues = "";

        // Only public fields are written, inherited ones included; non-public fields never reach
        // the statement.
        for (int i = 0; i < obj.getClass().getFields().length; i++) {

            //Acceso al campo
            Field field = obj.getClass().getFields()[i];
            Type tipo = field.getType();
            Class clasePropiedad = (Class) tipo;

            //Valor de la propiedad por defecto
            Object valorPropiedad = "";
            //Valor en el objeto
            Object valorAux = null;

            try {

                //Valor en el objeto
                valorAux = field.get(obj);

            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }

            //Solo campos con valor
            if (valorAux != null) {
                // A Vector field gets no column of its own. Each element goes to its element
                // class's table before the parent row, and a failed element does not fail the
                // parent because its result is ignored.
                if (valorAux != null && valorAux instanceof Vector) {

                    //Clase de deserializacion de los elementos del vector
                    Class claseElementos = SerializableObject.getClassMappingByName(SerializableObject.getMapeosClases(), clasePropiedad);

                    //Recorremos el vector
                    for (int iV = 0; iV < ((Vector) valorAux).size(); iV++) {
                        //Elemento del vector
                        Object elemV = claseElementos.cast(((Vector) valorAux).get(iV));
                        //Insercion del elemento del vector
                        insert(db, claseElementos.getSimpleName().toUpperCase(), elemV);
                    }

                } else if (SerializableObject.isPrimitiveType(clasePropiedad)) {

                    try {

                        //Obtenemos el valor del objeto
                        valorPropiedad = field.get(obj);

                        //Tratamiento distinto de valores en funcion de los campos mapeados a bivalente
                        if (tipo.equals(Boolean.class)) {

                            //Inicializacion
                            if (valorPropiedad == null) {
                                valorPropiedad = "NULL";
                            } else if ((Boolean) valorPropiedad == true) {
                                // Booleans are stored as '1' or '0', which matches
                                // getObjectByCursor reading only 1 as true.
                                valorPropiedad = "'1'";
                            } else {
                                valorPropiedad = "'0'";
                            }

                        } else if (tipo.equals(String.class)) {

                            //Los String deberan ir con comillas
                            if (valorPropiedad == null) {
                                valorPropiedad = "NULL";
                            } else {
                                valorPropiedad = "'" + valorPropiedad.toString().replaceAll("'", "''") + "'";
                            }
                        }

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    //Controlamos la coma a partir del segundo campo
                    strCampos += (strCampos.equals("") ? "" : ",");
                    strValues += (strValues.equals("") ? "" : ",");

                    //Concatenamos los valores de los campos
                    strCampos += field.getName();

                    // Values other than Boolean and String are written unquoted through toString,
                    // so their printed form must already be a valid SQL literal.
                    if (valorPropiedad != null) {

                        try {

                            //Conversion UTF8 del valor
                            byte[] isoBytes = valorPropiedad.toString().getBytes("UTF8");
                            // Encoding to UTF-8 and decoding again gives back the same text for
                            // well-formed strings.
                            valorPropiedad = new String(isoBytes, "UTF8");

                            //Rellenamos el valor
                            strValues += valorPropiedad;

                        } catch (Exception e) {
                            e.printStackTrace();

                            //En caso de error rellenamos el campo a null
                            strValues += "null";
                        }

                    } else {
                        strValues += valorPropiedad;
                    }
                } else {

                    //Cojemos el objeto recursivo
                    try {

                        //Obtenemos el objeto
                        Object objComplejo = field.get(obj);

                        //Solo objetos serializables en base de datos, se referencian por su PK
                        if (!(objComplejo instanceof Vector)
                                && SerializableObjectDb.class.isAssignableFrom(objComplejo.getClass())) {

                            //Obtenemos los campos que componen la PK
                            String[] campoPK = SerializableObject.getPrimaryKeyByClass(objComplejo.getClass());

                            try {

                                for (int iRef = 0; iRef < campoPK.length; iRef++) {

                                    //Nombre del campo
                                    String campoRef = objComplejo.getClass().getSimpleName().toLowerCase() + "_" + campoPK[iRef];

                                    //Acceso al campo
                                    Field fieldPK = objComplejo.getClass().getField(campoPK[iRef]);
                                    Type tipoRef = fieldPK.getType();
                                    Class c = (Class) tipoRef;
                                    //Obtenemos el valor de este campo
                                    Object valorPK = fieldPK.get(objComplejo);
                                    String valorCampoRef = (valorPK == null) ? null : valorPK.toString();

                                    //Controlamos la coma a partir del segundo campo
                                    strCampos += (strCampos.equals("") ? "" : ",");
                                    strValues += (strValues.equals("") ? "" : ",");

                                    //Concatenamos los valores de los campos
                                    strCampos += campoRef;

                                    // Key values are always written quoted as text, whatever the
                                    // key field's type.
                                    if (valorCampoRef != null) {

                                        try {
                                            //Conversion UTF8 del valor
                                            byte[] isoBytes = valorCampoRef.toString().getBytes("UTF8");
                                            valorCampoRef = new String(isoBytes, "UTF8");

                                            //Rellenamos el valor con muchismo cuidado de quitar las '
                                            strValues += "'" + valorCampoRef.replaceAll("'", "''") + "'";

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            //En caso de error rellenamos el campo a null
                                            strValues += "null";
                                        }

                                    } else {
                                        strValues += "null";
                                    }

                                    System.out.println("aaaaa");

                                }

                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // INSERT OR REPLACE removes a conflicting row first, so a column omitted because its
            // field was null gets its default rather than its old value. Fields a = "x" and b =
            // "it's" give INSERT OR REPLACE INTO T(a,b) VALUES ('x','it''s'). With no non-null
            // fields the lists are empty and the statement fails with -1.
            String sql = "INSERT OR REPLACE INTO " + tableName + "(" + strCampos + ") VALUES (" + strValues + ")";
            Log.d(obj.getClass().getName(), sql);
            db.execSQL(sql);
            result = 1;

        } catch (Exception e) {

            Log.e(obj.getClass().getName(), "Fallo al insertar: INSERT OR REPLACE INTO " + tableName + "(" + strCampos + ") VALUES (" + strValues + ")");
            Log.e(obj.getClass().getName(), e.getMessage());
            e.printStackTrace();

            // The result is 1 on success and -1 on failure; the initial 0 is never returned.
            result = -1;
        }

        return result;
    }

    //--------------------------------------------------------------------------------
    //---- General
    //--------------------------------------------------------------------------------

    public static void initializeField(Object obj, Field field) {

        // Defaults: empty string for String, zero of the field's type for Integer, Double and
        // Float, false for Boolean, null for enums, and a new no-arg instance otherwise, so a
        // Vector becomes an empty vector. If no instance can be built, null is assigned; for a
        // primitive field that assignment fails and the field keeps its value.
        Type tipo = field.getType();
        Class clasePropiedad = (Class) tipo;

        //Valor por defecto de la propiedad a devolver para el campo
        Object valorPropiedad = null;

        //Instanciamos el valor de las propiedades
        if (tipo.equals(String.class)
                || tipo.equals(Integer.class)
                || tipo.equals(Double.class)
                || tipo.equals(Float.class)
                || tipo.equals(Boolean.class)
                || clasePropiedad.isEnum()) {

            if (tipo.equals(String.class)) {

                valorPropiedad = "";

            } else if (tipo.equals(Integer.class)
                    || tipo.equals(Double.class)
                    || tipo.equals(Float.class)) {

                valorPropiedad = SerializableObject.objectCastingPrimitive(tipo, 0);

            } else if (tipo.equals(Boolean.class)) {

                //Tratamiento especial para el valor booleano
                valorPropiedad = false;
            }

        } else {

            try {

                //Nueva instancia del tipo del campo
                valorPropiedad = clasePropiedad.newInstance();

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        try {
            field.set(obj, valorPropiedad);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers static fields too but not inherited ones. Private fields fail the assignment and keep
     * their values.
     */
    public static void initialize(Object obj) {

        //Inicializamos todos los campos declarados del objeto
        for (int i = 0; i < obj.getClass().getDeclaredFields().length; i++) {
            Field field = obj.getClass().getDeclaredFields()[i];
            initializeField(obj, field);
        }
    }
}
