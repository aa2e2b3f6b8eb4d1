/*
 * Lists the UI element kinds whose texts get translated, each with a three-letter code. The code
 * becomes part of every mapping key, and the kind decides which decorations and mnemonics are
 * stripped before lookup.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public enum ElementKind {
    button("btn"),
    cardLabel("cdl"),
    checkbox("chk"),
    dialog("dlg"),
    dialogHeadline("hdl"),
    dialogFutherInformation("fur"),
    dialogTitle("tle"),
    dialogInfo("inf"),
    dialogError("err"),
    dialogWarning("wrn"),
    editor("edt"),
    hint("hnt"),
    label("lbl"),
    menu("mnu"),
    menuItem("mni"),
    popup("pop"),
    radioButton("rbt"),
    tab("tab"),
    tableColumn("col"),
    toolBar("tbr"),
    toolBarTip("tbt"),
    window("wnd");

    /**
     * Appended to the mapping key right after any window scope, so the same text on a button and
     * on a label gets different keys.
     */
    final String shortCode;

    private ElementKind(String code) {
        this.shortCode = code;
    }

    @NotNull
    public String getShortCode() {
        String code = this.shortCode;
        return code;
    }
}
