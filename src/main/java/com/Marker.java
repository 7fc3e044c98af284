/*
 * Declares an empty final class with no state or behaviour.
 */
package com;

public final class Marker {}
