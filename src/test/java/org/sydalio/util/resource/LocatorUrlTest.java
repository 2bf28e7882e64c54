/*
 * Checks that locator: URLs are resolved by the locators registered on the shared
 * LocatorUrlFactory, in registration order, and that a name no locator has fails with
 * FileNotFoundException. Each locator serves the files of one temporary folder.
 */
package org.sydalio.util.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocatorUrlTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void registerLocators() throws Exception {
		File first = folder.newFolder("first");
		File second = folder.newFolder("second");
		// Both folders hold shared.txt with different text, so the content read shows which
		// locator answered.
		Files.writeString(new File(first, "shared.txt").toPath(), "first");
		Files.writeString(new File(second, "shared.txt").toPath(), "second");
		Files.writeString(new File(second, "only-second.txt").toPath(), "second only");
		LocatorUrlFactory.getInstance().addLocator(folderLocator(first));
		// Registration order decides the winner, and the singleton keeps these locators for the
		// rest of the test run.
		LocatorUrlFactory.getInstance().addLocator(folderLocator(second));
	}

	/** A locator for the files of a folder. */
	private static ResourceLocator folderLocator(File dir) {
		return resource -> {
			File file = new File(dir, resource);
			try {
				return file.exists() ? file.toURI().toURL() : null;
			} catch (Exception e) {
				// locate declares no checked exceptions, so a malformed URL is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		};
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void readsFromFirstLocatorThatAnswers() throws Exception {
		assertEquals("first", read("locator:shared.txt"));
		assertEquals("second only", read("locator:only-second.txt"));
	}

	@Test
	public void unknownNameIsNotFound() throws Exception {
		try {
			read("locator:missing.txt");
			fail("No locator has this name.");
		} catch (FileNotFoundException e) {
			// resolve strips the protocol and colon, so the name asked for is missing.txt, while
			// the message quotes the full URL.
			assertEquals("No locator has the resource: locator:missing.txt", e.getMessage());
		}
	}
}
