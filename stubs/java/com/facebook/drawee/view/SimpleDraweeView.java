/*
 * Stand-in for the image views library, written for this project from its callers: an ImageView
 * that shows the image of the controller it is given.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.c.b_2;

public class SimpleDraweeView extends ImageView {
	private b_2 controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(b_2 controller) {
		this.controller = controller;
		controller.show(this);
	}

	public b_2 getController() {
		return controller;
	}
}
