package org.sydalio.util.resource.protocol.locator;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.sydalio.util.resource.LocatorUrlConnection;
import org.sydalio.util.resource.LocatorUrlFactory;

/**
 * A structure for using <TT>ResourceLocator</TT>s in Java URLs. Upon activation,
 * these URLs will be inspected by the <TT>LocatorUrlFactory</TT> so that the
 * <TT>ResourceLocator</TT>s are asked to provide the resulting resources.
 */
public class Handler extends URLStreamHandler {
	/** The factory to be used to resolve the URLs. */
	private LocatorUrlFactory factory;

	public Handler() {
		// The factory is looked up once, when the handler is created, and that same instance is
		// passed to every connection this handler opens.
		factory = LocatorUrlFactory.getInstance();
	}

	/**
	 * Create the connection handler (without actually connecting!) to the
	 * resource referred to by this URL.
	 */
	protected URLConnection openConnection(URL url) throws IOException {
		// Nothing is resolved here; the returned connection does that later.
		return new LocatorUrlConnection(url, factory);
	}
}
