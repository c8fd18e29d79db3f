package de.solmevex.remoteconf.beans.sysinfo;

/**
 * Base class for all sysinfo beans
 */
abstract class AbstractSysinfo {

}
