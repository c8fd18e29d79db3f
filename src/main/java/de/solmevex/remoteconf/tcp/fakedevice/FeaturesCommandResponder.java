/*
 * Answers a "features" request with one framed line that lists the single feature inventory-v2
 * under the request's id.
 */
package de.solmevex.remoteconf.tcp.fakedevice;

import java.io.IOException;
import java.net.Socket;

class FeaturesCommandResponder extends AbstractCommandResponder
{
    
    public FeaturesCommandResponder(final Socket sock, final String id) throws IOException
    {
        super(sock, id);
    }
    
    @Override
    void respond() throws IOException
    {
        send("featurelist inventory-v2");
    }
    
}
