package com.afollestad.materialdialogs;

/** Stand-in for Material Dialogs' DialogAction. */
public enum DialogAction {
    POSITIVE
}
