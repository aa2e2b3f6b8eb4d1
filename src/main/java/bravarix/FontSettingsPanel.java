/*
 * Edits a monospace font's family and size in a panel with a live preview. createControl builds
 * the combos and the preview and must run before the other methods, which use those widgets. Edits
 * in either combo reach editorChanged, which reads the UI into a private settings object through
 * readFontSettings and swaps in a new preview font. applyFont loads settings into the combos with
 * the updating flag raised, so the intermediate edits are ignored and the preview is rebuilt once
 * at the end.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * UI for font settings.
 */
public final class FontSettingsPanel implements EditorListener {
  private final MonoFontSettings fontSettings = new MonoFontSettings();

  private ComboField2 fontFamilyCombo;
  private ComboField fontSizeCombo;
  private Text previewText;
  private Font previewFont;

  /** Prevent reading incomplete settings from UI, if it's still being updated. */
  private boolean updating;

  @Override
  public void editorChanged(@NotNull Editor editor) {
    // While applyFont fills the combos, each change would arrive here with half-set values, so
    // these events are dropped.
    if (updating) {
      return;
    }

    updatePreview();
  }

  /**
   * Applies font into UI.
   */
  public void applyFont(MonoFontSettings settings) {
    updating = true;

    try {
      settings.applyDefaults(previewText.getDisplay());
      final String fontFamily = settings.getFontFamily();
      if (fontFamilyCombo.getItemCount() == 0) {
        // Without any items the family could not be selected.
        fontFamilyCombo.setItems(Collections.singletonList(fontFamily));
      }
      fontFamilyCombo.setText(fontFamily);
      fontSizeCombo.selectItem(String.valueOf(settings.getFontSize()));
    } finally {
      // Reset in finally so an exception while applying never leaves editor events blocked.
      updating = false;
    }

    // A single preview refresh once both combos hold the new values.
    updatePreview();
  }

  /**
   * Reads font from UI.
   * @param settings Font to read UI data into.
   * @throws ValidationException when input is invalid.
   */
  public void readFontSettings(MonoFontSettings settings) throws ValidationException {
    int fontSize;
    try {
      fontSize = Integer.parseInt(fontSizeCombo.getText());
    } catch (NumberFormatException e) {
      throw new ValidationException(fontSizeCombo, "scFontSettingsSizeNotParsable", "The font size could not be parsed.",
          "Please enter a " + FontSettingsTexts.numberText() + " in the range from 6 to 40.");
    }

    // The size must lie from 6 to 40, matching the items offered in createControl; both parse and
    // range failures point the ValidationException at the size combo.
    if (!MathUtil.isBetween(6L, fontSize, 40L)) {
      throw new ValidationException(fontSizeCombo, "scFontSettingsSizeOutOfRange", "The font size is out of range.",
          "The entered " + FontSettingsTexts.numberText() + " is not within the range from 6 to 40.");
    }

    // The target is written only after both checks pass, so invalid input leaves the passed
    // settings unchanged.
    settings.setFontFamily(fontFamilyCombo.getText());
    settings.setFontSize(fontSize);
  }

  public Composite createControl(Composite parent) {
    final Composite composite = ControlFactory.createPanel(parent);
    fontFamilyCombo = new ComboField2(FontSettingsTexts.fontLabel(), composite);
    final List fontFamilies = Lists.sorted(MonoFontSettings.availableFontFamilies(composite.getDisplay()), CompareUtil.STRING_COMPARATOR);
    fontFamilyCombo.setItems(fontFamilies);
    fontSizeCombo = new ComboField(FontSettingsTexts.sizeLabel(), composite);
    fontSizeCombo.getCombo().removeAll();

    // Every size up to 20, above that only every second one.
    for(int i = 6; i <= 40; ++i) {
      fontSizeCombo.addItem(String.valueOf(i));
      if (i >= 20) {
        ++i;
      }
    }

    previewText = new Text(composite, SWT.MULTI | SWT.BORDER);
    previewText.setText(buildSampleText());
    // The preview font is owned by this panel, so it is disposed together with the text widget.
    previewText.addListener(SWT.Dispose, (event) -> disposePreviewFont());
    fontFamilyCombo.addEditorListener(this);
    fontSizeCombo.addEditorListener(this);
    final TableGridLayout layout = TableGridLayout.create(composite);
    layout.addColumn();
    layout.addPixelColumn2();
    layout.addGrowColumn();
    layout.addPixelColumn();
    layout.addColumn();
    layout.addPixelColumn2();
    layout.addColumn();
    layout.addRow();
    layout.addPixelRow2();
    layout.addRow();
    layout.addPixelRow();
    layout.addGrowRow();
    layout.place2(fontFamilyCombo, 0, 0);
    layout.place2(fontSizeCombo, 0, 4);
    layout.place(ControlFactory.createLabel(FontSettingsTexts.previewLabel(), composite), 2, 0, 1, 7, false, true, false, false);
    layout.place(previewText, 4, 0, 1, 7);
    return composite;
  }

  public void setButtonGroup(ButtonGroup buttonGroup) {
    fontFamilyCombo.setContent(buttonGroup);
    fontSizeCombo.setContent(buttonGroup);
  }

  private void updatePreview() {
    try {
      readFontSettings(fontSettings);
    } catch (ValidationException fontSettingsInvalidException) {
      // Font settings are not valid, keep old preview.
      return;
    }

    // The new font is set before the old one is disposed, so the widget never holds a disposed
    // font.
    final Font font = fontSettings.createFont(previewText.getDisplay());
    previewText.setFont(font);
    disposePreviewFont();
    previewFont = font;
  }

  private void disposePreviewFont() {
    if (previewFont == null) {
      return;
    }

    previewFont.dispose();
    previewFont = null;
  }

  private String buildSampleText() {
    final StringBuilder sb = new StringBuilder();
    // Builds printable ASCII from space to '~' and breaks before every char whose low four bits
    // are zero. Lines start at 0x20, 0x30 and so on up to 0x70, giving six lines, the last with 15
    // chars.
    for (char c = ' '; c < 0x7f; ++c) {
      if ((c & 0xf) == 0 && sb.length() > 0) {
        sb.append('\n');
      }
      sb.append(c);
    }
    return sb.toString();
  }

}
