/*
 * Hands out indices 0..size-1 in random order, with no repeats inside each round of size calls,
 * then starts a new round.
 */
package com.tuya.smart.common;

public class RandomSlots {
    final int size;
    boolean[] slots;
    int count;
    int lastPos;

    /**
     * 创建一个限定大小的不重复随机数生成器。
     * nextSlot()方法返回0~(size-1)之间的随机数，每size个内都不会有重复的，且不会连续返回相同的数。
     */
    public RandomSlots(int size) {
        if (size < 2) {
            throw new IllegalArgumentException("RandSlots must init with a size >= 2!");
        } else {
            this.size = size;
            this.slots = new boolean[size];
        }
    }

    public int nextSlot() {
        if (this.count == this.size) {
            this.count = 0;
            this.slots = new boolean[this.size];
        }

        int pos;
        // Redraws until the slot is unused this round and differs from lastPos; lastPos starts at
        // 0, so the first call never returns 0, and with size 1 the loop could never end.
        for(pos = (int)(Math.random() * 65535.0D) % this.size; this.slots[pos] || pos == this.lastPos; pos = (int)(Math.random() * 65535.0D) % this.size) {
            ;
        }

        this.slots[pos] = true;
        this.lastPos = pos;
        ++this.count;
        return pos;
    }
}
