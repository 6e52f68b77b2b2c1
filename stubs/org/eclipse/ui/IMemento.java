package org.eclipse.ui;

/**
 * Stand-in for the workbench's saved state of a part.
 */
public interface IMemento {
}
