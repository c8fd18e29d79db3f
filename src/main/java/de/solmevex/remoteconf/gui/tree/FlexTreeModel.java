/*
 * A read-only TreeModel that reads flex configuration objects directly. The root is the single bus
 * when one was given, otherwise the whole configuration. Children come straight from the domain
 * lists: busses under a configuration, ports under a bus, and readers under a port or a gateway.
 * Leaves are decided by type alone. getChild, getChildCount and getIndexOfChild must handle the
 * same parent types, and each of those types must stay out of isLeaf. Listener registration and
 * edits are ignored, so the tree is never told of changes.
 */
package de.solmevex.remoteconf.gui.tree;

import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexDev;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexGW;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexKnob;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FreeFlexReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.NoCommReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.NoFlexReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.OfflineReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBus;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusConfiguration;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusPort;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Verwaltet die Darstellung und Struktur einer Flex-Konfiguration
 * 
 */
class FlexTreeModel implements TreeModel {
	/**
	 * Stays null when the model was built for a single bus.
	 */
	private TCLBusConfiguration lbus;
	/**
	 * Set only by the single-bus constructor, and preferred over the configuration by getRoot.
	 */
	private TCLBus bus;

	/**
	 * Erzeugt das Model fuer die gesamte Konfiguration
	 */
	public FlexTreeModel(TCLBusConfiguration lbus) {
		super();
		this.lbus = lbus;
	}

	/**
	 * Erzeugt das Model nur fuer einen Bus
	 */
	public FlexTreeModel(TCLBus bus) {
		super();
		this.lbus = null;
		this.bus = bus;
	}

	@Override
	public Object getChild(Object parent, int index) {
		// The index goes straight to List.get, so an index out of range throws the list's
		// IndexOutOfBoundsException.
		if (parent instanceof TCLBusConfiguration) {
			final TCLBusConfiguration cfg = (TCLBusConfiguration)parent;
			return cfg.getLBusses().get(index);
		}
		if (parent instanceof TCLBus) {
			final TCLBus cfg = (TCLBus)parent;
			return cfg.getPorts().get(index);
		}
		if (parent instanceof TCLBusPort) {
			final TCLBusPort cfg = (TCLBusPort)parent;
			return cfg.getReaders().get(index);
		}
		if (parent instanceof FlexGW) {
			final FlexGW cfg = (FlexGW)parent;
			return cfg.getReaders().get(index);
		}
		// Any other parent type is rejected. Every type that isLeaf does not report as a leaf must
		// therefore be handled in this method and in the two below.
		throw new IllegalArgumentException();
	}

	@Override
	public int getChildCount(Object parent) {
		if (parent instanceof TCLBusConfiguration) {
			final TCLBusConfiguration cfg = (TCLBusConfiguration)parent;
			return cfg.getLBusses().size();
		}
		if (parent instanceof TCLBus) {
			final TCLBus cfg = (TCLBus)parent;
			return cfg.getPorts().size();
		}
		if (parent instanceof TCLBusPort) {
			final TCLBusPort cfg = (TCLBusPort)parent;
			return cfg.getReaders().size();
		}
		if (parent instanceof FlexGW) {
			final FlexGW cfg = (FlexGW)parent;
			return cfg.getReaders().size();
		}
		throw new IllegalArgumentException();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent instanceof TCLBusConfiguration) {
			final TCLBusConfiguration cfg = (TCLBusConfiguration)parent;
			// indexOf compares with equals and returns -1 when the child is not in the list.
			return cfg.getLBusses().indexOf(child);
		}
		if (parent instanceof TCLBus) {
			final TCLBus cfg = (TCLBus)parent;
			return cfg.getPorts().indexOf(child);
		}
		if (parent instanceof TCLBusPort) {
			final TCLBusPort cfg = (TCLBusPort)parent;
			return cfg.getReaders().indexOf(child);
		}
		if (parent instanceof FlexGW) {
			final FlexGW cfg = (FlexGW)parent;
			return cfg.getReaders().indexOf(child);
		}
		throw new IllegalArgumentException();
	}

	@Override
	public Object getRoot() {
		// The bus takes priority, so a model built for a single bus never exposes the
		// configuration.
		if (bus != null) {
			return bus;
		} else {
			return lbus;
		}
	}

	@Override
	public boolean isLeaf(Object node) {
		// Any type not listed here is treated as a branch and goes through the child methods
		// above. There it throws unless it is one of the four parent types handled.
		return (node instanceof FlexDev) || (node instanceof OfflineReader) || (node instanceof NoFlexReader) || (node instanceof NoCommReader) || (node instanceof FlexDev) || (node instanceof FreeFlexReader) || (node instanceof FlexKnob);
	}

	/**
	 * No listener is stored, so changes to the configuration are never announced to the tree.
	 */
	@Override
	public void addTreeModelListener(TreeModelListener l) {
		// NOOP
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		// NOOP
	}

	/**
	 * Edits are ignored. This matches FlexTree, which never enables editing.
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// NOOP
	}
}
