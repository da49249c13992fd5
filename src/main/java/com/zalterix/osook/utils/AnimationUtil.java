package com.zalterix.osook.utils;

/**
 * Held by MainActivity; it has no behaviour of its own.
 */
public class AnimationUtil {
}
