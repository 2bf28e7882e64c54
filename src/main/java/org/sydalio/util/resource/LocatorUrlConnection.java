package org.sydalio.util.resource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A connection to the resource that a <TT>locator:</TT> URL resolves to.
 */
public class LocatorUrlConnection extends URLConnection {
	/** The factory to be used to resolve the URL. */
	private LocatorUrlFactory factory;

	/** The connection to the resource found, once connected. */
	private URLConnection resource;

	/**
	 * Creates the connection without connecting.
	 * 
	 * @param url The <TT>locator:</TT> URL.
	 * @param factory The factory to resolve the URL by.
	 */
	public LocatorUrlConnection(URL url, LocatorUrlFactory factory) {
		super(url);
		this.factory = factory;
	}

	/**
	 * Resolves the URL and connects to the resource found.
	 * 
	 * @throws FileNotFoundException No locator has the resource.
	 */
	public void connect() throws IOException {
		// getInputStream calls connect every time, so a second call must not resolve and open the
		// resource again.
		if (connected)
			return;
		// A null result means no registered locator has the name.
		URL target = factory.resolve(url);
		if (target == null)
			throw new FileNotFoundException("No locator has the resource: " + url);
		resource = target.openConnection();
		resource.connect();
		// Set only after the target connected, so a failed resolve or connect leaves this
		// unconnected and a later call tries again.
		connected = true;
	}

	/**
	 * Returns the content of the resource, connecting first if needed.
	 */
	public InputStream getInputStream() throws IOException {
		connect();
		// Never null here, because connect either set it or threw.
		return resource.getInputStream();
	}
}
