/*
 * Screens recorded as current, stored by constant name.
 */
package com.valvirel.watasiha.normalmemo.Database;

public enum CurrentActivities {
    MEMO_LIST, MEMO
}
