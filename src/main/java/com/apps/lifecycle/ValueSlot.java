/*
 * Stores an int as a float; an equal value is ignored unless state is 0.
 */
package com.apps.lifecycle;

public class ValueSlot extends StateNode
{
	public float value = 0.0F;

	public void setValue(int newValue)
	{
		if(state != 0 && this.value == (float)newValue)
		{
			return;
		}

		this.value = (float)newValue;
		if(state == 1)
		{
			invalidate();
		}

		didChange();
	}
}
