package com.pelvazo.library;

/**
 * If you want to sort custom classes with the Sorter class,
 * your class must implement this interface.
 */
public interface Orderable {
    /**
     * Compare this object to a different (other) object
     * 
     * @param other a different object
     * @return 1 if this Orderable comes after the other Orderable, -1 if it comes before, 0 if they are tied
     */
    public int compareTo(Object other);
}
