package dk.dalretec.customers.vd.core.fragments;

import java.util.Arrays;
import java.util.Collection;

/**
 * One push category: its name, its bit in an area's category value, the road sign images that
 * stand for it and the raw HTML resource that explains it. on holds the row's switch state.
 */
public class Category {
	public String name;
	public int mask;
	public Integer[] images;
	public int info;
	public boolean on;

	public Category(String name, int mask, Integer[] images, int info) {
		this.name = name;
		this.mask = mask;
		this.images = images;
		this.info = info;
	}

	public Collection<Integer> imagesAsCollection() {
		return Arrays.asList(images);
	}
}
