/*
 * Shows an image preview with buttons to pick a file, clear the image, confirm or cancel, and
 * keeps the chosen URL in imageURL for getImageURL. Hiding the popup calls onHide, except while
 * the file dialog is open, when the popup may close and is then shown again at its old place. Ok
 * and Cancel hide the popup first, so onHide runs before onConfirm or onCancel.
 */
package se.pelrabex.mt.ui.images;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import galvovan.language.Babel;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.mt.ui.dialog.UIPopup;

/**
 * A popup for choosing the image of an object: an image file, or no image; onConfirm, onCancel and onHide tell
 * what happened.
 */
public abstract class UIImageChooser extends UIPopup
{
	/**
	 * The kind of image that is chosen.
	 */
	public enum ImageTag
	{
		SYMBOLS
	}

	/**
	 * Width and height in pixels of the preview area; larger images are scaled down to fit it.
	 */
	private static final int PREVIEW = 128;

	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final JLabel preview = new JLabel("", SwingConstants.CENTER);

	private URL imageURL;

	/**
	 * True while the file dialog is open, so that the popup closing meanwhile does not count as
	 * the user leaving it.
	 */
	private boolean choosing;

	/**
	 * A chooser for an image of the repository's objects, starting at the current image (may be null).
	 */
	public UIImageChooser(MTRepository repository, URL current, ImageTag[] tags)
	{
		imageURL = current;
		preview.setPreferredSize(new Dimension(PREVIEW, PREVIEW));
		showPreview();
		final JButton choose = new JButton(langBundle.getString("UIImageChooser.choose"));
		choose.addActionListener(e -> chooseFile());
		final JButton none = new JButton(langBundle.getString("UIImageChooser.none"));
		none.addActionListener(e ->
		{
			imageURL = null;
			showPreview();
		});
		final JButton ok = new JButton(langBundle.getString("Ok"));
		ok.addActionListener(e ->
		{
			close();
			onConfirm();
		});
		final JButton cancel = new JButton(langBundle.getString("Cancel"));
		cancel.addActionListener(e ->
		{
			close();
			onCancel();
		});
		final JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(choose);
		top.add(none);
		final JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottom.add(ok);
		bottom.add(cancel);
		add(top, BorderLayout.NORTH);
		add(preview, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
		addPopupMenuListener(new PopupMenuListener()
		{
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				if (!choosing)
				{
					onHide();
				}
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});
	}

	/**
	 * The chosen image, empty when no image is chosen.
	 */
	public Optional<URL> getImageURL()
	{
		// A null imageURL, as after the None button, becomes an empty Optional.
		return Optional.ofNullable(imageURL);
	}

	/** Hides the popup and gives the keyboard focus back to the component it was shown on. */
	private void close()
	{
		setVisible(false);
		if (getInvoker() != null)
		{
			getInvoker().requestFocusInWindow();
		}
	}

	protected abstract void onConfirm();

	protected abstract void onCancel();

	protected abstract void onHide();

	private void chooseFile()
	{
		final Component invoker = getInvoker();
		// The popup's offset from its invoker is taken before the dialog opens, since the popup
		// may be hidden by then; it is null when either is not on screen, and then the popup is
		// not reopened.
		final Point location = isShowing() && invoker != null && invoker.isShowing()
				? new Point(getLocationOnScreen().x - invoker.getLocationOnScreen().x,
						getLocationOnScreen().y - invoker.getLocationOnScreen().y)
				: null;
		choosing = true;
		try
		{
			final JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new FileNameExtensionFilter(langBundle.getString("UIImageChooser.images"),
					ImageIO.getReaderFileSuffixes()));
			if (chooser.showOpenDialog(invoker) == JFileChooser.APPROVE_OPTION)
			{
				final File file = chooser.getSelectedFile();
				try
				{
					imageURL = file.toURI().toURL();
				}
				catch (MalformedURLException ex)
				{
					throw new IllegalArgumentException(ex);
				}
				showPreview();
			}
			// Reopens the popup at the saved offset once the dialog is gone, whether or not a file
			// was chosen.
			if (!isVisible() && location != null)
			{
				show(invoker, location.x, location.y);
			}
		}
		finally
		{
			// In finally so that an exception from the dialog still lets later hides report
			// onHide.
			choosing = false;
		}
	}

	private void showPreview()
	{
		BufferedImage image = null;
		if (imageURL != null)
		{
			try
			{
				image = ImageIO.read(imageURL);
			}
			catch (IOException ex)
			{
				// An unreadable file keeps its URL but previews as the unreadable text instead of
				// an image.
				image = null;
			}
		}
		if (image == null)
		{
			preview.setIcon(null);
			preview.setText(langBundle.getString(imageURL == null ? "UIImageChooser.noImage" : "UIImageChooser.unreadable"));
			return;
		}
		// Scales down only: a 512x256 image gets 128/512 = 0.25 and shows as 128x64, while a 64x32
		// image keeps scale 1.0.
		final double scale = Math.min(1.0, PREVIEW / (double) Math.max(image.getWidth(), image.getHeight()));
		preview.setText("");
		preview.setIcon(new ImageIcon(image.getScaledInstance(Math.max(1, (int) (image.getWidth() * scale)),
				Math.max(1, (int) (image.getHeight() * scale)), Image.SCALE_SMOOTH)));
	}
}
