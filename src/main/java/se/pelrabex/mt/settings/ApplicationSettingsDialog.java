/*
 * A settings dialog that holds a list of SettingsPanel pages, chosen from application profile
 * flags, each with a button in a side button bar. Selecting a button deactivates the current page,
 * loads the new page once, shows it and activates it. Both the Close button and the window close
 * button run save. save stops with the dialog still open if any page vetoes; otherwise it saves
 * every loaded page, warns if a restart is needed, and disposes. The wait cursor set by
 * setCurrentPanel stays on until loadCompleted or save restores the default.
 */
package se.pelrabex.mt.settings;

import galvovan.ApplicationPreference;
import galvovan.ApplicationProfileDudemeister;
import galvovan.language.Babel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import se.pelrabex.mt.ui.buttons.UIButtonBarContainer;
import se.pelrabex.mt.ui.dialog.UIDialog;

/**
 * Implements a dialog for viewing and editing program settings.
 */
public class ApplicationSettingsDialog extends UIDialog {
  
  private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
  
  /**
   * List order is both the button order and the save order, and GeneralSettings is always first.
   */
  private final List<SettingsPanel> panels;
  /**
   * Null until the constructor shows the first page, and deactivated before being replaced or when
   * the window closes.
   */
  private SettingsPanel currentPanel;
  
  private javax.swing.JButton mClose;
  private javax.swing.JPanel pnlMain;
  
  public ApplicationSettingsDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    // Fixed size, applied after the pack() call in initComponents, so it overrides the packed
    // size.
    setSize(850, 650);
    // Enter triggers Close, which runs the same save path as closing the window.
    getRootPane().setDefaultButton(mClose);
    
    panels = new ArrayList<>();
    panels.add(new GeneralSettings(this));
    
    // The local repository page appears when local repositories are enabled or when that
    // preference is editable.
    if (ApplicationProfileDudemeister.instance().isLocalRepositoryEnabled() || 
        ApplicationProfileDudemeister.instance().getEditability(ApplicationPreference.LocalRepository)) {
      
      panels.add(new LocalRepositorySettingsPanel(this));
    }
    if (ApplicationProfileDudemeister.instance().isServerRepositoryEnabled()) {
      panels.add(new ServerRepositoriesSettingsPanel(this));
    }
    if (ApplicationProfileDudemeister.instance().getEditability(ApplicationPreference.Plugin)) {
      panels.add(new ExtensionSettingsPanel(this));
    }
    if (ApplicationProfileDudemeister.instance().getEditability(ApplicationPreference.Proxy)) {
      panels.add(new ProxySettings(this));
    }
    for (SettingsPanel panel : panels) {
      getButtonContainer().getButtonBar().addButton(createButtonAction(panel));
    }
    // The first button is marked selected and the first page is shown, so the bar and the visible
    // page start out matching.
    getButtonContainer().getButtonBar().setFirstSelected();
    if (panels.size() > 0) {
      setCurrentPanel(panels.get(0));
    }
    
    // With DO_NOTHING_ON_CLOSE, the window close button only closes through save. The dispose at
    // the end of save then fires windowClosed, which deactivates the visible page.
    addWindowListener(new WindowAdapter() {
      
      @Override
      public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        save();
      }

      @Override
      public void windowClosed(WindowEvent e) {
        super.windowClosing(e);
        if (currentPanel != null) {
          currentPanel.deactivate();
        }
      }
    });
  }
  
  public void loadCompleted() {
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  
  /**
   * Package-private so a settings page can ask the dialog to switch pages.
   */
  void requestActivation(SettingsPanel panel) {
    setCurrentPanel(panel);
  }
  
  private UIButtonBarContainer getButtonContainer() {
    return (UIButtonBarContainer)pnlMain;
  }
  
  /**
   * Deactivates the old page before loading and showing the new one. load runs only while isLoaded
   * is false, so later visits reuse the loaded state.
   */
  private void setCurrentPanel(SettingsPanel panel) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    if (currentPanel != null) {
      currentPanel.deactivate();
    }
    if (!panel.isLoaded()) {
      panel.load();
    }
    
    getButtonContainer().setViewComponent(panel);
    // A page that draws its own left border hides the container's separator, so no double line
    // appears.
    if (panel.hasOwnLeftBorder()) {
      getButtonContainer().setSeparatorVisible(false);
    } else {
      getButtonContainer().setSeparatorVisible(true);
    }
    
    currentPanel = panel;
    currentPanel.activate();
  }
  
  /**
   * Each button's action only switches pages. It goes through panel.initButtonAction before being
   * added to the bar.
   */
  private Action createButtonAction(SettingsPanel panel) {
    Action action = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setCurrentPanel(panel);
      }
    };
    panel.initButtonAction(action);
    return action;
  }

  private void initComponents() {
    mClose = new javax.swing.JButton();
    pnlMain = new UIButtonBarContainer();

    // Closing is handled by the window listener's save, so the default close behavior is turned
    // off here.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle(langBundle.getString("Options"));
    setResizable(false);

    mClose.setText(langBundle.getString("Close"));
    mClose.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mCloseActionPerformed(evt);
      }
    });

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(pnlMain, javax.swing.GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
          .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addGap(0, 0, Short.MAX_VALUE)
            .addComponent(mClose, javax.swing.GroupLayout.PREFERRED_SIZE, 85, javax.swing.GroupLayout.PREFERRED_SIZE)))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addComponent(pnlMain, javax.swing.GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(mClose)
        .addContainerGap())
    );
    pack();
  }

  /**
   * Vetoes are checked for every page, loaded or not, before any page saves. A single veto
   * therefore means nothing is saved and the dialog stays open.
   */
  private void save() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    for (SettingsPanel panel : panels) {
      if (panel.vetoSave()) {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return;
      }
    }
    
    boolean restartRequired = false;
    // Pages never loaded are skipped. Because of the short-circuit OR, once one page needs a
    // restart, isRestartRequired is not asked of later pages, but they are still saved.
    for (SettingsPanel panel : panels) {
      if (panel.isLoaded()) {
        panel.save();
        restartRequired = restartRequired || panel.isRestartRequired();
      }
    }
    
    if (restartRequired) {
      JOptionPane.showMessageDialog(currentPanel, 
          langBundle.getString("ApplicationSettingsDialog.restartRequiredMessage"), 
          langBundle.getString("ApplicationSettingsDialog.restartRequiredTitle"), JOptionPane.WARNING_MESSAGE);
    }
    // Disposing fires windowClosed, which deactivates the current page.
    dispose();
  }

  private void mCloseActionPerformed(java.awt.event.ActionEvent evt) {
    save();
  }
}
