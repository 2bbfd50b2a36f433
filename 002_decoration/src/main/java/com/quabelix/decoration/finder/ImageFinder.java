package com.quabelix.decoration.finder;

/**
 * Defines different patterns to find images.
 */
public interface ImageFinder {
}
