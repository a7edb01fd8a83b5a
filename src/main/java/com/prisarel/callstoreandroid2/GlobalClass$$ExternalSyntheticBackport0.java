/*
 * Declares an empty final class with no fields or methods.
 */
package com.prisarel.callstoreandroid2;

public final class GlobalClass$$ExternalSyntheticBackport0 {}
