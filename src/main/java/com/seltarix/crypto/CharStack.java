/*
 * Holds up to eight chars and silently drops pushes beyond that; popAll empties it into a String
 * in reverse push order, so pushing a, b, c gives "cba".
 */
package com.seltarix.crypto;

public final class CharStack {
    private static final int CAPACITY = 8;
    private char[] items = new char[CAPACITY];
    /**
     * -1 means empty; otherwise this is the index of the newest char.
     */
    private int top = -1;

    private char pop() throws Exception {
        if (this.isEmpty()) {
            throw new Exception("栈为空");
        } else {
            return this.items[this.top--];
        }
    }

    private boolean isEmpty() {
        return this.top == -1;
    }

    public final void push(char item) {
        if (this.isFull()) return;
        this.items[++this.top] = item;
    }

    public final boolean isFull() {
        return this.top == (CAPACITY - 1);
    }

    public final String popAll() {
        // Sized before draining, so an empty stack yields "".
        char[] buffer = new char[this.top + 1];
        int i = 0;

        while (!this.isEmpty()) {
            try {
                buffer[i++] = this.pop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(buffer);
    }

}
