/*
 * Builds the Swing panel shown for a locked symbol revision. It lists the models that the revision
 * operation covers and offers an unlock button. A second button, which opens the symbol for
 * editing as-is, appears only when the repository configuration allows editing locked revisions
 * and the current user holds the EDIT_APPROVED privilege. The constructor pulls the store, shell
 * and configuration from ExtensionFramework, so those must already be available. Both button
 * actions run the disposer first, then hand the work to the shell.
 */
package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.repoconfig.RepositoryConfiguration;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTRevisionOperation;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.WorkflowState;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class LockedSymbolEditor extends JPanel
{
  private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

  private final MTStore store;
  private final RepositoryConfiguration config;
  private final Shell shell;
  private final MTCompleteSymbol symbol;
  private final MTRevisionOperation op;
  private final JButton unlockButton;
  private final Runnable disposer;

  public LockedSymbolEditor(MTCompleteSymbol symbol,
    MTRevisionOperation op, Runnable disposer)
  {
    this.symbol = symbol;
    this.op = op;
    store = ExtensionFramework.getStore();
    shell = ExtensionFramework.getService(Shell.class);
    config = ExtensionFramework.getService(RepositoryConfiguration.class);
    this.disposer = disposer;
    
    // Both conditions must hold. This one flag controls both the extra message label and the edit
    // button.
    boolean canEditApproved = config.isEditLockedRevisionsEnabled() &&
      store.getCurrentUser().hasPrivileges(
        new MTUserHeader.RepositoryPrivilege[]{MTUserHeader.RepositoryPrivilege.EDIT_APPROVED});
    
    // setup UI
    setLayout(new MigLayout("fillx, gapy 10", "[]", ""));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    
    JLabel heading = new JLabel(langBundle.getString(
      "LockedSymbolEditor.message1"));
    // MigLayout cells stack vertically: row 0 heading, row 1 optional message, row 2 model list,
    // row 3 unlock, row 4 edit; "w 400!" pins the width at 400 pixels.
    add(heading, "cell 0 0, growx, w 400!");
    
    if (canEditApproved)
    {
      add(new JLabel(langBundle.getString("LockedSymbolEditor.message2")),
        "cell 0 1, growx, w 400!");
    }
    
    // add list of models
    JList models = createModelList();
    // Shows ten rows before the scroll pane starts scrolling.
    models.setVisibleRowCount(10);

    JScrollPane sp = new JScrollPane();
    sp.setViewportView(models);

    add(sp, "cell 0 2, growx");
    
    unlockButton = new JButton(new AbstractAction(
      langBundle.getString("LockedSymbolEditor.unlock"),
      new HiDpiIcon(URLS.createURL(
        "icon:t24/" + WorkflowState.EDITABLE.getLargeIconName())))
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        LockedSymbolEditor.this.unlock();
      }
    });
    
    add(unlockButton, "cell 0 3, growx");
    
    if (canEditApproved)
    {
      JButton editButton = new JButton(new AbstractAction(
        langBundle.getString("LockedSymbolEditor.editApproved"),
        new HiDpiIcon(URLS.createURL(
          "icon:t24/" + WorkflowState.APPROVED.getLargeIconName())))
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          LockedSymbolEditor.this.editApproved();
        }
      });

      add(editButton, "cell 0 4, growx");
    }
  }

  /**
   * The unlock button is always created, unlike the edit button, so this never returns null.
   */
  public JButton getDefaultButton()
  {
    return unlockButton;
  }
  
  /**
   * Copies op.getModels() into the list model once, at construction, so later changes to the
   * operation's models are not shown.
   */
  private JList createModelList()
  {
    JList modelList = new JList<>();
    
    DefaultListModel listModel = new DefaultListModel<>();
    op.getModels().stream().forEach(listModel::addElement);
    
    modelList.setModel(listModel);
    
    // One label is reused for every cell, so each render call must reset both text and icon, as
    // both branches below do.
    final JLabel renderLabel = new JLabel();
    renderLabel.setOpaque(true);
    
    // the list is display only, so selection is always cleared
    modelList.setSelectionModel(new DefaultListSelectionModel()
    {
      @Override
      public void setSelectionInterval(int index0, int index1)
      {
        super.setSelectionInterval(-1, -1);
      }
    });
    
    modelList.setCellRenderer((list, value, index, isSelected, cellHasFocus) ->
    {
      // The icon path is built from the model's type ID, giving "icon:model/24/" followed by that
      // ID; any non-model value falls back to toString with no icon.
      if (value instanceof MTModel)
      {
        MTModel m = (MTModel)value;
        String text = m.getTitle();
        Icon icon = new HiDpiIcon(URLS.createURL(
          "icon:model/24/" + m.getTypeID()));
        
        renderLabel.setText(text);
        renderLabel.setIcon(icon);
      }
      else
      {
        renderLabel.setText(value.toString());
        renderLabel.setIcon(null);
      }
      
      return renderLabel;
    });
    
    return modelList;
  }
  
  /**
   * The disposer runs before the worker starts. The commit message comes from a format string in
   * the bundle with the symbol title filled in.
   */
  private void unlock()
  {
    disposer.run();
    
    /*
     * Update all versions. This may take some time, so enable a progress
     * dialog.
     */
    
    final SwingWorker worker = new SwingWorker<Void, Void>()
    {
      @Override
      protected Void doInBackground() throws Exception
      {
        op.performOperation(String.format(
          langBundle.getString("ActionDecorator.automaticMessage"),
          symbol.getTitle()));

        return null;
      }

      @Override
      protected void done()
      {
        try
        {
          get();
        }
        catch (InterruptedException | ExecutionException ex)
        {
          // done runs on the event thread, so a failure in performOperation, wrapped in
          // ExecutionException by get(), is rethrown there unchecked.
          throw new RuntimeException(ex);
        }
      }
    };

    // The worker is started before it is handed to the shell's progress display.
    worker.execute();
    shell.showProgress(worker, langBundle.getString(
      "WorkflowTransitionPopup.updatingVersions"));
  }

  /**
   * The "edit-locked-revision" argument tells the shell that this edit is of a locked revision.
   */
  private void editApproved()
  {
    disposer.run();
    
    // open symbol for editing, indicate edit approved
    shell.edit(symbol, "edit-locked-revision");
  }
}
