/*
 * A Swing panel for editing a text font and color, with bold and italic toggles, a color-chooser
 * button, an optional clear-color button, and font family and size combo boxes. Each control
 * replaces selectedFont or selectedColor and sets the matching edited flag, and callers read the
 * outcome through the four getters. The constructor must receive a non-null font, because every
 * control's setup reads it. The font and size combos are disabled when the repository
 * configuration forbids label font edits. Subclasses can override the two protected hooks to react
 * around the color dialog.
 */
package se.pelrabex.mt.gui.bubble;

import galvovan.RepositoryConfigurationDudemeister;
import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.HorizontalLayout;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIToolBar;
import se.pelrabex.mt.ui.colors.UIColorChooser;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class TextSettingsPanel extends JPanel {
  
  private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
  
  private final UIPopup editor;
  private final Action boldAction;
  private final Action italicAction;
  private final Action colorAction;
  private final Action clearColorAction;
  private final JComboBox<String> comboFonts;
  private final JComboBox<Integer> comboSizes;
  
  /**
   * Working font, replaced by a new derived Font on every bold, italic, family or size change
   * rather than mutated.
   */
  private Font selectedFont;
  private Color selectedColor;
  /**
   * Both flags start from the constructor's edited argument and become true on any user change,
   * even if a later change restores the original value.
   */
  private boolean fontEdited;
  private boolean colorEdited;
  
  public TextSettingsPanel(UIPopup editor, JTextField textField, Font font, Color color, boolean edited, boolean allowClearColor) {
    this.editor = editor;
    this.selectedFont = font;
    this.selectedColor = color;
    this.fontEdited = edited;
    this.colorEdited = edited;
    
    setLayout(new BorderLayout());
    
    // The creation methods run after selectedFont and selectedColor are assigned because they read
    // them to set the initial toggle states and combo selections.
    boldAction = createBoldAction();
    italicAction = createItalicAction();
    colorAction = createColorAction();
    clearColorAction = createClearColorAction();
    comboFonts = createFontComboBox();
    comboSizes = createSizeComboBox();
    
    UIToolBar leftButtons = new UIToolBar(SwingConstants.HORIZONTAL);
    leftButtons.addLeft(new JToggleButton(boldAction));
    leftButtons.addLeft(new JToggleButton(italicAction));
    leftButtons.addLeft(colorAction);
    if (allowClearColor) {
      leftButtons.addLeft(clearColorAction);
    }
    
    JPanel fontNamesPanel = new JPanel(new HorizontalLayout());
    fontNamesPanel.add(Box.createHorizontalStrut(10));
    fontNamesPanel.add(comboFonts, BorderLayout.CENTER);
    fontNamesPanel.add(Box.createHorizontalStrut(10));
    
    JPanel fontPanel = new JPanel(new BorderLayout());
    fontPanel.add(fontNamesPanel, BorderLayout.CENTER);
    fontPanel.add(comboSizes, BorderLayout.EAST);
    
    // The empty panels above and below take their preferred heights, padding the combo row
    // vertically inside the CENTER slot.
    JPanel dummy = new JPanel(new BorderLayout());
    dummy.add(new JPanel(), BorderLayout.NORTH);
    dummy.add(fontPanel, BorderLayout.CENTER);
    dummy.add(new JPanel(), BorderLayout.SOUTH);
    
    add(leftButtons, BorderLayout.WEST);
    add(dummy, BorderLayout.CENTER);
    
    // Only the family and size combos are disabled; bold, italic and color stay usable.
    if (!RepositoryConfigurationDudemeister.instance().canEditLabelFonts()) {
      comboFonts.setEnabled(false);
      comboSizes.setEnabled(false);
    }
  }
  
  public boolean isColorEdited() {
    return colorEdited;
  }
  
  public Color getSelectedColor() {
    return selectedColor;
  }
  
  public boolean isFontEdited() {
    return fontEdited;
  }
  
  public Font getSelectedFont() {
    return selectedFont;
  }
  
  /**
   * No-op hook, called just before the color chooser opens.
   */
  protected void colorSettingsWillBeShown() {}
  
  /**
   * No-op hook, run on a later event-queue pass after the color action has finished.
   */
  protected void colorSettingsHidden() {}
  
  private Action createBoldAction() {
    Action bold = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Toggles just the bold bit and keeps the others; for example, a style of BOLD|ITALIC (3)
        // becomes 3 & ~1 = 2, plain italic.
        int style = selectedFont.getStyle();
        if (selectedFont.isBold()) {
          selectedFont = selectedFont.deriveFont(style & ~Font.BOLD);
        } else {
          selectedFont = selectedFont.deriveFont(style | Font.BOLD);
        }
        // Re-syncs the toggle button's selected state from the new font, using null rather than
        // FALSE for unselected, as the initial value does.
        putValue(SELECTED_KEY, (selectedFont.getStyle() & Font.BOLD) != 0 ? Boolean.TRUE : null);
        fontEdited = true;
      }
    };
    bold.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t16/font_style_bold.png")));
    bold.putValue(Action.SELECTED_KEY, selectedFont.isBold() ? Boolean.TRUE : null);
    return bold;
  }
  
  private Action createItalicAction() {
    Action italic = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Same bit toggle as bold, applied to the ITALIC bit; for example, PLAIN (0) becomes 0 | 2
        // = ITALIC.
        int style = selectedFont.getStyle();
        if (selectedFont.isItalic()) {
          selectedFont = selectedFont.deriveFont(style & ~Font.ITALIC);
        } else {
          selectedFont = selectedFont.deriveFont(style | Font.ITALIC);
        }
        putValue(SELECTED_KEY, (selectedFont.getStyle() & Font.ITALIC) != 0 ? Boolean.TRUE : null);
        fontEdited = true;
      }
    };
    italic.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t16/font_style_italics.png")));
    italic.putValue(Action.SELECTED_KEY, selectedFont.isItalic() ? Boolean.TRUE : null);
    return italic;
  }
  
  private Action createColorAction() {
    Action colorAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The hook runs before the chooser opens, and colorSettingsHidden is queued with
        // invokeLater, so it runs after this handler has returned.
        colorSettingsWillBeShown();
        Color newColor = UIColorChooser.showDialog(editor, langBundle.getString("Select_text_color"), selectedColor);
        // A cancelled chooser (null) or an unchanged color leaves the color, the flag and the
        // clear button as they were. A new color re-enables the clear action.
        if ((newColor != null) && !newColor.equals(selectedColor)) {
          selectedColor = newColor;
          colorEdited = true;
          clearColorAction.setEnabled(true);
        }
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            colorSettingsHidden();
          }
        });
      }
    };
    colorAction.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t16/painters_palette.png")));
    colorAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("TextSettingsPanel.setColor"));
    return colorAction;
  }
  
  private Action createClearColorAction() {
    Action clearAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A null color means "no color"; the action disables itself until the color chooser picks
        // a different color.
        selectedColor = null;
        colorEdited = true;
        setEnabled(false);
      }
    };
    clearAction.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:o16/painters_palette_delete.png")));
    clearAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("TextSettingsPanel.clearColor"));
    return clearAction;
  }
  
  private JComboBox<String> createFontComboBox() {
    // The family list comes from the fonts installed in the local graphics environment.
    String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    DefaultComboBoxModel model = new DefaultComboBoxModel<>(fonts);
    JComboBox<String> comboBox = new JComboBox<>(model);
    // The listener is attached only after the initial selection, so showing the current family
    // does not mark the font as edited.
    comboBox.setSelectedItem(selectedFont.getFamily());
    comboBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          int style = selectedFont.getStyle();
          int size = selectedFont.getSize();
          // The font is rebuilt from the chosen family name while keeping the current style and
          // size; for example, bold 12 with "Serif" picked becomes Serif, bold, 12.
          selectedFont = new Font((String)e.getItem(), style, size);
          fontEdited = true;
        }
      }
    });
    return comboBox;
  }
  
  private JComboBox<Integer> createSizeComboBox() {
    // Fixed size list. The 30000 prototype sizes the combo's width to fit that value rather than
    // the widest listed size.
    JComboBox<Integer> comboBox = new JComboBox<>(new Integer[]{9,10,11,12,14,16,18,20,24,26,28});
    comboBox.setPrototypeDisplayValue(30000);
    // As with the family combo, the listener is added after this initial selection, so it does not
    // set fontEdited.
    comboBox.setSelectedItem(selectedFont.getSize());
    comboBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          // The Integer is widened to float on purpose, because deriveFont(int) would set the
          // style instead of the size.
          float size = (Integer)e.getItem();
          selectedFont = selectedFont.deriveFont(size);
          fontEdited = true;
        }
      }
    });
    return comboBox;
  }
}
