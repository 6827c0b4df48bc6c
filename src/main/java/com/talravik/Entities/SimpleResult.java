/*
 * Mutable data holder carrying an integer return code and a message string.
 */
package com.talravik.Entities;

public class SimpleResult {
    public int _return;
    public String message;

    public SimpleResult() {
    }
}
