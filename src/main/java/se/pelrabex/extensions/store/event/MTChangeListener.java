package se.pelrabex.extensions.store.event;

import java.util.EventListener;

/**
 * Told when stored objects of the open repository are added, changed or removed.
 */
public interface MTChangeListener extends EventListener
{
	void dataChanged(MTChangeEvent event);
}
