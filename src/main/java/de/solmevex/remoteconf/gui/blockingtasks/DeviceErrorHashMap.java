package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.datatype.IntusDevice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Utility class holding device - error message pairs.
 * The error message can be {@code null} indicating a successful action for the device.
 */
public class DeviceErrorHashMap extends HashMap<IntusDevice, String> {

   /**
    * Every device starts mapped to null, so it counts as successful until an error message is put
    * for it. Duplicate devices in the list end up as a single key.
    */
   public DeviceErrorHashMap(List<IntusDevice> devices) {
      super();
      for (IntusDevice device : devices) {
         put(device, null);
      }
   }

   /**
    * Check if this map is "partially erroneous".
    * That can be if there is at least one null among the values and at least one not null.
    * This means at least one action was successful and at least one failed.
    *
    * @return <code>true</code> if at least one of the values is null and
    *         at least one of the values is not null,
    *         <code>false</code> otherwise
    */
   public boolean isPartiallyErroneous() {
      // An empty or single-entry map is never partially erroneous, because no pair of values is
      // compared.
      boolean partiallyErroneous = false;
      Iterator<IntusDevice> iterator = this.keySet().iterator();
      if (iterator.hasNext()) {
         IntusDevice previousDevice = iterator.next();
         while (iterator.hasNext() && !partiallyErroneous) {
            IntusDevice device = iterator.next();
            // A mix of null and non-null values exists exactly when two neighbouring values differ
            // in nullness, so one pass in key order is enough. The loop stops at the first
            // difference.
            partiallyErroneous = (this.get(previousDevice) == null) ^ (this.get(device) == null);
            previousDevice = device;
         }
      }
      return partiallyErroneous;
   }

   /**
    * Check if all values are error messages, non of them null.
    *
    * @return <code>true</code> if all values are error messages, non of them null.
    */
   public boolean isFullyErroneous() {
      // On an empty map no success is found, so an empty map reports fully erroneous (and
      // errorless) at once.
      boolean succeededAtLeastOnce = false;
      Iterator<IntusDevice> iterator = this.keySet().iterator();
      while (iterator.hasNext() && !succeededAtLeastOnce) {
         IntusDevice device = iterator.next();
         succeededAtLeastOnce |= (this.get(device) == null);
      }
      return !succeededAtLeastOnce;
   }

   /**
    * Check if all values are null, i.e. there is no error recorded.
    *
    * @return <code>true</code> if all values are null.
    */
   public boolean isErrorless() {
      // An empty map counts as errorless.
      boolean errorless = true;
      Iterator<IntusDevice> iterator = this.keySet().iterator();
      while (iterator.hasNext() && errorless) {
         IntusDevice device = iterator.next();
         errorless &= (this.get(device) == null);
      }
      return errorless;
   }

   /**
    * Get all devices not having an error message registered, i.e. where actions were successful.
    *
    * @return List with devices successfully involved in an action.
    */
   public List<IntusDevice> getErrorlessDevices() {
      // The order follows the map's iteration order, not the order of the list given to the
      // constructor.
      List<IntusDevice> errorlessDevices = new Vector<IntusDevice>();
      for (IntusDevice device : this.keySet()) {
         if (this.get(device) == null) {
            errorlessDevices.add(device);
         }
      }
      return errorlessDevices;
   }

   /**
    * Get all devices with a non null error message registered, i.e. where errors occurred.
    *
    * @return List with devices having an error registered which occurred while involved in an action.
    */
   public List<IntusDevice> getErroneousDevices() {
      List<IntusDevice> erroneousDevices = new Vector<IntusDevice>();
      for (IntusDevice device : this.keySet()) {
         if (this.get(device) != null) {
            erroneousDevices.add(device);
         }
      }
      return erroneousDevices;
   }

}

/* EOF */
