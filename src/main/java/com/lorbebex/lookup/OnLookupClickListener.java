/*
 * Callback contract that hands the clicked Lookup view to a listener.
 */
package com.lorbebex.lookup;

public abstract interface OnLookupClickListener
{
	public abstract void OnClick(Lookup lookup);
}
