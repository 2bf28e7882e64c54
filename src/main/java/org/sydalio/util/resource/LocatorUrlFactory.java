package org.sydalio.util.resource;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves <TT>locator:</TT> URLs by asking the registered
 * <TT>ResourceLocator</TT>s, in the order they were added; the first one
 * that answers wins.
 */
public class LocatorUrlFactory {
	/** The one shared instance. */
	private static final LocatorUrlFactory instance = new LocatorUrlFactory();

	/** The registered locators, in the order they were added. */
	private List<ResourceLocator> locators = new ArrayList<ResourceLocator>();

	/**
	 * Returns the one shared instance.
	 * 
	 * @return The factory that <TT>locator:</TT> URLs are resolved by.
	 */
	public static LocatorUrlFactory getInstance() {
		return instance;
	}

	/**
	 * Registers a locator; it is asked after those added before it.
	 * 
	 * @param locator The locator to register.
	 */
	public void addLocator(ResourceLocator locator) {
		// Duplicates are kept, so a locator added twice is asked twice.
		locators.add(locator);
	}

	/**
	 * Resolves a <TT>locator:</TT> URL.
	 * 
	 * @param url The <TT>locator:</TT> URL.
	 * @return The URL of the resource from the first locator that has it, or
	 *         <code>null</code> when none has it.
	 */
	public URL resolve(URL url) {
		// The name is everything after "protocol:". For example, "locator:shared.txt" has protocol
		// length 7, plus 1 for the colon, so substring(8) gives "shared.txt".
		String name = url.toExternalForm().substring(url.getProtocol().length() + 1);
		// Order of addition decides which locator wins when several have the same name; later ones
		// are asked only after earlier ones return null.
		for (int i = 0; i < locators.size(); i++) {
			URL resource = locators.get(i).locate(name);
			if (resource != null)
				return resource;
		}
		return null;
	}
}
