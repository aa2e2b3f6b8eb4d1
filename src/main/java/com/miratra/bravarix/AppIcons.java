/*
 * Loads the shared image sets at startup, then builds the program icon in four sizes, kept as a
 * read-only set for getIcons and handed in size order to the dialog layer.
 */
package com.miratra.bravarix;

import bravarix.CompareImages;
import bravarix.Dialogs;
import bravarix.Images;
import bravarix.ThreeWayMergeImages;
import bravarix.UiThread;
import bravarix.VcsIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

/**
 * Provides the program icons.
 */
public final class AppIcons {

	/**
	 * Stays null until init has run, so getIcons returns null before then.
	 */
	private static Set<Image> icons;

	/**
	 * Initializes the images and the program icons.
	 */
	public static void init() {
		CompareImages.initImages();

		VcsIcons.initialize();
		ThreeWayMergeImages.loadImages();
		Images.initialize();

		// The list keeps the 16 to 128 order for Dialogs, while the set built from it has no
		// defined order.
		List<Image> l = new ArrayList<Image>();
		l.add(loadIcon(16));
		l.add(loadIcon(32));
		l.add(loadIcon(64));
		l.add(loadIcon(128));
		icons = Collections.unmodifiableSet(new HashSet<Image>(l));

		// set icon used in dialogs
		Dialogs.setImages(l);
	}

	/**
	 * Returns the program icons.
	 */
	public static Set<Image> getIcons() {
		return icons;
	}

	private static Image loadIcon(int size) {
		StringBuilder sb = new StringBuilder();
		sb.append("icon-");
		sb.append(size);
		// For size 32 the name is "icon-32", loaded from the images folder with the flag false.
		return loadImage(sb.toString(), false);
	}

	private static Image loadImage(String name, boolean flag) {
		return UiThread.getFonts().loadImage("/images/bravarix/" + name, flag);
	}

}
