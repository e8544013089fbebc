package com.daldatia.utils;

import java.util.ArrayList;

/** A list that keeps at most its length of elements, dropping the oldest when a new one comes. */
public class FixedLengthArrayList<E> extends ArrayList<E> {
    private final int maxLength;

    public FixedLengthArrayList() {
        this(300);
    }

    public FixedLengthArrayList(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public boolean add(E e) {
        while (size() >= maxLength) {
            remove(0);
        }
        return super.add(e);
    }
}
