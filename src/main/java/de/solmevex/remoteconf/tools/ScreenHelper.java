package de.solmevex.remoteconf.tools;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public class ScreenHelper {

    /**
     * Returns the whole screen bounds as a rectangle in the range of all the
     * screens. If there is no second screen the size of the mainscreen are
     * returned otherwise the complete size of all the screens.
     *
     * @return the total bounds of the screen
     */
    public static Rectangle getScreenBounds() {

        // Union of the bounds of all configurations on all devices. Two screens at (0,0,1920,1080)
        // and (1920,0,1280,1024) give (0,0,3200,1080).
        Rectangle virtualBounds = new Rectangle();
        // This throws HeadlessException when no display is available.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] graphicsDevice = ge.getScreenDevices();

        for (int device_index = 0; device_index < graphicsDevice.length; device_index++) {
            GraphicsDevice gd = graphicsDevice[device_index];
            GraphicsConfiguration[] graphicsConfigurations = gd.getConfigurations();
            for (int configuration_index = 0; configuration_index < graphicsConfigurations.length; configuration_index++) {
                virtualBounds = virtualBounds.union(graphicsConfigurations[configuration_index].getBounds());
            }
        }
        return virtualBounds;
    }
}
