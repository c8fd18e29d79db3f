/*
 * Paints a background image tiled across the whole panel. The image is loaded once from resources
 * in the constructor. If it cannot be loaded, only the default background is painted.
 */
package de.solmevex.remoteconf.gui.panels;

import de.solmevex.remoteconf.tools.ExceptionHelper;
import de.solmevex.remoteconf.tools.Resources;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

public class StartPanel extends AbstractContentAreaPanel {

	private BufferedImage wallpaper = null;

	public StartPanel()
	{
		try
		{
			wallpaper = loadImage("/img/background.png");
		}
		catch (Exception e)
		{
			ExceptionHelper.ignore(e);
		}
	}

	protected void paintComponent(Graphics g)
	{
		final int panelWidth = getWidth();
		final int panelHeight = getHeight();

		super.paintComponent(g);

		if (wallpaper != null)
		{
			final int imageWidth = wallpaper.getWidth();
			final int imageHeight = wallpaper.getHeight();

			// Tiles start at the top-left corner in image-sized steps; a 100x80 image on a 250x200
			// panel draws 3 by 3 tiles, with the last row and column clipped.
			for (int x = 0; x < panelWidth; x += imageWidth)
			{
				for (int y = 0; y < panelHeight; y += imageHeight)
				{
					g.drawImage(wallpaper, x, y, this);
				}
			}
		}
	}

	private static final BufferedImage loadImage(String name)
	{
		try
		{
			return ImageIO.read(Resources.getUrl(name));
		}
		catch (IOException e)
		{
			// A read failure yields null, which makes paintComponent skip tiling.
			return null;
		}
	}
}
