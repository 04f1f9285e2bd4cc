package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.wellaren.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {
	@Test
	public void listsModules() {
		MainActivity activity = launch();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(3, list.getCount());
	}
}
