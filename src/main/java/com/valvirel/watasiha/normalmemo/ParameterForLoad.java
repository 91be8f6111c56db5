/*
 * Two load modes, ENTIRE and INNER, with no behaviour attached.
 */
package com.valvirel.watasiha.normalmemo;

public enum ParameterForLoad {
    ENTIRE, INNER
}
