/*
 * Declares an empty final class with no fields or methods.
 */
package com.telmelix.funny_face.photoeditor.activities;

public final class Splash$$ExternalSyntheticApiModelOutline0 {
}
