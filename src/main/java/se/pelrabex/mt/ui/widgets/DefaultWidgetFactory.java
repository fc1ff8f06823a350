/*
 * Builds popup menus from lists of modeling actions by walking them recursively: plain actions
 * become items, named groups become sub menus, and unnamed groups are spliced in place behind a
 * separator. A lazy group's children are fetched by a SwingWorker the first time its sub menu is
 * selected, and the menu is rebuilt when they arrive. As a bundle activator it registers this
 * object and two other services when the bundle starts.
 */
package se.pelrabex.mt.ui.widgets;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extensions.renderer.ModelDecorator;
import se.pelrabex.extensions.ui.LazyModelingActionGroup;
import se.pelrabex.extensions.ui.ModelingAction;
import se.pelrabex.extensions.ui.ModelingActionGroup;
import se.pelrabex.extensions.ui.editors.EditorFactory;
import se.pelrabex.extensions.ui.widgets.MenuBuilderWidget;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;
import se.pelrabex.mt.shell.modeling.impl.SymbolPropertiesEditor;
import se.pelrabex.mt.shell.modeling.impl.decorators.PrefixDecorator;

/**
 * The program's widget factory, whose menu builder turns modeling actions into popup menus: an untitled group is a
 * section between separators, a titled group a sub menu, a lazy group a sub menu filled when first opened.
 * As activator it registers the factory, the prefix decorator and the symbol properties editor.
 */
public class DefaultWidgetFactory implements WidgetFactory, MenuBuilderWidget, BundleActivator
{
	@Override
	public void start(BundleContext context)
	{
		// Each service is registered with no service properties.
		context.registerService(WidgetFactory.class, this, null);
		context.registerService(ModelDecorator.class, new PrefixDecorator(), null);
		context.registerService(EditorFactory.class, new SymbolPropertiesEditor(), null);
	}

	@Override
	public void stop(BundleContext context)
	{
	}

	@Override
	public MenuBuilderWidget getMenuBuilderWidget()
	{
		return this;
	}

	@Override
	public JPopupMenu createPopupMenu(String title, List<ModelingAction> actions)
	{
		JPopupMenu menu = new JPopupMenu(title);
		fill(menu, actions);
		return menu;
	}

	private static void fill(JPopupMenu menu, List<ModelingAction> actions)
	{
		for (ModelingAction action : actions)
		{
			if (!(action instanceof ModelingActionGroup))
			{
				menu.add(new JMenuItem(action.getSwingAction()));
				continue;
			}
			ModelingActionGroup group = (ModelingActionGroup) action;
			// A group with a name becomes a sub menu; its children are not spliced into this menu.
			if (group.getSwingAction().getValue(Action.NAME) != null)
			{
				menu.add(subMenu(group));
			}
			else if (!group.getChildren().isEmpty())
			{
				// The separator goes only between entries, never at the top, and none follows the
				// group's children, so [A, group{B, C}, D] gives A, separator, B, C, D; an empty
				// unnamed group adds nothing.
				if (menu.getComponentCount() > 0)
				{
					menu.addSeparator();
				}
				fill(menu, group.getChildren());
			}
		}
	}

	private static JMenu subMenu(ModelingActionGroup group)
	{
		JMenu menu = new JMenu(group.getSwingAction());
		if (!(group instanceof LazyModelingActionGroup))
		{
			fill(menu.getPopupMenu(), group.getChildren());
			return menu;
		}
		// A disabled placeholder shown until the children are loaded.
		JMenuItem loading = new JMenuItem(Babel.getInstance().getLanguageBundle().getString("MenuBuilder.loading"));
		loading.setEnabled(false);
		menu.add(loading);
		menu.addMenuListener(new MenuListener()
		{
			@Override
			public void menuSelected(MenuEvent e)
			{
				// Removing the listener first makes the load happen once, on the first selection
				// only.
				menu.removeMenuListener(this);
				new SwingWorker<List<ModelingAction>, Void>()
				{
					@Override
					protected List<ModelingAction> doInBackground() throws Exception
					{
						// Runs off the event thread; done() then runs on it, where the menu is
						// changed.
						return ((LazyModelingActionGroup) group).loadChildren();
					}

					@Override
					protected void done()
					{
						// Clears the placeholder; on failure the error is shown and the menu ends
						// up with the empty item.
						menu.removeAll();
						try
						{
							fill(menu.getPopupMenu(), get());
						}
						catch (InterruptedException | ExecutionException ex)
						{
							ExceptionHandler.show(ex);
						}
						if (menu.getMenuComponentCount() == 0)
						{
							JMenuItem empty = new JMenuItem(Babel.getInstance().getLanguageBundle().getString("MenuBuilder.empty"));
							empty.setEnabled(false);
							menu.add(empty);
						}
						JPopupMenu popup = menu.getPopupMenu();
						if (popup.isVisible())
						{
							// Packing resizes a popup that is already open to fit its new items.
							popup.pack();
						}
					}
				}.execute();
			}

			@Override
			public void menuDeselected(MenuEvent e)
			{
			}

			@Override
			public void menuCanceled(MenuEvent e)
			{
			}
		});
		return menu;
	}
}
