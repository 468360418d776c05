/*
 * Empty class with no fields or methods in this package.
 */
package com.unity3d.GooglePly.billing;

public class PackInfo {
}
