/*
 * Abstract class that declares no fields or methods at all.
 */
package com.bratetia.colorsplash;

abstract public class ViewBase {
}
