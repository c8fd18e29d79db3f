package de.solmevex.remoteconf.gui;

import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;

import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;

/**
 * Command button of the ribbon. All texts come from the text bundle by the button id: the caption
 * from "button.&lt;id&gt;", the rich tooltip from "tt_title.&lt;id&gt;" and "tt.&lt;id&gt;".
 */
public class RibbonButton extends JCommandButton
{
	/**
	 * @param id the id the text keys are built from, e.g. "search"
	 * @param iconPath the resource path of the icon, shown at the image's own size
	 */
	public RibbonButton(String id, String iconPath)
	{
		super(TextManager.get("button." + id), Resources.getResizableIcon(iconPath));
		setActionRichTooltip(new RichTooltip(TextManager.get("tt_title." + id), TextManager.get("tt." + id)));
	}
}
