/*
 * Tests that the image finders append image addresses to one shared DecorationModel's image list.
 * A local HttpServer, started once for the class, returns the same HTML page for every path, so
 * each finder's result depends only on the address and the boolean it is given. The list is
 * cleared before each test and read back as strings by images(). The button generator and size
 * parsing use the same model and its finder settings, and the one test that opens a prompt window
 * is tagged "window".
 */
package com.quabelix.decoration.finder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.Decoration;
import com.quabelix.decoration.DecorationModel;
import com.quabelix.decoration.DecorationTest;
import com.sun.net.httpserver.HttpServer;

import java.awt.Dimension;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The finders fill the model's image list from web pages, drops and typed texts. */
class ImageFindersTest {

	@TempDir
	static Path dir;
	static DecorationModel model;
	static HttpServer server;
	static String site;

	@BeforeAll
	static void start() throws Exception {
		// Set before the model is built, so any path the model derives from the home lies inside
		// the test's temporary directory.
		System.setProperty("user.home", dir.resolve("home").toString());
		model = new DecorationModel(new Decoration());
		// Port 0 lets the system pick a free port, and site is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context "/" matches every path, so index.html, a.jpg and the bare site address all
		// get this page.
		server.createContext("/", exchange -> {
			// The page mixes a relative, an absolute and an svg image source with links to two
			// images and to an html page; the expected lists show that logo.svg and next.html are
			// never added.
			byte[] page = ("<html><body><img src=\"a.jpg\"><img src=\"http://127.0.0.1/b.png\"><img src=\"logo.svg\">"
					+ "<a href=\"big/c.jpeg\">c</a><a href=\"/top/d.jpg\">d</a><a href=\"next.html\">next</a></body></html>").getBytes(StandardCharsets.UTF_8);
			// The exact length is sent before the body, and closing the body stream ends the
			// exchange.
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@BeforeEach
	void empty() {
		// The model is static and shared, so without this each test would also see the images of
		// the tests run before it.
		model.getImages().clear();
	}

	private static List<String> images() {
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < model.getImages().getSize(); i++) {
			urls.add(model.getImages().getElementAt(i).toString());
		}
		return urls;
	}

	@Test
	void webPageGivesItsLinkedImagesOrAnImageAddressItself() {
		// With true the page's links are taken and resolved against /album/index.html (big/c.jpeg
		// becomes /album/big/c.jpeg, /top/d.jpg stays at the host root); with false an image
		// address is added as is and a page gives its img sources, a.jpg resolving against the
		// site root and the absolute b.png unchanged.
		new HttpImageFinder().parseWebPage(site + "/album/index.html", true, model);
		new HttpImageFinder().parseWebPage(site + "/album/a.jpg", false, model);
		new HttpImageFinder().parseWebPage(site, false, model);
		assertEquals(List.of(site + "/album/big/c.jpeg", site + "/top/d.jpg", site + "/album/a.jpg", site + "/a.jpg",
				"http://127.0.0.1/b.png"), images());
	}

	@Test
	void olderWebPageFinderResolvesLinksAgainstThePageAddress() {
		// The same page through UrlImageFinder gives the same split between links and img sources.
		new UrlImageFinder().collectFrom(site + "/album/index.html", true, model);
		new UrlImageFinder().collectFrom(site, false, model);
		assertEquals(List.of(site + "/album/big/c.jpeg", site + "/top/d.jpg", site + "/a.jpg", "http://127.0.0.1/b.png"),
				images());
	}

	@Test
	void textButtonsOfTheFixedSizeAreTransparentImagesNamedAfterTheirText() throws Exception {
		model.getFinderSettings().setSize(120, 40);
		ButtonGenerator generator = new ButtonGenerator(model);
		((JTextArea) find(generator, JTextArea.class)).setText("Home\nContact");
		generator.generateButtons();
		assertEquals(2, model.getImages().getSize());
		// Each button is a file URL named after its line's text, drawn at the 120 pixel width set
		// above.
		File home = new File(model.getImages().getElementAt(0).toURI());
		assertEquals("Home.png", home.getName());
		assertEquals(120, javax.imageio.ImageIO.read(home).getWidth());
		assertTrue(model.getFinderSettings().isSizeEnabled());
		assertEquals("%NAME%", model.getImageFilters().getElementAt(0).getParams().get("Message"));
	}

	@Test
	void typedSizeIsWidthAndHeightWithAnySeparatorElseRefused() {
		assertEquals(new Dimension(20, 10), NothingImageFinder.parseSize("20 10"));
		assertNull(NothingImageFinder.parseSize("big"));
		// A zero width is refused like text without numbers.
		assertNull(NothingImageFinder.parseSize("0x10"));
	}

	@Test
	@Tag("window")
	void olderSizePromptRefusesATypedSizeWithoutHeight() throws Exception {
		// The prompt runs on the EDT inside a FutureTask, so the test thread can type the answer
		// "20" (a width only) and then wait at most 10 seconds for the prompt to return.
		FutureTask<Void> prompt = new FutureTask<>(() -> ImageSizePrompt.askForSize(model), null);
		SwingUtilities.invokeLater(prompt);
		DecorationTest.answer("Blank image", "20");
		prompt.get(10, TimeUnit.SECONDS);
		assertEquals(0, model.getImages().getSize());
	}

	/**
	 * Depth-first search in component order that returns the first component of the type, or null
	 * when there is none.
	 */
	private static java.awt.Component find(java.awt.Container parent, Class<?> type) {
		for (java.awt.Component child : parent.getComponents()) {
			java.awt.Component found = type.isInstance(child) ? child
					: child instanceof java.awt.Container ? find((java.awt.Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
