/*
 * Builds the repository manager's menu bar with File, Edit, Tools and Help menus, mixing shared
 * actions from RepositoryActions with actions made here that open dialogs owned by the manager
 * window. Which file, edit and tools items appear depends on flags read from
 * ApplicationProfileDudemeister each time createMenu runs. At construction an OSGi service binder
 * is set up so that HelpActionProvider services are pushed in through setHelpActionProviders,
 * which may happen before or after createMenu; the help menu is then rebuilt on the event dispatch
 * thread. Each rebuild also replaces the about action returned by getAboutAction, and dispose
 * releases the binding.
 */
package galvovan.repository.manager;

import galvovan.AppDocuments;
import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.ShortcutsDialog;
import galvovan.about.AboutDialog;
import galvovan.about.LicenseInfoDialog;
import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryActions.ActionID;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.dynamicjava.osgi.service_binding_utils.OsgiServiceBinder;
import org.dynamicjava.osgi.service_binding_utils.ServiceFilter;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.ui.HelpActionProvider;
import se.pelrabex.mt.gui.SupportDialog;
import se.pelrabex.mt.settings.ApplicationSettingsDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Implement the menu for the repository manager.
 */
public class RepositoryMenu {

    /**
     * Captured once at construction; every label built later is read from this same bundle object.
     */
    private final ResourceBundle langBundle;
    private final RepositoryManager manager;
    private final RepositoryActions actions;
    private final OsgiServiceBinder serviceBinder;
    /**
     * Starts empty so populateHelpMenu can loop over it before any provider has arrived;
     * setHelpProviders replaces it wholesale instead of merging.
     */
    private Collection<HelpActionProvider> helpActionProviders = new ArrayList<HelpActionProvider>();
    /**
     * Null until createMenu runs; setHelpProviders relies on that to skip rebuilding before a menu
     * exists.
     */
    private JMenu helpMenu;
    
    /**
     * Null until the help menu is first populated, then reassigned on every rebuild.
     */
    private Action aboutAction;

    public RepositoryMenu(RepositoryManager manager, RepositoryActions actions) {
        this.langBundle = Babel.getInstance().getLanguageBundle();
        this.manager = manager;
        this.actions = actions;

        serviceBinder = new OsgiServiceBinder(
                ExtensionFramework.getContext());

        // The binder is given the target method by name, so renaming setHelpActionProviders would
        // break delivery of the matching HelpActionProvider services.
        serviceBinder.bind(this, "setHelpActionProviders",
                ServiceFilter.forInterface(
                        HelpActionProvider.class.
                        getName()));

    }

    /**
     * Create a menu for the repository manager.
     *
     * @return the menu
     */
    public JMenuBar createMenu() {
        // Each call builds a fresh bar and overwrites helpMenu, so later provider updates only
        // rebuild the help menu of the most recently created bar.
        JMenuBar menuBar = new JMenuBar();

        // create file menu
        JMenu fileMenu = new JMenu(this.langBundle.getString("galvovan.repository.viewer.menu.file"));
        fileMenu.add(this.actions.getAction(ActionID.OPEN_REPOSITORY));
        fileMenu.addSeparator();
        fileMenu.add(this.actions.getAction(ActionID.NEW_REPOSITORY));
        // The same folder-view flag also decides whether the folder rename and remove items appear
        // in the edit menu.
        if(ApplicationProfileDudemeister.instance().isLocalRepositoryFolderViewEnabled()) {
            fileMenu.add(this.actions.getAction(ActionID.NEW_FOLDER));
        }
        fileMenu.addSeparator();
        fileMenu.add(createExitAction());
        menuBar.add(fileMenu);

        // create edit menu
        JMenu editMenu = new JMenu(this.langBundle.getString("galvovan.repository.viewer.menu.edit"));
        editMenu.add(this.actions.getAction(ActionID.RENAME_REPOSITORY));
        editMenu.add(this.actions.getAction(ActionID.REMOVE_REPOSITORIES));
        editMenu.addSeparator();
        if(ApplicationProfileDudemeister.instance().isLocalRepositoryFolderViewEnabled()) {
            editMenu.add(this.actions.getAction(ActionID.RENAME_FOLDER));
            editMenu.add(this.actions.getAction(ActionID.REMOVE_FOLDER));
            editMenu.addSeparator();
        }
        editMenu.add(this.actions.getAction(ActionID.WORKSPACES));
        
        menuBar.add(editMenu);

        // create tools menu
        JMenu toolsMenu = new JMenu(this.langBundle.getString("Tools"));
        // Records whether any backup or restore item went in, so the separator before Settings is
        // added only in that case.
        boolean added = false;
        // The three backup and restore flags are consulted only when the local repository itself
        // is enabled.
        if (ApplicationProfileDudemeister.instance().isLocalRepositoryEnabled()) {


            if (ApplicationProfileDudemeister.instance().isLocalRepositoryBackupEnabled()) {
                added = true;
                toolsMenu.add(this.actions.getAction(RepositoryActions.ActionID.BACKUP_REPOSITORIES));
            }
            if (ApplicationProfileDudemeister.instance().isLocalRepositoryRestoreEnabled()) {
                added = true;
                toolsMenu.add(this.actions.getAction(RepositoryActions.ActionID.RESTORE_REPOSITORIES));
            }

            if (ApplicationProfileDudemeister.instance().isLocalRepositoryRestoreDemoEnabled()) {
                added = true;
                toolsMenu.add(this.actions.getAction(RepositoryActions.ActionID.RESTORE_DEMO_REPOSITORY));
            }
        }
        
        // The admin tool item is always added; only its enabled state varies: on for Windows, off
        // for other systems except macOS, where it is on only if the directory
        // PlugIns/admintool.app exists beside the working directory's parent, e.g. working
        // directory /X.app/Contents/MacOS checks /X.app/Contents/PlugIns/admintool.app.
        Action adminToolAction = createAdminToolAction();
        toolsMenu.addSeparator();
        toolsMenu.add(adminToolAction);
        //Enable the administrator tool menu item.
        //If you want to disable any of these platforms put false
        if (Application.WINDOWS) {
            adminToolAction.setEnabled(true);
        } else if (Application.MAC_OS_X) {
//            Enable if admintool.app exists inside Contents/PlugIns directory
            adminToolAction.setEnabled(new File(new File(System.getProperty("user.dir")).getParentFile(), "/PlugIns/admintool.app").isDirectory());
        } else {
            adminToolAction.setEnabled(false);
        }

        // Only when at least one backup or restore item was added, as tracked by the flag above.
        if (added) {
            toolsMenu.addSeparator();
        }
        toolsMenu.add(createSettingsAction());
        menuBar.add(toolsMenu);

        // The field is assigned before populating because populateHelpMenu writes into it, and
        // from here on provider updates rebuild this menu.
        this.helpMenu = new JMenu(this.langBundle.getString("galvovan.repository.viewer.menu.help"));
        populateHelpMenu();
        menuBar.add(this.helpMenu);

        return menuBar;
    }

    /**
     * Clean up resources.
     */
    public void dispose() {
        // After unbinding, no further provider lists reach setHelpActionProviders.
        serviceBinder.unbind();
    }
    
    /**
     * Returns null before the help menu is first built; because each rebuild creates a new action,
     * a reference held from earlier may not be the one shown in the current menu.
     */
    public Action getAboutAction(){
        return aboutAction;
    }

    /**
     * Receives the help action providers and refreshes the help menu on the
     * event dispatch thread.
     *
     * @param services
     */
    public void setHelpActionProviders(
            final HelpActionProvider[] services) {
        // The array is wrapped as a list view inside the task, which may run later on another
        // thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                setHelpProviders(Arrays.asList(services));
            }
        };

        // Runs inline when already on the event dispatch thread, otherwise queues it, so the menu
        // is only altered on that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * Create settings action
     *
     * @return action
     */
    private Action createSettingsAction() {
        // Opens the settings dialog modal and centred over the manager window.
        Action ret = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationSettingsDialog dialog
                        = new ApplicationSettingsDialog(
                                RepositoryMenu.this.manager, true);
                dialog.setLocationRelativeTo(RepositoryMenu.this.manager);
                dialog.setVisible(true);
            }
        };

        ret.putValue(Action.SHORT_DESCRIPTION,
                this.langBundle.getString("Settings"));
        ret.putValue(Action.NAME,
                this.langBundle.getString("Settings..."));
        ret.putValue(Action.SMALL_ICON,
                createIcon("wrench.png"));
        return ret;
    }

    /**
     * Create Administrator tool action
     *
     * @return action
     */
    private Action createAdminToolAction() {
        Action ret = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {

                try {
                    if (Application.WINDOWS) {
                        // Uses java.exe from the running JVM's java.home, so the admin tool starts
                        // on the same runtime as this application.
                        Path javaExecutable = Paths.get(System.getProperty("java.home"), "bin/java.exe");
                        if (!Files.exists(javaExecutable)) {
                            Logger.getLogger(RepositoryMenu.class.getName()).log(Level.SEVERE,
                                    "Failed to start admin tool, java not found: " + javaExecutable);
                            return;
                        }

                        Path userDir = Paths.get(System.getProperty("user.dir"));
                        // The admin tool jar is expected directly in the working directory.
                        Path adminTool = userDir.resolve("MTAdministrator.jar");
                        if (!Files.exists(adminTool)) {
                            Logger.getLogger(RepositoryMenu.class.getName()).log(Level.SEVERE,
                                    "Failed to start admin tool, jar file not found in dir: " + userDir);
                            return;
                        }

                        List<String> commands = getAdminToolCommands(javaExecutable, adminTool);
                        Logger.getLogger(RepositoryMenu.class.getName()).log(Level.INFO, "Starting admin tool: " + commands);
                        // The child runs in the working directory so the bare jar name passed by
                        // getAdminToolCommands resolves, and inheritIO sends its output to this
                        // process's streams; the process is started without waiting for it.
                        ProcessBuilder pb = new ProcessBuilder(commands).directory(userDir.toFile()).inheritIO();
                        pb.start();
                    } else if (Application.MAC_OS_X) {
//                        Find admintool.app from Contents/PlugIns
                        String adminAppPath = Paths.get(System.getProperty("user.dir")).getParent().resolve("PlugIns/admintool.app").toAbsolutePath().toString();
                        // The macOS open command launches the bundle found at
                        // PlugIns/admintool.app under the working directory's parent, the same
                        // place the enabled check in createMenu looks.
                        List<String> commands = List.of("open", adminAppPath);
                        ProcessBuilder sb = new ProcessBuilder(commands);
                        sb.start();
                    }
                } catch (IOException ex) {
                    // Only IOException from starting the process is caught here; on systems other
                    // than Windows and macOS the action does nothing.
                    Logger.getLogger(RepositoryMenu.class.getName()).log(Level.SEVERE,
                            "Failed to start admin tool", ex);
                }
            }

            // Builds the java command line, e.g. with trustStoreType set to PKCS12: [java.exe
            // path, -Djavax.net.ssl.trustStoreType=PKCS12, -jar, MTAdministrator.jar].
            private List<String> getAdminToolCommands(Path javaExecutable, Path adminTool) {
                List<String> commands = new ArrayList<>();
                commands.add(javaExecutable.toString());
                // The trust store type is forwarded only when this JVM has the property set;
                // otherwise the child uses its default.
                String trustStoreType = System.getProperty("javax.net.ssl.trustStoreType", null);
                if (trustStoreType != null) {
                    commands.add(String.format("-Djavax.net.ssl.trustStoreType=%s", trustStoreType));
                }
                commands.add("-jar");
                // Only the file name is passed, which works because the process builder sets the
                // working directory to the jar's folder.
                commands.add(adminTool.getFileName().toString());
                return commands;
            }
        };

        ret.putValue(Action.SHORT_DESCRIPTION,
                this.langBundle.getString("AdminTool"));
        ret.putValue(Action.NAME,
                this.langBundle.getString("AdminTool..."));

        // Unlike the other actions, this icon is loaded as a classpath resource rather than
        // through the icon: URL scheme.
        ret.putValue(Action.SMALL_ICON, new HiDpiIcon(getClass().getResource("/icons/24x24/admin-tool.png")));

        return ret;
    }

    /**
     * Create a support information action.
     *
     * @return the action.
     */
    private Action createSupportInformationAction() {
        Action action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The support dialog is non-modal (false), so the manager window stays usable
                // while it is open.
                SupportDialog support = new SupportDialog(
                        RepositoryMenu.this.manager, false, RepositoryMenu.this.langBundle);

                // Packing first gives the dialog its size, which setLocationRelativeTo needs to
                // centre it over the manager.
                support.pack();
                support.setLocationRelativeTo(RepositoryMenu.this.manager);
                support.setVisible(true);
            }
        };

        action.putValue(Action.NAME,
                this.langBundle.getString("repository.manager.help.menu.support"));
        action.putValue(Action.SMALL_ICON,
                createIcon("user_message.png"));

        return action;
    }

    /**
     * Create an about dialog action.
     *
     * @return the action.
     */
    private Action createAboutDialogAction() {
        Action action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Modal, so input to the manager window is blocked until the about dialog closes.
                AboutDialog dialog = new AboutDialog(
                        RepositoryMenu.this.manager, true);
                dialog.setLocationRelativeTo(RepositoryMenu.this.manager);
                dialog.setVisible(true);
            }
        };
        action.putValue(Action.NAME,
                this.langBundle.getString("galvovan.repository.viewer.menu.about"));
        action.putValue(Action.SMALL_ICON,
                createIcon("about.png"));

        return action;
    }

    /**
     * Create a license info action.
     *
     * @return the action.
     */
    private Action createLicenseAction() {
        Action action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                LicenseInfoDialog dialog = new LicenseInfoDialog(
                        RepositoryMenu.this.manager, true);
                dialog.setLocationRelativeTo(RepositoryMenu.this.manager);
                dialog.setVisible(true);
            }
        };
        action.putValue(Action.NAME,
                this.langBundle.getString("galvovan.repository.viewer.menu.licenseKey"));
        action.putValue(Action.SMALL_ICON,
                createIcon("key2.png"));
        return action;
    }

    /**
     * Create a shortcuts dialog action.
     *
     * @return the action.
     */
    private Action createShortcutsAction() {
        Action action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {

                ShortcutsDialog shortcutsDialog = new ShortcutsDialog(
                        RepositoryMenu.this.manager, true);
                shortcutsDialog.setLocationRelativeTo(RepositoryMenu.this.manager);
                shortcutsDialog.setVisible(true);
            }
        };
        action.putValue(Action.NAME, this.langBundle.getString("ShortcutsDialog.title"));
        action.putValue(Action.SMALL_ICON,
                createIcon("keyboard_key_a.png"));
        return action;
    }

    /**
     * Create an exit action.
     *
     * @return the action.
     */
    private Action createExitAction() {
        Action action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Exiting is delegated to the manager, which owns the application window.
                RepositoryMenu.this.manager.exit();
            }
        };
        String title =
                this.langBundle.getString("galvovan.repository.viewer.menu.exit");
        action.putValue(Action.NAME, title);
        action.putValue(Action.SHORT_DESCRIPTION, title);
        action.putValue(Action.SMALL_ICON, createIcon("door_exit.png"));
        return action;
    }

    /**
     * Create an icon for the menu.
     *
     * @param name the name of the icon to create
     * @return the icon
     */
    private Icon createIcon(String name) {
        try {
            // Names resolve under the t24 folder of the icon: URL scheme, e.g. "wrench.png"
            // becomes icon:t24/wrench.png; a MalformedURLException yields null, leaving the action
            // without an icon.
            return new HiDpiIcon(new URL("icon:t24/" + name));
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    /**
     * Set help providers
     *
     * @param services
     */
    private void setHelpProviders(Collection<HelpActionProvider> services) {
        // Replaces any earlier provider list rather than adding to it.
        this.helpActionProviders = services;

        // Before createMenu there is no menu to refresh; createMenu reads the stored list when it
        // populates the menu.
        if (this.helpMenu != null) {
            populateHelpMenu();
        }
    }

    /**
     * Populate help menu
     */
    private void populateHelpMenu() {
        // Clearing first lets repeated rebuilds run without duplicating items.
        this.helpMenu.removeAll();
        this.helpMenu.add(AppDocuments.AppDocType.USER_GUIDE.getAction());
        this.helpMenu.add(createShortcutsAction());
        this.helpMenu.add(createSupportInformationAction());
        this.helpMenu.add(AppDocuments.AppDocType.SYSTEM_REQUIREMENTS.getAction());
        this.helpMenu.addSeparator();

        // Provider items are gathered first so their trailing separator is added only when at
        // least one exists.
        List<JMenuItem> otherItems = new ArrayList<JMenuItem>();
        for (HelpActionProvider provider : this.helpActionProviders) {
            otherItems.addAll(provider.getHelpItems());
        }

        if (!otherItems.isEmpty()) {
            for (JMenuItem item : otherItems) {
                this.helpMenu.add(item);
            }
            this.helpMenu.addSeparator();
        }
        this.helpMenu.add(createLicenseAction());
        // The about action is stored while being added, which is how getAboutAction tracks the
        // instance currently in the menu.
        this.helpMenu.add(this.aboutAction = createAboutDialogAction());
    }
}
