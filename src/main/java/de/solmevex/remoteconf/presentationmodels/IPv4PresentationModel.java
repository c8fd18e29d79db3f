/*
 * Enables the mode field whenever a bean is present, and enables the address, gateway and netmask
 * fields only when that bean's mode is FIXED.
 */
package de.solmevex.remoteconf.presentationmodels;

import de.solmevex.remoteconf.beans.IPv4;

public final class IPv4PresentationModel extends AbstractPresentationModel<IPv4>
{
	@Override
	protected void refresh()
	{
		getComponentModel("mode").setEnabled(getBean() != null);

		// Calling equals on FIXED makes a null mode count as not editable.
		boolean addressesEditable = getBean() != null && IPv4.Mode.FIXED.equals(getBean().getMode());
		getComponentModel("address").setEnabled(addressesEditable);
		getComponentModel("gateway").setEnabled(addressesEditable);
		getComponentModel("netmask").setEnabled(addressesEditable);
	}
}
