/*
 * A ConstraintWidget that collects child widgets in an array that starts at 4 slots and doubles
 * when full; size counts the slots in use.
 */
package com.apps.lifecycle;

import android.support.constraint.solver.widgets.ConstraintWidget;

import java.util.Arrays;

public class ElementList extends ConstraintWidget
{
	public ConstraintWidget[] elements = new ConstraintWidget[4];
	public int size = 0;

	public void add(ConstraintWidget comp)
	{
		// The fifth add copies 4 slots into 8, and the ninth copies 8 into 16.
		if ( (this.size + 1) > this.elements.length )
		{
			this.elements = Arrays.copyOf(this.elements, this.elements.length * 2);
		}

		this.elements[this.size++] = comp;
	}
}
