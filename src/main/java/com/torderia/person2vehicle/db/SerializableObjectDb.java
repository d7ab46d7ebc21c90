package com.torderia.person2vehicle.db;

/**
 * Clase base de los objetos serializables en la base de datos
 */
public abstract class SerializableObjectDb extends SerializableObject {}
