package galvovan.publish.wizard;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.ui.Shell;

/**
 * The publish wizard: the user picks a publish service, then its profile and the target folder, and publishes.
 */
public class PublishWizard extends JDialog
{
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	/** The shell the later steps publish from. */
	private final Shell shell;
	private final DefaultListModel<PublishService> services = new DefaultListModel<>();
	private final JList<PublishService> serviceList = new JList<>(services);
	private final JButton nextButton = new JButton(langBundle.getString("PublishWizard.next"));

	public PublishWizard(Frame owner, Shell shell, boolean modal)
	{
		super(owner, modal);
		this.shell = shell;
		setTitle(langBundle.getString("PublishWizard.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		ExtensionFramework.getServices(PublishService.class).forEach(services::addElement);
		serviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		serviceList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				PublishService service = (PublishService) value;
				super.getListCellRendererComponent(list, service.getName(), index, isSelected, cellHasFocus);
				setIcon(service.getSmallIcon());
				return this;
			}
		});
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
		throw new UnsupportedOperationException("issue 10: publish wizard steps (profile, target folder, publishing)");
	}
}
