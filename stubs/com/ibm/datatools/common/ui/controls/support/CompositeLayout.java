/*
 * Places children left to right in rows of a fixed column count with five-pixel gaps, wrapping
 * when a span no longer fits; one pass measures and positions, stretching full-row children to the
 * width.
 */
package com.ibm.datatools.common.ui.controls.support;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Stand-in for the data tools' composite layout: children fill a grid row by row, each taking
 * its span of columns; a child that spans a whole row takes the full width, and a child may be
 * given a maximum size.
 */
public class CompositeLayout extends Layout {
	private static final int SPACING = 5;
	private final int columns;

	private static final class Data {
		int span = 1;
		int maxWidth;
		int maxHeight;
	}

	public CompositeLayout(int columns) {
		this.columns = columns;
	}

	private static Data getData(Control control) {
		if (!(control.getLayoutData() instanceof Data)) {
			control.setLayoutData(new Data());
		}
		return (Data) control.getLayoutData();
	}

	public static void setHorizontalSpan(Control control, int span) {
		getData(control).span = span;
	}

	public static void setMaxSize(Control control, int width, int height) {
		getData(control).maxWidth = width;
		getData(control).maxHeight = height;
	}

	private Point arrange(Composite composite, int width, boolean move, boolean flushCache) {
		int x = SPACING, y = SPACING, column = 0, rowHeight = 0, maxX = 0;
		for (Control child : composite.getChildren()) {
			Data data = getData(child);
			Point size = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			if (data.maxWidth > 0) {
				size.x = Math.min(size.x, data.maxWidth);
			}
			if (data.maxHeight > 0) {
				size.y = Math.min(size.y, data.maxHeight);
			}
			if (column > 0 && column + data.span > columns) {
				x = SPACING;
				y += rowHeight + SPACING;
				column = 0;
				rowHeight = 0;
			}
			if (data.span >= columns && width > 0) {
				size.x = width - 2 * SPACING;
			}
			if (move) {
				child.setBounds(x, y, size.x, size.y);
			}
			x += size.x + SPACING;
			column += data.span;
			rowHeight = Math.max(rowHeight, size.y);
			maxX = Math.max(maxX, x);
		}
		return new Point(maxX, y + rowHeight + SPACING);
	}

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		return arrange(composite, wHint, false, flushCache);
	}

	protected void layout(Composite composite, boolean flushCache) {
		arrange(composite, composite.getClientArea().width, true, flushCache);
	}
}
