package se.pelrabex.mt.shell.modeling.impl.decorators;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * Marks, with a dashed frame around the label, the symbols whose title is not translated to the language the model is
 * shown in; active only in a language other than the default.
 */
public class TranslationDecorator extends ViewDecorator
{
	private final DefaultModelingController controller;

	public TranslationDecorator(DefaultModelingController controller)
	{
		this.controller = controller;
	}

	@Override
	public boolean isActive()
	{
		// Untranslated titles matter only when the model is shown in a language other than the
		// default.
		return !controller.getModel().getLanguage().isDefaultLanguage();
	}

	@Override
	public void paint(Graphics2D g2)
	{
		ModelingModel model = controller.getModel();
		g2.setColor(UIColorScheme.BRAND_ORANGE);
		g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 3, 3 }, 0));
		for (MTCompleteVertex v : model.getVisibleVertices())
		{
			// Hidden labels are skipped. The frame sits 2 units outside the label bounds.
			if (!v.getSymbol().isTranslated() && model.isLabelVisible(v))
			{
				Rectangle r = v.getLabelBounds();
				g2.drawRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
			}
		}
	}
}
