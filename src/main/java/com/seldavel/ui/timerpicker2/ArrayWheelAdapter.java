package com.seldavel.ui.timerpicker2;

import java.util.List;

/**
 * Wheel items from an array or a list; each shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private List<T> items;
	private T[] array;

	public ArrayWheelAdapter(T[] items) {
		this.array = items;
	}

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return array != null ? array.length : items.size();
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = array != null ? array[index] : items.get(index);
		return item == null ? null : item.toString();
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String text = getItem(i);
			if (text != null) {
				max = Math.max(max, text.length());
			}
		}
		return max;
	}
}
