package org.sydalio.util.resource;

import java.net.URL;

/**
 * Provides resources by name to <TT>locator:</TT> URLs. The caller of the
 * library implements it and registers it on the <TT>LocatorUrlFactory</TT>.
 */
public interface ResourceLocator {
	/**
	 * Locates a resource.
	 * 
	 * @param name The resource's name: the part of the URL after <TT>locator:</TT>.
	 * @return The URL of the resource, or <code>null</code> when this locator
	 *         does not have it.
	 */
	URL locate(String name);
}
