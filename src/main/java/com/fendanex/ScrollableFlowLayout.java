/*
 * Computes FlowLayout sizes as if each row were as wide as the enclosing viewport, so components
 * wrap onto new rows and the height grows instead of the width. Preferred and minimum sizes share
 * one pass that differs only in which component size it reads.
 */
package com.fendanex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JViewport;

/**
 * A FlowLayout that wraps its components to the width of the scroll pane
 * that shows its container, so the scroll pane only scrolls vertically.
 */
public class ScrollableFlowLayout extends FlowLayout {
	private static final long serialVersionUID = 1L;

	@Override
	public Dimension preferredLayoutSize(Container target) {
		return wrappedSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return wrappedSize(target, false);
	}

	private Dimension wrappedSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			Container parent = target.getParent();
			// Inside a scroll pane the viewport's width is the limit. Before layout the width is
			// 0, and MAX_VALUE then keeps all components on one row.
			int width = (parent instanceof JViewport) ? parent.getWidth() : target.getWidth();
			if (width <= 0) {
				width = Integer.MAX_VALUE;
			}
			Insets insets = target.getInsets();
			int maxWidth = width - insets.left - insets.right - getHgap() * 2;
			int rowWidth = 0, rowHeight = 0, height = 0, widest = 0;
			for (Component c : target.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				// A row breaks only when it already holds a component, so a component wider than
				// maxWidth still gets a row of its own.
				if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxWidth) {
					height += rowHeight + getVgap();
					widest = Math.max(widest, rowWidth);
					rowWidth = 0;
					rowHeight = 0;
				}
				rowWidth += (rowWidth > 0 ? getHgap() : 0) + d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			height += rowHeight;
			widest = Math.max(widest, rowWidth);
			return new Dimension(widest + insets.left + insets.right + getHgap() * 2,
					height + insets.top + insets.bottom + getVgap() * 2);
		}
	}
}
