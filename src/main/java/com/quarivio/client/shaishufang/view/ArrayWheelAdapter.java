/*
 * Wraps an array for a wheel; a null array counts as empty, and an index outside it or holding
 * null gives null text.
 */
package com.quarivio.client.shaishufang.view;

/**
 * Items of a WheelView, shown by their toString().
 */
public class ArrayWheelAdapter<T> {
    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }
}
