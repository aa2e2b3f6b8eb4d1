/*
 * Public class with no members; its annotation only silences inspection warnings.
 */
package com.miratra.sc.application;

@SuppressWarnings({"WeakerAccess", "UtilityClass"})
public class ScApplicationStarterJnaHelper {
}
