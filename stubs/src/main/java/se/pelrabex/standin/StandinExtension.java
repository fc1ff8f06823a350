/*
 * Stand-in modelling module, not part of the program: model types come from modelling modules outside this
 * program, and this small module stands in for one so that the program's own code can run.
 */
package se.pelrabex.standin;

import java.awt.Dimension;
import java.util.Collection;
import java.util.List;

import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;

/**
 * The stand-in module's types: the model type Process, the symbol types Task, Event and Decision, and the edge type Flow.
 */
public class StandinExtension implements ModelExtension
{
	private final List<StandinModelType> modelTypes = List.of(new StandinModelType("standin.process", "Process"));
	private final List<StandinSymbolType> symbolTypes;
	private final List<StandinEdgeType> edgeTypes = List.of(new StandinEdgeType("standin.flow", "Flow"));

	public StandinExtension()
	{
		StandinSymbolType task = new StandinSymbolType("standin.task", "Task");
		task.addVariant("standin.task.task", "Task", StandinDrawable.Figure.ROUNDED_RECTANGLE, new Dimension(120, 60), true);
		task.addVariant("standin.task.subprocess", "Subprocess", StandinDrawable.Figure.RECTANGLE, new Dimension(120, 60), true);
		StandinSymbolType event = new StandinSymbolType("standin.event", "Event");
		event.addVariant("standin.event.start", "Start event", StandinDrawable.Figure.ELLIPSE, new Dimension(40, 40), false);
		event.addVariant("standin.event.end", "End event", StandinDrawable.Figure.THICK_ELLIPSE, new Dimension(40, 40), false);
		StandinSymbolType decision = new StandinSymbolType("standin.decision", "Decision");
		decision.addVariant("standin.decision.decision", "Decision", StandinDrawable.Figure.DIAMOND, new Dimension(60, 60), false);
		symbolTypes = List.of(task, event, decision);
	}

	@Override
	public Collection<? extends ModelType> getModelTypes()
	{
		return modelTypes;
	}

	@Override
	public Collection<? extends SymbolType> getSymbolTypes()
	{
		return symbolTypes;
	}

	@Override
	public Collection<? extends EdgeType> getEdgeTypes()
	{
		return edgeTypes;
	}
}
