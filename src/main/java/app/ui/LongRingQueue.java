/*
 * Keeps the most recent long values in a fixed-size circular buffer. head points at the oldest
 * element and tail at the newest, and both wrap modulo capacity. size is what tells an empty
 * buffer from a full one. Enqueue overwrites the oldest value when the buffer is full, while
 * dequeue and the peek methods throw when it is empty.
 */
package app.ui;

public class LongRingQueue {
    private final int capacity;
    private final long[] buffer;
    private int head;
    private int tail;
    private int size;

    public LongRingQueue(int capacity) {
        this.capacity = capacity;
        this.buffer = new long[capacity];
        this.head = 0;
        // tail starts at -1 so that the first enqueue moves it to index 0. reset restores the same
        // state.
        this.tail = -1;
        this.size = 0;
    }

    public void reset() {
        this.head = 0;
        this.tail = -1;
        this.size = 0;
    }

    public long dequeue() {
        if (isEmpty()) {
            throw new IllegalStateException("Queue is empty, cannot dequeue.");
        }
        long value = buffer[head];
        head = (head + 1) % capacity;
        size--;
        return value;
    }

    public void enqueue(long value) {
        // When the buffer is full, the oldest value is dropped to make room. With capacity 3,
        // enqueueing 1, 2, 3, 4 leaves 2, 3, 4.
        if (isFull()) {
            dequeue();
        }
        tail = (tail + 1) % capacity;
        buffer[tail] = value;
        size++;
    }

    public long peekFirst() {
        if (isEmpty()) {
            throw new IllegalStateException("Queue is empty, cannot get first.");
        }
        return buffer[head];
    }

    public long peekLast() {
        if (isEmpty()) {
            throw new IllegalStateException("Queue is empty, cannot get last.");
        }
        return buffer[tail];
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean isFull() {
        return size == capacity;
    }
}
