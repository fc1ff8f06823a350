/*
 * A dialog that edits one MTColorScheme per list entry: symbol variants and edge types whose
 * drawables have paint-transformable shapes are listed, and selecting one loads its color
 * transformer, label color and stroke into three tabbed editors. Edits come back through property
 * change listeners, are written straight into the scheme object and redrawn in the preview, while
 * the suppressUpdate flag keeps editor loading from counting as an edit. A context menu clears an
 * entry or copies settings from another entry of the same kind. Closing prompts to save when
 * changeMade is set, and saving runs colorScheme.save on a SwingWorker and disposes only if it
 * succeeds.
 */
package se.pelrabex.mt.colors;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.extensions.type.Type;
import se.pelrabex.mt.gui._DrawableIcon;
import se.pelrabex.mt.ui.dialog.CloseWindowDialog;
import se.pelrabex.mt.ui.renderers.UIListCellRenderer;

/**
 * Holds one scheme for its whole life; every edit, copy, clear and reset changes that object in
 * place, and save only persists its current state.
 */
public class ColorSchemeEditor extends JDialog {

    /**
     * Looked up once per class load and used for every visible text; the keys used here must exist
     * in it, because ResourceBundle.getString throws for a missing key.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    /**
     * The scheme being edited, shared with the preview, which draws from it.
     */
    private final MTColorScheme colorScheme;
    private final ColorTransformerEditor transformerEditor;
    private final TextColorEditor textColorEditor;
    private StrokeEditor strokeEditor;
    private final ColorTransformerPreview preview;
    /**
     * True while setCurrentTransformer pushes stored values into the editors, so the property
     * change events those setters fire are ignored instead of being written back into the scheme.
     */
    private boolean suppressUpdate;
    /**
     * Set by any listener edit, copy, clear or confirmed reset; tryClose reads it to decide
     * whether to prompt before disposing.
     */
    private boolean changeMade = false;

    /**
     * initComponents must run first because it creates the buttons, panels and list used below;
     * the selection, editor values and context menu come after the list model exists.
     */
    public ColorSchemeEditor(JDialog parent, boolean modal, MTColorScheme colorScheme) {
        super(parent, modal);
        this.colorScheme = colorScheme;

        initComponents();
        // These localized texts replace the fixed texts set in initComponents.
        btnReset.setText(langBundle.getString("ColorSchemeEditor.resetToDefaults"));
        btnOk.setText(langBundle.getString("Ok"));
        btnCancel.setText(langBundle.getString("Cancel"));
        setTitle(colorScheme.getTitle());

        JTabbedPane tabs = new JTabbedPane();
        // Tab order is relied on later: index 0 is the color transformer tab, which
        // setCurrentTransformer disables for edge types, and index 1 is the text color tab it
        // falls back to; transformerEditor's parent must stay this JTabbedPane for that cast to
        // work.
        tabs.addTab(langBundle.getString("ColorTransformerEditor.color"), transformerEditor = new ColorTransformerEditor());
        tabs.addTab(langBundle.getString("TextColorEditor.textColor"), textColorEditor = new TextColorEditor());
        tabs.addTab(langBundle.getString("StrokeEditor.title"), strokeEditor = new StrokeEditor(true));
        pnlTransformer.add(tabs, BorderLayout.CENTER);
        pnlPreview.add(preview = new ColorTransformerPreview(colorScheme));

        // Each of the three listeners writes its editor's value into the scheme for the selected
        // entry and marks a change, unless the change came from setCurrentTransformer loading
        // values.
        transformerEditor.addPropertyChangeListener("transformer", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (!suppressUpdate) {
                    transformerChanged((MTColorTransformer) evt.getNewValue());
                    changeMade = true;
                }
            }
        });
        textColorEditor.addPropertyChangeListener("color", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (!suppressUpdate) {
                    labelColorChanged((Color) evt.getNewValue());
                    changeMade = true;
                }
            }
        });
        // Reads both the color and the stroke from the editor rather than the event value, so the
        // two are always written together.
        strokeEditor.addPropertyChangeListener("custom-stroke", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (!suppressUpdate) {
                    strokeChanged(strokeEditor.getColor(), strokeEditor.getStroke());
                    changeMade = true;
                }
            }
        });

        // Replaces the DISPOSE_ON_CLOSE set in initComponents, so the window close button goes
        // through tryClose and its save prompt like the Cancel button does.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                tryClose();
            }
        });

        // setupTypes installs the list model before setCurrentTransformer reads it; with nothing
        // selected yet, setCurrentTransformer passes nulls to all editors and the preview is left
        // unchanged.
        setupTypes();
        setCurrentTransformer();

        setupContextMenu();

        // Packed again so the size accounts for the tabs and preview added after initComponents'
        // own pack.
        pack();
    }

    /**
     * Gathers every symbol variant and edge type from all ModelExtension services, keeps those
     * some DrawableFactory can draw with transformable paint, sorts them, fills the list, and
     * installs the renderer and selection listener.
     */
    private void setupTypes() {
        // make a list of all color transformable symbol variants and edge types
        List<SymbolVariant> symbolVariants = new ArrayList<>();
        List<EdgeType> edgeTypes = new ArrayList<>();
        List<ModelExtension> extensions = ExtensionFramework.getServices(ModelExtension.class);

        for (ModelExtension ext : extensions) {
            for (SymbolType type : ext.getSymbolTypes()) {
                for (SymbolVariant variant : type.getVariants()) {
                    if (isColorTransformable(variant)) {
                        symbolVariants.add(variant);
                    }
                }
            }
            for (EdgeType type : ext.getEdgeTypes()) {
                if (isColorTransformable(type)) {
                    edgeTypes.add(type);
                }
            }
        }

        // Sorts by the name of each variant's parent type, ignoring case; Collections.sort is
        // stable, so variants of one type keep the order the extensions returned them in.
        Collections.sort(symbolVariants, new Comparator<SymbolVariant>() {

            @Override
            public int compare(SymbolVariant o1, SymbolVariant o2) {
                return o1.getType().getName().compareToIgnoreCase(o2.getType().getName());
            }
        });
        Collections.sort(edgeTypes, new Comparator<EdgeType>() {

            @Override
            public int compare(EdgeType o1, EdgeType o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        // Symbol variants are added before edge types, so the list shows all symbols first;
        // DefaultComboBoxModel serves here as a plain ListModel.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (SymbolVariant variant : symbolVariants) {
            model.addElement(variant);
        }
        for (EdgeType edgeType : edgeTypes) {
            model.addElement(edgeType);
        }
        typeList.setModel(model);
        typeList.setCellRenderer(new UIListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The font is taken before the super call and restyled with deriveFont(style),
                // which sets the style outright, so a bold font left from a previously rendered
                // cell is reset to plain.
                Font font = getFont();

                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if (value instanceof SymbolVariant) {
                    SymbolVariant variant = (SymbolVariant) value;
                    setText(variant.getName());
                    // A new 16 pixel icon is built on every render call from the variant's
                    // drawable.
                    setIcon(new _DrawableIcon(variant, 16));

                    // Bold marks entries with any non-default setting; this is the negation of
                    // isDefaultSettings for symbol variants.
                    boolean edited = !colorScheme.isDefaultTransformer(variant)
                            || !colorScheme.isDefaultLabelTransformer(variant)
                            || colorScheme.getBorderColor(variant) != null
                            || colorScheme.getBorderStroke(variant) != null;
                    setFont(font.deriveFont(edited ? Font.BOLD : Font.PLAIN));
                } else if (value instanceof EdgeType) {
                    EdgeType type = (EdgeType) value;
                    setText(type.getName());
                    setIcon(new _DrawableIcon(type, 16));

                    // Same test as isDefaultSettings for edge types, negated; edges have no fill
                    // transformer to check.
                    boolean edited = !colorScheme.isDefaultLabelTransformer(type)
                            || colorScheme.getStrokeColor(type) != null
                            || colorScheme.getStroke(type) != null;
                    setFont(font.deriveFont(edited ? Font.BOLD : Font.PLAIN));
                }
                return this;
            }
        });
        typeList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events fired while a selection is still being made, so
                // the editors are loaded once per settled selection.
                if (!e.getValueIsAdjusting()) {
                    setCurrentTransformer();
                }
            }
        });
    }

    /**
     * Loads the selected entry's stored values into the three editors and adapts the tabs to the
     * entry's kind, then refreshes the preview; when nothing is selected all editors receive null.
     */
    private void setCurrentTransformer() {
        suppressUpdate = true;

        Object currentObject = typeList.getSelectedValue();
        MTColorTransformer transformer = null;
        Color labelColor = null;
        Color strokeColor = null;
        BasicStroke stroke = null;

        if (currentObject instanceof SymbolVariant) {
            SymbolVariant variant = (SymbolVariant) currentObject;

            // A default transformer is shown as null, so the editor presents no custom value;
            // clearing it in the editor sends null back, which transformerChanged turns into
            // removeTransformer.
            transformer = colorScheme.isDefaultTransformer(variant) ? null : colorScheme.getTransformer(variant);
            labelColor = colorScheme.getLabelColor(variant);
            stroke = colorScheme.getBorderStroke(variant);
            strokeColor = colorScheme.getBorderColor(variant);

            // configure
            ((JTabbedPane) transformerEditor.getParent()).setEnabledAt(0, true);
            strokeEditor.setTitle(langBundle.getString("BorderEditor.heading"));
            // The border color is mandatory for symbols, while edge appearance allows the color to
            // be left unset.
            strokeEditor.setColorMandatory(true);
        } else if (currentObject instanceof EdgeType) {
            EdgeType edgeType = (EdgeType) currentObject;
            transformer = null;
            labelColor = colorScheme.getLabelColor(edgeType);
            stroke = colorScheme.getStroke(edgeType);
            strokeColor = colorScheme.getStrokeColor(edgeType);

            // configure
            JTabbedPane tabs = (JTabbedPane) transformerEditor.getParent();
            tabs.setEnabledAt(0, false);
            // If the disabled color tab was selected, moves to the text color tab: selected index
            // 0 becomes 1, while 1 or 2 stay as they are.
            tabs.setSelectedIndex(Math.max(1, tabs.getSelectedIndex()));
            strokeEditor.setTitle(langBundle.getString("EdgeAppearanceEditor.title"));
            strokeEditor.setColorMandatory(false);
        }
        // These setters fire property changes while suppressUpdate is still true, so the listeners
        // drop them.
        transformerEditor.setTransformer(transformer);
        textColorEditor.setColor(labelColor);
        strokeEditor.setStroke(strokeColor, stroke);

        // The preview is refreshed before suppression ends, and suppressUpdate is reset only after
        // all editors are set.
        updatePreview();
        suppressUpdate = false;
    }

    /**
     * Only symbol variants carry a transformer; for an edge type nothing is stored and only the
     * preview is refreshed. A null transformer removes the override so the variant falls back to
     * its default.
     */
    private void transformerChanged(MTColorTransformer newTransformer) {
        Object currentObject = typeList.getSelectedValue();

        if (currentObject instanceof SymbolVariant) {
            SymbolVariant variant = (SymbolVariant) currentObject;
            if (newTransformer == null) {
                colorScheme.removeTransformer(variant);
            } else {
                colorScheme.setTransformer(variant, newTransformer);
            }
        }
        updatePreview();
    }

    /**
     * Color and stroke are handled independently: for example a color with a null stroke stores
     * the border color and removes the border stroke. With nothing selected nothing is written and
     * the preview is not refreshed.
     */
    private void strokeChanged(Color strokeColor, BasicStroke stroke) {
        Object currentObject = typeList.getSelectedValue();

        if (currentObject instanceof SymbolVariant) {
            SymbolVariant variant = (SymbolVariant) currentObject;
            if (strokeColor == null) {
                colorScheme.removeBorderColor(variant);
            } else {
                colorScheme.setBorderColor(variant, strokeColor);
            }

            if (stroke == null) {
                colorScheme.removeBorderStroke(variant);
            } else {
                colorScheme.setBorderStroke(variant, stroke);
            }

            updatePreview();
        } else if (currentObject instanceof EdgeType) {
            EdgeType type = (EdgeType) currentObject;
            if (strokeColor == null) {
                colorScheme.removeStrokeColor(type);
            } else {
                colorScheme.setStrokeColor(type, strokeColor);
            }

            if (stroke == null) {
                colorScheme.removeStroke(type);
            } else {
                colorScheme.setStroke(type, stroke);
            }

            updatePreview();
        }
    }

    /**
     * Null removes the stored label color for the entry; any other color replaces it. The preview
     * is refreshed even when nothing is selected, which then does nothing.
     */
    private void labelColorChanged(Color newColor) {
        Object currentObject = typeList.getSelectedValue();

        if (currentObject instanceof SymbolVariant) {
            SymbolVariant variant = (SymbolVariant) currentObject;
            if (newColor == null) {
                colorScheme.removeLabelColor(variant);
            } else {
                colorScheme.setLabelColor(variant, newColor);
            }
        } else if (currentObject instanceof EdgeType) {
            EdgeType edgeType = (EdgeType) currentObject;
            if (newColor == null) {
                colorScheme.removeLabelColor(edgeType);
            } else {
                colorScheme.setLabelColor(edgeType, newColor);
            }
        }

        updatePreview();
    }

    /**
     * Dispatches on the selected entry's kind to the matching preview overload; no selection
     * leaves the preview as it is.
     */
    private void updatePreview() {
        Object currentObject = typeList.getSelectedValue();

        if (currentObject instanceof SymbolVariant) {
            preview.update((SymbolVariant) currentObject);
        } else if (currentObject instanceof EdgeType) {
            preview.update((EdgeType) currentObject);
        }
    }

    /**
     * Asks for confirmation, then resets the whole scheme, not just the selected entry, and
     * reloads the editors for the current selection.
     */
    private void resetToDefaults() {
        int result = JOptionPane.showConfirmDialog(this,
                langBundle.getString("ColorSchemeEditor.resetMsg"),
                langBundle.getString("ColorSchemeEditor.resetMsgTitle"),
                JOptionPane.YES_NO_OPTION);

        if (result == JOptionPane.YES_OPTION) {
            colorScheme.resetToDefaults();
            changeMade = true;
            setCurrentTransformer();
        }
    }

    /**
     * Asks every DrawableFactory; when several support the variant, the drawable from the last one
     * in service order decides. No supporting factory leaves d null, which counts as not
     * transformable.
     */
    private boolean isColorTransformable(SymbolVariant variant) {
        Drawable d = null;
        for (DrawableFactory factory : ExtensionFramework.getServices(DrawableFactory.class)) {
            if (factory.supportsSymbolVariant(variant)) {
                d = factory.createDrawable(variant);
            }
        }
        return isColorTransformable(d);
    }

    /**
     * Same lookup as for symbol variants, using the factories that support edge types.
     */
    private boolean isColorTransformable(EdgeType edgeType) {
        Drawable d = null;
        for (DrawableFactory factory : ExtensionFramework.getServices(DrawableFactory.class)) {
            if (factory.supportsEdgeType(edgeType)) {
                d = factory.createDrawable(edgeType);
            }
        }
        return isColorTransformable(d);
    }

    /**
     * True as soon as any shape of the drawable allows its fill or stroke paint to be transformed;
     * a drawable with zero shapes gives false.
     */
    private boolean isColorTransformable(Drawable d) {
        if (d == null) {
            return false;
        }

        // A fixed 100 by 100 area is used only to ask how many shapes the drawable has at that
        // size.
        Rectangle bounds = new Rectangle(0, 0, 100, 100);
        if (d != null) {
            for (int i = 0; i < d.getShapeCount(bounds); i++) {
                if (d.isPaintTransformable(Drawable.PaintMode.FILL, i)
                        || d.isPaintTransformable(Drawable.PaintMode.STROKE, i)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The popup is checked on both press and release because Swing reports the popup trigger on
     * different events depending on the platform.
     */
    private void setupContextMenu() {
        typeList.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopupMaybe(e.getPoint());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopupMaybe(e.getPoint());
                }
            }

            private void showPopupMaybe(Point p) {
                // locationToIndex gives the nearest cell, so a click below the last entry targets
                // that entry; it returns -1 only when no cell can be found, as with an empty list.
                int index = typeList.locationToIndex(p);

                if (index >= 0) {
                    // The cast relies on every model element being a Type, which holds for the
                    // SymbolVariant and EdgeType entries setupTypes adds.
                    se.pelrabex.extensions.type.Type type = (se.pelrabex.extensions.type.Type) typeList.getModel().getElementAt(index);
                    Action clearAction = createClearAction(type);
                    List<Action> copyActions = createCopyActions(type);

                    // No menu appears when the entry is already at defaults and no other entry of
                    // its kind has non-default settings to copy.
                    if (clearAction != null || !copyActions.isEmpty()) {
                        JPopupMenu popup = new JPopupMenu();

                        if (clearAction != null) {
                            popup.add(clearAction);
                        }
                        if (!copyActions.isEmpty()) {
                            JMenu menu = new JMenu(langBundle.getString("ColorSchemeEditor.copyFrom"));

                            popup.add(menu);
                            for (Action copyAction : copyActions) {
                                menu.add(copyAction);
                            }
                        }

                        popup.show(typeList, p.x, p.y);
                    }
                }
            }
        });
    }

    /**
     * Builds one action per other list entry of the same kind as the target that has non-default
     * settings, named after that entry and in list order. Entries are compared by identity, so the
     * target never appears as its own source.
     */
    private List<Action> createCopyActions(se.pelrabex.extensions.type.Type target) {
        List<Action> result = new ArrayList<>();

        for (int i = 0; i < typeList.getModel().getSize(); i++) {
            se.pelrabex.extensions.type.Type source = (se.pelrabex.extensions.type.Type) typeList.getModel().getElementAt(i);

            if ((source instanceof SymbolVariant) && (target instanceof SymbolVariant)) {
                if (source != target && !isDefaultSettings((SymbolVariant) source)) {
                    result.add(new AbstractAction(source.getName()) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            copySettings((SymbolVariant) source, (SymbolVariant) target);
                        }
                    });
                }
            } else if ((source instanceof EdgeType) && (target instanceof EdgeType)) {
                if (source != target && !isDefaultSettings((EdgeType) source)) {
                    result.add(new AbstractAction(source.getName()) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            copySettings((EdgeType) source, (EdgeType) target);
                        }
                    });
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the entry is already at its defaults, which tells the popup to leave out
     * the clear item.
     */
    private Action createClearAction(se.pelrabex.extensions.type.Type type) {
        if (type instanceof SymbolVariant) {
            final SymbolVariant variant = (SymbolVariant) type;

            if (!isDefaultSettings(variant)) {
                return new AbstractAction(langBundle.getString("ColorSchemeEditor.clear")) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        clearSettings(variant);
                    }
                };
            }
        } else if (type instanceof EdgeType) {
            final EdgeType edgeType = (EdgeType) type;

            if (!isDefaultSettings(edgeType)) {
                return new AbstractAction(langBundle.getString("ColorSchemeEditor.clear")) {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        clearSettings(edgeType);
                    }
                };
            }
        }
        return null;
    }

    /**
     * A variant counts as default only when its transformer and label transformer are default and
     * no border color or stroke is stored.
     */
    private boolean isDefaultSettings(SymbolVariant variant) {
        return colorScheme.isDefaultTransformer(variant)
                && colorScheme.isDefaultLabelTransformer(variant)
                && colorScheme.getBorderColor(variant) == null
                && colorScheme.getBorderStroke(variant) == null;
    }

    /**
     * An edge type counts as default only when its label transformer is default and no stroke
     * color or stroke is stored.
     */
    private boolean isDefaultSettings(EdgeType edgeType) {
        return colorScheme.isDefaultLabelTransformer(edgeType)
                && colorScheme.getStrokeColor(edgeType) == null
                && colorScheme.getStroke(edgeType) == null;
    }

    /**
     * A default transformer or label on the source removes the target's override instead of
     * copying the default value; border color and stroke are passed straight to the setters, null
     * included.
     */
    private void copySettings(SymbolVariant source, SymbolVariant target) {
        if (colorScheme.isDefaultTransformer(source)) {
            colorScheme.removeTransformer(target);
        } else {
            colorScheme.setTransformer(target, colorScheme.getTransformer(source));
        }
        if (colorScheme.isDefaultLabelTransformer(source)) {
            colorScheme.removeLabelColor(target);
        } else {
            colorScheme.setLabelColor(target, colorScheme.getLabelColor(source));
        }
        colorScheme.setBorderColor(target, colorScheme.getBorderColor(source));
        colorScheme.setBorderStroke(target, colorScheme.getBorderStroke(source));

        changeMade = true;
        // force a gui update
        setCurrentTransformer();
    }

    /**
     * Same rules as the symbol copy, covering label color, stroke color and stroke.
     */
    private void copySettings(EdgeType source, EdgeType target) {
        if (colorScheme.isDefaultLabelTransformer(source)) {
            colorScheme.removeLabelColor(target);
        } else {
            colorScheme.setLabelColor(target, colorScheme.getLabelColor(source));
        }
        colorScheme.setStrokeColor(target, colorScheme.getStrokeColor(source));
        colorScheme.setStroke(target, colorScheme.getStroke(source));

        changeMade = true;
        // force a gui update
        setCurrentTransformer();
    }

    /**
     * Removes every override the variant can hold, so isDefaultSettings is true for it afterwards.
     */
    private void clearSettings(SymbolVariant variant) {
        colorScheme.removeTransformer(variant);
        colorScheme.removeLabelColor(variant);
        colorScheme.removeBorderStroke(variant);
        colorScheme.removeBorderColor(variant);

        changeMade = true;
        // force a gui update
        setCurrentTransformer();
    }

    /**
     * Removes the label color, stroke and stroke color of the edge type, the three values
     * isDefaultSettings checks.
     */
    private void clearSettings(EdgeType edgeType) {
        colorScheme.removeLabelColor(edgeType);
        colorScheme.removeStroke(edgeType);
        colorScheme.removeStrokeColor(edgeType);

        changeMade = true;
        // force a gui update
        setCurrentTransformer();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the buttons, the two panels the constructor fills, and the type list inside its
        // scroll pane.
        btnCancel = new JButton();
        btnOk = new JButton();
        btnReset = new JButton();
        pnlTransformer = new JPanel();
        pnlPreview = new JPanel();
        jScrollPane1 = new JScrollPane();
        typeList = new JList();

        // The constructor replaces this close operation so closing goes through tryClose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnOk.setText("Ok");
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnReset.setText("Reset all values to default");
        btnReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnResetActionPerformed(evt);
            }
        });

        pnlTransformer.setLayout(new BorderLayout());

        pnlPreview.setLayout(new BorderLayout());

        typeList.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(typeList);

        // Puts the list on the left at a fixed preferred width, the editor tabs above the preview
        // on the right, and a button row at the bottom with reset on the left and OK and Cancel on
        // the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnReset)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 405, Short.MAX_VALUE)
                        .addComponent(btnOk)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancel))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 243, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(pnlTransformer, GroupLayout.DEFAULT_SIZE, 453, Short.MAX_VALUE)
                            .addComponent(pnlPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Gives OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {btnCancel, btnOk});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(pnlTransformer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pnlPreview, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE))
                .addGap(26, 26, 26)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnReset)
                    .addComponent(btnCancel)
                    .addComponent(btnOk))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Without changes the dialog is disposed at once. Otherwise the prompt decides: yes saves, and
     * the worker disposes the dialog only if saving succeeds; no disposes without saving; any
     * other result leaves the dialog open.
     */
    private void tryClose() {
        if (changeMade) {
            // For a dialog this resolves to its owner window, which becomes the prompt's parent.
            Window w = SwingUtilities.getWindowAncestor(this);
            int result = CloseWindowDialog.showDialog(w);

            if (result == JOptionPane.YES_OPTION) {
                save();
            } else if (result == JOptionPane.NO_OPTION) {
                dispose();
            }
        } else {
            dispose();
        }
    }

    /**
     * Saving runs off the event thread; the dialog stays open until the worker finishes and
     * disposes it.
     */
    private void save() {
        new SaveProfileWorker().execute();
    }

    /**
     * OK saves without a prompt, even when changeMade is false.
     */
    private void btnOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        save();
    }//GEN-LAST:event_btnOkActionPerformed

    /**
     * Cancel follows the same path as the window close button.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        tryClose();
    }//GEN-LAST:event_btnCancelActionPerformed

    private void btnResetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnResetActionPerformed
        resetToDefaults();
    }//GEN-LAST:event_btnResetActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancel;
    private JButton btnOk;
    private JButton btnReset;
    private JScrollPane jScrollPane1;
    private JPanel pnlPreview;
    private JPanel pnlTransformer;
    /**
     * Holds the SymbolVariant and EdgeType entries from setupTypes; its selection drives what
     * every editor and the preview show.
     */
    private JList typeList;
    // End of variables declaration//GEN-END:variables

    private class SaveProfileWorker extends SwingWorker<Void, Void> {

        /**
         * Runs on a worker thread, so the event thread stays responsive during the save; an
         * exception thrown here is kept by the SwingWorker until get is called.
         */
        @Override
        protected Void doInBackground() throws Exception {
            colorScheme.save();
            return null;
        }

        @Override
        protected void done() {
            // get rethrows a save failure wrapped in an ExecutionException; the handler shows it
            // and the dialog stays open so the user can try again or cancel.
            try {
                get();
                dispose(); // must be run in the gui thread
            } catch (Exception ex) {
                ExceptionHandler.show(ex);
            }
        }
    }
}
