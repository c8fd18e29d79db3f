package de.solmevex.remoteconf.datatype;

import de.solmevex.remoteconf.tools.TextManager;

/** REMOTE CONF - Settings for login process
  */
public class LoginData {

    private final User user;
    private final Integer maintGroup;
    private final char[] password;

    public enum User {
        // always unauthenticated
        UNAUTHENTICATED("common.unauthenticated", true),
        SETUP1("1", false),
        SETUP2("2", false),
        SETUP3("3", false);

        private final String value;
        private final boolean useTextManager;

        private User(String value, boolean useTextManager) {
            this.value = value;
            this.useTextManager = useTextManager;
        }

        @Override
        public String toString() {
            // Only UNAUTHENTICATED is shown as a TextManager text; the setup users display their
            // literal digit.
            return useTextManager ? TextManager.get(value) : value;
        }
    }

    private boolean fixedPace;
    
    public LoginData(User user, int maintGroup, char[] password) {
        this.user = user;
        this.maintGroup = maintGroup;
        // The array is kept by reference, not copied, so getPassword returns it and wipePassword
        // zeroes the caller's array as well.
        this.password = password;
    }

    public char[] getPassword() {
        return password;
    }
    
    /**
     * Overwrites every character with '\0' in place. A null password is skipped, so calling this
     * twice or without a password does nothing.
     */
    public void wipePassword() {
        if(this.password != null)
        for(int i=0;i<this.password.length;i++) this.password[i]='\0';
    }

    public int getMaintGroup() {
        return this.maintGroup;
    }

    public User getUser() {
        return user;
    }
    
    /** fixed pace is deactivated per default
     * 
     * @return true if fixed pace is activated
     */
    public boolean isFixedPace() {
        return fixedPace;
    }

    /** fixed pace is deactivated per default 
     * 
     * @param fixedPace true to activate fixed pace
     */
    public void setFixedPace(boolean fixedPace) {
        this.fixedPace = fixedPace;
    }
}
