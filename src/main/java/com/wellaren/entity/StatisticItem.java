package com.wellaren.entity;

/** A labelled value shown as a row. */
public class StatisticItem {
	public String label;
	public String value;
}
