/*
 * Holds one process-wide flag, false by default, that any class can read or set.
 */
package com.bellevik.pete.amc.Service;

public class StaticClass {
    public static boolean hasSubscriptionsVersion;
}
