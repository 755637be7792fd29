/*
 * Holds a task's result model alongside any Throwable it produced.
 */
package net.daum.android.pix2.common;

public class TaskModel<T> {
    public T model;
    public Throwable throwable; // Exception or other Throwable

    @Override
    public String toString() {
        return model + ":" + throwable;
    }
}
