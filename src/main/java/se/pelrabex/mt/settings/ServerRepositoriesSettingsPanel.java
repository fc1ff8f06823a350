/*
 * Shows the saved server profiles in a single-selection list, with a vertical toolbar to add,
 * edit, remove and reorder them. The constructor builds the components, actions and listeners,
 * then starts a background worker that loads the profiles from the shared ServerSettingsManager
 * into a ServerListModel. Each change runs in a SwingWorker: it applies the change to the manager
 * and saves in the background while an indeterminate progress dialog is shown. Its done() then
 * mirrors the change in the list model on the event thread. selectionChanged keeps selectedServer
 * and the enabled state of the actions in step with the list, and a custom renderer draws each
 * profile as a title, a description and an icon.
 */
package se.pelrabex.mt.settings;

import galvovan.ApplicationPreference;
import galvovan.ApplicationProfileDudemeister;
import galvovan.language.Babel;
import galvovan.util.progressbar.DefaultProgressBarMediator;
import galvovan.util.progressbar.ProgressBarDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.View;

import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIToolBar;
import se.pelrabex.mt.ui.dialog.RemoveDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.renderers.UIListCellRenderer;

public class ServerRepositoriesSettingsPanel extends SettingsPanel {

	/**
	 * Looked up once when the panel is built; every label, title and progress message on this page
	 * comes from it by key.
	 */
	ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/** The 'global' {@link ServerSettingsManager} instance. */
	private ServerSettingsManager serverManager = ServerSettingsManager.getInstance();

	/** The server list model. */
	private ServerListModel listModel;

	/** The currently selected server. */
	private Server selectedServer;

	/** The dialog this panel is contained in. */
	private ApplicationSettingsDialog parentDialog;

	/** Progress bar which is shown when loading or saving the profiles. */
	private DefaultProgressBarMediator progress;

	// ----------------------------------------------------------------------

	// Actions

	/** The 'add server' action. */
	private Action createAction;

	/** The 'remove server' action. */
	private Action deleteAction;

	/** The 'edit server profile' action. */
	private Action editAction;

	/** The 'move up server' action. */
	private Action moveUpAction;

	/** The 'move down server' action. */
	private Action moveDownAction;

	/**
	 * Created as a UIToolBar in initComponents; buildToolBar casts it back to UIToolBar to add the
	 * actions, so initComponents must run first.
	 */
	private JToolBar toolBar;
	
	/** Creates new form ServerRepositoriesSettingsPanel */
	public ServerRepositoriesSettingsPanel(ApplicationSettingsDialog dialog) {
		super(dialog);
		this.parentDialog = dialog;

		// initComponents must come first because it creates lstServers and toolBar, which
		// buildToolBar and all the following lines use.
		initComponents();
		buildToolBar();

		// Set cell content renderers and stuff
		lstServers.setModel(new DefaultListModel<Server>());
		// The renderer returns its own panel for each row, so rows show name, description and
		// address rather than the Server's string form.
		lstServers.setCellRenderer(new ServerListCellRenderer());
		lstServers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A fixed height of -1 makes the list ask the renderer for each row's preferred size, so
		// rows with multi-line descriptions grow taller.
		lstServers.setFixedCellHeight(-1); // calculate individually

		// Register a selection listener in order to enable/disable any other
		// stuff, such as the edit button
		lstServers.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				// NOTE: The if statement is needed in order to avoid multiple
				// events when selecting a new server. Without it the code would
				// be executed twice for every selected server.
				if (!e.getValueIsAdjusting()) {
					selectionChanged();
				}
			}
		});

		lstServers.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// double click
				if (e.getClickCount() == 2) {
					// locationToIndex returns the nearest row even when the click lands below the
					// last cell, so the bounds check confirms that a row was really hit; -1 means
					// the list is empty.
					int index = lstServers.locationToIndex(e.getPoint());
					if (index >= 0 && lstServers.getCellBounds(index, index).contains(
							e.getPoint())) {

						// Uses the current selection rather than the clicked index; with single
						// selection the press of the click has already selected that row.
						Server server = getSelectedServer();

						// Locked profiles open no dialog on double click, matching the disabled
						// edit action.
						if (server.isEditable()) {
							// false marks an existing profile, so cancelling the dialog does not
							// remove it from the manager.
							editProfile(server, false);
						}
					}
				}
			}
		});

		// Create shared progress dialog
		progress = new DefaultProgressBarMediator();
		// One mediator and dialog are shared by every worker, so showProgress and hideProgress
		// only retitle, show and hide it.
		ProgressBarDialog.createDialog(progress, parentDialog);

		// Loading runs off the event thread; until its done() installs the real model, listModel
		// stays null and the list shows an empty model.
		new LoadProfilesWorker().execute();
	}

	/**
	 * Returns the server last recorded by selectionChanged, or null when nothing is selected.
	 */
	public Server getSelectedServer() {
		return selectedServer;
	}

	/**
	 * Creates the five actions and puts them on the toolbar. Only create starts enabled, and
	 * selectionChanged enables the others for a suitable selection. The create button is added
	 * only when the application profile allows editing ServerRepositories.
	 */
	private void buildToolBar() {
		// Create all actions and set their common properties
		// -------------------------------------------------------------------
		createAction = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				createServer();
			}
		};
		setActionProperties(createAction,
				langBundle.getString("ServerRepositoriesSettingsPanel.createNewServer"),
				"plus.png", true);

		editAction = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				editProfile(selectedServer, false);
			}
		};
		setActionProperties(editAction,
				langBundle.getString("ServerRepositoriesSettingsPanel.editServer"),
				"pencil.png", false);

		deleteAction = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				deleteProfile();
			}
		};
		setActionProperties(deleteAction,
				langBundle.getString("ServerRepositoriesSettingsPanel.removeServer"),
				"delete.png", false);

		moveUpAction = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				moveUpProfile();
			}
		};
		setActionProperties(moveUpAction,
				langBundle.getString("ServerRepositoriesSettingsPanel.moveUpServer"),
				"arrow_up.png", false);

		moveDownAction = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				moveDownProfile();
			}
		};
		setActionProperties(moveDownAction,
				langBundle.getString("ServerRepositoriesSettingsPanel.moveDownServer"),
				"arrow_down.png", false);

		// Create toolbar buttons
		// -------------------------------------------------------------------
		if (ApplicationProfileDudemeister.instance().getEditability(ApplicationPreference.ServerRepositories)) {
			((UIToolBar) toolBar).addTop(createAction);
		}
		((UIToolBar) toolBar).addTop(editAction);
		((UIToolBar) toolBar).addTop(deleteAction);
		((UIToolBar) toolBar).addSpaceTop();
		((UIToolBar) toolBar).addTop(moveUpAction);
		((UIToolBar) toolBar).addTop(moveDownAction);
	}

	/**
	 * The manager creates the server before the dialog opens. If the dialog is cancelled, undoSave
	 * removes it again; if it is confirmed, SaveProfileWorker adds it to the list.
	 */
	private void createServer() {
		Server newServer = serverManager.createServer();
		editProfile(newServer, true);
	}

	private void moveUpProfile() throws HeadlessException {

		// The worker reorders the manager first and then, in done(), the list model, so both keep
		// the same order.
		MoveProfileWorker move = new MoveProfileWorker(getSelectedServer(), MoveProfileWorker.UP);
		move.execute();

	}

	private void moveDownProfile() throws HeadlessException {

		MoveProfileWorker move = new MoveProfileWorker(getSelectedServer(), MoveProfileWorker.DOWN);
		move.execute();
	}

	private void deleteProfile() throws HeadlessException {
		// A result of 1 from the remove dialog counts as confirmation; any other result leaves the
		// profile untouched.
		int result = RemoveDialog.showDialog(this, langBundle.getString("ServerRepositoriesSettingsPanel.removeServerTitle"), langBundle.getString("ServerRepositoriesSettingsPanel.removeServerMessage") + " \"" + getSelectedServer().getName() + "\"?", false);
		if (result == 1) {
			RemoveProfileWorker remove = new RemoveProfileWorker(getSelectedServer());
			remove.execute();
		}
	}


	/**
	 * The callback's run saves through SaveProfileWorker; undoSave rolls back only a server
	 * created for this dialog.
	 */
	private void editProfile(final Server server, final boolean isNew) {
		ServerRepositoryEditDialog editDialog = new ServerRepositoryEditDialog(parentDialog, true,
				server, isNew, new ServerRepositoryEditDialog.CallbackRunnable() {

					@Override
					public void run() {
						SaveProfileWorker save = new SaveProfileWorker(server);
						save.execute();
					}

					@Override
					public void undoSave() {
						// An existing server stays in the manager even if its edit is not saved.
						if (isNew) {
							serverManager.removeServer(server);
						} 
					}
				});
		editDialog.setLocationRelativeTo(parentDialog);
		editDialog.setVisible(true);
	}

	/**
	 * The title doubles as the tooltip, and a null icon name leaves the action without an icon.
	 */
	private void setActionProperties(final Action action, final String title,
			final String iconName, final boolean enabled) {
		action.putValue(Action.NAME, title);
		action.putValue(Action.SHORT_DESCRIPTION, title);
		if (iconName != null) {
			action.putValue(Action.SMALL_ICON, new HiDpiIcon(
					URLS.createURL("icon:t24/" + iconName)));
		}
		action.setEnabled(enabled);
	}

	/**
	 * Creates a progress bar which is shown when loading or saving the server profiles.
	 * 
	 * @param title
	 *            the title of the progress bar
	 * @param text
	 *            the message of the progress bar
	 */
	private void showProgress(String title, String text) {
		// There is no cancel, which might be tricky if in wrong state.
		progress.setCancelButtonVisible(false);
		progress.setOkButtonVisible(false);
		progress.setDialogTitle(title);
		progress.setProgressText(text);
		// No amount of work is known, so the bar only animates.
		progress.setIndeterminate(true);
		progress.showDialog();
	}

	/**
	 * Hides the progress bar used to show the user that work on the server profiles is in
	 * progress.
	 */
	private void hideProgress() {
		// The small sleep helps a lot to avoid flickering.
		try {
			// An interruption of the pause is ignored, and the dialog is hidden anyway.
			Thread.sleep(200);
		} catch (Exception e) {
		}
		progress.hideDialog(false);
	}

	/**
	 * Worked example: with three servers and index 2 selected, move up is enabled (2 > 0) and move
	 * down is disabled (2 < 3 - 1 fails). With nothing selected the index is -1, so both are
	 * disabled.
	 */
	private void selectionChanged() {
		Object sel = lstServers.getSelectedValue();
		int selectedIndex = lstServers.getSelectedIndex();

		// A null value means the selection was cleared.
		if (sel == null) {
			selectedServer = null;
		} else {
			selectedServer = (Server) sel;
		}

		boolean selected = selectedServer != null;

		// The edit/remove actions depend on whether an editable server is selected
		editAction.setEnabled(selected && selectedServer.isEditable());
		deleteAction.setEnabled(selected && selectedServer.isEditable());

		// Enable/disable the move up/down actions if (something is selected, but not at
		// the
		// top resp. bottom of the list).
		moveUpAction.setEnabled(selectedIndex > 0);
		// listModel is read here; it is set by the time any row can be selected, since only the
		// loaded model has rows the user can pick.
		moveDownAction.setEnabled(selectedIndex >= 0
				&& selectedIndex < listModel.getSize() - 1);
	}

	/**
	 * Loads the servers in the background and, in done(), installs them as the list model and
	 * selects the first row.
	 */
	private class LoadProfilesWorker extends
			SwingWorker<List<Server>, Object> {

		public LoadProfilesWorker() {
		}

		@Override
		protected List<Server> doInBackground() throws Exception {
			showProgress(langBundle.getString("Load"),
					langBundle.getString("ServerRepositoriesSettingsPanel.loadingServerProgressMessage"));
			try {
				// The copy gives the model its own list, so moves and removals in the manager do
				// not reach it directly; each worker applies its change to both.
				return new ArrayList<Server>(serverManager.loadServers());
			} finally {
				// The finally hides the dialog even when loading throws.
				hideProgress();
			}
		}

		@Override
		protected void done() {
			try {
				// get() rethrows any loading failure, which is then wrapped and thrown on the
				// event thread. The assignment also stores the model in listModel.
				lstServers.setModel(listModel = new ServerListModel(get()));
				if (listModel.getSize() > 0) {
					// Selecting row 0 fires selectionChanged, which sets selectedServer and
					// enables the actions for that server.
					lstServers.setSelectedIndex(0);
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}

		}
	}

	/**
	 * Saves through the manager. Then done() checks by identity whether the server is already in
	 * the list: if not, it adds and selects it; if so, it redraws its row.
	 */
	public class SaveProfileWorker extends SwingWorker<Void, Object> {

		private Server server;

		public SaveProfileWorker(Server server) {
			this.server = server;

		}

		@Override
		protected Void doInBackground() throws Exception {
			showProgress(langBundle.getString("Save"),
					langBundle.getString("ServerRepositoriesSettingsPanel.savingServerProgressMessage"));
			try {
				serverManager.save();
			} finally {
				hideProgress();
			}
			return null;
		}

		@Override
		protected void done() {
			try {
				get();
				// The reference comparison means a new server with the same details as an existing
				// one still counts as new.
				boolean isNew = true;
				for (int i = 0; i < listModel.getSize(); i++) {
					if (listModel.getElementAt(i) == server) {
						isNew = false;
						break;
					}
				}
				if (isNew) {
					// addServer appends, so with four rows the new server lands at index 4;
					// selecting it updates the actions.
					int index = listModel.addServer(server);
					lstServers.setSelectedIndex(index);
				} else {
					// Only a change event for the row is fired, which makes the list redraw the
					// edited name and description.
					listModel.update(server);
				}

			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Removes the server from the manager and saves, both in the background. The row is dropped
	 * from the model in done() only after get() returns without an exception.
	 */
	private class RemoveProfileWorker extends SwingWorker<Void, Object> {

		private Server server;

		public RemoveProfileWorker(Server server) {
			this.server = server;
		}

		@Override
		protected Void doInBackground() throws Exception {
			showProgress(langBundle.getString("Remove"),
					langBundle.getString("ServerRepositoriesSettingsPanel.removingServerProgressMessage"));
			try {
				serverManager.removeServer(server);
				serverManager.save();
				return null;
			} finally {
				hideProgress();
			}
		}

		@Override
		protected void done() {
			try {
				get();
				listModel.removeServer(server);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * direction holds UP or DOWN; any other value moves nothing but still saves.
	 */
	private class MoveProfileWorker extends SwingWorker<Void, Object> {

		public static final int UP = 0;
		public static final int DOWN = 1;

		private Server server;
		private int direction;

		public MoveProfileWorker(Server server, int direction) {
			this.server = server;
			this.direction = direction;
		}

		@Override
		protected Void doInBackground() throws Exception {
			showProgress(langBundle.getString("ServerRepositoriesSettingsPanel.moving"),
					langBundle.getString("ServerRepositoriesSettingsPanel.movingServerProgressMessage"));
			try {
				if (direction == DOWN) {
					serverManager.moveDownServer(server);
				} else if (direction == UP) {
					serverManager.moveUpServer(server);
				}
				serverManager.save();
				return null;
			} finally {
				hideProgress();
			}
		}

		@Override
		protected void done() {
			try {
				get();
				if (direction == DOWN) {
					// The model is swapped the same way as the manager. Reselecting the returned
					// index keeps the moved server selected and refreshes the move actions.
					int newIndex = listModel.moveDownServer(server);
					lstServers.setSelectedIndex(newIndex);
				} else if (direction == UP) {
					int newIndex = listModel.moveUpServer(server);
					lstServers.setSelectedIndex(newIndex);
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Wraps the given list without copying it. Changes must go through these methods so that the
	 * matching events reach the JList.
	 */
	private class ServerListModel extends AbstractListModel {

		private List<Server> servers = new ArrayList<Server>();

		public ServerListModel(List<Server> servers) {
			this.servers = servers;
		}

		@Override
		public Object getElementAt(int index) {
			return servers.get(index);
		}

		@Override
		public int getSize() {
			return servers.size();
		}

		public int addServer(Server server) {
			servers.add(server);
			// Example: with three servers, the new one goes to index 3, and an added interval of 3
			// to 3 is announced.
			fireIntervalAdded(this, servers.size() - 1, servers.size() - 1);
			return servers.size() - 1;
		}

		public int moveUpServer(Server server) {
			int index = servers.indexOf(server);
			if (index != -1) {
				// moveUpAction is enabled only for an index above 0, so index - 1 is a valid row
				// here. Example: index 2 swaps with 1, a change over rows 1 to 2 is fired, and 1
				// is returned.
				Collections.swap(servers, index, index - 1);
				fireContentsChanged(this, index - 1, index);
				return index - 1;
			}
			// -1 comes back when the server is not in the list.
			return index;
		}

		public int moveDownServer(Server server) {
			int index = servers.indexOf(server);
			if (index != -1) {
				// moveDownAction is enabled only below the last row, so index + 1 is a valid row
				// here. Example: index 0 swaps with 1, and 1 is returned.
				Collections.swap(servers, index, index + 1);
				fireContentsChanged(this, index, index + 1);
				return index + 1;
			}
			return index;
		}

		public void update(Server server) {
			int indexOf = servers.indexOf(server);
			// indexOf finds the server by equals, whereas SaveProfileWorker searched by identity.
			fireContentsChanged(this, indexOf, indexOf);
		}

		public void removeServer(Server server) {
			int index = servers.indexOf(server);
			if (index != -1) {
				// Removes by position, using the index found above.
				servers.remove(index);
				fireIntervalRemoved(this, index, index);
			}
		}
	}

	/**
	 * One panel and three labels are reused for every row. getListCellRendererComponent refills
	 * them for each server and returns the panel.
	 */
	private class ServerListCellRenderer extends UIListCellRenderer {

		private final JPanel panel;
		private final JLabel titleLabel, descriptionLabel, iconLabel;

		public ServerListCellRenderer() {
			// Create the panel
			panel = new JPanel(new BorderLayout());
			panel.setOpaque(true);
			// The 3-pixel empty border pads each row on all sides.
			panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

			// A container for the left and center part, which places the
			// icon to the left and the title label above the description label.
			JPanel leftAndCenterContainer = new JPanel();
			leftAndCenterContainer.setOpaque(false);
			leftAndCenterContainer.setLayout(new BorderLayout());

			iconLabel = new JLabel("");
			iconLabel.setBorder(BorderFactory
					.createEmptyBorder(0, 0, 0, 10));
			leftAndCenterContainer.add(iconLabel, BorderLayout.WEST);

			// A container for the center part, which aligns the title label
			// above the
			// description label, which in turn is spanning the remaining space.
			JPanel centerWrapper = new JPanel();
			centerWrapper.setOpaque(false);
			centerWrapper.setLayout(new BorderLayout());

			titleLabel = new JLabel("title");
			centerWrapper.add(titleLabel, BorderLayout.NORTH);
			// Setting the BorderLayout.CENTER for descriptionLabel makes it use
			// all available space.
			descriptionLabel = new JLabel("");
			centerWrapper.add(descriptionLabel, BorderLayout.CENTER);

			leftAndCenterContainer.add(centerWrapper, BorderLayout.CENTER);

			panel.add(leftAndCenterContainer, BorderLayout.CENTER);
		}

		@Override
		public Dimension getPreferredSize() {
			// The height is the title's preferred height, plus the description's HTML view laid
			// out at a fixed width of 600, plus 5 pixels. For example, a 16-pixel title and a
			// 40-pixel description give 61.
			final int LIST_WIDTH = 600;
			// Calculate preferred height
			View view = (View) descriptionLabel.getClientProperty("html");
			// Without the next line, setting the text of the label would have no
			// effect
			view.setSize(LIST_WIDTH, 0f);
			// The view exists only when the description label holds HTML text, which
			// getListCellRendererComponent ensures by wrapping it in html tags. ceil rounds a
			// fractional span up.
			int descriptionHeight = (int) Math.ceil(view
					.getPreferredSpan(View.Y_AXIS));
			return new Dimension(titleLabel.getPreferredSize().width,
					titleLabel.getPreferredSize().height + descriptionHeight
							+ 5);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			// Values that are not a Server get the renderer itself back, with no labels filled in.
			if (!(value instanceof Server)) {
				return this;
			}
			final Server server = (Server) value;

			// Set title
			titleLabel.setText(String.format("<html><b>%s</b></html>",
					server.getName()));

			String description;
			
			// The password slot is replaced by asterisks, giving for example an italic
			// user:****@host:8080.
			String adress = String.format("<i>%s:****@%s:%d</i>",
					server.getUsername(), server.getHostname(),
					server.getHttpPort());
			// Set description
			if (server.getDescription() == null
					|| server.getDescription().isEmpty()) {
				
				description = adress;

			} else {
				// Newlines become br tags because the label renders HTML, where plain line breaks
				// would collapse.
				description = server.getDescription().replace("\n", "<br>");
				description += ("<br>" + adress);
			}
			// The html wrapper makes the label render the tags and also creates the view that
			// getPreferredSize reads.
			description = "<html>" + description + "</html>";
			descriptionLabel.setText(description);

			descriptionLabel.setVerticalAlignment(SwingConstants.TOP);

			// When the server list is disabled, gray it out
			if (list.isEnabled()) {
				// Make selected items use the system chosen color (usually
				// white)
				Color c = isSelected ? UIColorScheme.LIST_SELECTION_FOREGROUND
						: UIColorScheme.LIST_FOREGROUND;
				titleLabel.setForeground(c);
				descriptionLabel.setForeground(c);
			} else {
				titleLabel.setForeground(Color.GRAY);
				descriptionLabel.setForeground(Color.GRAY);
			}

			// Locked servers get a distinct icon, matching the disabled edit and remove actions.
			if (server.isEditable()) {
				iconLabel.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/server_cloud.png")));
			} else {
				iconLabel.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/server_cloud_lock.png")));
			}

			// Set the correct background for selected and hovered items.
			if (isSelected) {
				// Selection takes precedence over hover when choosing the background.
				panel.setBackground(UIManager.getColor("Table.selectionBackground"));
			} else {
				if (isHover(list, index)) {
					panel.setBackground(UIColorScheme.PELRABEX_ITEM_HOVER);
				} else {
					panel.setBackground(UIColorScheme.PELRABEX_BACKGROUND);
				}
			}

			return panel;
		}

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		lstServers = new JList<Server>();
		toolBar = new UIToolBar(SwingConstants.VERTICAL);

		// The constructor replaces this initial model with an empty DefaultListModel right after
		// initComponents returns.
		lstServers.setModel(new javax.swing.AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4",
					"Item 5" };

			public int getSize() {
				return strings.length;
			}

			public Object getElementAt(int i) {
				return strings[i];
			}
		});
		jScrollPane1.setViewportView(lstServers);

		toolBar.setFloatable(false);
		toolBar.setOrientation(SwingConstants.VERTICAL);
		toolBar.setRollover(true);

		// The list stretches in both directions, while the toolbar keeps a fixed preferred width
		// of 36 and stretches only vertically.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(jScrollPane1,
										GroupLayout.DEFAULT_SIZE, 462,
										Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(toolBar,
										GroupLayout.PREFERRED_SIZE,
										36,
										GroupLayout.PREFERRED_SIZE)
								));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addComponent(
														jScrollPane1,
														GroupLayout.DEFAULT_SIZE, 297,
														Short.MAX_VALUE)
												.addComponent(toolBar,
														GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)

								).addContainerGap()));

	}

	private JScrollPane jScrollPane1;
	/**
	 * Declared as a raw JList, so getSelectedValue returns Object and needs the cast in
	 * selectionChanged.
	 */
	private JList lstServers;

	@Override
	public boolean hasOwnLeftBorder() {
		return false;
	}

	@Override
	public void initButtonAction(Action aAction) {
		// Fills in the caller's action with this panel's label and tooltip, and puts its icon file
		// name under the non-standard key iconName.
		aAction.putValue(Action.NAME, langBundle.getString("Servers"));
		aAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("Server"));
		aAction.putValue("iconName", "server_cloud.png");
	}

}
