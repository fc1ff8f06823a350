/*
 * Shows the layer types of the selected page's model type in a table and keeps every open model of
 * that type in step with it. Binder page events attach a ModelChangeListener to each opened model,
 * track the current model and switch the table's context. Changes to the visibility column are
 * pushed to all open pages of the same model type as visible lists and opacities. Toolbar and
 * popup actions add, edit, remove and reorder layer types; removal and reordering save through
 * background workers. The shared state is currentModel, layerModel and layersEditable, and refresh
 * swaps layerModel and re-binds everything that pointed at the old one.
 */
package galvovan.sidebars.layersidebar;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTLayerTypeHeader;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.BinderAdapter;
import se.pelrabex.extensions.ui.BinderEvent;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.Sidebar;
import se.pelrabex.extensions.ui.SidebarSettings;
import se.pelrabex.mt.osgi.LazyModelPage;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.ModelingModelAdapter;
import se.pelrabex.mt.shell.modeling.ModelingModelEvent;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UICellEditor;
import se.pelrabex.mt.ui.UIToolBar;
import se.pelrabex.mt.ui.dialog.RemoveDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class LayerSidebar extends javax.swing.JPanel implements Sidebar, TableModelListener, ListSelectionListener {
    private final static ResourceBundle langBundle = Babel.getInstance().getLanguageBundle(); 
    /**
     * Opacity applied to a layer type whose visibility cell holds TriBoolean.TRULSE; every other
     * state uses full opacity 1.0.
     */
    private final static float OPACITY = 0.3f;

    // Internals
    private final ListSelectionModel selectionModel;
    /**
     * True only when the current user holds MANAGE_LAYERS and the current workspace is not locked;
     * it is recomputed on each workspace open and ANDed into every button state.
     */
    private boolean layersEditable;
    /**
     * Set for the duration of refresh so tableChanged also forwards updates that arrive while no
     * cell editor is active.
     */
    private boolean refreshing = false;
    
    /**
     * One ModelChangeListener per modeling model of an open page, kept so pageClosed can detach
     * the listener that pageOpened attached.
     */
    private final Map<ModelingModel,ModelChangeListener> modelListeners = new HashMap<ModelingModel,ModelChangeListener>();
    /**
     * Model of the selected page, or null when no model page is selected; tableChanged returns
     * early while it is null.
     */
    private ModelingModel currentModel;
    /**
     * Replaced wholesale by refresh; listeners and lambdas read this field rather than a captured
     * copy, so they follow the new instance.
     */
    private LayerModel layerModel;
    /**
     * Bound to the current layerModel; it is disposed and recreated on each refresh.
     */
    private LayerSidebarTransferHandler transferHandler;
    
    // Actions
    private Action addAction;
    private Action editAction;
    private Action removeAction;
    private Action moveUpAction;
    private Action moveDownAction;
    private Action refreshAction;

    private class ModelChangeListener extends ModelingModelAdapter{
        @Override
        public void modelChanged( ModelingModelEvent evt ) {
            ModelingModel source = evt.getSource();
            // Event IDs 4 and 5 rebuild the rows for the source's model type from its current
            // layer types, while ID 6 re-syncs the visibility cell of each layer type.
            if ( evt.getID() == 4 || evt.getID() == 5 ){
                layerModel.contextChanged(source.getModelType(), source.getLayerTypes());
            }
            else if ( evt.getID() == 6 ){
                // A type counts as visible only if an equal type is in the source's visible list;
                // for example, types [A,B,C] with visible [B] set A false, B true and C false.
                for ( MTLayerType type: source.getLayerTypes() ){
                    boolean isVisible = false;
                    for ( MTLayerType l: source.getVisibleLayerTypes()){
                        if ( l.equals(type)){
                            isVisible = true;
                            break;
                        }
                    }
                    layerModel.setVisibility(type, isVisible);
                }
            }
            
            // After any event from the current model, its type is set as the table context again
            // so the table shows the updated rows.
            if (currentModel != null && currentModel.equals(source)){
                layerModel.setContext(currentModel.getModelType());
            }
        }
        
        @Override
        public void modelLoaded(ModelingModelEvent evt) {
            ModelingModel source = evt.getSource();
            // When initContext returns true, the visible set held by the layer model is pushed
            // back to the loaded model so both agree.
            if ( layerModel.initContext(source.getModelType(), source.getLayerTypes())){
                source.setVisibleLayerTypes(layerModel.getVisibleTypes(source.getModelType()));
            }
        }
    }
    
    private class RepoListener implements MTRepositoryStateListener {
        @Override
        public void repositoryClosing(MTRepositoryHeader repository, MTWorkspaceHeader workspace) {
            Runnable swingRunner = () -> refresh(true);
            // Swing components must be touched on the event dispatch thread; invokeAndWait blocks
            // the caller until refresh(true) has finished, and a failed hand-off is only logged.
            if (SwingUtilities.isEventDispatchThread())
                swingRunner.run();
            else
                try {
                    SwingUtilities.invokeAndWait(swingRunner);
                } 
                catch (Exception ex) {
                    Logger.getLogger(LayerSidebar.class.getName()).log(Level.SEVERE, null, ex);
                }
        }

        @Override
        public void repositoryOpened(MTRepositoryHeader repository, MTWorkspaceHeader workspace) {
            // Intentionally left blank
        }

        @Override
        public void workspaceOpened(MTWorkspaceHeader workspace) {
            // Uses the same editing rule as the constructor, a privilege check followed by the
            // workspace lock check.
            layersEditable = ExtensionFramework.getStore().getCurrentUser().hasPrivileges(MTUserHeader.RepositoryPrivilege.MANAGE_LAYERS);
            layersEditable = layersEditable && !ExtensionFramework.getStore().getCurrentWorkspace().isLocked();
        }
    }

    private final BinderAdapter binderAdapter = new BinderAdapter() {
        @Override
        public void pageClosed(BinderEvent evt) {
            // Get rid of the model listener for the page
            if ( evt.getPage() instanceof LazyModelPage ){
                LazyModelPage page = (LazyModelPage)evt.getPage();
                page.onActivate(model -> {
                    model.removeModelingModelListener(null);
                    // Only a listener registered by pageOpened is removed and forgotten, so
                    // modelListeners does not keep closed models.
                    if ( modelListeners.get(model) != null ){
                        model.removeModelingModelListener(modelListeners.get(model));
                        modelListeners.remove(model);
                    }
                    ModelType modelType = model.getModelType();
                    // Other open model pages are matched by identity of their ModelType; the rows
                    // for the type are cleared only when the closed page was the last one using
                    // it.
                    boolean hasOthers = false;
                    Binder b = Application.getMainFrame().getBinder();
                    for ( Page p : b.findAllPages() ){
                        if (page == p) continue;
                        if ( p instanceof LazyModelPage == false ) continue;
                        ModelType otherType = ((LazyModelPage) p).getModelType();
                        if ( otherType == modelType ){
                            hasOthers = true;
                            break;
                        }
                    }
                    if ( !hasOthers ){
                        // No other open page uses this model type
                        layerModel.clearType(modelType);
                    }
                });
            }
        }

        @Override
        public void pageOpened(BinderEvent evt) {
            if ( evt.getPage() instanceof LazyModelPage ){
                LazyModelPage page = (LazyModelPage)evt.getPage();
                page.onActivate(model -> {
                    // Initialize the page when it's opened
                    ModelChangeListener listener = new ModelChangeListener();
                    // Layer types whose row already shows TRULSE start at the reduced opacity;
                    // types with no row, where rowForLayerType gives -1, are left alone.
                    for ( MTLayerType type : model.getLayerTypes() ){
                        int row = layerModel.rowForLayerType(type);
                        if ( row != -1 ){
                            TriBoolean bool = (TriBoolean)layerModel.getValueAt(row, 0);
                            if ( bool == TriBoolean.TRULSE ){
                                model.setLayerTypeOpacity(type,OPACITY);
                            }
                        }
                    }
                    model.addModelingModelListener(listener);
                    modelListeners.put(model,listener);
                });
            }
        }

        @Override
        public void pageSelected(BinderEvent evt) {
            // Any page that is not a LazyModelPage clears the current model, the selection and the
            // table context, and disables the buttons.
            if ( !(evt.getPage() instanceof LazyModelPage) ){
                clearInfo();
                return;
            }
            
            if ( evt.getPage() instanceof LazyModelPage ){
                LazyModelPage source = (LazyModelPage)evt.getPage();
                source.onActivate(model -> {
                    // Add and refresh follow layersEditable at once; the other actions wait for a
                    // row selection through updateButtons.
                    currentModel = model;
                    addAction.setEnabled(layersEditable);
                    refreshAction.setEnabled(layersEditable);
                    layerModel.setContext(model.getModelType());
                });
            }
        }
    };

    /**
     * Order matters: initComponents creates table and tb, which createActions and the rest of the
     * constructor use, and layerModel must exist before initTableDnD hands it to the transfer
     * handler.
     */
    public LayerSidebar() {
        ExtensionFramework.getStore().addRepositoryStateListener(new RepoListener());
        layersEditable = ExtensionFramework.getStore().getCurrentUser().hasPrivileges(MTUserHeader.RepositoryPrivilege.MANAGE_LAYERS);
        layersEditable = layersEditable && !ExtensionFramework.getStore().getCurrentWorkspace().isLocked();
        
        initComponents();
        createActions();
        
        layerModel = new LayerModel();
        // Replaces the placeholder model set by initComponents.
        table.setModel(layerModel);
        layerModel.addTableModelListener(this);
        
        table.setTableHeader(null);
        table.setShowGrid(false);
        jScrollPane1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        
        LayerTableCellRenderer renderer = new LayerTableCellRenderer();
        table.setDefaultRenderer(TriBoolean.class, renderer);
        table.setDefaultRenderer(Object.class, renderer);

        // Visibility cells are edited with a three-state checkbox, one icon per state.
        table.setDefaultEditor(TriBoolean.class,
                new TriCheckboxTableEditor(
                        new TriCheckbox(
                                new HiDpiIcon(URLS.createURL("icon:t16/eye.png")),
                                new HiDpiIcon(URLS.createURL("icon:t16/eye_delete.png")),
                                new HiDpiIcon(URLS.createURL("icon:t16/eye_disabled.png")))
                        , table));
        
        // Column 0, the visibility toggle, is capped at 25 pixels; column 1, the name, keeps at
        // least 125.
        table.getColumnModel().getColumn(0).setWidth(25);
        table.getColumnModel().getColumn(0).setMaxWidth(25);
        table.getColumnModel().getColumn(1).setMinWidth(125);
        
        table.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized( ComponentEvent e ) {
                table.repaint();
            }
        });
        
        selectionModel = table.getSelectionModel();
        selectionModel.addListSelectionListener(this);
        // Several rows may be selected, but valueChanged then disables dragging and updateButtons
        // disables moving, editing and removing.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setDragEnabled(true);
        table.setDropMode(DropMode.ON);
        initTableDnD();
        
        table.addMouseListener(new MouseAdapter() {
            @Override 
            public void mouseClicked( MouseEvent e ) {
                // A left double click on column 1 opens the settings dialog for the selected row;
                // double clicks on other columns do nothing here.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    // check if we are double clicking on the name column
                    int column = table.columnAtPoint(e.getPoint());
                    if ( column == 1 ){
                        editSelected();
                    }
                }
            }
            
            @Override
            public void mousePressed(MouseEvent e) {
                // Popup triggers are checked on both press and release because platforms differ in
                // which mouse event reports the trigger.
                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if ((e.isPopupTrigger())) {
                    showPopup(e);
                }
            }

            private void showPopup(MouseEvent e) {
                // The menu appears only over a row and offers the table's built-in startEditing
                // action for in-place rename, plus edit and remove.
                int row = table.rowAtPoint(e.getPoint());
                if ( row != -1 ){
                    JPopupMenu menu = new JPopupMenu();
                    menu.add(table.getActionMap().get("startEditing"));
                    menu.add(editAction);
                    menu.add(removeAction);
                    menu.show(table, e.getX(), e.getY());
                }
            }
        });
        
        table.getSelectionModel().addListSelectionListener(this);
        // Registers for page open, close and select events from the main frame's binder.
        Application.getMainFrame().getBinder().addBinderListener(binderAdapter);
        setupRenameEditor();
        
        // On click anywhere in a free/empty area, it should deselect any chosen row.
        jScrollPane1.getViewport().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed( MouseEvent e ) { focusLost();
            }
        });
    }
    
    /**
     * Each action gets an icon and a localized tooltip; edit and remove also get a NAME so they
     * show text in the popup menu.
     */
    private void createActions(){
        addAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/plus.png"))) {
            @Override public void actionPerformed( ActionEvent e ) { addLayer();
            }
        };
        addAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.new"));
        
        editAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/pencil.png"))) {
            @Override public void actionPerformed( ActionEvent e ) { editSelected();
            }
        };
        editAction.putValue(Action.NAME,langBundle.getString("LayerSidebar.edit"));
        editAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.edit"));
        
        removeAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/delete.png"))) {
            @Override public void actionPerformed( ActionEvent e ) {
                // The confirmation names the selected layer in quotes, unless no row or the last
                // row is selected, in which case no name is added.
                Window parent = SwingUtilities.getWindowAncestor(LayerSidebar.this);
                String layerName = "";
                int row = table.getSelectedRow();

                if (row != -1  && row != table.getRowCount() - 1) {
                    MTLayerType layer = (MTLayerType) table.getValueAt(row, 1);
                    layerName = " \"" + layer.getTitle() + "\"";
                }
                
                int result = RemoveDialog.showDialog(parent,
                        langBundle.getString("LayerSidebar.removeSingleTitle"),
                        langBundle.getString("LayerSidebar.removeSingleMessage") + layerName + "?", false);
                
                // A dialog result of 1 is taken as confirmation; any other result leaves the layer
                // in place.
                if (result == 1) {
                    removeLayer();
                }
            }
        };
        removeAction.putValue(Action.NAME,langBundle.getString("LayerSidebar.remove"));
        removeAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.remove"));
        
        moveUpAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/arrow_up.png"))) {
            @Override public void actionPerformed( ActionEvent e ) { moveUp();
            }
        };
        moveUpAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.moveUp"));
        
        moveDownAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/arrow_down.png"))) {
            @Override public void actionPerformed( ActionEvent e ) { moveDown();
            }
        };
        moveDownAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.moveDown"));
        
        refreshAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/refresh.png"))) {
            @Override public void actionPerformed( ActionEvent e ) { refresh(false);
            }
        };
        refreshAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.refresh"));
        
        // Set up the GUI
        UIToolBar toolBar = (UIToolBar)tb;
        toolBar.addLeft(refreshAction);
        toolBar.addLeft(addAction);
        toolBar.addLeft(editAction);
        toolBar.addLeft(removeAction);
        toolBar.addSpaceLeft();
        toolBar.addLeft(moveUpAction);
        toolBar.addLeft(moveDownAction);
    }
    
    /**
     * With currentModel null, tableChanged ignores changes until another model page is selected.
     */
    private void clearInfo(){
        currentModel = null;
        table.clearSelection();
        layerModel.setContext(null);
        setEnabledButtons(false);
    }
    
    /**
     * Swaps in a new, empty LayerModel and rebinds everything tied to the old one: the table-model
     * listener, the transfer handler, column widths and the rename editor.
     */
    private void refresh(boolean resetForNewRepository){
        refreshing = true;
        layerModel.clear();
        // The listener moves to the new instance, so events from the discarded model no longer
        // arrive.
        layerModel.removeTableModelListener(this);
        layerModel = new LayerModel();
        layerModel.addTableModelListener(this);
        transferHandler.dispose();
        
        // With resetForNewRepository true, as on repository close, the current model is dropped
        // and the table stays empty.
        if ( resetForNewRepository == true ) {
            currentModel = null;
        }
        else {
            if ( Application.getMainFrame() != null ){
                Binder binder = Application.getMainFrame().getBinder();
                for ( Page page : binder.findAllPages() ){
                    if ( page instanceof LazyModelPage == false ) continue;
                    LazyModelPage lazyPage = (LazyModelPage) page;
                    // For each open model page, rows are rebuilt from its layer types and every
                    // type is made visible at opacity 1.0, which removes any TRULSE dimming.
                    lazyPage.onActivate(modelingModel -> {
                        layerModel.initContext(modelingModel.getModelType(), modelingModel.getLayerTypes());
                        List<MTLayerType> layerTypes = modelingModel.getLayerTypes();
                        modelingModel.setVisibleLayerTypes(layerTypes);
                        for ( MTLayerType layerType : layerTypes ){
                            modelingModel.setLayerTypeOpacity(layerType, 1.0f);
                        }
                    });
                }
                if ( currentModel != null ) layerModel.setContext(currentModel.getModelType());
            }
        }
        // setModel makes the table recreate its columns, so the column widths and the column 1
        // cell editor must be set again afterwards.
        table.setModel(layerModel);
        table.setDefaultRenderer(Object.class, new LayerTableCellRenderer());
        table.getColumnModel().getColumn(0).setWidth(20);
        table.getColumnModel().getColumn(0).setMaxWidth(20);
        table.getColumnModel().getColumn(1).setMinWidth(125);
        table.setSize(table.getSize());
        setupRenameEditor();
        initTableDnD();
        refreshing = false;
    }

    @Override
    public String getID() { return "se.pelrabex.layer.sidebar";
    }
    
    @Override
    public String getTitle() { return langBundle.getString("[Layers]");
    }

    @Override
    public Icon getIcon() { return new HiDpiIcon(URLS.createURL("icon:t32/layers.png"));
    }
    
    @Override
    public Icon getMediumIcon() { return new HiDpiIcon(URLS.createURL("icon:t24/layers.png"));
    }
    
    @Override
    public Icon getSmallIcon() { return new HiDpiIcon(URLS.createURL("icon:t16/layers.png"));
    }

    @Override
    public SidebarSettings getSettings() { return null; // not configurable
    }

    @Override
    public JComponent getContent() { return this;
    }
    
    @Override
    public void dispose() { }
    
    /**
     * Commits any open cell edit before clearing the selection; this also runs when the empty area
     * of the viewport is pressed.
     */
    @Override
    public void focusLost() { 
        if ( table.isEditing() ){
            table.getCellEditor().stopCellEditing();
        }
        
        table.clearSelection();
    }

    @Override
    public void tableChanged( TableModelEvent e ) {
        // Nothing is forwarded without a main frame or a current model.
        if ( Application.getMainFrame() == null ) return;
        if ( currentModel == null ) return;
        
        // Handle visibility changes    
        if ( e.getType() == TableModelEvent.UPDATE && (table.isEditing() || refreshing ) ){
            // Only handle changes to the visibility column here

            int col = e.getColumn();
            // Only changes to column 0 are acted on below.
            int row = e.getFirstRow();
            
            ModelType currentType = currentModel.getModelType();
            if ( col == 0 ){
                // The full visible list for the current model type is pushed to every open page of
                // that type, not only the changed row.
                List<MTLayerType> visibleTypes = layerModel.getVisibleTypes(currentType);
                for ( LazyModelPage page : findOpenModelsByType(currentType) ){
                    page.onActivate(model -> {
                        model.setVisibleLayerTypes(visibleTypes);
                    });
                }
                
                // Both instanceof checks guard the casts, since column 2 of the layer model holds
                // the row's MTLayerType; a cell set to TRULSE gives opacity 0.3, and any other
                // value gives 1.0.
                if ( layerModel.getValueAt(row, col) instanceof TriBoolean && layerModel.getValueAt(row, 2) instanceof MTLayerType ){
                    TriBoolean bool = (TriBoolean)layerModel.getValueAt(row, col);
                    MTLayerType layerType = (MTLayerType)layerModel.getValueAt(row, 2);
                    float opacity = 1.0f;
                    if ( bool == TriBoolean.TRULSE ) opacity = OPACITY;
                    
                    // Copied into an effectively final local so the lambdas below can capture it.
                    final float finalOpacity = opacity;
                    
                    for ( LazyModelPage page : findOpenModelsByType(currentType) ){
                        page.onActivate(model -> {
                            model.setLayerTypeOpacity(layerType, finalOpacity);
                        });
                    }
                }
            }
        }
    }

    @Override
    public void valueChanged( ListSelectionEvent e ) {
        // Button states are recomputed only once the selection stops adjusting, and dragging is
        // allowed only with zero or one selected row.
        if (!e.getValueIsAdjusting()) updateButtons();
        table.setDragEnabled(table.getSelectedRowCount() <= 1);
    }
    
    // Convenience methods
    private void updateButtons(){
        // Example with 5 rows: row 0 disables move up, row 3 disables move down, and row 4 enables
        // only add and refresh. With several rows selected, move, remove and edit are disabled and
        // add and refresh keep their previous state.
        int row = table.getSelectedRow();
        if ( row == -1 ){
            setEnabledButtons(false);
            if ( currentModel != null ){
                addAction.setEnabled(layersEditable);
                refreshAction.setEnabled(layersEditable);
            }
            return;
        }
        
        if ( row == table.getRowCount()-1 ){
            setEnabledButtons(false);
            addAction.setEnabled(layersEditable);
            refreshAction.setEnabled(layersEditable);
            return;
        }

        if (table.getSelectedRowCount() <= 1) setEnabledButtons(true);
        else {
            moveDownAction.setEnabled(false);
            moveUpAction.setEnabled(false);
            removeAction.setEnabled(false);
            editAction.setEnabled(false);
        }
        
        if ( row == table.getRowCount()-2 ) moveDownAction.setEnabled(false);
        if ( row == 0 ) moveUpAction.setEnabled(false);
    }
    
    private void editSelected(){
        if ( !layersEditable ) {
            // Do nothing.
            // Possibly because a privilege wasn't obtained.
            // The edit action will be greyed out, but is needed as a contextmenu item.
            return;
        }
        
        int index = table.getSelectedRow();
        // A negative index means nothing is selected, and the last row is never edited.
        if ( index < 0 || index == table.getRowCount()-1 ) return; // Nothing to edit, so don't do anything
        
        LayerSettingsDialog.showDialog(Application.getMainFrame(),
                layerModel.layerTypeAtRow(index), currentModel, ExtensionFramework.getStore());
    }

    /**
     * No action is enabled while layersEditable is false, whatever is asked.
     */
    private void setEnabledButtons(boolean enabled){
        enabled = enabled && layersEditable;
        addAction.setEnabled(enabled);
        editAction.setEnabled(enabled);
        removeAction.setEnabled(enabled);
        moveDownAction.setEnabled(enabled);
        moveUpAction.setEnabled(enabled);
        refreshAction.setEnabled(enabled);
    }
    
    /**
     * Installs a new text-field editor on column 1; this must be redone after each setModel
     * because the columns are recreated.
     */
    private void setupRenameEditor(){
        UICellEditor editor = new UICellEditor(table, new JTextField()) { 

            @Override
            public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
                // Layer type headers appear in the editor as their title text.
                if ( value instanceof MTLayerTypeHeader ) value = ((MTLayerTypeHeader) value).getTitle();
                return super.getTableCellEditorComponent(table, value, isSelected, row, column); 
            }
        };
        table.getColumnModel().getColumn(1).setCellEditor(editor);
    }

    /**
     * Deletes one layer type off the event dispatch thread, then updates the open pages and the
     * table in done, which runs on that thread.
     */
    private class RemoveWorker extends SwingWorker<Void,Void> {
        private final MTLayerType layerType;

        public RemoveWorker( MTLayerType type ) { layerType = type;
        }
        
        @Override
        protected Void doInBackground() throws Exception {
            layerType.remove();
            return null;
        }

        @Override
        protected void done() {
            // get() rethrows any failure of doInBackground wrapped in ExecutionException, so the
            // page updates below run only after a successful removal.
            try {
                get();
                
                // Remove the layer type from all open pages of the same model type
                for ( Page p : Application.getMainFrame().getBinder().findAllPages() ){
                    if ( p instanceof LazyModelPage ){
                        final LazyModelPage page = (LazyModelPage)p;
                        // Takes the model type of currentModel at the time done runs.
                        final ModelType removedFrom = currentModel.getModelType();
                        page.onActivate( candidate -> {
                            if ( candidate.getModelType().equals(removedFrom) ){
                                candidate.removeLayerType(layerType);
                            }
                        });
                    }
                }
                
                // Rebuilds the rows of the current model type from its updated layer list.
                layerModel.contextChanged(currentModel.getModelType(), currentModel.getLayerTypes());
            } 
            catch (InterruptedException ex) {
                Logger.getLogger(LayerSidebar.class.getName()).log(Level.SEVERE, null, ex);
            } 
            catch (ExecutionException ex) {
                handleExecutionException(ex);
            }
            finally {
                // Pairs with displayWaitCursor in removeLayer and runs whether or not the removal
                // succeeded.
                Application.hideWaitCursor();
            }
        }
    }
    
    /**
     * Persists two layer types whose z-orders were already changed in memory.
     */
    private class SwitchZOrderWorker extends SwingWorker<Void,Void> {

        private final MTLayerType first;
        private final MTLayerType second;
        
        public SwitchZOrderWorker( MTLayerType first, MTLayerType second ){
            this.first = first;
            this.second = second;
        }
        
        @Override
        protected Void doInBackground() throws Exception {
            // Both saves run off the event dispatch thread; if the first throws, the second is not
            // saved.
            first.save();
            second.save();
            return null;
        }

        @Override
        protected void done() {
            try {
                get();
            } 
            catch (InterruptedException ex) {
                Logger.getLogger(LayerSidebar.class.getName()).log(Level.SEVERE, null, ex);
            } 
            catch (ExecutionException ex) {
                handleExecutionException(ex);
            }
            finally {
                // Pairs with displayWaitCursor in switchLayerTypeZOrders.
                Application.hideWaitCursor();
            }
        }
    }
    
    private void handleExecutionException( ExecutionException ex ){
        // A cause of type MTAccessException gets a localized missing-privilege dialog and a log
        // entry; any other failure goes to ExceptionHandler.
        if ( ex.getCause() instanceof MTAccessException ){
            JOptionPane.showMessageDialog(this, langBundle.getString("You_don't_have_the_privileges_needed_to_perform_this_action."),
                    langBundle.getString("Missing_privilege"), JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(LayerSidebar.class.getName()).log(Level.SEVERE, null, ex);
        } 
        else ExceptionHandler.show(ex);
    }
    
    /**
     * Finds all open pages with the specified model type and returns them as a list
     */
    private Collection<LazyModelPage> findOpenModelsByType( ModelType type ){
        // Returns an empty list when there is no main frame; model types are matched with equals.
        List<LazyModelPage> result = new ArrayList<LazyModelPage>();
        if ( Application.getMainFrame() == null ) return result;
        
        Binder binder = Application.getMainFrame().getBinder();
        for ( Page p : binder.findAllPages() ){
            if ( p instanceof LazyModelPage == false ) continue;
            LazyModelPage page = (LazyModelPage) p;
            ModelType otherPageType = page.getModelType();
            if ( type.equals(otherPageType) ) result.add(page);
        }
        
        return result;
    }
    
    private void addLayer() {
        MTLayerType type = LayerSettingsDialog.showDialog(Application.getMainFrame(), null,
                currentModel, ExtensionFramework.getStore());
        // A null result from the dialog leaves every page unchanged.
        if (type == null) { return;
        }

        // The new type is added to every open page whose model type equals the current one.
        for (Page p : Application.getMainFrame().getBinder().findAllPages()) {
            if (p instanceof LazyModelPage) {
                LazyModelPage page = (LazyModelPage) p;
                page.onActivate(candidate -> {
                    if (candidate.getModelType().equals(currentModel.getModelType())) {
                        candidate.addLayerType(type);
                    }
                });
            }
        }
    }

    private void removeLayer() {
        int row = table.getSelectedRow();
        // No selected row, or the last row, leaves nothing to remove.
        if ( row == -1 || row == table.getRowCount() - 1 ) return;
        MTLayerType layer = (MTLayerType) table.getValueAt(row, 1);
        RemoveWorker remover = new RemoveWorker(layer);
        // The wait cursor is hidden again in RemoveWorker.done.
        Application.displayWaitCursor();
        remover.execute();
    }
    
    private void moveUp(){
        if ( table.getSelectedRowCount() != 1 ) return;
        int from = table.getSelectedRow();
        // Acts only on a single selected row; row 0 cannot move up, and the last row is not a
        // layer.
        if ( from <= 0 || from >= table.getRowCount()-1 ) return;
        
        // moveRow returns the layer types whose rows changed, and each gets the z-order rowCount -
        // 2 - row, so the top row gets the highest value. For example, with 5 rows a type now at
        // row 0 gets (5 - 1 - 0) - 1 = 3, and one at row 3 gets 0.
        List<MTLayerType> changedTypes = layerModel.moveRow(from,from-1);
        Integer[] zorders = new Integer[changedTypes.size()];
        for (int i = 0; i < changedTypes.size(); i++) {
            zorders[i] = (layerModel.getRowCount() - 1 - layerModel.rowForLayerType(changedTypes.get(i))) - 1;
        }
        switchLayerTypeZOrders(changedTypes, zorders);
       
        // The selection follows the moved row.
        selectionModel.setSelectionInterval(from-1, from-1);
    }
    
    private void moveDown(){
        if ( table.getSelectedRowCount() != 1 ) return;
        int from = table.getSelectedRow();
        // With 5 rows, from 3 is the last layer and from 4 the last row, so both return early; the
        // single-selection check keeps from non-negative.
        if ( from >= table.getRowCount()-2 ) return;

        List<MTLayerType> changedTypes = layerModel.moveRow(from,from+1);
        Integer[] zorders = new Integer[changedTypes.size()];
        for (int i = 0; i < changedTypes.size(); i++) {
            zorders[i] = (layerModel.getRowCount() - 1 - layerModel.rowForLayerType(changedTypes.get(i))) - 1;
        }
        switchLayerTypeZOrders(changedTypes, zorders);
        
        // When move is done, set current selection to the new location
        selectionModel.setSelectionInterval(from+1, from+1);
    }
    
    /**
     * Applies new z-orders in three steps: to the open models of the current type, then to the
     * layer types in memory, then through a background save of the first two types.
     */
    void switchLayerTypeZOrders(List<MTLayerType> changedTypes, Integer[] zOrders) {
        Collection<LazyModelPage> pages = findOpenModelsByType(currentModel.getModelType());
        for (LazyModelPage page : pages) {
            page.onActivate(target -> {
            for (int k = 1; k < changedTypes.size(); k++) {
                target.setLayerZOrder(changedTypes, Arrays.asList(zOrders));
            }
            });
        }

        // zOrders[i] belongs to changedTypes.get(i); the values are set before the worker saves
        // them.
        for (int i = 0; i < zOrders.length; i++) {
            changedTypes.get(i).setZOrder(zOrders[i]);
        }

        // Only the first two changed types are saved; the wait cursor is hidden in
        // SwitchZOrderWorker.done.
        SwitchZOrderWorker worker = new SwitchZOrderWorker(changedTypes.get(0), changedTypes.get(1));
        Application.displayWaitCursor();
        worker.execute();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the layout: a toolbar 42 pixels high above the scrolling table, with both
        // stretching horizontally.
        jScrollPane1 = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        tb = new UIToolBar(javax.swing.SwingConstants.HORIZONTAL);

        jScrollPane1.setBorder(null);

        // Placeholder model, which the constructor replaces with a LayerModel.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(table);

        tb.setFloatable(false);
        tb.setRollover(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
                    .addComponent(tb, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(tb, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Binds a new transfer handler to the current layerModel; refresh calls this again after
     * replacing the model.
     */
    private void initTableDnD(){
        transferHandler = new LayerSidebarTransferHandler(table, this, layerModel);
        table.setTransferHandler(transferHandler);        
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable table;
    private javax.swing.JToolBar tb;
    // End of variables declaration//GEN-END:variables
}
