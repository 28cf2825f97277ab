/*
 * Final class with no members, so it holds no values and no behavior.
 */
package org.solvivan.av.util;

public final class AppConstants {
}
