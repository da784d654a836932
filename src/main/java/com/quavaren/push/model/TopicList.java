/*
 * A List of Topic that forwards every List method to the list given to its constructor. It adds no
 * behaviour of its own except that toArray() substitutes an empty array for null. Size, iteration
 * order and which mutations succeed all come from the wrapped list.
 */
package com.quavaren.push.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class TopicList implements List<Topic> {

    private final List<Topic> topics;

    /**
     * The list is kept, not copied, so changes made through this TopicList and through the
     * original reference are seen by both. If the wrapped list is unmodifiable, add, set and
     * remove throw UnsupportedOperationException.
     */
    public TopicList(@NonNull List<Topic> topics) {
        this.topics = topics;
    }

    @Override
    public int size() {
        return topics.size();
    }

    @Override
    public boolean isEmpty() {
        return topics.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        // Membership is decided by Topic.equals, which Topic does not override, so only the same
        // instance matches and a new Topic with identical fields is not found. The same holds for
        // indexOf, lastIndexOf and remove(Object).
        return topics.contains(o);
    }

    @NonNull
    @Override
    public Iterator<Topic> iterator() {
        return topics.iterator();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        Object[] ret = topics.toArray();
        return ret == null ? new Object[0] : ret;
    }

    @NonNull
    @Override
    public <T> T[] toArray(@Nullable T[] array) {
        // If the given array is large enough it is filled and returned; otherwise a new array of
        // the same runtime type is created.
        return topics.toArray(array);
    }

    @Override
    public boolean add(Topic topic) {
        return topics.add(topic);
    }

    @Override
    public boolean remove(Object o) {
        return topics.remove(o);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return topics.containsAll(collection);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends Topic> collection) {
        return topics.addAll(collection);
    }

    @Override
    public boolean addAll(int i, @NonNull Collection<? extends Topic> collection) {
        return topics.addAll(i, collection);
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        return topics.removeAll(collection);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        return topics.retainAll(collection);
    }

    @Override
    public void clear() {
        topics.clear();
    }

    @Override
    public Topic get(int i) {
        return topics.get(i);
    }

    @Override
    public Topic set(int i, Topic topic) {
        return topics.set(i, topic);
    }

    @Override
    public void add(int i, Topic topic) {
        topics.add(i, topic);
    }

    @Override
    public Topic remove(int i) {
        return topics.remove(i);
    }

    @Override
    public int indexOf(Object o) {
        return topics.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return topics.lastIndexOf(o);
    }

    @NonNull
    @Override
    public ListIterator<Topic> listIterator() {
        return topics.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<Topic> listIterator(int i) {
        return topics.listIterator(i);
    }

    @NonNull
    @Override
    public List<Topic> subList(int fromIndex, int toIndex) {
        // Returns a view backed by the wrapped list, so edits within the range change that list.
        return topics.subList(fromIndex, toIndex);
    }
}
