/*
 * Contract with one method that takes an int location to edit.
 */
package com.welritro.main.MyInterface;

public interface EditPasengerable {
	public void editPasenger(int location);
}
