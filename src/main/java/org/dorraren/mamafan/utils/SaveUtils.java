/*
 * Declares an empty utility class with no fields or methods.
 */
package org.dorraren.mamafan.utils;

public class SaveUtils {
}
