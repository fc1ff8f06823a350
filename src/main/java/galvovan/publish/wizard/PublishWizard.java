/*
 * Runs publishing as a two-page dialog in one content pane: first a list of publish services,
 * then, after next, a page built for the chosen service. That page lists compatible profiles from
 * every profile locator service and offers a new profile, a target folder and a progress bar. A
 * new profile is made by the service, optionally edited, exported as a .publishx file into the
 * saved-profile folder, and then the list reloads with it selected. Publishing runs on a
 * SwingWorker; WizardProgress forwards the service's reports to the bar and label on the event
 * thread.
 */
package galvovan.publish.wizard;

import galvovan.cli.CustomExportCLI;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;
import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.MutablePublishProfile;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileException;
import se.pelrabex.extensions.publish.PublishProfileLocatorService;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.publish.html.SavedProfileLocator;
import se.pelrabex.mt.tools.text.StringUtil;

/**
 * The publish wizard: the user picks a publish service, then its profile and the target folder, and publishes.
 */
public class PublishWizard extends JDialog
{
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private final DefaultListModel<PublishService> services = new DefaultListModel<>();
	private final JList<PublishService> serviceList = new JList<>(services);
	/**
	 * This is a field because the service list's selection listener enables and disables it.
	 */
	private final JButton nextButton = new JButton(langBundle.getString("PublishWizard.next"));

	public PublishWizard(Frame owner, Shell shell, boolean modal)
	{
		super(owner, modal);
		setTitle(langBundle.getString("PublishWizard.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Services appear in the order the framework returns them.
		ExtensionFramework.getServices(PublishService.class).forEach(services::addElement);
		serviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		serviceList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				PublishService service = (PublishService) value;
				// Passing the name makes the label show it; the renderer itself is the label, so
				// it sets the icon and returns this.
				super.getListCellRendererComponent(list, service.getName(), index, isSelected, cellHasFocus);
				setIcon(service.getSmallIcon());
				return this;
			}
		});
		// Next is enabled only while a service is selected, and the double-click handler checks
		// the same, so next always finds a selection.
		serviceList.addListSelectionListener(e -> nextButton.setEnabled(serviceList.getSelectedValue() != null));
		serviceList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && serviceList.getSelectedValue() != null)
				{
					next();
				}
			}
		});

		JPanel content = new JPanel(new BorderLayout(0, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		content.add(new JLabel(langBundle.getString("PublishWizard.chooseService")), BorderLayout.NORTH);
		content.add(new JScrollPane(serviceList), BorderLayout.CENTER);

		nextButton.setEnabled(false);
		nextButton.addActionListener(e -> next());
		JButton cancel = new JButton(langBundle.getString("Cancel"));
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(nextButton);
		buttons.add(cancel);

		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Goes on with the chosen service: its profile, the target folder, publishing with progress.
	 */
	private void next()
	{
		PublishService service = serviceList.getSelectedValue();
		DefaultListModel<PublishProfile> profiles = new DefaultListModel<>();
		JList<PublishProfile> profileList = new JList<>(profiles);
		profileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A null title selects no profile.
		loadProfiles(service, profiles, null, profileList);

		JButton create = new JButton(langBundle.getString("PublishWizard.newProfile"));
		// The create button is disabled when the service cannot create profiles.
		create.setEnabled(service.isCreatable());
		create.addActionListener(e -> createProfile(service, profiles, profileList));
		JTextField folder = new JTextField(new File(System.getProperty("user.home"), "publish").getPath());
		JButton browse = new JButton(langBundle.getString("PublishWizard.browse"));
		browse.addActionListener(e ->
		{
			JFileChooser chooser = new JFileChooser(folder.getText());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				folder.setText(chooser.getSelectedFile().getPath());
			}
		});
		JProgressBar bar = new JProgressBar(0, 100);
		JLabel status = new JLabel(" ");

		// "wrap 2" starts a new row after every two cells; the second row grows to give the
		// profile list its height.
		JPanel page = new JPanel(new MigLayout("fill, wrap 2", "[grow,fill][fill]", "[][grow,top][][][][]"));
		page.add(new JLabel(String.format(langBundle.getString("PublishWizard.chooseProfile"), service.getName())), "span 2");
		page.add(new JScrollPane(profileList), "grow");
		page.add(create);
		page.add(new JLabel(langBundle.getString("PublishWizard.targetFolder")), "span 2");
		page.add(folder);
		page.add(browse);
		page.add(bar, "span 2");
		page.add(status, "span 2");

		JButton publish = new JButton(langBundle.getString("PublishWizard.publish"));
		publish.setEnabled(false);
		// Publish is enabled only while a profile is selected; done enables it again after each
		// run.
		profileList.addListSelectionListener(e -> publish.setEnabled(profileList.getSelectedValue() != null));
		// The profile and folder are read at click time, so edits made after the page was built
		// take effect.
		publish.addActionListener(e -> publish(service, profileList.getSelectedValue(), new File(folder.getText()), bar, status, publish));
		JButton close = new JButton(langBundle.getString("Close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(publish);
		buttons.add(close);

		// The first page is replaced in place; pack is not called, so the dialog keeps its size.
		getContentPane().removeAll();
		getContentPane().add(page, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		revalidate();
		repaint();
	}

	/**
	 * Lists the profiles of the locators that the service takes, selecting the one with the title.
	 */
	private static void loadProfiles(PublishService service, DefaultListModel<PublishProfile> profiles, String title, JList<PublishProfile> list)
	{
		// Clearing first makes each call a full reload. A profile whose compatibility check throws
		// is logged and skipped, and the rest are still listed.
		profiles.clear();
		for (PublishProfileLocatorService locator : ExtensionFramework.getServices(PublishProfileLocatorService.class))
		{
			for (PublishProfile profile : locator.findProfiles())
			{
				try
				{
					if (service.isCompatible(profile))
					{
						profiles.addElement(profile);
						// setSelectedValue runs for each match, so when several compatible
						// profiles share the title, the last one listed ends up selected.
						if (profile.getTitle().equals(title))
						{
							list.setSelectedValue(profile, true);
						}
					}
				}
				catch (PublishProfileException ex)
				{
					Logger.getLogger(PublishWizard.class.getName()).log(Level.WARNING, null, ex);
				}
			}
		}
	}

	private void createProfile(PublishService service, DefaultListModel<PublishProfile> profiles, JList<PublishProfile> list)
	{
		// A cancelled dialog returns null; blank names are rejected and other names are trimmed.
		String name = JOptionPane.showInputDialog(this, langBundle.getString("PublishWizard.profileName"));
		if (name == null || name.isBlank())
		{
			return;
		}
		MutablePublishProfile profile = service.createProfile(name.trim());
		Runnable save = () -> saveProfile(service, profile, profiles, list);
		// An editable service shows its editor and runs save through the callback; a non-editable
		// one saves at once.
		if (service.isEditable())
		{
			service.editProfile(this, profile, save);
		}
		else
		{
			save.run();
		}
	}

	/**
	 * Saves the profile where the saved profiles' locator finds it, and lists it selected.
	 */
	private void saveProfile(PublishService service, PublishProfile profile, DefaultListModel<PublishProfile> profiles, JList<PublishProfile> list)
	{
		try
		{
			// The file name is the title stripped of invalid characters plus ".publishx", so two
			// profiles with the same title map to the same file.
			service.exportProfile(profile, new File(SavedProfileLocator.getFolder(), StringUtil.stripFileNameOfInvalidCharacters(profile.getTitle()) + ".publishx"));
		}
		catch (Exception ex)
		{
			ExceptionHandler.show(ex);
			// On failure the list is not reloaded.
			return;
		}
		loadProfiles(service, profiles, profile.getTitle(), list);
	}

	private void publish(PublishService service, PublishProfile profile, File folder, JProgressBar bar, JLabel status, JButton publish)
	{
		// Disabling the button prevents a second run from starting while one is in progress; done
		// enables it again whatever the outcome.
		publish.setEnabled(false);
		bar.setValue(0);
		ProgressCallback progress = new WizardProgress(bar, status);
		new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				// mkdirs also creates any missing parent folders.
				folder.mkdirs();
				service.publish(profile, new CustomExportCLI.CliFileUpload(folder), progress, new HashMap<>(), false, new HashMap<>());
				return null;
			}

			@Override
			protected void done()
			{
				publish.setEnabled(true);
				try
				{
					get();
					// The bar is set to full on success, whatever the last step reported.
					bar.setValue(100);
					status.setText(String.format(langBundle.getString("PublishWizard.published"), folder.getAbsolutePath()));
				}
				catch (Exception ex)
				{
					// On failure the status is cleared and the bar keeps its last value.
					status.setText(" ");
					ExceptionHandler.show(ex);
				}
			}
		}.execute();
	}

	/**
	 * Shows the progress of publishing in the bar (the steps share it evenly) and the step's description in the label.
	 */
	private static class WizardProgress implements ProgressCallback
	{
		private final JProgressBar bar;
		private final JLabel status;
		/**
		 * steps starts at 1 so stepProgress before startProgress cannot divide by zero;
		 * startProgress also clamps 0 or negative counts to 1.
		 */
		private int steps = 1;
		private int step;

		WizardProgress(JProgressBar bar, JLabel status)
		{
			this.bar = bar;
			this.status = status;
		}

		@Override
		public void startProgress(int steps)
		{
			this.steps = Math.max(1, steps);
		}

		@Override
		public void startStep(int step, String description, boolean indeterminate)
		{
			this.step = step;
			stepProgress(0);
			stepDescription(description);
		}

		@Override
		public void stepProgress(int percent)
		{
			// With 4 steps, step 2 at 50 % gives (200 + 50) / 4 = 62 on the 0 to 100 bar.
			int value = (step * 100 + percent) / steps;
			// The value is posted with invokeLater because publish runs on the worker thread.
			SwingUtilities.invokeLater(() -> bar.setValue(value));
		}

		@Override
		public void stepDescription(String description)
		{
			SwingUtilities.invokeLater(() -> status.setText(description));
		}

		@Override
		public void finished()
		{
		}

		@Override
		public boolean isUserAborting()
		{
			// The user is never reported as aborting, so the service runs to the end.
			return false;
		}

		@Override
		public void aborted()
		{
		}

		@Override
		public void exception(Exception e)
		{
			// Exceptions reported through the callback are only logged; a failure of the run
			// itself is shown by done.
			Logger.getLogger(PublishWizard.class.getName()).log(Level.SEVERE, null, e);
		}

		@Override
		public void log(String log)
		{
		}

		@Override
		public void logWarning(String log)
		{
			Logger.getLogger(PublishWizard.class.getName()).log(Level.WARNING, log);
		}

		@Override
		public boolean isGUI()
		{
			return true;
		}
	}
}
