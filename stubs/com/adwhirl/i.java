/*
 * Stand-in for the AdWhirl callback interface (an outside ad SDK that can't be had here); the
 * mediation layout calls its target's custom event methods by name, so it declares none.
 */
package com.adwhirl;

public interface i {
}
