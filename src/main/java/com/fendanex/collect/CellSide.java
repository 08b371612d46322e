/*
 * The four cell sides, which the border and margin style holders choose from.
 */
package com.fendanex.collect;

public enum CellSide {
	top, right, bottom, left
}
