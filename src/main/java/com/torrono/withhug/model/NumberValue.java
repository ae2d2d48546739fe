/*
 * Read-only OP and ED ints; with no setters, they are filled reflectively.
 */
package com.torrono.withhug.model;

public class NumberValue {
    private int OP;
    private int ED;

    public int getOP() {
        return OP;
    }

    public int getED() {
        return ED;
    }
}
