/*
 * Public mutable holder pairing a name string with a byte kind.
 */
package com;

public final class NamedKind {

    public String name;
    public byte kind;

    public NamedKind(String name, byte kind)
    {
        this.name = name;
        this.kind = kind;
    }

}
