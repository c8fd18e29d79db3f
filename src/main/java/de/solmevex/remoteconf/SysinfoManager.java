/*
 * Keeps each registered device's reader inventory and bus diagram in step with its connection
 * state. Listeners on the device's auth-level and state properties call checkState, which either
 * clears the published data or queues a SysinfoLoader on a shared pool. The loader connects, asks
 * for the feature list and, when the device supports the second inventory version, uploads two
 * files whose results go to SysinfoReadersProcessor and LbusSvgProcessor. activeSysinfoLoaders
 * marks devices with a load in progress and activeUploads counts the outstanding file results;
 * checkCompletion clears both once that count reaches zero. Results reach the device on the Swing
 * event thread.
 */
package de.solmevex.remoteconf;

import de.solmevex.remoteconf.beans.DeviceFeatures;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoDevice;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoLbus;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoPort;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoReaders;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tcp.ConnectionManager;
import de.solmevex.remoteconf.tcp.Transaction;
import de.solmevex.remoteconf.xmldeviceconfig.XmlProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Singleton: the constructor is private, and getInstance returns the one instance that
 * InstanceHolder builds on first use.
 */
public class SysinfoManager {
    private final PropertyChangeListener authLevelChangeHandler = new AuthLevelChangeHandler();
    private final PropertyChangeListener stateChangeHandler = new StateChangeHandler();

    /**
     * At most 20 loaders run at the same time; further loads wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(20);
    /**
     * Holds a device while its load is running or its uploads are unfinished; loadSysinfo skips
     * devices found here, so repeated events start no second loader.
     */
    private final Map<IntusDevice,Future<?>> activeSysinfoLoaders = new ConcurrentHashMap<IntusDevice, Future<?>>();
    /**
     * Counts the file results still due for each device: the loader sets it to 2 before the two
     * uploads, and checkCompletion decrements it.
     */
    private final Map<IntusDevice,Integer> activeUploads = new ConcurrentHashMap<IntusDevice, Integer>();

    private static final String XPATH_LBUS = "/sysinfo/terminal/readers/lbus";
    private static final String XPATH_LEGIC = ".//legic";

    /**
     * Relative path, evaluated against each device element to find its first legic descendant at
     * any depth.
     */
    private final XPathExpression<Element> EXPRESSION_LEGIC = XPathFactory.instance().compile(XPATH_LEGIC, Filters.element());
    /**
     * Absolute path, so it matches every lbus element in the whole sysinfo document, whatever node
     * it is evaluated on.
     */
    private static XPathExpression<Element> EXPRESSION_LBUS = XPathFactory.instance().compile(XPATH_LBUS, Filters.element());

    public static SysinfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SysinfoManager() { }

    /**
     * Class contains the single instance of the outer class which is loaded lazily at the first call of {@link SysinfoManager#getInstance()}.
     */
    private static final class InstanceHolder { static final SysinfoManager INSTANCE = new SysinfoManager(); }


    /**
     * Adds both listeners, then checks the state at once, so a device that is already online or
     * virtual starts loading without waiting for a change event.
     */
    void register(IntusDevice device) {
        device.addPropertyChangeListener("authLevel", authLevelChangeHandler);
        device.addPropertyChangeListener("state", stateChangeHandler);

        checkState(device);
    }

    /**
     * Removes the listeners and cancels a running load; cancel(true) interrupts the pool thread,
     * so a blocked connect wait counts as not connected and a blocked feature wait returns false.
     */
    void unregister(IntusDevice device) {
        device.removePropertyChangeListener("authLevel", authLevelChangeHandler);
        device.removePropertyChangeListener("state", stateChangeHandler);

        Future<?> future = activeSysinfoLoaders.remove(device);
        if (future != null) future.cancel(true);
    }

    void unregister(Collection<IntusDevice> devices) {
        for (IntusDevice device : devices) {
            unregister(device);
        }
    }

    /**
     * The FutureTask wraps the loader with a null result so it can be cancelled through the map;
     * the entry is put before execution, so a later call already finds it.
     */
    private void loadSysinfo(IntusDevice device) {
        if (activeSysinfoLoaders.containsKey(device)) return; // sysinfo is loading for this device

        FutureTask<Object> future = new FutureTask<Object>(new SysinfoLoader(device), null);
        activeSysinfoLoaders.put(device, future);
        executor.execute(future);
    }

    /**
     * Online and virtual devices load. Otherwise the data is cleared unless maybeOffline returns
     * true, in which case the last data stays; e.g. a non-virtual device whose state is not ONLINE
     * and whose maybeOffline is false loses its readers and diagram.
     */
    private void checkState(IntusDevice device) {
        IntusDevice.State state = device.getState();
        boolean virtual = device.isVirtual();

        if (IntusDevice.State.ONLINE.equals(state) || virtual) {
            loadSysinfo(device);
        } else if (!device.maybeOffline()) {
            device.setSysinfoReaders(null);
            device.setLbusSvgDocument(null);
        }
    }

    /**
     * Auth level and state changes are handled alike: both rerun checkState for the device that
     * fired the event.
     */
    private class AuthLevelChangeHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            IntusDevice device = (IntusDevice) evt.getSource();
            checkState(device);
        }
    }

    private class StateChangeHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            IntusDevice device = (IntusDevice) evt.getSource();
            checkState(device);
        }
    }

    /**
     * Runs on a pool thread: connects, checks capability, and then either starts the two uploads
     * or removes the in-progress markers.
     */
    private class SysinfoLoader implements Runnable {
        private final IntusDevice device;
        /**
         * Set by the feature-list callback under this loader's monitor and read by the waiting
         * thread under the same monitor.
         */
        private boolean capabilityChecked = false;

        public SysinfoLoader(IntusDevice device) {
            this.device = device;
        }

        /**
         * Blocks until the feature-list callback fires, then reads the capability from the
         * refreshed features. The while loop also copes with a callback that fires before wait is
         * reached, since the flag is then already true. If interrupted, it restores the interrupt
         * flag and returns false.
         */
        private boolean isDeviceInventoryV2Capable() {
            ConnectionManager cman = device.getConnMan();
            DeviceFeatures features = device.getFeatures();
            boolean inventoryV2Capable = false;
            
            try {
                cman.requestFeatureList(features, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        synchronized (SysinfoLoader.this) {
                            device.setFeaturesUpdate();
                            capabilityChecked = true;
                            SysinfoLoader.this.notify();
                        }
                    }
                });
                
                synchronized (this) {
                    while(capabilityChecked == false) {
                        this.wait();
                    }
                    inventoryV2Capable = features.isInventoryV2Capable();  
                }
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            } 
            return inventoryV2Capable;
        }
        
        /**
         * The outcome is decided in finally, so an interrupt or a failed connect still reaches a
         * cleanup branch.
         */
        public void run() {
            ConnectionManager cman = device.getConnMan();
            boolean virtual = device.isVirtual();

            Future<Boolean> future = cman.connect();
            boolean connected = false;
            try {
                connected = future.get();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException ee) {
                // treated as not connected
            } finally {
                if (connected) {
                    // Set before the uploads start, so that checkCompletion finds the count
                    // whichever result comes first; e.g. the sysinfo result takes it from 2 to 1,
                    // the svg result from 1 to 0, and then both maps drop the device.
                    activeUploads.put(device, 2);
                    // Before a login the idle connection is closed once the feature list has
                    // come, so the gets are only queued while it is still open.
                    if (!virtual && this.isDeviceInventoryV2Capable() && cman.isConnected()){
                        cman.upload("/info/sysinfo.xml", new SysinfoReadersProcessor(device));
                        cman.upload("/info/lbus.svg", new LbusSvgProcessor(device));
                    } else {
                        activeSysinfoLoaders.remove(device);
                        activeUploads.remove(device);
                    }
                } else {
                    // Connect failed: the marker is removed so a later event can load again, and
                    // the device's data is cleared on the event thread.
                    activeSysinfoLoaders.remove(device);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            device.setLbusSvgDocument(null);
                            device.setSysinfoReaders(null);
                        }
                    });
                }
            }
        }
    }

    /**
     * Turns the uploaded sysinfo XML into a SysinfoReaders tree of buses, ports and devices, with
     * each level sorted, and publishes it, or publishes null on failure.
     */
    public final class SysinfoReadersProcessor implements ActionListener {
        private final IntusDevice device;
        /**
         * When true, the result is published without touching the upload count.
         */
        private final boolean invokedFromOutside;

        public SysinfoReadersProcessor(IntusDevice device, boolean invokedFromOutside) {
            this.device = device;
            this.invokedFromOutside = invokedFromOutside;
        }
        /**
         * Used by the loader, whose uploads are counted in activeUploads.
         */
        private SysinfoReadersProcessor(IntusDevice device) {
            this(device, false);
        }

        public void actionPerformed(ActionEvent e) {
            Transaction transaction = (Transaction) e.getSource();

            SysinfoReaders sysinfoReaders = null;
            // A failed transaction or an unparseable payload leaves sysinfoReaders null, which is
            // then published and clears the old data.
            if (transaction.succeeded()) {
                Document document = null;
                try {
                    byte[] data = (byte[]) transaction.getPayload();
                    InputStream stream = new ByteArrayInputStream(data);
                    document = XmlProcessor.deserialize(stream);
                } catch (Exception ex) {
                    MyLogger.getInstance().logXmlDeserializationFailure(SysinfoReadersProcessor.class.getSimpleName(), "/info/sysinfo.xml", ex);
                }

                try {
                if (document != null) {
                    List<Element> lbusElements = EXPRESSION_LBUS.evaluate(document);
                    sysinfoReaders = new SysinfoReaders();

                    for (Element lbusElement : lbusElements) {
                        String lbusIdString = lbusElement.getAttributeValue("id");
                        // A missing or non-numeric id, port id or device address throws
                        // NumberFormatException, which is caught below and publishes null.
                        int lbusId = Integer.parseInt(lbusIdString);

                        SysinfoLbus sysinfoLBus = new SysinfoLbus();
                        sysinfoLBus.setId(lbusId);
                        sysinfoReaders.getLbusses().add(sysinfoLBus);

                        // Ports are looked up by the bus id exactly as written; e.g. id 3 gives
                        // /sysinfo/terminal/readers/lbus[@id='3']/port.
                        String xpathPort = "/sysinfo/terminal/readers/lbus[@id='" + lbusIdString + "']/port";
                        XPathExpression<Element> expressionPort = XPathFactory.instance().compile(xpathPort, Filters.element());
                        List<Element> ports = expressionPort.evaluate(document);
                        for (Element portElement : ports) {
                            String portId = portElement.getAttributeValue("id");
                            String portName = portElement.getAttributeValue("name");

                            SysinfoPort sysinfoPort = new SysinfoPort();
                            sysinfoPort.setId(Integer.parseInt(portId));
                            sysinfoPort.setName(portName);
                            sysinfoLBus.getPorts().add(sysinfoPort);

                            // Only the port's direct device children are read; a missing name or
                            // version child leaves that field null.
                            List<Element> deviceElements = portElement.getChildren("device");
                            for (Element deviceElement : deviceElements) {
                                String deviceAddressString = deviceElement.getAttributeValue("address");
                                int deviceAddress = Integer.parseInt(deviceAddressString);

                                String name = deviceElement.getChildText("name");
                                String firmwareVersion = deviceElement.getChildText("firmware-version");

                                // fall back to the "param" element if "parameterization" is missing
                                String parameterization = deviceElement.getChildText("parameterization");
                                if (parameterization == null) {
                                    parameterization = deviceElement.getChildText("param");
                                }

                                // Without a legic descendant, both legic fields stay null.
                                Element legicElement = EXPRESSION_LEGIC.evaluateFirst(deviceElement);

                                String legicOsVersion = null;
                                String legicSam63 = null;
                                if (legicElement != null) {
                                    legicOsVersion = legicElement.getChildText("os-version");
                                    legicSam63 = legicElement.getChildText("sam63");
                                }

                                SysinfoDevice sysinfoDevice = new SysinfoDevice();
                                sysinfoDevice.setAddress(deviceAddress);
                                sysinfoDevice.setFirmwareVersion(firmwareVersion);
                                sysinfoDevice.setParameterization(parameterization);
                                sysinfoDevice.setName(name);
                                sysinfoDevice.setLegicOsVersion(legicOsVersion);
                                sysinfoDevice.setLegicSam63(legicSam63);

                                sysinfoPort.getDevices().add(sysinfoDevice);
                            }
                            // Collections.sort needs the beans to be Comparable; each list is
                            // sorted once it is filled.
                            Collections.sort(sysinfoPort.getDevices());
                        }
                        Collections.sort(sysinfoLBus.getPorts());
                    }
                    Collections.sort(sysinfoReaders.getLbusses());
                }
                } catch (NumberFormatException nfe) {
                    // One bad number discards the whole tree, not just the entry that held it.
                    sysinfoReaders = null;
                }
            }

            // Copied to a final local so the anonymous Runnable can capture it; the setter then
            // runs on the event thread.
            final SysinfoReaders _sysinfoReaders = sysinfoReaders;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    device.setSysinfoReaders(_sysinfoReaders);
                }
            });

            if (!invokedFromOutside) {
                checkCompletion(device);
            }
        }
    }

    /**
     * Decrements the device's outstanding upload count and, at zero, removes both map entries so a
     * later state change can load again. It relies on the entry in activeUploads that the loader
     * puts before uploading.
     */
    private void checkCompletion(IntusDevice device) {
        int uploadCount = activeUploads.get(device);
            uploadCount--;
            activeUploads.put(device, uploadCount);

        if (uploadCount == 0) {
            activeSysinfoLoaders.remove(device);
            activeUploads.remove(device);
        }
    }

    /**
     * Parses the uploaded bus SVG and publishes the document, or null when the transfer or the
     * parse failed, then counts the result.
     */
    private final class LbusSvgProcessor implements ActionListener {
        private final IntusDevice device;

        public LbusSvgProcessor(IntusDevice device) {
            this.device = device;
        }

        public void actionPerformed(ActionEvent e) {
            Transaction transaction = (Transaction) e.getSource();

            Document document = null;

            if (transaction.succeeded()) {
                try {
                    byte[] data = (byte[]) transaction.getPayload();
                    InputStream stream = new ByteArrayInputStream(data);
                    document = XmlProcessor.deserialize(stream);
                } catch (Exception ex) {
                    MyLogger.getInstance().logXmlDeserializationFailure(LbusSvgProcessor.class.getSimpleName(), "/info/lbus.svg", ex);
                }
            }

            final Document _document = document;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    device.setLbusSvgDocument(_document);
                }
            });

            // Called after a failure as well, so the count still reaches zero.
            checkCompletion(device);
        }
    }
}
