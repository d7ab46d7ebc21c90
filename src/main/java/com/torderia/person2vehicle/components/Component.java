/*
 * Empty public class with no fields, constructors or methods.
 */
package com.torderia.person2vehicle.components;

public class Component {
}
