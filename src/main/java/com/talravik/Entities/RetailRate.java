/*
 * Mutable data holder pairing a rate string with an alias string.
 */
package com.talravik.Entities;

public class RetailRate {
    public String Rate;
    public String Alias;

    public RetailRate() {
    }
}
