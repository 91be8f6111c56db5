/*
 * Names which field, title or body, a command edits.
 */
package com.valvirel.watasiha.normalmemo.UndoRedo;

public enum UndoRedoTarget{
    TITLE,BODY
}
