/*
 * Holds the outcome of one request: a success flag with a payload or an error code, the file name
 * involved, an optional message for the GUI that can be set later, and a response handler that
 * only code in the same package can read or set. The getters return the payload only on success
 * and the error code only on failure, so callers see one or the other, never both.
 */
package de.solmevex.remoteconf.tcp;

import org.apache.commons.lang3.StringUtils;

public class Transaction
{
    private final boolean success;
    private final Object payload;
    private final String errorCode;
    private String errorMsgForGuiDisplay;
    private final String fileName;
    
    private ResponseHandler handler;
    
    public Transaction(boolean success, Object payload, String errorCode, String fileName)
    {
        this.success = success;
        this.payload = payload;
        this.errorCode = errorCode;
        this.fileName = fileName;
    }
    
    public boolean succeeded()
    {
        return success;
    }
    
    /**
     * Returns null on failure even if a payload was passed to the constructor.
     */
    public Object getPayload()
    {
        Object p = null;
        if (succeeded())
        {
            p = payload;
        }
        return p;
    }
    
    /**
     * Returns null on success even if an error code was passed to the constructor.
     */
    public String getErrorCode()
    {
        String ec = null;
        if (!succeeded())
        {
            ec = errorCode;
        }
        return ec;
    }
    
    public String getErrorMsgForGuiDisplay()
    {
        return errorMsgForGuiDisplay;
    }
    
    public void setErrorMsgForGuiDisplay(final String errorMsgForGui)
    {
        errorMsgForGuiDisplay = errorMsgForGui;
    }
    
    /**
     * True for any non-null, non-empty text; whitespace alone still counts as a message.
     */
    public boolean hasErrorMsgForGuiDisplay()
    {
        return StringUtils.isNotEmpty(errorMsgForGuiDisplay);
    }
    
    public String getFileName()
    {
        return fileName;
    }
    
    ResponseHandler getHandler()
    {
        return handler;
    }
    
    void setHandler(ResponseHandler handler)
    {
        this.handler = handler;
    }
}
