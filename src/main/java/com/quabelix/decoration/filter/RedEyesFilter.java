/*
 * Wraps a RedEyesOp so it can be used as an image filter.
 */
package com.quabelix.decoration.filter;

/**
 * Remove red-eyes
 *
 */
public class RedEyesFilter extends AbstractImageFilter {

    public RedEyesFilter() {
        super(new RedEyesOp());
    }
}
