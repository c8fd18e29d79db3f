/*
 * Holds three independent on/off flags for flexible slot status, teach and delete, each with a
 * plain getter and setter and no check linking them.
 */
package de.solmevex.remoteconf.datatype;

/** Flexible slot feature flags of LBasD
 */
public class LBasFlexFeature {

    /**
     * Fields start false, so a new instance has every flexible function off until a setter is
     * called.
     */
    private boolean enable_flex_status;
    private boolean enable_flex_teach;
    private boolean enable_flex_delete;

    public boolean isEnable_flex_status() {
        return enable_flex_status;        
    }

    public boolean isEnable_flex_teach() {
        return enable_flex_teach;        
    }

    public boolean isEnable_flex_delete() {
        return enable_flex_delete;        
    }

    public void setEnable_flex_status(boolean enable_flex_status) {
        this.enable_flex_status = enable_flex_status;        
    }

    public void setEnable_flex_teach(boolean enable_flex_teach) {
        this.enable_flex_teach = enable_flex_teach;        
    }

    public void setEnable_flex_delete(boolean enable_flex_delete) {
        this.enable_flex_delete = enable_flex_delete;        
    }
}
