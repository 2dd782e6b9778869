/*
 * Maps one string to another, as used for key translation, with the identity when none is given.
 */
package com.apps.lifecycle;

public interface StringMapper {
    String map (String input);
}
