package com.norsario.scanner.view;

import android.content.Context;

import com.norsario.scanner.model.EnPage;

/**
 * One page of an English e-book: the image at the page's image URL. The image loads when the view
 * is built and again through loadImage after recycle; the view itself is kept.
 */
public class EnPageView extends ZhPageImageView {
	private EnPage page;

	public EnPageView(Context context, EnPage page) {
		super(context, null, null);
		this.page = page;
		loadImage();
	}

	public void loadImage() {
		load(page.getImage());
	}
}
